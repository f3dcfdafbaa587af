/*
 * Holds a single parking-lot response: retCode, retMsg and one DataBean with the lot's identity,
 * location, capacity, prices and pictures. Field names mirror the keys of the sample response
 * below, and ParkingListBean carries a list of a narrower row shape.
 */
package com.rennovia.smallrichman.ui.discover.mode;

public class ParkingBean {


        /**
         * retCode : 1
         * data : {"parkId":"16fa916273664016acde8d30406a840a","parkName":"菜百停车场","parkType":"2","spaces":148,"city":"北京市","dayPrice":"5元","nightPrice":"2元","category":"","priceNow":"2.0元起","parkAddress":"北京市房山区琉璃河菜百停车场","latitude":39.52642822265625,"longitude":116.21830749511719,"isOpen":"1","pictureUrl":"uploadparkimages/railway.jpg","spacePictureUrl":"","amount":50}
         * retMsg : 成功
         */

        public int retCode;
        public DataBean data;
        public String retMsg;

        public static class DataBean {
            /**
             * parkId : 16fa916273664016acde8d30406a840a
             * parkName : 菜百停车场
             * parkType : 2
             * spaces : 148
             * city : 北京市
             * dayPrice : 5元
             * nightPrice : 2元
             * category :
             * priceNow : 2.0元起
             * parkAddress : 北京市房山区琉璃河菜百停车场
             * latitude : 39.52642822265625
             * longitude : 116.21830749511719
             * isOpen : 1
             * pictureUrl : uploadparkimages/railway.jpg
             * spacePictureUrl :
             * amount : 50
             */

            public String parkId;
            public String parkName;
            public String parkType;
            /**
             * spaces and amount are plain ints, so an unset value stays 0; the sample has 148 and
             * 50.
             */
            public int spaces;
            public String city;
            /**
             * Prices arrive as display text with the unit attached, as in the sample, so they
             * cannot be summed or compared without parsing.
             */
            public String dayPrice;
            public String nightPrice;
            public String category;
            public String priceNow;
            public String parkAddress;
            /**
             * Coordinates are doubles; the sample pair is about latitude 39.53, longitude 116.22.
             */
            public double latitude;
            public double longitude;
            /**
             * isOpen is a text flag, not a boolean; the sample carries "1".
             */
            public String isOpen;
            /**
             * The sample pictureUrl is a relative path rather than a full URL, and spacePictureUrl
             * may be empty.
             */
            public String pictureUrl;
            public String spacePictureUrl;
            public int amount;
        }

}
