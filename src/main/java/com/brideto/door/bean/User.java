/*
 * Holds the login and user-info answer: an integer result, a message, and a nested content object
 * with the phone number, name, address and company as strings. Every field has a getter only, so
 * nothing in this class sets them.
 */
package com.brideto.door.bean;

/**
 * 登录和用户信息接口返回的数据
 */
public class User {

    private int result;
    private String message;
    private ContentBean content;

    public int getResult() {
        return result;
    }

    public String getMessage() {
        return message;
    }

    public ContentBean getContent() {
        return content;
    }

    public static class ContentBean {
        private String tel;
        private String name;
        private String address;
        private String company;

        public String getTel() {
            return tel;
        }

        public String getName() {
            return name;
        }

        public String getAddress() {
            return address;
        }

        public String getCompany() {
            return company;
        }
    }
}
