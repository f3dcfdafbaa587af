/*
 * Lists cities read from a bundled JSON asset and lets the user pick one. The list is filled
 * synchronously in onCreate, before the adapter is built. A tap both stores the name through
 * SPUtils and returns it to the caller, so the choice is kept even if the caller ignores the
 * result.
 */
package com.rennovia.smallrichman.ui.index.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.gson.Gson;
import com.rennovia.smallrichman.R;
import com.rennovia.smallrichman.ui.index.mode.CityModel;
import com.rennovia.smallrichman.utils.BaseTopInit;
import com.rennovia.smallrichman.utils.IOUtil;
import com.rennovia.smallrichman.utils.SPUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * 城市列表：选中的城市存为当前城市 "city"，并作为结果 extra "city" 返回。
 */
public class LocationListActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    private ArrayList<String> mCities = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_list);
        BaseTopInit.initTop(this, true, "选择城市");
        // Must run before the adapter is set, because the ArrayAdapter wraps this same list and is
        // not told of later changes.
        getCityList();
        ListView listView = (ListView) findViewById(R.id.location_list);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, mCities));
        listView.setOnItemClickListener(this);
    }

    /**
     * 取 citycodeapply.json 中的城市（parentCode 不为 "0" 的条目），按文件顺序
     */
    private void getCityList() {
        try {
            InputStream open = getResources().getAssets().open("citycodeapply.json");
            // An IOException is caught below and leaves mCities empty, so the screen shows a blank
            // list.
            CityModel cityModel = new Gson().fromJson(IOUtil.readFromStream(open), CityModel.class);
            for (CityModel.CityBean bean : cityModel.city) {
                // Entries whose parentCode is "0" are skipped. The constant comes first, so a null
                // parentCode counts as a city instead of throwing.
                if (!"0".equals(bean.parentCode)) {
                    mCities.add(bean.name);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes mCities directly because the adapter shows that list with nothing added
        // or filtered.
        String city = mCities.get(position);
        SPUtils.put(this, "city", city);
        Intent intent = new Intent();
        intent.putExtra("city", city);
        // Leaving with the back key instead returns RESULT_CANCELED with no data.
        setResult(RESULT_OK, intent);
        finish();
    }
}
