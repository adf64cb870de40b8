package com.bradevik.shop;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bradevik.shop.utils.PwUtils;

import org.junit.Test;

public class PwUtilsTest {
    @Test
    public void lettersAndDigitsOnly() {
        assertTrue(PwUtils.isPassword2("abc123"));
        assertTrue(PwUtils.isPassword2("abcdef"));
        assertFalse(PwUtils.isPassword2("abc 123"));
        assertFalse(PwUtils.isPassword2("abc_123"));
        assertFalse(PwUtils.isPassword2(""));
    }

    @Test
    public void bothLettersAndDigits() {
        assertTrue(PwUtils.isContainAll("abc123"));
        assertTrue(PwUtils.isContainAll("1a"));
        assertFalse(PwUtils.isContainAll("abcdef"));
        assertFalse(PwUtils.isContainAll("123456"));
    }
}
