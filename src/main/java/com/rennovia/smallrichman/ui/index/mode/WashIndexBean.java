/*
 * Response of the weather request: a retCode and a list of entries, each holding the weather text
 * and a car wash index as strings.
 */
package com.rennovia.smallrichman.ui.index.mode;

import java.util.List;

/**
 * 今日天气和洗车指数，Gson 按同名 JSON 字段填充。
 */
public class WashIndexBean {

    private int retCode;
    private List<DataBean> data;

    public int getRetCode() {
        return retCode;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String weather;
        private String washIndex;

        public String getWeather() {
            return weather;
        }

        public String getWashIndex() {
            return washIndex;
        }
    }
}
