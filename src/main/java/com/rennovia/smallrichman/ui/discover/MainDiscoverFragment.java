/*
 * Discover tab screen: a grid of nine icon tiles plus a banner and two image shortcuts, each
 * opening another page. On every resume it looks for a stored access token and, if there is one,
 * asks the server for quick-pay items. A non-empty list swaps the second tile to a quick-pay icon
 * and makes that tile open the payment list; otherwise the default icons come back and the tile
 * opens the map. isFastPay and data are set by the request callback and read later by onItemClick,
 * so a tile's action follows the last completed request.
 */
package com.rennovia.smallrichman.ui.discover;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jingchen.pulltorefresh.PullToRefreshLayout;
import com.rennovia.smallrichman.R;
import com.rennovia.smallrichman.base.fragment.BaseFragment;
import com.rennovia.smallrichman.constant.CZApi;
import com.rennovia.smallrichman.constant.CodeMap;
import com.rennovia.smallrichman.http.HttpUtils;
import com.rennovia.smallrichman.http.MyCallBack;
import com.rennovia.smallrichman.ui.discover.activity.BreakRuleActivity;
import com.rennovia.smallrichman.ui.discover.activity.CarValueActivity;
import com.rennovia.smallrichman.ui.discover.activity.CreditCardActivity;
import com.rennovia.smallrichman.ui.discover.activity.FinancingActivity;
import com.rennovia.smallrichman.ui.discover.activity.GasCardActivity;
import com.rennovia.smallrichman.ui.discover.activity.MapActivity;
import com.rennovia.smallrichman.ui.discover.activity.ProxyDriveActivity;
import com.rennovia.smallrichman.ui.discover.activity.SaleManIntroActivity;
import com.rennovia.smallrichman.ui.discover.activity.WashIndexActivity;
import com.rennovia.smallrichman.ui.discover.adapter.DiscoverAdapter;
import com.rennovia.smallrichman.ui.index.activity.PaymentListActivity;
import com.rennovia.smallrichman.ui.index.mode.FastPayBean;
import com.rennovia.smallrichman.utils.AppUtils;
import com.rennovia.smallrichman.utils.JumpUtils;
import com.rennovia.smallrichman.utils.SPUtils;
import com.rennovia.smallrichman.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 发现模块主页面
 */
