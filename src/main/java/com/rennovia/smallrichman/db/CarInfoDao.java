/*
 * Static helpers that keep vehicle records (CarInfo) in the xUtils database, each call getting a
 * DbManager from MyApplication.getDaoConfig(). Inserts build a fresh CarInfo from the given
 * strings, while deleting one plate and updating a vehicle id both load every row through getData
 * and match plate numbers in memory. Every DbException is printed and swallowed, so callers get no
 * signal that a read or write failed.
 */
package com.rennovia.smallrichman.db;

import com.rennovia.smallrichman.MyApplication;
import com.rennovia.smallrichman.utils.LogUtils;

import java.util.List;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

public class CarInfoDao {

    /**
     * Inserts a new row, and saveBindingId writes the generated id back into the local carInfo.
     * The citycode argument is stored through setCityName.
     */
    public static void savaData(String province, String citycode, String platno, String chassisno, String engineno) {
        DbManager db = x.getDb(MyApplication.getDaoConfig());

        CarInfo carInfo = new CarInfo();
        carInfo.setPlateNo(platno);
        carInfo.setProvince(province);
        carInfo.setCityName(citycode);
        carInfo.setEngineNo(engineno);
        carInfo.setChassisNo(chassisno);
        try {
            db.saveBindingId(carInfo);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public static void savaDataVehicleId(String province, String citycode, String platno, String chassisno, String engineno, String vehicleId) {
        DbManager db = x.getDb(MyApplication.getDaoConfig());

        CarInfo carInfo = new CarInfo();
        carInfo.setPlateNo(platno);
        carInfo.setProvince(province);
        carInfo.setCityName(citycode);
        carInfo.setEngineNo(engineno);
        carInfo.setChassisNo(chassisno);
        carInfo.setVehicleId(vehicleId);
        try {
            // saveOrUpdate decides between insert and update by the entity's id, and carInfo's id
            // is never set here.
            db.saveOrUpdate(carInfo);
        } catch (DbException e) {
            e.printStackTrace();
        }

    }

    public static List<CarInfo> getData() {
        List<CarInfo> carInfoList = null;
        DbManager db = x.getDb(MyApplication.getDaoConfig());

        try {
            carInfoList = db.selector(CarInfo.class).findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        // Null when the query threw, so callers must check before iterating.
        return carInfoList;
    }

    public static void deletData() {
        List<CarInfo> carInfoList = getData();
        DbManager db = x.getDb(MyApplication.getDaoConfig());
        if (carInfoList != null) {
            try {
                db.delete(carInfoList);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Every stored row with this plate number is deleted, not just the first; a DbException on one
     * delete ends the loop and leaves later matches in place.
     */
    public static void deletDataItem(String plateNo) {
        List<CarInfo> carInfoList = getData();
        DbManager db = x.getDb(MyApplication.getDaoConfig());
        if (carInfoList != null) {
            try {
                for (CarInfo info : carInfoList) {
                    if (info.getPlateNo().equals(plateNo)) {
                        LogUtils.e("数据库删除");
                        db.delete(info);
                    }
                }
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Rows are matched by plate number, not by id, and only the vehicleId column of each match is
     * written; no other field of carInfo is copied.
     */
    public static void upDateData(CarInfo carInfo, String neto) {
        DbManager db = x.getDb(MyApplication.getDaoConfig());
        try {
            List<CarInfo> carInfoList = getData();
            for (CarInfo info : carInfoList) {
                if (info.getPlateNo().equals(carInfo.getPlateNo())) {
                    LogUtils.e("更新数据库");
                    info.setVehicleId(carInfo.getVehicleId());
                    db.update(info,"vehicleId");
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

}
