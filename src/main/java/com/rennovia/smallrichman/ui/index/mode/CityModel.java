/*
 * Plain holder for a list of cities, each with a code, name, pinyin and parent code.
 */
package com.rennovia.smallrichman.ui.index.mode;

import java.util.List;

public class CityModel {

    public List<CityBean> city;

    public static class CityBean {

        public String code;
        public String name;
        public String pinyin;
        public String parentCode;
    }
}
