/*
 * Gson target whose content array holds entries with only a name. setContent lets a caller swap
 * the list after parsing.
 */
package com.brideto.door.bean;

import java.util.List;

public class Doorpage {

    private List<ContentBean> content;

    public List<ContentBean> getContent() {
        return content;
    }

    public void setContent(List<ContentBean> content) {
        this.content = content;
    }

    public static class ContentBean {

        private String name;

        public String getName() {
            return name;
        }
    }
}
