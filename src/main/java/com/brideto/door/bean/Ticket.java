/*
 * Wraps a replaceable list of entries, each carrying an amount and a limit as strings; the list
 * has a setter, but entries expose getters only.
 */
package com.brideto.door.bean;

import java.util.List;

public class Ticket {

    private List<ContentBean> content;

    public List<ContentBean> getContent() {
        return content;
    }

    public void setContent(List<ContentBean> content) {
        this.content = content;
    }

    public static class ContentBean {

        private String amount;
        private String limit;

        public String getAmount() {
            return amount;
        }

        public String getLimit() {
            return limit;
        }
    }
}
