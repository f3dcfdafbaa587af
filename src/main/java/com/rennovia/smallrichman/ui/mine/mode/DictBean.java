/*
 * Carries a response envelope whose data is a list of code and value pairs, one per dictionary
 * entry.
 */
package com.rennovia.smallrichman.ui.mine.mode;

import java.util.List;

public class DictBean {

    public int retCode;
    public String retMsg;
    public List<DataBean> data;

    public static class DataBean {
        public String code;
        public String value;
    }
}
