/*
 * Gson target for a message and a content list of entries with img, date and text strings, the
 * same as MessagePage's entries without url. setContent replaces the list.
 */
package com.brideto.door.bean;

import java.util.List;

public class NotePage {

    private String message;
    private List<ContentBean> content;

    public String getMessage() {
        return message;
    }

    public List<ContentBean> getContent() {
        return content;
    }

    public void setContent(List<ContentBean> content) {
        this.content = content;
    }

    public static class ContentBean {

        private String img;
        private String date;
        private String text;

        public String getImg() {
            return img;
        }

        public String getDate() {
            return date;
        }

        public String getText() {
            return text;
        }
    }
}
