// Part of the backend stand-in for this build: home tab (banners and their images, traffic limits, wash index
// and its page, one-key repayment list) and the user's messages, plus the common dictionary.
package com.rennovia.smallrichman.host.backend;

import static com.rennovia.smallrichman.host.backend.Backend.fail;
import static com.rennovia.smallrichman.host.backend.Backend.ok;

import com.rennovia.smallrichman.constant.CZApi;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

public class HomeApi {

    static final ZoneId ZONE = ZoneId.of("Asia/Shanghai");
    private static Map<String, Object> home;

    @SuppressWarnings("unchecked")
    static void register(Backend b) {
        home = Backend.data("home.json");
        final Map<String, Object> config = Backend.data("config.json");
        for (User u : b.store.users.values()) {
            if (u.list("messages").isEmpty()) {
                welcome(u);
            }
        }

        // ---- banners ----
        final List<Map<String, Object>> banners = Store.copyRows(home.get("banners"));
        b.route(CZApi.BANNER_URL, r -> {
            List<Map<String, Object>> data = new ArrayList<>();
            for (Map<String, Object> banner : banners) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("imageUrl", CZApi.BASE_URL + banner.get("image"));
                row.put("webUrl", absolute((String) banner.get("webUrl")));
                data.add(row);
            }
            return ok(data);
        });
        for (Map<String, Object> banner : banners) {
            final byte[] png = png(Color.decode((String) banner.get("color")));
            b.route((String) banner.get("image"), r -> new Backend.Raw("image/png", png));
        }

        // ---- traffic limit and wash index ----
        b.route(CZApi.LIMIT, r -> {
            String city = r.param("city", "");
            if (city.isEmpty()) {
                return fail(1001, "请选择城市");
            }
            return ok(one("limit", limit(city, r.param("plateNo", ""), LocalDate.now(ZONE))));
        });
        b.route(CZApi.Wash_Index, r -> {
            String city = r.param("cityName", "");
            if (city.isEmpty()) {
                return fail(1001, "请选择城市");
            }
            return ok(washDays(city, LocalDate.now(ZONE)));
        });
        b.route("page/wash_index.html", r -> {
            String city = r.param("cityName", "");
            StringBuilder text = new StringBuilder(city);
            String[] names = {"今日", "明日", "后天"};
            List<Map<String, Object>> days = washDays(city, LocalDate.now(ZONE));
            for (int i = 0; i < days.size(); i++) {
                text.append(i == 0 ? "：" : "；").append(names[i]).append(days.get(i).get("weather"))
                        .append("，").append(days.get(i).get("washIndex"));
            }
            return new Backend.Html("洗车指数", text.toString());
        });

        // ---- one-key repayment: the user's loans being repaid ----
        b.routeAuth(CZApi.FASTPAY_URL, r -> {
            List<Map<String, Object>> data = new ArrayList<>();
            for (Map<String, Object> loan : r.user().list("loans")) {
                Object status = loan.get("status");
                if (status != null && !"1".equals(intText(status))) {
                    continue;
                }
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("loanId", String.valueOf(loan.get("loanId")));
                row.put("type", loan.get("type") == null ? "1" : intText(loan.get("type")));
                row.put("plateNo", loan.get("plateNo") == null ? "" : loan.get("plateNo"));
                row.put("productName", loan.get("productName"));
                Object amount = loan.get("amount");
                row.put("amount", amount instanceof Number ? String.format("%.2f", ((Number) amount).doubleValue())
                        : String.valueOf(amount));
                data.add(row);
            }
            return ok(data);
        });

        // ---- messages ----
        b.routeAuth(CZApi.MSG_LIST, r -> {
            List<Map<String, Object>> msgs = new ArrayList<>(r.user().list("messages"));
            msgs.sort(Comparator.comparingLong((Map<String, Object> m) -> ((Number) m.get("createTime")).longValue()).reversed());
            Map<String, Object> since = find(r.user(), r.param("messageId", ""));
            List<Map<String, Object>> data = new ArrayList<>();
            for (Map<String, Object> m : msgs) {
                if (since == null || ((Number) m.get("createTime")).longValue() > ((Number) since.get("createTime")).longValue()) {
                    data.add(m);
                }
            }
            return ok(data);
        });
        b.routeAuth(CZApi.MSG_READ, r -> {
            Map<String, Object> m = find(r.user(), r.param("messageId", ""));
            if (m == null) {
                return fail(1301, "消息不存在");
            }
            m.put("status", 2);
            return ok(null);
        });
        b.routeAuth(CZApi.MSG_DELETE, r -> {
            List<String> ids = Arrays.asList(r.param("messageId", "").split(","));
            r.user().list("messages").removeIf(m -> ids.contains(m.get("messageId")));
            return ok(null);
        });
        b.routeAuth(CZApi.MSG_INFO, r -> {
            Map<String, Object> m = find(r.user(), r.param("messageId", ""));
            if (m == null) {
                return fail(1301, "消息不存在");
            }
            return ok(m);
        });

