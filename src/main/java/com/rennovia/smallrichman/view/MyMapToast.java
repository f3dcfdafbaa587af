/*
 * Map info panel with two layouts. One shows a violation point's title and detail. The other shows
 * a place's name, description, fee and straight-line distance, plus a navigation button. Gas
 * stations fill that second layout at once from a PoiItem. Parking lots fill it from an HTTP
 * request whose result arrives later, and a newer gas display cancels that request. Both fill the
 * start and end points that the navigation button passes to NavActivity.
 */
package com.rennovia.smallrichman.view;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.google.gson.Gson;
import com.rennovia.smallrichman.R;
import com.rennovia.smallrichman.ThirdParty.map.NavActivity;
import com.rennovia.smallrichman.constant.CZApi;
import com.rennovia.smallrichman.ui.discover.mode.ParkingBean;
import com.rennovia.smallrichman.ui.discover.mode.ParkingListBean;
import com.rennovia.smallrichman.ui.discover.mode.ViolationPoint;
import com.rennovia.smallrichman.utils.LogUtils;
import com.rennovia.smallrichman.utils.ToastUtils;

import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

//自定义地图展示信息
public class MyMapToast extends FrameLayout {
    LinearLayout mapToastFirst;
    LinearLayout mapToastTwo;
    TextView mTwoTitle, mTwoContent, mapBottomPosition, mapBottomRemain, mapBottomFee, mapBottomDistance;
    /**
     * Remain null until a gas point or a successful parking reply fills them; the navigation click
     * checks mStartLatlng for that.
     */
    NaviLatLng mStartLatlng, mEndLatlng;
    /**
     * Handle of the latest parking request, kept so showGasMessage can stop it.
     */
    Callback.Cancelable mParkCancelable;

