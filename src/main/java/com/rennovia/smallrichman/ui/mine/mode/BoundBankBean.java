/*
 * Reply to the bank card binding request: a status code and the server's message, filled by Gson.
 */
package com.rennovia.smallrichman.ui.mine.mode;

/**
 * 绑定银行卡（CZApi.CARDSURE_URL）的返回
 */
public class BoundBankBean {

    private int retCode;
    private String retMsg;

    public int getRetCode() {
        return retCode;
    }

    public String getRetMsg() {
        return retMsg;
    }
}
