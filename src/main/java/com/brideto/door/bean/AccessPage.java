/*
 * Gson target for a list response whose content array holds entries with a date, a name and a
 * type. Fields must match the JSON key names. A missing key leaves null, or 0 for the long date.
 */
package com.brideto.door.bean;

import java.util.List;

public class AccessPage {

    private List<ContentBean> content;

    public List<ContentBean> getContent() {
        return content;
    }

    public void setContent(List<ContentBean> content) {
        this.content = content;
    }

    public static class ContentBean {

        private long date;
        private String name;
        private String type;

        public long getDate() {
            return date;
        }

        public String getName() {
            return name;
        }

        public String getType() {
            return type;
        }
    }
}
