/*
 * Gson target for a content list of entries with name, distance, price and top as strings and
 * amount as an int. A missing amount parses as 0, and missing strings as null. setContent replaces
 * the list after parsing.
 */
package com.brideto.door.bean;

import java.util.List;

public class FindCar {

    private List<ContentBean> content;

    public List<ContentBean> getContent() {
        return content;
    }

    public void setContent(List<ContentBean> content) {
        this.content = content;
    }

    public static class ContentBean {

        private String name;
        private String distance;
        private String price;
        private String top;
        private int amount;

        public String getName() {
            return name;
        }

        public String getDistance() {
            return distance;
        }

        public String getPrice() {
            return price;
        }

        public String getTop() {
            return top;
        }

        public int getAmount() {
            return amount;
        }
    }
}
