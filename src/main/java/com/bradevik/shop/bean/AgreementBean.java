/*
 * Holds one content string. With no setter or constructor, the field can only be filled
 * reflectively, as by Gson.
 */
package com.bradevik.shop.bean;

public class AgreementBean {
    String content;

    public String getContent() {
        return content;
    }
}
