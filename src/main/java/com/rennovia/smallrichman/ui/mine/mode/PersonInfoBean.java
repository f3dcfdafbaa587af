/*
 * Reply to a profile update. SetNameActivity treats retCode 1 as success and shows retMsg for any
 * other code.
 */
package com.rennovia.smallrichman.ui.mine.mode;

/**
 * 修改个人信息（CZApi.PERSONINFO）的返回
 */
public class PersonInfoBean {

    private int retCode;
    private String retMsg;

    public int getRetCode() {
        return retCode;
    }

    public String getRetMsg() {
        return retMsg;
    }
}
