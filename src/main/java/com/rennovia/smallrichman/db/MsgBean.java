/*
 * Entity mapped by xUtils to the msg table, one row per message, with a plain getter and setter
 * for each column.
 */
package com.rennovia.smallrichman.db;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * function:消息实体类
 */
@Table(name = "msg")
public class MsgBean {

    /**
     * Primary key; MsgDao.savaData leaves it unset, and saveBindingId fills it with the id the
     * database assigns on insert.
     */
    @Column(name = "id", isId = true)
    private int id;
    @Column(name = "uid")
    private String uid;
    @Column(name = "time")
    private String time;
    @Column(name = "phoneNum")
    private String phoneNum;
    @Column(name = "msg")
    private String msg;
    /**
     * Read flag, exposed through isRead() and set through setIsRead rather than the usual get/set
     * pair.
     */
    @Column(name = "isRead")
    private boolean isRead;
    /**
     * Separate from id: a message id supplied by the caller, not generated by the database.
     */
    @Column(name = "msgid")
    private String msgid;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setMsgid(String msgid) {
        this.msgid = msgid;
    }

    public String getMsgid() {
        return msgid;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public String getTime() {
        return time;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIsRead(boolean isread) {
        this.isRead = isread;
    }

    public void setMsg(String message) {
        this.msg = message;
    }

    public boolean isRead() {
        return isRead;
    }

    public int getId() {
        return id;
    }

    public String getMsg() {
        return msg;
    }

}
