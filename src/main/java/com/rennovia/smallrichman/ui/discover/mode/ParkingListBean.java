/*
 * Holds a parking-lot list response: retCode, retMsg and a list of DataBean rows. Each row has the
 * lot fields of ParkingBean.DataBean minus dayPrice, nightPrice, priceNow and isOpen, with names
 * mirroring the keys of the sample below.
 */
package com.rennovia.smallrichman.ui.discover.mode;

import java.util.List;

public class ParkingListBean {
    /**
     * retCode : 1
     * data : [{"parkId":"","parkName":"蒙古包停车场","parkType":"1","spaces":0,"city":"北京市","category":"直营","parkAddress":"北京市东城区呼和浩特市","latitude":104.58444213867188,"longitude":103.3197250366211,"pictureUrl":"","spacePictureUrl":"","amount":0}]
     * retMsg : 成功
     */

    public int retCode;
    public String retMsg;
    public List<DataBean> data;

    public static class DataBean {
        /**
         * parkId :
         * parkName : 蒙古包停车场
         * parkType : 1
         * spaces : 0
         * city : 北京市
         * category : 直营
         * parkAddress : 北京市东城区呼和浩特市
         * latitude : 104.58444213867188
         * longitude : 103.3197250366211
         * pictureUrl :
         * spacePictureUrl :
         * amount : 0
         */

        public String parkId;
        public String parkName;
        public String parkType;
        public int spaces;
        public String city;
        public String category;
        public String parkAddress;
        public double latitude;
        public double longitude;
        public String pictureUrl;
        public String spacePictureUrl;
        public int amount;
    }
}
