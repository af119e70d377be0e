/*
 * Holds a visitor-pass answer: an integer result, a message and the pass content, exposed through
 * getters only.
 */
package com.brideto.door.bean;

/**
 * 访客通行证
 */
public class Qrcode {

    private int result;
    private String message;
    private String content;

    public int getResult() {
        return result;
    }

    public String getMessage() {
        return message;
    }

    public String getContent() {
        return content;
    }
}
