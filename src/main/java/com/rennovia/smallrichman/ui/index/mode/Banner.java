/*
 * Response of the home banner request: a retCode plus a list of items, each pairing an image URL
 * with the web URL it opens.
 */
package com.rennovia.smallrichman.ui.index.mode;

import java.util.List;

/**
 * 首页轮播图，Gson 按同名 JSON 字段填充。
 */
public class Banner {

    private int retCode;
    private List<DataBean> data;

    public int getRetCode() {
        return retCode;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String imageUrl;
        private String webUrl;

        public String getImageUrl() {
            return imageUrl;
        }

        public String getWebUrl() {
            return webUrl;
        }
    }
}
