// Part of the backend stand-in for this build: geocoding (reverse and forward), parking lots, violation hot
// spots, the violation page of the user's cars, banks and branches, and the sale-adviser application.
package com.rennovia.smallrichman.host.backend;

import static com.rennovia.smallrichman.host.backend.Backend.fail;
import static com.rennovia.smallrichman.host.backend.Backend.ok;

import com.rennovia.smallrichman.constant.CZApi;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class DiscoverApi {

    static final double PARKING_KM = 5, VIOLATION_KM = 10, ADDRESS_KM = 3;

    static void register(Backend b) {
        Map<String, Object> d = Backend.data("discover.json");
        final List<Map<String, Object>> cities = Store.copyRows(d.get("cities"));
        final List<Map<String, Object>> addresses = Store.copyRows(d.get("addresses"));
        final List<Map<String, Object>> parkings = Store.copyRows(d.get("parkings"));
        final List<Map<String, Object>> points = Store.copyRows(d.get("violationPoints"));
        final List<Map<String, Object>> banks = Store.copyRows(d.get("banks"));
        final List<Map<String, Object>> branches = Store.copyRows(d.get("branches"));

        // ---- geocoding ----
        b.route(CZApi.GEO, r -> {
            double lat = r.doubleParam("latitude", Double.NaN), lng = r.doubleParam("longitude", Double.NaN);
            if (Double.isNaN(lat) || Double.isNaN(lng)) {
                return fail(1001, "经纬度错误");
            }
            Map<String, Object> city = nearest(cities, lat, lng);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("provinceName", city.get("provinceName"));
            data.put("cityName", city.get("cityName"));
            data.put("cityCode", city.get("cityCode"));
            Map<String, Object> place = nearest(addresses, lat, lng);
            boolean near = place != null && place.get("cityName").equals(city.get("cityName")) && km(place, lat, lng) <= ADDRESS_KM;
            data.put("district", near ? place.get("district") : "");
            data.put("address", near ? "" + city.get("cityName") + place.get("district") + place.get("address") + "附近"
                    : city.get("cityName"));
            data.put("latitude", lat);
            data.put("longitude", lng);
            return ok(data);
        });
        b.route(CZApi.GEOCODER, r -> {
            String city = HomeApi.shortName(r.param("city", "").trim());
            String text = r.param("address", "").trim();
            if (text.isEmpty()) {
                return fail(1401, "没有找到对应的地址");
            }
            for (Map<String, Object> a : addresses) {
                String name = (String) a.get("address");
                if ((city.isEmpty() || HomeApi.shortName((String) a.get("cityName")).equals(city))
                        && (text.contains(name) || name.contains(text))) {
                    return ok(place(a, "" + a.get("cityName") + a.get("district") + name));
                }
            }
            for (Map<String, Object> c : cities) {
                if (text.contains(HomeApi.shortName((String) c.get("cityName")))) {
                    return ok(place(c, (String) c.get("cityName")));
                }
            }
            return fail(1401, "没有找到对应的地址");
        });

        // ---- parking lots and violation hot spots near a point ----
        b.route(CZApi.PARKING, r -> {
            double lat = r.doubleParam("latitude", Double.NaN), lng = r.doubleParam("longitude", Double.NaN);
            if (Double.isNaN(lat) || Double.isNaN(lng)) {
                return fail(1001, "经纬度错误");
            }
            List<Map<String, Object>> data = new ArrayList<>();
            for (Map<String, Object> p : within(parkings, lat, lng, PARKING_KM)) {
                Map<String, Object> row = new LinkedHashMap<>(p);
                row.remove("dayPrice");
                row.remove("nightPrice");
                row.remove("isOpen");
                row.put("spaces", spaces(p, LocalTime.now(HomeApi.ZONE)));
                data.add(row);
            }
            return ok(data);
        });
        b.route(CZApi.PARKING_INFO, r -> {
            String id = r.param("parkingId", "");
            for (Map<String, Object> p : parkings) {
                if (p.get("parkId").equals(id)) {
                    LocalTime now = LocalTime.now(HomeApi.ZONE);
                    Map<String, Object> row = new LinkedHashMap<>(p);
                    row.put("spaces", spaces(p, now));
                    boolean day = now.getHour() >= 8 && now.getHour() < 20;
                    row.put("priceNow", "1".equals(p.get("isOpen")) ? (day ? "白天" : "夜间") + p.get(day ? "dayPrice" : "nightPrice") : "");
                    return ok(row);
                }
            }
            return fail(1402, "停车场不存在");
        });
        b.route(CZApi.VIOLATION_POINT, r -> {
            double lat = r.doubleParam("latitude", Double.NaN), lng = r.doubleParam("longitude", Double.NaN);
            if (Double.isNaN(lat) || Double.isNaN(lng)) {
                return fail(1001, "经纬度错误");
            }
            return ok(within(points, lat, lng, VIOLATION_KM));
        });

        // ---- violations of the user's cars: a page per token ----
        b.routeAuth(CZApi.VEHICLE_ILLEGA, r -> {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("url", CZApi.BASE_URL + "page/illegal.html?accessToken="
                    + URLEncoder.encode(r.param("accessToken"), StandardCharsets.UTF_8));
            return ok(data);
        });
        b.route("page/illegal.html", r -> {
            User u = r.user();
            if (u == null) {
                return new Backend.Html("违章查缴", "请先登录");
            }
            StringBuilder text = new StringBuilder();
            for (Map<String, Object> car : u.list("cars")) {
                List<?> vs = car.get("violations") instanceof List ? (List<?>) car.get("violations") : new ArrayList<>();
                long fine = 0, points2 = 0;
                for (Object o : vs) {
                    fine += ((Number) ((Map<?, ?>) o).get("fine")).longValue();
                    points2 += ((Number) ((Map<?, ?>) o).get("points")).longValue();
                }
                text.append(text.length() == 0 ? "" : "<br>").append(car.get("plateNo")).append("：");
                text.append(vs.isEmpty() ? "暂无违章记录" : vs.size() + "条违章，罚款" + fine + "元，扣" + points2 + "分");
                for (Object o : vs) {
                    Map<?, ?> v = (Map<?, ?>) o;
                    text.append("<br>").append(v.get("time")).append(" ").append(v.get("address")).append(" ").append(v.get("reason"));
                }
            }
            return new Backend.Html("违章查缴", text.length() == 0 ? "您还没有添加车辆" : text.toString());
        });

        // ---- banks and branches ----
        b.routeAuth(CZApi.BANK_QUERY, r -> ok(banks));
        b.routeAuth(CZApi.BANKBRANCH_QUERY, r -> {
            String bank = r.param("bankCode", ""), area = r.param("areaCode", "");
            if (bank.isEmpty()) {
                return fail(1001, "请选择银行");
            }
            if (area.isEmpty()) {
                return fail(1001, "请选择开户地区");
            }
            List<Map<String, Object>> data = new ArrayList<>();
            for (Map<String, Object> br : branches) {
                if (bank.equals(br.get("bankCode")) && area.equals(br.get("areaCode"))) {
                    Map<String, Object> row = new LinkedHashMap<>();
                    row.put("bankName", br.get("bankName"));
                    row.put("bankNo", br.get("bankNo"));
                    data.add(row);
                }
            }
            return ok(data);
        });

        // ---- sale-adviser application: with a new bank card, or with the verified one ----
        b.routeAuth(CZApi.SALE_APPLY, r -> {
            User u = r.user();
            Map<String, Object> refused = canApply(u);
            if (refused != null) {
                return refused;
            }
            String[] required = {"userName", "idCardNo", "province", "city", "organizationName", "bankName", "bankCode",
                    "branchBankName", "branchBankNo", "bankCardNo"};
            for (String k : required) {
                if (r.param(k, "").trim().isEmpty()) {
                    return fail(1001, "请填写完整的申请信息");
                }
            }
            String card = r.param("bankCardNo").trim();
            if (!card.matches("\\d{16,19}")) {
                return fail(2005, "银行卡号格式错误");
            }
            boolean branchOk = false;
            for (Map<String, Object> br : branches) {
                branchOk |= br.get("bankNo").equals(r.param("branchBankNo")) && br.get("bankCode").equals(r.param("bankCode"));
            }
            if (!branchOk) {
                return fail(2006, "开户行信息有误");
            }
            u.realName = r.param("userName").trim();
            u.idCard = r.param("idCardNo").trim().toUpperCase();
            u.idCardStatus = User.AUTH_OK;
            u.bankCardNo = card;
            u.bankName = r.param("bankName");
            u.bankCardStatus = User.AUTH_OK;
            u.saleInfo.clear();
            for (String k : new String[]{"userName", "idCardNo", "province", "city", "organizationName", "bankName",
                    "bankCode", "bankProvince", "bankCity", "branchBankName", "branchBankNo"}) {
                u.saleInfo.put(k, r.param(k, "").trim());
            }
            u.saleInfo.put("cardNo", card);
            u.saleStatus = User.SALE_REVIEW;
            return ok(null);
        });
        b.routeAuth(CZApi.SALE_APPLYEXT, r -> {
            User u = r.user();
            Map<String, Object> refused = canApply(u);
            if (refused != null) {
                return refused;
            }
            if (u.bankCardStatus != User.AUTH_OK) {
                return fail(2004, "请先绑定银行卡");
            }
            for (String k : new String[]{"province", "city", "organizationName"}) {
                if (r.param(k, "").trim().isEmpty()) {
                    return fail(1001, "请填写完整的申请信息");
                }
            }
            Map<String, Object> bank = new LinkedHashMap<>(u.saleInfo);
            u.saleInfo.clear();
            u.saleInfo.put("userName", r.param("userName", u.realName));
            u.saleInfo.put("idCardNo", r.param("idCardNo", u.idCard));
            u.saleInfo.put("province", r.param("province"));
            u.saleInfo.put("city", r.param("city"));
            u.saleInfo.put("organizationName", r.param("organizationName").trim());
            u.saleInfo.put("bankName", u.bankName);
            for (String k : new String[]{"bankCode", "bankProvince", "bankCity", "branchBankName", "branchBankNo"}) {
                u.saleInfo.put(k, bank.getOrDefault(k, ""));
            }
            u.saleInfo.put("cardNo", u.bankCardNo);
            u.saleStatus = User.SALE_REVIEW;
            return ok(null);
        });
    }

    private static Map<String, Object> canApply(User u) {
        if (u.saleStatus == User.SALE_REVIEW) {
            return fail(2002, "您的申请正在审核中");
        }
        if (u.saleStatus == User.SALE_APPROVED) {
            return fail(2003, "您已是销售顾问");
        }
        if (u.saleStatus == User.SALE_FROZEN) {
            return fail(2007, AccountApi.saleStatusText(User.SALE_FROZEN));
        }
        return null;
    }

    /** Free spaces at a time of day: the lot's size times the share free at that hour. */
    static int spaces(Map<String, Object> p, LocalTime t) {
        int[] freePercent = {80, 85, 85, 85, 85, 80, 70, 50, 30, 20, 15, 15, 20, 20, 15, 15, 20, 30, 40, 50, 60, 65, 70, 75};
        int amount = ((Number) p.get("amount")).intValue();
        int shift = Math.floorMod(p.get("parkId").hashCode(), 11) - 5;
        return Math.max(0, amount * Math.max(0, freePercent[t.getHour()] + shift) / 100);
    }

    private static Map<String, Object> place(Map<String, Object> src, String address) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("cityName", src.get("cityName"));
        m.put("address", address);
        m.put("latitude", src.get("latitude"));
        m.put("longitude", src.get("longitude"));
        return m;
    }

    static double km(Map<String, Object> p, double lat, double lng) {
        double la = ((Number) p.get("latitude")).doubleValue(), lo = ((Number) p.get("longitude")).doubleValue();
        double dLat = Math.toRadians(la - lat), dLng = Math.toRadians(lo - lng);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(la)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.asin(Math.sqrt(h));
    }

    static Map<String, Object> nearest(List<Map<String, Object>> rows, double lat, double lng) {
        return rows.stream().min(Comparator.comparingDouble(p -> km(p, lat, lng))).orElse(null);
    }

    /** Rows within the radius, nearest first, each with its "distance" in metres. */
    static List<Map<String, Object>> within(List<Map<String, Object>> rows, double lat, double lng, double radiusKm) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> p : rows) {
            double d = km(p, lat, lng);
            if (d <= radiusKm) {
                Map<String, Object> row = new LinkedHashMap<>(p);
                row.put("distance", Math.round(d * 1000));
                out.add(row);
            }
        }
        out.sort(Comparator.comparingLong(p -> (Long) p.get("distance")));
        return out;
    }
}
