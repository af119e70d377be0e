/*
 * Holds a list of entries, each carrying one image string; getters only, so this class never fills
 * them.
 */
package com.brideto.door.bean;

import java.util.List;

public class ViewPagerService {

    private List<ContentBean> content;

    public List<ContentBean> getContent() {
        return content;
    }

    public static class ContentBean {

        private String img;

        public String getImg() {
            return img;
        }
    }
}
