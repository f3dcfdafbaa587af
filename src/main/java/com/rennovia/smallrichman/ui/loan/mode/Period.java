/*
 * One loan term and its monthly rate. It is parcelable so a chosen term can travel in an Intent,
 * and toString supplies the picker's label.
 */
package com.rennovia.smallrichman.ui.loan.mode;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 贷款期数及其月费率，Gson 从 LoanProductDetail.data.periods 填充；经 Intent 传给 LoanCommitActivity。
 */
public class Period implements Parcelable {

    /**
     * 期数（月），例如 "12"
     */
    private String period;
    /**
     * 月费率，例如 0.006
     */
    private double annual;

    public String getPeriod() {
        return period;
    }

    public double getAnnual() {
        return annual;
    }

    /**
     * 期数选择器显示的文字
     */
    @Override
    public String toString() {
        // With period "12" this gives "12期"; a null period gives "null期".
        return period + "期";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // String first, then double. The Parcel constructor reads them in the same order, and
        // changing only one side scrambles both values.
        dest.writeString(period);
        dest.writeDouble(annual);
    }

    protected Period(Parcel in) {
        period = in.readString();
        annual = in.readDouble();
    }

    public static final Creator<Period> CREATOR = new Creator<Period>() {
        @Override
        public Period createFromParcel(Parcel in) {
            return new Period(in);
        }

        @Override
        public Period[] newArray(int size) {
            return new Period[size];
        }
    };
}
