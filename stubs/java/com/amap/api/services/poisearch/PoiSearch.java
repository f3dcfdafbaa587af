// Replacement of AMap's PoiSearch for this build (AMap's search is its cloud service): places come from the
// data file pois.json beside this class, filtered by keyword and type, by the bound's centre and radius
// (nearest first) or else by city, and paged by page size and number (page 0 is the first). The result is
// delivered on the main looper with code 1000.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Searches a bundled pois.json on the calling thread and posts only the finished result to the
 * main looper, unlike AMap's cloud search, which runs off the caller's thread; any exception, such
 * as a missing file or an entry without lat, lng, id or name, gives code 1900 with an empty page.
 */
public class PoiSearch {
    private final Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void searchPOIAsyn() {
        int code = 1000;
        ArrayList<PoiItem> page = new ArrayList<>();
        try {
            page = search();
        } catch (Exception e) {
            code = 1900;
        }
        final PoiResult result = new PoiResult(page);
        final int resultCode = code;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onPoiSearched(result, resultCode);
                }
            }
        });
    }

    private ArrayList<PoiItem> search() throws Exception {
        JSONArray all = new JSONObject(readData()).getJSONArray("pois");
        final List<JSONObject> found = new ArrayList<>();
        final List<Float> distances = new ArrayList<>();
        for (int i = 0; i < all.length(); i++) {
            JSONObject poi = all.getJSONObject(i);
            String name = poi.optString("name"), type = poi.optString("type");
            if (!isEmpty(query.keyword) && !name.contains(query.keyword) && !type.contains(query.keyword)) {
                continue;
            }
            if (!isEmpty(query.ctype) && !type.contains(query.ctype)) {
                continue;
            }
            float distance = 0;
            if (bound != null) {
                LatLonPoint c = bound.center;
                distance = AMapUtils.calculateLineDistance(new LatLng(c.getLatitude(), c.getLongitude()),
                        new LatLng(poi.getDouble("lat"), poi.getDouble("lng")));
                if (distance > bound.radius) {
                    continue;
                }
            } else if (!isEmpty(query.city) && !query.city.equals(poi.optString("citycode"))
                    && !poi.optString("cityname").contains(query.city)) {
                continue;
            }
            found.add(poi);
            distances.add(distance);
        }
        List<Integer> order = new ArrayList<>();
        for (int i = 0; i < found.size(); i++) {
            order.add(i);
        }
        Collections.sort(order, new Comparator<Integer>() {
            @Override
            public int compare(Integer a, Integer b) {
                return Float.compare(distances.get(a), distances.get(b));
            }
        });
        ArrayList<PoiItem> page = new ArrayList<>();
        int from = query.pageNum * query.pageSize;
        for (int i = from; i < order.size() && i < from + query.pageSize; i++) {
            JSONObject poi = found.get(order.get(i));
            page.add(new PoiItem(poi.getString("id"), new LatLonPoint(poi.getDouble("lat"), poi.getDouble("lng")),
                    poi.getString("name"), poi.optString("address")));
        }
        return page;
    }

    private static String readData() throws Exception {
        InputStream in = PoiSearch.class.getResourceAsStream("pois.json");
        if (in == null) {
            throw new IllegalStateException("pois.json is not on the class path");
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static class Query {
        final String keyword;
        final String ctype;
        final String city;
        int pageSize = 20;
        int pageNum;

        public Query(String keyword, String ctype, String city) {
            this.keyword = keyword;
            this.ctype = ctype;
            this.city = city;
        }

        public void setPageSize(int size) {
            pageSize = size;
        }

        public void setPageNum(int num) {
            pageNum = num;
        }
    }

    public static class SearchBound {
        final LatLonPoint center;
        final int radius;

        public SearchBound(LatLonPoint center, int radiusInMeters) {
            this.center = center;
            this.radius = radiusInMeters;
        }
    }

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        /**
         * Nothing in this stub calls onPoiItemSearched; AMap calls it for a search by POI id.
         */
        void onPoiItemSearched(PoiItem item, int rCode);
    }
}
