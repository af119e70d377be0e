/*
 * Gson target for a content list of entries, each with an int id and a name. A missing id parses
 * as 0. setContent replaces the list.
 */
package com.brideto.door.bean;

import java.util.List;

public class Community {

    private List<ContentBean> content;

    public List<ContentBean> getContent() {
        return content;
    }

    public void setContent(List<ContentBean> content) {
        this.content = content;
    }

    public static class ContentBean {

        private int id;
        private String name;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
