/*
 * Builds a page with two image tiles, two ad buttons and a tools banner. Each tile logs a Flurry
 * event and then opens WifiScanActivity or ProcessManagerActivity with a scale-in transition. Each
 * ad button writes its loaded title into a matching text view. The ad buttons join the shared
 * TAdButtonGroup when the view is created. onResume installs a URL handler that opens links in
 * TWebRedirectViewActivity, then refreshes and starts the group, and onPause stops it. Group
 * failures in the lifecycle methods are printed and sent to Crashlytics instead of propagating.
 */
package com.brinedor.speed.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;
import com.brinedor.adbuttonlib.AdItem;
import com.brinedor.adbuttonlib.TAdButton;
import com.brinedor.adbuttonlib.TAdButtonGroup;
import com.brinedor.adbuttonlib.model.FotoAdStrategy;
import com.brinedor.speed.SpeedApplication;
import com.brinedor.speed.activity.TWebRedirectViewActivity;
import com.brinedor.speed.activity.WifiScanActivity;
import com.brinedor.speed.ad.view.Ad2VPToolsWallView;
import com.brinedor.speed.process.ProcessManagerActivity;
import com.brinedor.speed.test.R;

public class MainFragmentTwo extends Fragment {

    private Context         context;
    private ViewGroup       rootView;
    private ImageView wifiScanImage;
    private ImageView phoneBoostImage;
    private TAdButton       adButton0;
    private TAdButton       adButton1;
    private TextView        adText0;
    private TextView        adText1;
    private Ad2VPToolsWallView toolsBanner;

    /**
     * The context set here is replaced with the hosting activity in onCreateView. The click
     * handlers cast it to Activity to call overridePendingTransition.
     */
    public static MainFragmentTwo newInstance(Context context) {
        MainFragmentTwo fragment = new MainFragmentTwo();
        fragment.context = context;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        context = getActivity();
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_main_two,parent,false);
        wifiScanImage = (ImageView) rootView.findViewById(R.id.ivWifiScan);
        phoneBoostImage = (ImageView) rootView.findViewById(R.id.ivPhoneBoost);
        adButton0 = (TAdButton) rootView.findViewById(R.id.tadbutton0);
        adButton1 = (TAdButton) rootView.findViewById(R.id.tadbutton1);
        adText0 = (TextView) rootView.findViewById(R.id.tvAdButton0);
        adText1 = (TextView) rootView.findViewById(R.id.tvAdButton1);

        toolsBanner = (Ad2VPToolsWallView) rootView.findViewById(R.id.tools_banner);

        // All views are looked up first. Listeners are attached next, the ad buttons are
        // registered after that, and the banner starts loading last.
        setClickListeners();
        setupAdButtons();

        toolsBanner.loadAds();
        return rootView;
    }

    private void setupAdButtons() {
        // Each callback checks the index it receives against the slot it was registered for, so a
        // callback for the other slot does not overwrite this text. A null title clears the text.
        adButton0.setAdListener(0, new TAdButton.OnAdLoadListener() {
            @Override
            public void onAdLoaded(int idx, AdItem item) {
                if (idx == 0) {
                    adText0.setText(item.getTitle() == null ? "" : item.getTitle());
                }
            }
        });

        adButton1.setAdListener(1, new TAdButton.OnAdLoadListener() {
            @Override
            public void onAdLoaded(int idx, AdItem item) {
                if (idx == 1) {
                    adText1.setText(item.getTitle() == null ? "" : item.getTitle());
                }
            }
        });

        // Every call reaches the group through getInstance with the application context. The
        // hosting activity is set before buttons 0 and 1 are added under their slot numbers.
        TAdButtonGroup.getInstance(SpeedApplication.getAppContext()).setActivity(getActivity());
        TAdButtonGroup.getInstance(SpeedApplication.getAppContext()).addButton(adButton0, 0);
        TAdButtonGroup.getInstance(SpeedApplication.getAppContext()).addButton(adButton1, 1);

        FotoAdStrategy.loadStrategyOnceOnStartRemoved(context);
    }

    private void setClickListeners() {

        wifiScanImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A logging failure is printed and ignored, so the screen still opens.
                try {
                    String eventContent = "Speed_Test_第二页WIFI扫描点击";
                    FlurryAgent.logEvent(eventContent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The transition override runs after startActivity, as the platform requires for
                // it to apply to this launch.
                Intent wifiScan = new Intent(context, WifiScanActivity.class);
                startActivity(wifiScan);
                ((Activity)context).overridePendingTransition(R.anim.center_scale_in, R.anim.hold);
            }
        });

        phoneBoostImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPhoneBoost();
            }
        });
    }

    /**
     * Follows the same steps as the Wi-Fi tile: log the event, start ProcessManagerActivity, then
     * apply the same transition.
     */
    private void openPhoneBoost() {
        try {
            String eventContent = "Speed_Test_第二页手机加速点击";
            FlurryAgent.logEvent(eventContent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Intent phoneBoost = new Intent(context, ProcessManagerActivity.class);
        startActivity(phoneBoost);
        ((Activity)context).overridePendingTransition(R.anim.center_scale_in, R.anim.hold);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // The handler is set again on every resume. Empty URLs are ignored, and a failed
            // launch is swallowed without any log.
            TAdButtonGroup.getInstance(SpeedApplication.getAppContext()).setOnUrlClickListener(new TAdButtonGroup.OnUrlClickListener() {
                @Override
                public void onUrlClick(String url) {
                    if (!TextUtils.isEmpty(url)) {
                        try {
                            Intent intent = new Intent(context, TWebRedirectViewActivity.class);
                            // The link is passed to the web activity in the webUriString extra.
                            intent.putExtra("webUriString", url);
                            startActivity(intent);
                        } catch (Throwable e) { }
                    }
                }
            });

            // refresh and start run only after the URL handler is in place, and refresh runs
            // before start.
            TAdButtonGroup.getInstance(SpeedApplication.getAppContext()).refresh();
            TAdButtonGroup.getInstance(SpeedApplication.getAppContext()).start();

        } catch (Throwable e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // This stop pairs with the start in onResume. A failure is reported the same way as
            // there.
            TAdButtonGroup.getInstance(SpeedApplication.getAppContext()).stop();
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }
}
