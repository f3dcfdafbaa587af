/*
 * Holds the vehicle list reply: a retCode plus a list of vehicles. Each vehicle has its id,
 * province and city names, plate number, chassis number and engine number, all as strings. Gson
 * fills fields by matching names, and any field missing from the JSON stays null.
 */
package com.rennovia.smallrichman.ui.mine.mode;

import java.util.List;

/**
 * 用户车辆列表（CZApi.VEHICLE_QUERY 的返回）
 */
public class CarListBean {

    private int retCode;
    private List<DataBean> data;

    public int getRetCode() {
        return retCode;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String vehicleId;
        private String provinceName;
        private String cityName;
        private String plateNo;
        private String chassisNo;
        private String engineNo;

        public String getVehicleId() {
            return vehicleId;
        }

        public String getProvinceName() {
            return provinceName;
        }

        public String getCityName() {
            return cityName;
        }

        public String getPlateNo() {
            return plateNo;
        }

        public String getChassisNo() {
            return chassisNo;
        }

        public String getEngineNo() {
            return engineNo;
        }
    }
}
