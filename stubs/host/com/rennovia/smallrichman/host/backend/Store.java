// Part of the backend stand-in for this build: the stand-in server's state (accounts, tokens, SMS codes).
package com.rennovia.smallrichman.host.backend;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Store {
    public final Map<String, User> users = new LinkedHashMap<>(); // by phone
    public final Map<String, User> tokens = new HashMap<>();
    public final Map<String, String> smsCodes = new HashMap<>(); // phone + ":" + verifyCodeType -> code
    private final SecureRandom random = new SecureRandom();

    public synchronized User user(String phone) {
        return phone == null ? null : users.get(phone);
    }

    public synchronized User byToken(String token) {
        return token == null || token.isEmpty() ? null : tokens.get(token);
    }

    public synchronized User addUser(String phone, String md5Password) {
        User u = new User(phone, md5Password);
        u.nickName = phone;
        users.put(phone, u);
        return u;
    }

    /** A new token for the user; the previous one stops working. */
    public synchronized String login(User u) {
        if (u.token != null) {
            tokens.remove(u.token);
        }
        u.token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(u.token, u);
        return u.token;
    }

    public synchronized void logout(User u) {
        if (u.token != null) {
            tokens.remove(u.token);
            u.token = null;
        }
    }

    /** Generates, keeps and logs a 6-digit code (instead of texting it). */
    public synchronized String sendCode(String phone, String type) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone + ":" + type, code);
        System.out.println("[backend] sms code for " + phone + " = " + code + " (verifyCodeType " + type + ")");
        return code;
    }

    /** True if the code matches the last one sent; a matched code is used up. */
    public synchronized boolean checkCode(String phone, String type, String code) {
        String key = phone + ":" + type;
        if (code != null && code.equals(smsCodes.get(key))) {
            smsCodes.remove(key);
            return true;
        }
        return false;
    }

    public static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Seeds the accounts of accounts.json: password in plain text there, kept as its MD5. */
    @SuppressWarnings("unchecked")
    synchronized void load() {
        List<Object> list = (List<Object>) Backend.data("accounts.json").get("users");
        for (Object o : list) {
            Map<String, Object> m = (Map<String, Object>) o;
            User u = addUser((String) m.get("phone"), md5((String) m.get("password")));
            u.nickName = (String) m.getOrDefault("nickName", u.phone);
            u.realName = (String) m.get("realName");
            u.idCard = (String) m.get("idCard");
            u.bankCardNo = (String) m.get("bankCardNo");
            u.bankName = (String) m.get("bankName");
            u.city = (String) m.get("city");
            if (u.idCard != null) {
                u.idCardStatus = User.AUTH_OK;
            }
            if (m.get("bankCardStatus") != null) {
                u.bankCardStatus = ((Number) m.get("bankCardStatus")).intValue();
            }
            if (m.get("saleStatus") != null) {
                u.saleStatus = ((Number) m.get("saleStatus")).intValue();
            }
            if (m.get("saleInfo") != null) {
                u.saleInfo.putAll((Map<String, Object>) m.get("saleInfo"));
            }
            Map<String, Object> lists = (Map<String, Object>) m.get("lists");
            if (lists != null) {
                for (Map.Entry<String, Object> e : lists.entrySet()) {
                    for (Object row : (List<Object>) e.getValue()) {
                        u.list(e.getKey()).add(new LinkedHashMap<>((Map<String, Object>) row));
                    }
                }
            }
        }
    }

    /** Deep copy of catalogue rows, so per-user edits never touch the loaded data. */
    @SuppressWarnings("unchecked")
    public static List<Map<String, Object>> copyRows(Object rows) {
        List<Map<String, Object>> out = new ArrayList<>();
        if (rows instanceof List) {
            for (Object o : (List<Object>) rows) {
                out.add(new LinkedHashMap<>((Map<String, Object>) o));
            }
        }
        return out;
    }
}
