/*
 * Gson target for the paged parking-record answer used by RecordActivity. That activity compares
 * message with success and shows content as the list's rows. It appends later pages to this
 * content list in place and then passes the same list to setContent. Each row carries id, back, a
 * long date formatted as epoch milliseconds, duration and status, plus a nested park with name,
 * price and top.
 */
package com.brideto.door.bean;

import java.util.List;

public class OrderPage {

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

        private int id;
        /**
         * RecordActivity's adapter calls getName on this without a null check, so every row it
         * shows needs a park object.
         */
        private ParkBean park;
        private int back;
        private long date;
        private String duration;
        private String status;

        public int getId() {
            return id;
        }

        public ParkBean getPark() {
            return park;
        }

        public int getBack() {
            return back;
        }

        public long getDate() {
            return date;
        }

        public String getDuration() {
            return duration;
        }

        public String getStatus() {
            return status;
        }

        public static class ParkBean {

            private String name;
            private String price;
            private String top;

            public String getName() {
                return name;
            }

            public String getPrice() {
                return price;
            }

            public String getTop() {
                return top;
            }
        }
    }
}
