/*
 * Gson target for a response whose content array holds text entries. It has getters only, and Gson
 * fills the fields by name.
 */
package com.brideto.door.bean;

import java.util.List;

public class Announcement_List {

    private List<ContentBean> content;

    public List<ContentBean> getContent() {
        return content;
    }

    public static class ContentBean {

        private String text;

        public String getText() {
            return text;
        }
    }
}
