/*
 * Holds a vehicle's insurance record as plain public fields: vehicle identifiers, holder and tax
 * at the top level, plus one compulsory and one commercial policy block that share an identical
 * field layout.
 */
package com.rennovia.smallrichman.ui.mine.mode;

public class CarInsureBean {

    public int retCode;
    public String retMsg;
    public DataBean data;

    /**
     * DataBean and its two nested classes are non-static inner classes, so by Java rules each
     * instance is tied to an enclosing instance of its outer class.
     */
    public class DataBean {
        public double vehicleTax;
        public String insureHolder;
        public String chassisNo;
        public String engineNo;
        public String renewalType;
        public String insureId;
        public String plateNo;
        public ComplusoryBean complusory;
        public CommercialBean commercial;

        public class ComplusoryBean {
            public String insureId;
            public String insureNo;
            public String kindId;
            public String insureType;
            public String insureTypeText;
            public String insureCompany;
            public long expireTime;
            public double insureExpense;
        }

        public class CommercialBean {
            public String insureId;
            public String insureNo;
            public String kindId;
            public String insureType;
            public String insureTypeText;
            public String insureCompany;
            public long expireTime;
            public double insureExpense;
        }
    }
}
