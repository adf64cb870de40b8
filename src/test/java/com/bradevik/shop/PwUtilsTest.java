/*
 * Unit tests for PwUtils. The first check must accept only ASCII letters and digits, rejecting
 * spaces, underscores and the empty string. The second needs at least one letter and one digit
 * anywhere, as the two-character "1a" shows.
 */
package com.bradevik.shop;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bradevik.shop.utils.PwUtils;

import org.junit.Test;

public class PwUtilsTest {
    @Test
    public void lettersAndDigitsOnly() {
        assertTrue(PwUtils.isLettersAndDigitsOnly("abc123"));
        assertTrue(PwUtils.isLettersAndDigitsOnly("abcdef"));
        assertFalse(PwUtils.isLettersAndDigitsOnly("abc 123"));
        assertFalse(PwUtils.isLettersAndDigitsOnly("abc_123"));
        assertFalse(PwUtils.isLettersAndDigitsOnly(""));
    }

    @Test
    public void bothLettersAndDigits() {
        assertTrue(PwUtils.isContainAll("abc123"));
        assertTrue(PwUtils.isContainAll("1a"));
        assertFalse(PwUtils.isContainAll("abcdef"));
        assertFalse(PwUtils.isContainAll("123456"));
    }
}
