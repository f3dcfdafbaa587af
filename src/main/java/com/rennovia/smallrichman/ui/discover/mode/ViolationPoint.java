/*
 * Holds a list response of map points: retCode, retMsg and DataBean rows. Each row has an address
 * split into province, city and district, coordinates, a title, a level and a count. Field names
 * mirror the keys of the sample below.
 */
package com.rennovia.smallrichman.ui.discover.mode;

import java.util.List;

public class ViolationPoint {


        /**
         * retCode : 1
         * data : [{"address":"通州区百年大街-凯旋街51米","city":"北京市","detail":"","district":"通州区","latitude":39.894279006774016,"level":"2","longitude":116.65380284175446,"num":67,"province":"北京市","title":"潞城镇(国道G102西)测速"}]
         * retMsg : 成功
         */

        public int retCode;
        public String retMsg;
        public List<DataBean> data;

        public static class DataBean {
            /**
             * address : 通州区百年大街-凯旋街51米
             * city : 北京市
             * detail :
             * district : 通州区
             * latitude : 39.894279006774016
             * level : 2
             * longitude : 116.65380284175446
             * num : 67
             * province : 北京市
             * title : 潞城镇(国道G102西)测速
             */

            public String address;
            public String city;
            public String detail;
            public String district;
            public double latitude;
            public String level;
            public double longitude;
            /**
             * num is a boxed Integer, so an unset value stays null rather than 0, and unboxing it
             * into an int would then throw.
             */
            public Integer num;
            public String province;
            public String title;
        }

}
