/*
 * Sets up the app's ads: a bottom banner added to a layout inside a given view, an AdMob
 * interstitial shown at most once per day, and a MobileCore interstitial. Ad unit ids and on/off
 * switches come from Umeng online config parameters read through MobclickAgent. When a unit id
 * parameter is empty, a built-in default id is used. A missing switch counts as on, so an ad is
 * requested unless the switch is set to something other than "yes". The daily check stores the day
 * of the month in RuiyouPre under "appmain" and compares against it on the next call.
 */
package com.prinerex.activity;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.prinerex.util.RuiyouPre;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.ironsource.mobilcore.MobileCore;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;

public class AdViewInit {

    /**
     * admob 底部广告
     */
    public static AdView AdMobSet(final Activity context, View view) {
        // The passed view must contain a RelativeLayout with id adLay. The banner is added to it,
        // and the layout's visibility follows the load result.
        final RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.adLay);
        RelativeLayout.LayoutParams layParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Aligning to the bottom, left and right edges pins the banner along the bottom of adLay.
        layParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

        String unit_id = MobclickAgent.getConfigParams(context, "admob_unitid");
        if (unit_id.equals("")) {
            unit_id = "YOUR_ADMOB_BANNER_UNIT_ID";
        }
        AdView addMobView = null;

        String isShowAdmob = MobclickAgent.getConfigParams(context,
                "showadmob");
        // When the switch holds anything but "yes", nothing is added and null is returned, so
        // callers must accept a null AdView.
        if (TextUtils.isEmpty(isShowAdmob) || "yes".equals(isShowAdmob)) {

            addMobView = new AdView(context);
            addMobView.setAdUnitId(unit_id);
            addMobView.setAdSize(AdSize.BANNER);

            addMobView.setAdListener(new AdListener() {
                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                }

                @Override
                public void onAdLoaded() {
                    // The container is shown only after an ad loads and is hidden on failure, so
                    // no empty strip stays on screen.
                    layout.setVisibility(View.VISIBLE);
                    super.onAdLoaded();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    layout.setVisibility(View.GONE);
                }
            });
            AdRequest request = new AdRequest.Builder().build();
            addMobView.loadAd(request);

            layout.addView(addMobView, layParams);
        }
        return addMobView;

    }

    /**
     * admob 插屏广告
     */
    public static void showChaping(Activity context) {
        int date = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);

        // Only the day-of-month number is compared. With 15 stored, a call on the 16th loads an
        // ad, and a call on any 15th does not.
        if (date != RuiyouPre.getInstance(context).getPushDate("appmain")) {

            admobChaping(context);

        }

    }

    private static void admobChaping(final Activity context) {
        // An empty or missing parameter falls back to the built-in interstitial unit id.
        String chaping = MobclickAgent.getConfigParams(context, "chaping_unitid");
        if (TextUtils.isEmpty(chaping))
            chaping = "YOUR_ADMOB_INTERSTITIAL_UNIT_ID";
        String isShowAdmob = MobclickAgent.getConfigParams(context,
                "showadmobchaping");

        // The date is saved only inside this branch. While the switch is off, the check in
        // showChaping keeps passing and the config is read again on each call.
        if (TextUtils.isEmpty(isShowAdmob) || "yes".equals(isShowAdmob)) {
            // Create an ad.
            final InterstitialAd interstitial = new InterstitialAd(context);
            interstitial.setAdUnitId(chaping);

            // Create ad request.
            AdRequest adRequest = new AdRequest.Builder().build();

            // Begin loading your interstitial.
            interstitial.loadAd(adRequest);

            interstitial.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    // The interstitial is shown as soon as it finishes loading, so it can appear
                    // some time after admobChaping has returned.
                    interstitial.show();
                    super.onAdLoaded();
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                }
            });

            // remember today's date so the interstitial is requested at most once a day
            RuiyouPre.getInstance(context).savePushDate(
                    "appmain",
                    Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        }
    }

    /**
     * mobilec广告
     */
    public static void mobilec(Activity context) {
        // Initialises MobileCore for interstitials and immediately asks it to show one, passing no
        // listener.
        MobileCore.init(context, "YOUR_MOBILECORE_DEV_HASH", MobileCore.LOG_TYPE.PRODUCTION, MobileCore.AD_UNITS.INTERSTITIAL);

        MobileCore.showInterstitial(context, null);
    }

}
