/*
 * Fetches the app's remote configuration, keeps a static in-memory copy and persists each field to
 * the "share_data" SharedPreferences file. getInstance returns one lazily created instance;
 * initApp or getConfiguration(Context) refreshes the config in the background, while
 * getConfigMessage answers a listener from memory first, then preferences, and only then the
 * network. save is the only writer of both the memory copy and the preference keys, and it sets
 * APP_HAS_SAVE, which getLocalData checks before reading anything. Only a response that parses and
 * has retCode 1 is saved; anything else leaves existing cached values untouched.
 */
package com.rennovia.smallrichman.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.rennovia.smallrichman.constant.CZApi;
import com.rennovia.smallrichman.ui.carInsurance.mode.ConfigBean;

import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class AppConfigManager {
    private static AppConfigManager instance;
    /**
     * Static in-memory copy of the last config saved in this process; null until save runs with a
     * non-null context, and never filled by getLocalData.
     */
    private static ConfigBean.DataBean mData;
    /**
     * Set to true once a full config has been written, and getLocalData returns null while it is
     * absent. The other constants are preference keys, one per config field, shared by save and
     * getLocalData, so both must use the same constant for a field.
     */
    public static final String APP_HAS_SAVE = "app_has_save";
    public static final String SERVICEPHONE = "app_servicePhone";
    public static final String REGISTERAGREEMENTURL = "app_registerAgreementUrl";
    public static final String SALEREGISTERAGREEMENTURL = "app_saleRegisterAgreementUrl";
    public static final String INTRODUCEURL = "app_introduceUrl";
    public static final String WASHINDEXURL = "app_washIndexUrl";
    public static final String VEHICLEAPPRAISALURL = "app_vehicleAppraisalUrl";
    public static final String DRIVESERVICEURL = "app_driveServiceUrl";
    public static final String FUELCARDURL = "app_fuelCardUrl";
    public static final String CREDITURL = "app_creditUrl";
    public static final String BANKLIMITURL = "app_bankLimitUrl";
    public static final String FINANCEPLATFORMURL = "app_financePlatformUrl";
    public static final String DRIVESERVICEDISCLAIMER = "app_driveServiceDisclaimer";
    public static final String VEHICLEINSUREDISCLAIMER = "app_vehicleInsureDisclaimer";
    public static final String FINANCEPLATFORMDISCLAIMER = "app_financePlatformDisclaimer";
    public static final String VEHICLEAPPRAISALDISCLAIMER = "app_vehicleAppraisalDisclaimer";
    public static final String FUELCARDDISCLAIMER = "app_fuelCardDisclaimer";
    public static final String VEHICLEILLEGALDISCLAIMER = "app_vehicleIllegalDisclaimer";
    public static final String SALEINTRODUCE = "app_saleIntroduce";
    public static final String APPSHAREURL = "app_appShareUrl";
    /**
     * Checks for null once without locking, then again inside the class lock, so concurrent first
     * calls create only one instance.
     */
    public static AppConfigManager getInstance(){
        if(instance==null){
            synchronized (AppConfigManager.class){
                if(instance==null){
                 instance = new AppConfigManager();
                }
            }
        }
        return instance;
    }
    /**
     * Starts a background refresh; returns before the response arrives and reports nothing to the
     * caller.
     */
    public void initApp(Context mContext){
        getConfiguration(mContext);
    }
    public void getConfiguration(final Context mContext) {
        RequestParams params = new RequestParams(CZApi.CONFIGURE_URL);
        // Errors and cancellation are ignored, so on failure the previously saved config stays in
        // place.
        x.http().request(HttpMethod.GET, params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e("TAGS", result + "-apps-");
                ConfigBean configBean = new Gson().fromJson(result, ConfigBean.class);
                // A null parse result or any retCode other than 1 is dropped without touching the
                // cache.
                if (configBean == null || configBean.retCode != 1) return;
                save(mContext, configBean.data);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Same GET request as above, but the caller supplies the callback and gets the Cancelable to
     * abort it; nothing is parsed or saved here.
     */
    public Callback.Cancelable getConfiguration(Callback.CommonCallback<String> commonCallback) {
        RequestParams params = new RequestParams(CZApi.CONFIGURE_URL);
        return x.http().request(HttpMethod.GET, params, commonCallback);
    }

    /**
     * Writes nothing, not even the memory copy, when the context is null, and expects non-null
     * data because every field is read from it. All fields and the APP_HAS_SAVE flag are staged in
     * one editor and applied together.
     */
    private void save(Context mContent, ConfigBean.DataBean data) {
        if(mContent!=null){
            mData = data;
            SharedPreferences sp = mContent.getSharedPreferences("share_data", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(APPSHAREURL,data.appShareUrl);
            Log.e("TAGS", mData.appShareUrl + "-app-");
            editor.putString(SERVICEPHONE,data.servicePhone);
            editor.putString(REGISTERAGREEMENTURL,data.registerAgreementUrl);
            editor.putString(SALEREGISTERAGREEMENTURL,data.saleRegisterAgreementUrl);
            editor.putString(INTRODUCEURL,data.introduceUrl);
            editor.putString(WASHINDEXURL,data.washIndexUrl);
            editor.putString(VEHICLEAPPRAISALURL,data.vehicleAppraisalUrl);
            editor.putString(DRIVESERVICEURL,data.driveServiceUrl);
            editor.putString(FUELCARDURL,data.fuelCardUrl);
            editor.putString(CREDITURL,data.creditUrl);
            editor.putString(BANKLIMITURL,data.bankLimitUrl);
            editor.putString(FINANCEPLATFORMURL,data.financePlatformUrl);
            editor.putString(DRIVESERVICEDISCLAIMER,data.driveServiceDisclaimer);
            editor.putString(VEHICLEINSUREDISCLAIMER,data.vehicleInsureDisclaimer);
            editor.putString(FINANCEPLATFORMDISCLAIMER,data.financePlatformDisclaimer);
            editor.putString(VEHICLEAPPRAISALDISCLAIMER,data.vehicleAppraisalDisclaimer);
            editor.putString(FUELCARDDISCLAIMER,data.fuelCardDisclaimer);
            editor.putString(VEHICLEILLEGALDISCLAIMER,data.vehicleIllegalDisclaimer);
            editor.putString(SALEINTRODUCE,data.saleIntroduce);
            editor.putBoolean(APP_HAS_SAVE,true);
            // apply updates the in-memory preferences at once and writes to disk in the
            // background, so callers do not wait on file I/O.
            editor.apply();
        }
    }
    /**
     * Resolves config in three tiers and returns a Cancelable only for the network tier; for the
     * memory and preference tiers it calls onResult synchronously and returns null. Example: on a
     * fresh install mData and getLocalData are both null, so a GET is issued and onResult fires
     * later with the parsed data. The listener must be non-null, and mContent must be non-null
     * whenever mData is null.
     */
    public Callback.Cancelable getConfigMessage(final Context mContent, final AppConfigListener mAppConfigListener){
        Callback.Cancelable cancelable = null;
        if(mData!=null){
            mAppConfigListener.onResult(mData);
        }else{
           // A preference hit does not fill mData, so the next call reads the preferences again
           // until a network response is saved.
           ConfigBean.DataBean mDataBean = getLocalData(mContent);
            if(mDataBean!=null){
                mAppConfigListener.onResult(mDataBean);
            }else{
                cancelable = getConfiguration(new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        ConfigBean configBean = new Gson().fromJson(result, ConfigBean.class);
                        // A null parse result or a retCode other than 1 reports onError and saves
                        // nothing.
                        if (configBean == null || configBean.retCode != 1){
                            mAppConfigListener.onError();
                            return;
                        }
                        ConfigBean.DataBean data = configBean.data;
                        // Saved before notifying, so the listener and any later call see the same
                        // cached data.
                        save(mContent, data);
                        mAppConfigListener.onResult(data);
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        mAppConfigListener.onError();
                    }

                    // Cancellation calls neither onResult nor onError, so the listener of a
                    // cancelled request hears nothing.
                    @Override
                    public void onCancelled(Callback.CancelledException cex) {

                    }

                    @Override
                    public void onFinished() {

                    }
                });
            }
        }
        return cancelable;
    }

    /**
     * Returns null when APP_HAS_SAVE is false; otherwise rebuilds a DataBean from the stored keys,
     * with an empty string for any missing key. A field saved as null is removed by putString, so
     * it also reads back as an empty string rather than null.
     */
    private ConfigBean.DataBean getLocalData(Context mContent) {
        ConfigBean.DataBean mDataBean = null;

        SharedPreferences sp = mContent.getSharedPreferences("share_data", Context.MODE_PRIVATE);
        boolean hasSace = sp.getBoolean(APP_HAS_SAVE,false);
        if(!hasSace) return mDataBean;
        mDataBean = new ConfigBean.DataBean();
        mDataBean.servicePhone = sp.getString(SERVICEPHONE,"");
        mDataBean.registerAgreementUrl = sp.getString(REGISTERAGREEMENTURL,"");
        mDataBean.saleRegisterAgreementUrl = sp.getString(SALEREGISTERAGREEMENTURL,"");
        mDataBean.introduceUrl = sp.getString(INTRODUCEURL,"");
        mDataBean.washIndexUrl = sp.getString(WASHINDEXURL,"");
        mDataBean.vehicleAppraisalUrl = sp.getString(VEHICLEAPPRAISALURL,"");
        mDataBean.driveServiceUrl = sp.getString(DRIVESERVICEURL,"");
        mDataBean.fuelCardUrl = sp.getString(FUELCARDURL,"");
        mDataBean.creditUrl= sp.getString(CREDITURL,"");
        mDataBean.bankLimitUrl = sp.getString(BANKLIMITURL,"");
        mDataBean.financePlatformUrl = sp.getString(FINANCEPLATFORMURL,"");
        mDataBean.driveServiceDisclaimer = sp.getString(DRIVESERVICEDISCLAIMER,"");
        mDataBean.vehicleInsureDisclaimer = sp.getString(VEHICLEINSUREDISCLAIMER,"");
        mDataBean.financePlatformDisclaimer = sp.getString(FINANCEPLATFORMDISCLAIMER,"");
        mDataBean.vehicleAppraisalDisclaimer = sp.getString(VEHICLEAPPRAISALDISCLAIMER,"");
        mDataBean.fuelCardDisclaimer = sp.getString(FUELCARDDISCLAIMER,"");
        mDataBean.vehicleIllegalDisclaimer = sp.getString(VEHICLEILLEGALDISCLAIMER,"");
        mDataBean.saleIntroduce = sp.getString(SALEINTRODUCE,"");
        mDataBean.appShareUrl = sp.getString(APPSHAREURL,"");
        return mDataBean;
    }
    /**
     * Receives the config from getConfigMessage through onResult, or a failure through onError
     * when the network tier errors or returns a retCode other than 1.
     */
    public interface AppConfigListener{
        void onResult(ConfigBean.DataBean data);
        void onError();
    }
}