        // ---- dictionaries (the professions picker) ----
        b.route(CZApi.COMMON_DICT, r -> {
            Object rows = ((Map<String, Object>) config.get("dicts")).get(r.param("dictType", ""));
            return ok(Store.copyRows(rows));
        });
    }

    /** Gives the user the messages every new account gets, newest first as listed. */
    @SuppressWarnings("unchecked")
    public static void welcome(User u) {
        List<Object> seed = (List<Object>) home.get("messages");
        long now = System.currentTimeMillis();
        for (int i = 0; i < seed.size(); i++) {
            Map<String, Object> s = (Map<String, Object>) seed.get(i);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("messageId", UUID.randomUUID().toString());
            m.put("title", s.get("title"));
            m.put("content", s.get("content"));
            m.put("jumpUrl", absolute((String) s.get("jumpUrl")));
            m.put("createTime", now - i);
            m.put("pushTime", now - i);
            m.put("status", 1);
            m.put("mobilePhone", u.phone);
            u.list("messages").add(m);
        }
    }

    static Map<String, Object> find(User u, String messageId) {
        for (Map<String, Object> m : u.list("messages")) {
            if (m.get("messageId").equals(messageId)) {
                return m;
            }
        }
        return null;
    }

    /** The limit line for a city (and plate) on a day, following the city's rule in home.json; HTML with a red span. */
    @SuppressWarnings("unchecked")
    static String limit(String city, String plate, LocalDate day) {
        Map<String, Object> rule = (Map<String, Object>) ((Map<String, Object>) home.get("limits")).get(shortName(city));
        String who = plate.isEmpty() ? city : plate + " ";
        boolean weekend = day.getDayOfWeek() == DayOfWeek.SATURDAY || day.getDayOfWeek() == DayOfWeek.SUNDAY;
        if (rule == null || weekend) {
            return who + "今日不限行";
        }
        String hours = (String) rule.get("hours");
        String area = (String) rule.get("area");
        if ("tail".equals(rule.get("rule"))) {
            String digits = (String) ((Map<String, Object>) rule.get("days")).get("" + day.getDayOfWeek().getValue());
            if (plate.isEmpty()) {
                return city + "今日限行尾号" + red(digits) + "，" + hours + "，" + area;
            }
            char last = plate.charAt(plate.length() - 1);
            String tail = Character.isDigit(last) ? String.valueOf(last) : "0";
            return digits.contains(tail) ? who + "今日" + red("限行") + "，" + hours + "，" + area
                    : who + "今日不限行（限行尾号" + digits + "）";
        }
        if (plate.isEmpty()) {
            return city + "工作日" + hours + "外地号牌" + red("限行") + "，" + area;
        }
        return plate.startsWith((String) rule.get("local")) ? who + "今日不限行"
                : who + "为外地号牌，今日" + hours + red("禁止驶入") + area;
    }

    /** Today's and the next two days' weather of the city, with the wash index each implies. */
    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> washDays(String city, LocalDate day) {
        Map<String, Object> all = (Map<String, Object>) home.get("weather");
        List<Object> cycle = (List<Object>) all.getOrDefault(shortName(city), all.get("*"));
        List<Map<String, Object>> out = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            String w = (String) cycle.get((day.getDayOfYear() + i) % cycle.size());
            String next = (String) cycle.get((day.getDayOfYear() + i + 1) % cycle.size());
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("date", day.plusDays(i).toString());
            row.put("weather", w);
            row.put("washIndex", w.contains("雨") || next.contains("雨") ? "不宜洗车" : w.contains("阴") ? "较适宜洗车" : "适宜洗车");
            out.add(row);
        }
        return out;
    }

    static String shortName(String city) {
        return city.endsWith("市") ? city.substring(0, city.length() - 1) : city;
    }

    private static String red(String s) {
        return "<span style='color:#ff0000'>" + s + "</span>";
    }

    static String absolute(String url) {
        return url != null && url.startsWith("page/") ? CZApi.BASE_URL + url : url;
    }

    private static Map<String, Object> one(String k, Object v) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put(k, v);
        return m;
    }

    private static String intText(Object o) {
        return o instanceof Number ? String.valueOf(((Number) o).intValue()) : String.valueOf(o);
    }

    /** A plain banner picture: the colour with a lighter band. */
    private static byte[] png(Color c) {
        System.setProperty("java.awt.headless", "true");
        BufferedImage img = new BufferedImage(750, 300, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(c);
        g.fillRect(0, 0, 750, 300);
        g.setColor(c.brighter());
        g.fillRoundRect(60, 100, 630, 100, 40, 40);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
