/*
 * Response of the message detail request: a retCode and a single DataBean, not a list. The
 * DataBean holds the title, push time, body text and jump URL as strings, and Gson leaves any
 * field missing from the JSON null.
 */
package com.rennovia.smallrichman.ui.index.mode;

/**
 * 消息详情，Gson 按同名 JSON 字段填充。
 */
public class MsgInfoBean {

    private int retCode;
    private DataBean data;

    public int getRetCode() {
        return retCode;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String title;
        private String pushTime;
        private String content;
        private String jumpUrl;

        public String getTitle() {
            return title;
        }

        public String getPushTime() {
            return pushTime;
        }

        public String getContent() {
            return content;
        }

        public String getJumpUrl() {
            return jumpUrl;
        }
    }
}
