/*
 * Static wrappers around the xUtils DbManager for Message rows: save, read all, read one contact's
 * messages, delete and update. Each call gets its DbManager from MyApplication.getDaoConfig(), and
 * each DbException is printed and swallowed, so reads return null on failure.
 */
package com.rennovia.smallrichman.db;

import com.rennovia.smallrichman.MyApplication;

import java.util.List;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

public class MessageDao {

    public static DbManager getDBManager() {
        return x.getDb(MyApplication.getDaoConfig());
    }

    public static void savaData(Message message) {
        DbManager db = x.getDb(MyApplication.getDaoConfig());

        getData();

        try {
            // saveOrUpdate inserts when the message has no matching id and overwrites that row
            // otherwise, so savaData and update store a message the same way.
            db.saveOrUpdate(message);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public static List<Message> getData() {
        List<Message> msgBeanList = null;
        DbManager db = x.getDb(MyApplication.getDaoConfig());

        try {
            msgBeanList = db.selector(Message.class).findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return msgBeanList;
    }

    public static List<Message> getPersonData(String uid) {
        List<Message> msgBeanList = null;
        DbManager db = x.getDb(MyApplication.getDaoConfig());

        try {
            // Keeps rows whose mobilePhone equals uid and sorts them by createTime in descending
            // order, as the second orderBy argument asks; null if the query throws.
            msgBeanList = db.selector(Message.class).where("mobilePhone", "=", uid).orderBy("createTime", true).findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return msgBeanList;
    }

    public static void deletData(List<Message> msgBeanList) {
        DbManager db = x.getDb(MyApplication.getDaoConfig());
        // A null list is skipped instead of being passed to delete.
        if (msgBeanList != null) {
            try {
                db.delete(msgBeanList);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }

    public static void deletDataItem(Message personMsgBean) {
        DbManager db = x.getDb(MyApplication.getDaoConfig());
        try {
            db.delete(personMsgBean);

        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public static void update(Message message) {
        DbManager db = getDBManager();
        try {
            db.saveOrUpdate(message);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
}