    public MyMapToast(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public MyMapToast(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public MyMapToast(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater mLayoutInflater = LayoutInflater.from(context);
        // The layout is added as children during construction, before onFinishInflate looks them
        // up by id.
        mLayoutInflater.inflate(R.layout.layout_map_toast, this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mapToastFirst = (LinearLayout) findViewById(R.id.map_toast_first);
        mapToastTwo = (LinearLayout) findViewById(R.id.map_toast_two);
        mTwoTitle = (TextView) findViewById(R.id.map_toast_two_title);
        mTwoContent = (TextView) findViewById(R.id.map_toast_two_content);
        mapBottomPosition = (TextView) findViewById(R.id.map_bottom_position);
        mapBottomRemain = (TextView) findViewById(R.id.map_bottom_remain);
        mapBottomFee = (TextView) findViewById(R.id.map_bottom_fee);
        mapBottomDistance = (TextView) findViewById(R.id.map_bottom_juli);
        findViewById(R.id.rl_bottom_right).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mStartLatlng != null) {
                    Intent intent = new Intent(getContext(), NavActivity.class);
                    intent.putExtra("mStartLatlng", mStartLatlng);
                    intent.putExtra("mEndLatlng", mEndLatlng);
                    getContext().startActivity(intent);
                }
            }
        });
    }

    public void showHeightMessage(ViolationPoint.DataBean mData) {
        // Switches to the second layout and hides the first, which holds the place and navigation
        // views.
        setVisibility(VISIBLE);
        mapToastFirst.setVisibility(GONE);
        mapToastTwo.setVisibility(VISIBLE);
        mTwoTitle.setText(mData.title);
        mTwoContent.setText(mData.detail);
    }

    public void showGasMessage(PoiItem poiItem, LatLng latLng) {
        // A parking request still running would fill this panel with its lot when it returns.
        if (mParkCancelable != null) {
            mParkCancelable.cancel();
        }
        setVisibility(VISIBLE);
        mapToastFirst.setVisibility(VISIBLE);
        mapToastTwo.setVisibility(GONE);
        mapBottomPosition.setText(poiItem.getTitle());
        // A POI snippet may need several lines, whereas the parking summary forces a single line.
        mapBottomRemain.setSingleLine(false);
        mapBottomRemain.setText(poiItem.getSnippet());
        // Clears any fee left over from an earlier parking display.
        mapBottomFee.setText("");
        mStartLatlng = new NaviLatLng(latLng.latitude, latLng.longitude);
        LatLonPoint mDLatLng = poiItem.getLatLonPoint();
        mEndLatlng = new NaviLatLng(mDLatLng.getLatitude(), mDLatLng.getLongitude());
        // calculateLineDistance gives metres, so dividing by 1000 converts to kilometres.
        double distance = AMapUtils.calculateLineDistance(latLng, new LatLng(mDLatLng.getLatitude(), mDLatLng.getLongitude())) / 1000F;
        // Truncates to one decimal rather than rounding: 2345 m gives 2.345 km, then 23.45 floors
        // to 23, and the label reads "(2.3km)".
        distance = Math.floor(distance * 10) / 10;
        mapBottomDistance.setText("(" + distance + "km)");
    }

    public void showParkMessage(final ParkingListBean.DataBean mData, final LatLng latLng) {
        // The panel appears at once and keeps showing the previous texts until the reply arrives.
        setVisibility(VISIBLE);
        mapToastFirst.setVisibility(VISIBLE);
        mapToastTwo.setVisibility(GONE);
        RequestParams params = new RequestParams(CZApi.BASE_URL + CZApi.PARKING_INFO);
        // The lot id goes out as a body parameter on a GET request.
        params.addBodyParameter("parkingId", mData.parkId);
        // The handle is stored so that a later gas display can cancel this reply before it
        // overwrites the panel.
        mParkCancelable = x.http().request(HttpMethod.GET, params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.d(result);
                ParkingBean mParkingBean = new Gson().fromJson(result, ParkingBean.class);
                // A refusal shows the server's retMsg; a success without data gets the generic
                // toast. retCode 1 is the only value treated as success.
                if (mParkingBean != null && (mParkingBean.data != null || mParkingBean.retCode != 1)) {
                    if (mParkingBean.retCode != 1) {
                        ToastUtils.displayTextShort(getContext(), mParkingBean.retMsg);
                    } else {
                        ParkingBean.DataBean mData = mParkingBean.data;
                        mapBottomPosition.setText(mData.parkName);
                        StringBuilder stringBuilder = new StringBuilder("\u5269\u4f59");
                        stringBuilder.append(mData.spaces).append("\u8f66\u4f4d");
                        // isOpen is compared as the string "1"; any other value takes the closed
                        // branch.
                        if (mData.isOpen.equals("1")) {
                            stringBuilder.append("(\u5bf9\u5916\u5f00\u653e)");
                            mapBottomFee.setText(mData.priceNow);
                            mapBottomFee.setVisibility(VISIBLE);
                        } else {
                            stringBuilder.append("(\u4e0d\u5bf9\u5916\u5f00\u653e)");
                            // INVISIBLE rather than GONE keeps the fee's space in the layout, so
                            // the other views do not shift.
                            mapBottomFee.setVisibility(INVISIBLE);
                        }
                        mapBottomRemain.setSingleLine(true);
                        mapBottomRemain.setText(stringBuilder.toString());
                        // The navigation endpoints are set only here, so a failed or refused reply
                        // leaves the previous route in place.
                        mStartLatlng = new NaviLatLng(latLng.latitude, latLng.longitude);
                        mEndLatlng = new NaviLatLng(mData.latitude, mData.longitude);
                        double distance = AMapUtils.calculateLineDistance(latLng, new LatLng(mData.latitude, mData.longitude)) / 1000F;
                        distance = Math.floor(distance * 10) / 10;
                        mapBottomDistance.setText("(" + distance + "km)");
                    }
                } else ToastUtils.displayTextShort(getContext(), "\u6570\u636e\u9519\u8bef");
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Hides the place layout on failure and toasts the exception message instead.
                mapToastFirst.setVisibility(GONE);
                ToastUtils.displayTextShort(getContext(), ex.getMessage());
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

}
