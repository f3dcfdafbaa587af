/*
 * Holds the response of the one-tap repayment list: a retCode and a list of loans. Each DataBean
 * carries a loan's id, type code, plate number, product name and amount, all as strings. Each
 * DataBean can be written to a Parcel and rebuilt from one.
 */
package com.rennovia.smallrichman.ui.index.mode;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 一键还贷列表，Gson 按同名 JSON 字段填充。DataBean 通过 Intent 传给 PaymentListActivity，所以是 Parcelable。
 */
public class FastPayBean {

    private int retCode;
    private List<DataBean> data;

    public int getRetCode() {
        return retCode;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean implements Parcelable {
        private String loanId;
        /**
         * "1" 车贷, "2" 房贷, "3" 到 "6" 其他贷款
         */
        private String type;
        private String plateNo;
        private String productName;
        private String amount;

        public String getLoanId() {
            return loanId;
        }

        public String getType() {
            return type;
        }

        public String getPlateNo() {
            return plateNo;
        }

        public String getProductName() {
            return productName;
        }

        public String getAmount() {
            return amount;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Field order here must match the read order in the Parcel constructor; a new field
            // has to go in the same position in both places.
            dest.writeString(loanId);
            dest.writeString(type);
            dest.writeString(plateNo);
            dest.writeString(productName);
            dest.writeString(amount);
        }

        /**
         * Reads the five strings back in the order writeToParcel wrote them.
         */
        protected DataBean(Parcel in) {
            loanId = in.readString();
            type = in.readString();
            plateNo = in.readString();
            productName = in.readString();
            amount = in.readString();
        }

        /**
         * Android looks up this public static field by name when unparceling, so it must keep the
         * name CREATOR.
         */
        public static final Creator<DataBean> CREATOR = new Creator<DataBean>() {
            @Override
            public DataBean createFromParcel(Parcel in) {
                return new DataBean(in);
            }

            @Override
            public DataBean[] newArray(int size) {
                return new DataBean[size];
            }
        };
    }
}
