/*
 * One policy entry holding a kind id, the insurer's name and the premium as a double, filled by
 * Gson from matching field names.
 */
package com.rennovia.smallrichman.ui.mine.mode;

/**
 * 车险订单详情里的一张保单（交强险或商业险）
 */
public class InsureData {

    private String kindId;
    private String insureCompany;
    private double insureExpense;

    public String getKindId() {
        return kindId;
    }

    public String getInsureCompany() {
        return insureCompany;
    }

    public double getInsureExpense() {
        return insureExpense;
    }
}
