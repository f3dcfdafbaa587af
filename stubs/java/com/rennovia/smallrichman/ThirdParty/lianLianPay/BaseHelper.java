// Replacement of the LianLian pay SDK's BaseHelper for this build (the SDK can't be had): its JSON helpers, done with org.json.
package com.rennovia.smallrichman.ThirdParty.lianLianPay;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * 支付用的 JSON 工具
 */
public class BaseHelper {

    /**
     * 对象的 public 实例字段转成 JSON 字符串（空值不写）
     */
    public static String toJSONString(Object obj) {
        JSONObject json = new JSONObject();
        for (Field field : obj.getClass().getFields()) {
            if (Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            try {
                Object value = field.get(obj);
                if (value != null) {
                    json.put(field.getName(), value);
                }
            } catch (IllegalAccessException | JSONException e) {
                e.printStackTrace();
            }
        }
        return json.toString();
    }

    /**
     * 字符串转 JSONObject，解析失败返回空的 JSONObject
     */
    public static JSONObject string2JSON(String str) {
        try {
            return new JSONObject(str);
        } catch (Exception e) {
            return new JSONObject();
        }
    }
}
