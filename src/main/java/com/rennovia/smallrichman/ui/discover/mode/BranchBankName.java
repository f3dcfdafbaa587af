/*
 * Holds a branch-bank lookup response: retCode, retMsg and a list of DataBean rows that pair a
 * branch name with its bankNo. Field names mirror the keys of the sample response below.
 */
package com.rennovia.smallrichman.ui.discover.mode;

import java.util.List;

public class BranchBankName {

        
        /**
         * retCode : 1
         * data : [{"bankName":"北京银行通州金桥支行","bankNo":"313110000074"},{"bankName":"北京银行支行筹建办公室（阎村）","bankNo":"313110000129"},{"bankName":"北京银行张家湾支行","bankNo":"313110000059"},{"bankName":"北京银行营业部","bankNo":"313110000011"},{"bankName":"北京银行亦庄支行","bankNo":"313110000159"},{"bankName":"北京银行大兴支行","bankNo":"313110000079"},{"bankName":"北京银行开发区支行","bankNo":"313110000008"},{"bankName":"北京银行同济南路支行","bankNo":"313100000020"},{"bankName":"北京银行燕郊支行","bankNo":"313138000018"}]
         * retMsg : 成功
         */

        public int retCode;
        public String retMsg;
        public List<DataBean> data;

        public static class DataBean {
            /**
             * bankName : 北京银行通州金桥支行
             * bankNo : 313110000074
             */

            public String bankName;
            /**
             * Kept as a String because a 12-digit value such as 313110000074 is past the int
             * range.
             */
            public String bankNo;
        }

}
