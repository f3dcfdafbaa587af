// Part of the backend stand-in for this build: one account of the stand-in server and its per-user state.
package com.rennovia.smallrichman.host.backend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class User {
    /** Sale-adviser status as SaleApplyStatusBean.data.status: NONE = never applied (no retCode 1). */
    public static final int SALE_NONE = -1, SALE_REVIEW = 0, SALE_APPROVED = 2, SALE_REFUSED = 4, SALE_FROZEN = 6;
    /** Card/ID auth statuses as the app reads them: 2 verified, 10 never submitted. */
    public static final int AUTH_OK = 2, AUTH_NONE = 10;

    public String phone;
    public String password; // the MD5 hex the app sends
    public String token;
    public String nickName;
    public String realName;
    public String idCard;
    public int idCardStatus = AUTH_NONE;
    public String bankCardNo;
    public String bankName;
    public int bankCardStatus = AUTH_NONE;
    public String creditCardNo;
    public int creditCardStatus = AUTH_NONE;
    public int saleStatus = SALE_NONE;
    public String deviceId;
    public String channelCode;
    public double lat, lng;
    public String city;
    public long registerTime = System.currentTimeMillis();
    /** The sale-adviser application, keys as SaleManInfoBean (userName, idCardNo, province, city, organizationName,
     *  bankName, bankProvince, bankCity, branchBankName, cardNo, ...); written by SALE_APPLY / SALE_APPLYEXT. */
    public final Map<String, Object> saleInfo = new LinkedHashMap<>();
    public final Map<String, Object> extra = new HashMap<>();
    /** Per-user lists by name ("cars", "messages", "loans", "policies", "orders", ...), rows as JSON-like maps. */
    public final Map<String, List<Map<String, Object>>> lists = new HashMap<>();

    public User(String phone, String password) {
        this.phone = phone;
        this.password = password;
    }

    /** The named list, created empty on first use. */
    public List<Map<String, Object>> list(String name) {
        return lists.computeIfAbsent(name, k -> new ArrayList<>());
    }
}
