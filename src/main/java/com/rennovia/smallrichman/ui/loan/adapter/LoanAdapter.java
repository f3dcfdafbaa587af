/*
 * Fills each loan product row by loading the item's imageUrl into the row's image view through
 * Universal Image Loader with the shared MyApplication.options. CommonAdapter passes the holder,
 * the item and its position to convert, and the layout id given to the constructor defines the
 * row.
 */
package com.rennovia.smallrichman.ui.loan.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.rennovia.smallrichman.MyApplication;
import com.rennovia.smallrichman.R;
import com.rennovia.smallrichman.base.adapter.ViewHolder;
import com.rennovia.smallrichman.base.adapter.abslistview.CommonAdapter;
import com.rennovia.smallrichman.ui.loan.mode.LoanProductBean;

public class LoanAdapter extends CommonAdapter<LoanProductBean.DataBean> {

    public LoanAdapter(Context mContext, int layoutId) {
        super(mContext, layoutId);
    }

    @Override
    public void convert(ViewHolder holder, LoanProductBean.DataBean dataBean, int position) {
        ImageView view = holder.getView(R.id.item_loan_list_image);
        ImageLoader.getInstance().displayImage(dataBean.imageUrl, view,  MyApplication.options);

    }
}
