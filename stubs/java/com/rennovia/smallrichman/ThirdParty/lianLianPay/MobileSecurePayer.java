// Stand-in of the LianLian pay SDK's MobileSecurePayer for this build (the SDK can't be had): it answers unpaid (only tests set another answer).
package com.rennovia.smallrichman.ThirdParty.lianLianPay;

import android.app.Activity;
import android.os.Handler;

import org.json.JSONException;
import org.json.JSONObject;

public class MobileSecurePayer {

    /**
     * 非空时 payAuth 原样发回它（只有测试会设置），默认 null：未支付。
     */
    public static String answer;

    /**
     * 不发起支付：通过 handler 发回 what 消息，obj 为未支付的结果 JSON（ret_code 不是 "0000"）。
     */
    public boolean payAuth(String content4Pay, Handler handler, int what, Activity activity, boolean isTestServer) {
        JSONObject ret = new JSONObject();
        try {
            ret.put("ret_code", "2004");
            ret.put("ret_msg", "支付未完成");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        handler.obtainMessage(what, answer != null ? answer : ret.toString()).sendToTarget();
        return true;
    }
}