@ContentView(R.layout.fragment_main_discover)
public class MainDiscoverFragment extends BaseFragment implements
		AdapterView.OnItemClickListener, View.OnClickListener {

	@ViewInject(R.id.fragment_main_discover_grid)
	private GridView mGridView;
	@ViewInject(R.id.fragment_main_discover_kanner)
	private ImageView mKanner;
	@ViewInject(R.id.fragment_main_discover_credit_card)
	private ImageView mCreditCardImage;
	@ViewInject(R.id.fragment_main_discover_financing)
	private ImageView mFinancingImage;
	@ViewInject(R.id.fragment_main_discover_pull_view)
	private PullToRefreshLayout mPullToRefreshLayout;
	private DiscoverAdapter adapter;
	/**
	 * Icon resource ids in grid order, rebuilt in place by setmIconDeful and setIconNew; index N
	 * must match case N in onItemClick, so both builders keep the same order.
	 */
	private ArrayList<Integer> mIconIDArray = new ArrayList<Integer>();
	@ViewInject(R.id.tv_home_top)
	private TextView tv_top;

	/**
	 * Ends up true only after a quick-pay request returned a non-empty list; it decides what tile
	 * 1 does.
	 */
	private boolean isFastPay;

	@Override
	protected void initView() {
		// The adapter starts with no icons; they arrive from onResume through setmIconDeful or
		// setIconNew.
		adapter = new DiscoverAdapter(getContext(), R.layout.fragment_main_discover_grid_item);
		mGridView.setOnItemClickListener(this);
		mCreditCardImage.setOnClickListener(this);
		mFinancingImage.setOnClickListener(this);
		mKanner.setOnClickListener(this);
		mPullToRefreshLayout.setPullDownEnable(false);
		mPullToRefreshLayout.setPullUpEnable(false);
	}

	@Override
	protected void initData() {
		tv_top.setText(R.string.main_discover);
		// The banner image is loaded by xUtils from the app's assets folder.
		x.image().bind(mKanner, "assets://discover_banner.png");
		mGridView.setAdapter(adapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = null;
		// Maps a grid position to a page. Positions 7 and 8 hold the two block filler icons and
		// match no case, so tapping them does nothing.
		switch (position) {
			case 0:
				AppUtils.startActivityWithToken(getContext(), BreakRuleActivity.class);
				break;
			case 1:
				// When quick-pay is active, tile 1 opens the payment list with the stored items;
				// the null check makes a tap do nothing if no list is stored.
				if (isFastPay) {
					if (data != null) {
						JumpUtils.jumpFastPay(getActivity(), PaymentListActivity.class, data);
					}
				} else {
					MapActivity.startMapActivity(getActivity(), MapActivity.SHOW_POI);
				}
				break;
			case 2:
				startActivity(new Intent(getContext(), GasCardActivity.class));
				break;

			// Only this case builds an Intent instead of starting at once; it is started after the
			// switch with SHOW_CAR as the map's show type.
			case 3:
				intent = new Intent();
				intent.putExtra(MapActivity.SHOW_TYPE, MapActivity.SHOW_CAR);
				intent.setClass(getActivity(), MapActivity.class);
				break;
			case 4:
				CarValueActivity.startCarValueActivity(getContext());
				break;
			case 5:
				// The city comes from shared preferences with an empty default, so a user who
				// never picked one gets the toast instead of the wash index page.
				String city = (String) SPUtils.get(getContext(), "city", "");
				if (!TextUtils.isEmpty(city)) {
					WashIndexActivity.startWashIndexActivity(getContext(), city);
				} else {
					ToastUtils.showToastCenter(getContext(), "请先选择城市");
				}
				break;
			case 6:
				startActivity(new Intent(getContext(), ProxyDriveActivity.class));
				break;
		}
		if (intent != null) {
			startActivity(intent);
		}
	}

	@Override
	public void onClick(View v) {
		// Banner, credit card and financing images each open a fixed page; any other id is
		// ignored.
		switch (v.getId()) {
			case R.id.fragment_main_discover_kanner:
				startActivity(new Intent(getActivity(), SaleManIntroActivity.class));
				break;
			case R.id.fragment_main_discover_credit_card:
				startActivity(new Intent(getContext(), CreditCardActivity.class));
				break;
			case R.id.fragment_main_discover_financing:
				startActivity(new Intent(getContext(), FinancingActivity.class));
				break;
		}
	}


	/**
	 * Rebuilds the grid icons on every resume, so a token saved or removed while the tab was away
	 * takes effect when it returns.
	 */
	@Override
	public void onResume() {
		super.onResume();

		//判断会员，是否显示快捷
		String accessToken = (String) SPUtils.get(context, CodeMap.accessToken, "");
		if (!TextUtils.isEmpty(accessToken)) {
			Map<String, String> param = new HashMap<>();
			param.put(CodeMap.accessToken, accessToken);
			// The callback arrives later; until then the grid keeps whatever icons it had before.
			HttpUtils.Get(CZApi.FASTPAY_URL, param, new MyCallBack<String>() {

				@Override
				public void onSuccess(String result) {
					Log.e("TAG", "快捷-" + result);
					Gson gson = new Gson();
					// Set before parsing; the 1006 and empty-list branches call setmIconDeful,
					// which clears it again, so it stays true only for a non-empty list.
					isFastPay = true;
					FastPayBean fast = gson.fromJson(result, FastPayBean.class);
					// retCode 1006 is handled like an empty result: default icons, and tile 1 goes
					// to the map.
					if (fast.getRetCode() == 1006) {
						setmIconDeful();
					} else if (fast.getData() != null && fast.getData().size() > 0) {
						// A fresh list replaces any earlier one; for example, a response with 2
						// items leaves data at size 2 whatever the previous resume stored.
						data = new ArrayList<>();
						data.addAll(fast.getData());
						setIconNew();
					} else {
						setmIconDeful();
					}
				}

				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					// A failed request falls back to the default icons.
					setmIconDeful();
				}
			});
		} else {
			// No stored token: the request is skipped and the defaults are shown.
			setmIconDeful();
		}
	}

	/**
	 * Quick-pay items from the last successful request, passed to JumpUtils.jumpFastPay on a tile
	 * 1 tap; null until such a request. setmIconDeful leaves it as it is, but with isFastPay
	 * false, case 1 does not use it.
	 */
	private ArrayList<FastPayBean.DataBean> data;

	/**
	 * Default nine icons, with main_discover_frequently at index 1 and two block fillers at the
	 * end. It also resets isFastPay, so tile 1 opens the map.
	 */
	private void setmIconDeful() {
		isFastPay = false;
		mIconIDArray.clear();
		mIconIDArray.add(R.mipmap.main_discover_confiscate);
		mIconIDArray.add(R.mipmap.main_discover_frequently);
		mIconIDArray.add(R.mipmap.main_discover_gas_filling_card);
		mIconIDArray.add(R.mipmap.main_discover_lookup_nearby);
		mIconIDArray.add(R.mipmap.main_discover_car_evaluate);
		mIconIDArray.add(R.mipmap.main_discover_car_index);
		mIconIDArray.add(R.mipmap.main_discover_proxy_drive);
		mIconIDArray.add(R.mipmap.main_discover_block);
		mIconIDArray.add(R.mipmap.main_discover_block);
		adapter.updateRes(mIconIDArray);
	}

	/**
	 * Same nine-slot order as setmIconDeful, with only index 1 changed to discover_fast. It does
	 * not touch isFastPay, which onSuccess has already set.
	 */
	private void setIconNew() {
		mIconIDArray.clear();
		mIconIDArray.add(R.mipmap.main_discover_confiscate);
		mIconIDArray.add(R.mipmap.discover_fast);
		mIconIDArray.add(R.mipmap.main_discover_gas_filling_card);
		mIconIDArray.add(R.mipmap.main_discover_lookup_nearby);
		mIconIDArray.add(R.mipmap.main_discover_car_evaluate);
		mIconIDArray.add(R.mipmap.main_discover_car_index);
		mIconIDArray.add(R.mipmap.main_discover_proxy_drive);
		mIconIDArray.add(R.mipmap.main_discover_block);
		mIconIDArray.add(R.mipmap.main_discover_block);
		adapter.updateRes(mIconIDArray);
	}
}
