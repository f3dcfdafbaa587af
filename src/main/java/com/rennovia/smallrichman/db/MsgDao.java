/*
 * Stores and reads MsgBean rows in the msg table through the xUtils DbManager built from
 * MyApplication.getDaoConfig(). Inserts assemble a bean from separate values, and every
 * DbException is printed and swallowed.
 */
package com.rennovia.smallrichman.db;

import com.rennovia.smallrichman.MyApplication;

import java.util.List;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * function:数据库操作类
 */
public class MsgDao {

    public static DbManager getDBManager() {
       return x.getDb(MyApplication.getDaoConfig());
    }

    /**
     * Always inserts a new row, so two calls with the same msgId give two rows; the generated id
     * is written back only into the local bean.
     */
    public static void savaData(String time, String phoneNum, String message, boolean isread, String msgId,String uid) {
        DbManager db = x.getDb(MyApplication.getDaoConfig());

        MsgBean msgBean = new MsgBean();
        msgBean.setIsRead(isread);
        msgBean.setMsg(message);
        msgBean.setPhoneNum(phoneNum);
        msgBean.setTime(time);
        msgBean.setMsgid(msgId);
        msgBean.setUid(uid);
        try {
            db.saveBindingId(msgBean);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public static List<MsgBean> getData() {
        List<MsgBean> msgBeanList = null;
        DbManager db = x.getDb(MyApplication.getDaoConfig());

        try {
             msgBeanList = db.selector(MsgBean.class).findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        // Null if the query threw.
        return msgBeanList;
    }

    public static void deletData(List<MsgBean> msgBeanList) {
        DbManager db = x.getDb(MyApplication.getDaoConfig());
        // A null list is skipped.
        if (msgBeanList != null) {
            try {
                db.delete(msgBeanList);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }
}
