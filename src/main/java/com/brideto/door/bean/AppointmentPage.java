/*
 * Gson target for a message plus a content array. Each entry holds a long date, a nested park
 * object with a name, a duration and a status. setContent lets a caller replace the list after
 * parsing. A missing date parses as 0, and a missing park or string as null.
 */
package com.brideto.door.bean;

import java.util.List;

public class AppointmentPage {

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

        private long date;
        private ParkBean park;
        private String duration;
        private String status;

        public long getDate() {
            return date;
        }

        public ParkBean getPark() {
            return park;
        }

        public String getDuration() {
            return duration;
        }

        public String getStatus() {
            return status;
        }

        public static class ParkBean {

            private String name;

            public String getName() {
                return name;
            }
        }
    }
}
