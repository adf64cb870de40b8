/*
 * Carries one mutable message string; HomeFragment receives it as an EventBus event.
 */
package com.bradevik.shop.bean;

public class MsgBean {
    String msg;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
