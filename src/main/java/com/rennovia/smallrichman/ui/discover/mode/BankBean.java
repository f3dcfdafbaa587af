/*
 * Holds a bank-list response: an int retCode, a retMsg text and a list of DataBean rows, each
 * pairing a bank's display name with its code. Field names mirror the keys of the sample response
 * below.
 */
package com.rennovia.smallrichman.ui.discover.mode;

import java.util.List;

public class BankBean {

        
        /**
         * retCode : 1
         * data : [{"bankName":"中国工商银行","bankCode":"1"},{"bankName":"中国农业银行","bankCode":"2"},{"bankName":"中国银行","bankCode":"3"},{"bankName":"中国建设银行","bankCode":"4"},{"bankName":"交通银行","bankCode":"5"},{"bankName":"中国邮政储蓄","bankCode":"6"},{"bankName":"兴业银行","bankCode":"7"},{"bankName":"浦发银行","bankCode":"8"},{"bankName":"光大银行","bankCode":"9"},{"bankName":"未知银行","bankCode":"10"}]
         * retMsg : 成功
         */

        public int retCode;
        public String retMsg;
        public List<DataBean> data;

        public static class DataBean {
            /**
             * bankName : 中国工商银行
             * bankCode : 1
             */

            public String bankName;
            /**
             * bankCode is text even though the sample values are small numbers, so compare it as a
             * String.
             */
            public String bankCode;
        }

}
