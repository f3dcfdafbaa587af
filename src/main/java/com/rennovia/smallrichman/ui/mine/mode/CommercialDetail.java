/*
 * Carries a response envelope whose data is a list of entries, each pairing a name with an insured
 * amount and a premium.
 */
package com.rennovia.smallrichman.ui.mine.mode;

import java.util.List;

public class CommercialDetail {
    public int retCode;
    public String retMsg;
    public List<DataBean> data;

    public static class DataBean{
        public String name;
        public double insureAmount;
        public double premium;
    }
}
