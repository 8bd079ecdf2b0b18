/*
 * Builds a three-tab home screen: a ViewPager of three fragments kept in step with a tab bar, an
 * update bar for newer app versions, and a one-time promotion dialog. onCreate wires the views and
 * pager, initialises the ad singletons and config loaders, then runs the version check and, until
 * a promotion has once been shown, the promotion flow. That flow goes loadAdConfig, then
 * requestPromotion (a Volley POST), then handlePromotion (picks a random NativeAd), then
 * loadAdImage (a Picasso download saved as PNG), then message 1 on messageHandler, which shows
 * AdTipDialogFragment. If the fragment state is already saved, the flow parks in promotionPending
 * and resumes from onResumeFragments.
 */
package com.brinedor.speed.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.brinedor.adcommon.AdManager;
import com.brinedor.adcommon.Constants;
import com.brinedor.adcommon.LogUtils;
import com.brinedor.adcommon.SharedPreferencesUitl;
import com.brinedor.adcommon.Utils;
import com.brinedor.adcommon.entity.config.ConfigBean;
import com.brinedor.adcommon.entity.config.PlatformBean;
import com.brinedor.adcommon.entity.config.PlatformDataBean;
import com.brinedor.adcommon.entity.config.PostionAdBean;
import com.brinedor.adcommon.fotoad.NativeAd;
import com.brinedor.adcommon.fotoad.NativeAds;
import com.brinedor.adcommon.getuuid.Installation;
import com.brinedor.adcommon.getuuid.UniversalID;
import com.brinedor.speed.SpeedApplication;
import com.brinedor.speed.ad.ConfigLoader;
import com.brinedor.speed.ad.FbBdBoostAds;
import com.brinedor.speed.ad.ResultBackAd;
import com.brinedor.speed.ad.ResultWallAds;
import com.brinedor.speed.ad.WifiWallAds;
import com.brinedor.speed.constant.PrefKeys;
import com.brinedor.speed.message.RegistrationBroadcastManager;
import com.brinedor.speed.util.AppUtils;
import com.brinedor.speed.util.SpUtils;
import com.brinedor.speed.fragment.MainFragmentOne;
import com.brinedor.speed.fragment.MainFragmentThree;
import com.brinedor.speed.fragment.MainFragmentTwo;
import com.brinedor.speed.model.SpeedConfigInfo;
import com.brinedor.speed.test.R;
import com.brinedor.speed.view.AdTipDialogFragment;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

/**
 * Activity holding the pager and its tab bar; tab taps move the pager, and page changes from taps
 * or swipes recolour the tabs through updateTabSelection.
 */
public class MainSpeedActivity extends FullscreenActivity implements View.OnClickListener {

    ViewPager viewPager;
    ImageView speedTestIcon;
    ImageView speedToolIcon;
    ImageView speedSettingIcon;


    private RelativeLayout pagerOneLayout;
    private RelativeLayout pagerTwoLayout;
    private RelativeLayout pagerThreeLayout;

    private TextView pagerTwoText;
    private TextView pagerOneText;
    private TextView pagerThreeText;
    /**
     * Set by handlePromotion to the randomly chosen promotion entry and handed to the dialog when
     * message 1 is handled; stays null until a response with at least one entry arrives.
     */
    NativeAd nativeAd;
    private Target target;
    /**
     * Set by messageHandler when the image arrives after the fragment state was saved, and
     * consumed once by onResumeFragments.
     */
    private boolean promotionPending;
    /**
     * Ranges over 0 to 2, matching both the pager positions and the branches of
     * MainPagerAdapter.getItem.
     */
    private int selectedIndex = 0;
    /**
     * Empty until checkLatestVersion finds a version in the config; both update-bar buttons store
     * this value as the ignored version.
     */
    String latestVersion = "";
    private RelativeLayout updateLayout;
    private ImageView updateCloseButton;

    private TextView titleText;
    private Button updateNowButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // A failure to start the registration manager is only logged, so the screen is still
        // built.
        try {
            RegistrationBroadcastManager.getInstance(getApplicationContext()).start();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        // Must run before updateTabSelection and checkLatestVersion, which both use the views
        // looked up here; reordering would dereference null fields.
        initViews();
        updateTabSelection(selectedIndex);
        setupViewPager();

        // Each ad singleton is given the application context, so it does not hold on to this
        // activity.
        ResultWallAds.getInstance().init(SpeedApplication.getAppContext());
        ResultBackAd.getInstance().init(SpeedApplication.getAppContext());
        FbBdBoostAds.getInstance().init(SpeedApplication.getAppContext());
        WifiWallAds.getInstance().init(SpeedApplication.getAppContext());

        ConfigLoader.getInstance().refresh();

        checkLatestVersion();

        AdManager.instance(this).fetchAdConfigInfo();

        // The flag becomes true only after the dialog is actually shown in messageHandler, so
        // launches where no promotion came through keep trying.
        boolean isEverShowDialog = SpUtils.getBoolean("show_Promotion_dialog", false);
        if (!isEverShowDialog) {
            try {
                ConfigBean configBean = loadAdConfig(this);
                HashMap<String, PostionAdBean> map = configBean.getList();
                // Only the first platform of this position is checked, and only when its source
                // equals FROM_PROMOTION (ignoring case) is the first data entry's ad id used. An
                // empty list or a missing config throws, which the catch below logs, and no
                // request is made.
                PostionAdBean homePageADBean = map.get(getString(com.brinedor.adcommon.R.string.ad_position_weather_alert_dialog));
                if (homePageADBean != null) {
                    List<PlatformBean> listplat = homePageADBean.getPlatform();
                    String adId = null;
                    if (listplat.get(0).getFrom().equalsIgnoreCase(Constants.FROM_PROMOTION)) {
                        adId = listplat.get(0).getData().get(0).getAdid();
                    }
                    if (adId != null) {
                        requestPromotion(adId);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Swiping calls only updateTabSelection; selectedIndex keeps the value set by the last tab tap
     * or by initViews.
     */
    private void setupViewPager() {
        final MainPagerAdapter adapter = new MainPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                updateTabSelection(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }


    /**
     * Resets selectedIndex and looks up every view used later. An offscreen limit of 2 with three
     * pages keeps all three fragments alive from any page; from page 0, pages 1 and 2 are both
     * within the limit.
     */
    public void initViews() {
        selectedIndex = 0;
        viewPager = (ViewPager) findViewById(R.id.vp_pip_cleaner_main);
        speedTestIcon = (ImageView) findViewById(R.id.iv_pager_one);
        speedToolIcon = (ImageView) findViewById(R.id.iv_pager_two);
        speedSettingIcon = (ImageView) findViewById(R.id.iv_pager_three);
        pagerOneLayout = (RelativeLayout) findViewById(R.id.rl_pager_one);
        pagerTwoLayout = (RelativeLayout) findViewById(R.id.rl_pager_two);
        pagerThreeLayout = (RelativeLayout) findViewById(R.id.rl_pager_three);
        pagerTwoText = (TextView) findViewById(R.id.tv_pager_two);
        pagerOneText = (TextView) findViewById(R.id.tv_pager_one);
        pagerThreeText = (TextView) findViewById(R.id.tv_pager_three);

        updateNowButton = (Button) findViewById(R.id.btn_update_now);
        updateCloseButton = (ImageView) findViewById(R.id.iv_update_close);
        titleText = (TextView) findViewById(R.id.txt_title);

        updateLayout = (RelativeLayout) findViewById(R.id.rl_update_show);

        pagerOneLayout.setOnClickListener(this);
        pagerTwoLayout.setOnClickListener(this);
        pagerThreeLayout.setOnClickListener(this);
        viewPager.setOffscreenPageLimit(2);
    }


    /**
     * The button listeners are attached whatever the network state; the bar itself is shown only
     * when the network is up, the local version name is non-empty, the config holds a latest
     * version that isVersionUpToDate rejects, and that version is not the stored ignored one. For
     * example, with config "1.4" and ignored "1.3" the bar shows, titled with the speed_test
     * string and "1.4"; tapping either button stores "1.4" and hides it on later launches.
     */
    private void checkLatestVersion() {

        String localVersion = AppUtils.getVersionName(this);

        updateNowButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String packageName = AppUtils.getAppPackageName(MainSpeedActivity.this);
                // The Play Store is opened only when its package is installed; either way the bar
                // is hidden and the version ignored.
                if (AppUtils.isPackageInstalled(MainSpeedActivity.this, "com.android.vending")) {
                    AppUtils.openInGooglePlay(packageName, MainSpeedActivity.this);
                }
                updateLayout.setVisibility(View.GONE);
                SpUtils.putString(PrefKeys.ignoreVersion, latestVersion);
            }
        });

        updateCloseButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SpUtils.putString(PrefKeys.ignoreVersion, latestVersion);
                updateLayout.setVisibility(View.GONE);
            }
        });
        if (AppUtils.isNetworkAvailable(this)) {
            if (!TextUtils.isEmpty(localVersion)) {
                String cacheVersion = SpUtils.getString(PrefKeys.ignoreVersion, "");
                // Reads whatever config info ConfigLoader holds at this point; with no config or
                // an empty latest version, latestVersion stays empty and the bar stays hidden.
                SpeedConfigInfo speedConfigInfo = ConfigLoader.getInstance().getConfigInfo();
                if ((speedConfigInfo != null) && !TextUtils.isEmpty(speedConfigInfo.getLatestVersion())) {
                    latestVersion = speedConfigInfo.getLatestVersion();
                    // Show the update bar only for a newer version the user has not dismissed yet
                    if (!AppUtils.isVersionUpToDate(speedConfigInfo.getLatestVersion(), localVersion) && (TextUtils.isEmpty(cacheVersion) || !cacheVersion.equalsIgnoreCase(speedConfigInfo.getLatestVersion()))) {
                        titleText.setText(getResources().getString(R.string.speed_test) + " " + speedConfigInfo.getLatestVersion());
                        updateLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

    }


    /**
     * Turns on exactly one tab's icon and gives its label the highlight colour 0xff00AAC9, while
     * the other two get off icons and 0xff75C2D0. Any position outside 0 to 2 leaves the tabs
     * unchanged.
     */
    private void updateTabSelection(int position) {
        if (position == 0) {
            speedTestIcon.setImageDrawable(getResources().getDrawable(R.drawable.speed_test_on));
            speedToolIcon.setImageDrawable(getResources().getDrawable(R.drawable.speed_tool_off));
            speedSettingIcon.setImageDrawable(getResources().getDrawable(R.drawable.speed_setting_off));
            pagerOneText.setTextColor(0xff00AAC9);
            pagerTwoText.setTextColor(0xff75C2D0);
            pagerThreeText.setTextColor(0xff75C2D0);
        } else if (position == 1) {
            speedTestIcon.setImageDrawable(getResources().getDrawable(R.drawable.speed_test_off));
            speedToolIcon.setImageDrawable(getResources().getDrawable(R.drawable.speed_tool_on));
            speedSettingIcon.setImageDrawable(getResources().getDrawable(R.drawable.speed_setting_off));
            pagerOneText.setTextColor(0xff75C2D0);
            pagerTwoText.setTextColor(0xff00AAC9);
            pagerThreeText.setTextColor(0xff75C2D0);
        } else if (position == 2) {
            speedTestIcon.setImageDrawable(getResources().getDrawable(R.drawable.speed_test_off));
            speedToolIcon.setImageDrawable(getResources().getDrawable(R.drawable.speed_tool_off));
            speedSettingIcon.setImageDrawable(getResources().getDrawable(R.drawable.speed_setting_on));
            pagerOneText.setTextColor(0xff75C2D0);
            pagerTwoText.setTextColor(0xff75C2D0);
            pagerThreeText.setTextColor(0xff00AAC9);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the three tab layouts are registered with this listener; moving the pager here also
        // triggers onPageSelected, which recolours the tabs.
        switch (v.getId()) {
            case R.id.rl_pager_one:
                selectedIndex = 0;
                viewPager.setCurrentItem(selectedIndex);
                break;
            case R.id.rl_pager_two:
                selectedIndex = 1;
                viewPager.setCurrentItem(selectedIndex);
                break;
            case R.id.rl_pager_three:
                selectedIndex = 2;
                viewPager.setCurrentItem(selectedIndex);
                break;
        }
    }


    /**
     * The state adapter can drop fragments and rebuild them through getItem, so each call creates
     * a fresh instance; getCount must stay equal to the number of branches, as any other index
     * yields null.
     */
    class MainPagerAdapter extends FragmentStatePagerAdapter {

        public MainPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            Fragment fragment = null;
            if (i == 0) {
                fragment = MainFragmentOne.newInstance(MainSpeedActivity.this);
            } else if (i == 1) {
                fragment = MainFragmentTwo.newInstance(MainSpeedActivity.this);
            } else if (i == 2) {
                fragment = MainFragmentThree.newInstance(MainSpeedActivity.this);
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 3;
        }
    }

    /**
     * Created during activity construction on the main thread, so message 1 is handled on the UI
     * thread whether it is posted from Picasso's callback or from onResumeFragments.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // The image may arrive after the user has left, so no dialog is shown on an
                    // activity that is finishing. Once the state is saved a commit would throw, so
                    // the dialog waits for onResumeFragments.
                    if (!isFinishing()) {
                        if (getSupportFragmentManager().isStateSaved()) {
                            promotionPending = true;
                            break;
                        }
                        AdTipDialogFragment alertdialog = new AdTipDialogFragment();
                        alertdialog.setNativeAd(nativeAd);
                        alertdialog.show(getSupportFragmentManager(), "test");
                        // Set only after show, so finishing or deferred cases leave the flag false
                        // and a later launch tries again.
                        SpUtils.putBoolean("show_Promotion_dialog", true);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        if (promotionPending) {
            promotionPending = false;
            messageHandler.sendEmptyMessage(1);
        }
    }

    /**
     * The config JSON is cached under "ad_config_str"; a blank cache is filled from the
     * configad.json asset. A cached config is replaced by the asset when its version field
     * differs, ignoring case, from the current version code as a string. For example, cached
     * version "12" with version code 13 compares "12" to "13", so the asset is reloaded, stored
     * and parsed.
     */
    private ConfigBean loadAdConfig(Context context) {

        String content = SharedPreferencesUitl.getSharedPreferencesString(context, "ad_config_str", "");
        if (content == null || content.trim().length() <= 0) {
            content = Utils.getStringFromAsset(context, "configad.json");
            SharedPreferencesUitl.setSharedPreferencesString(context, "ad_config_str", content);
            Gson g = new Gson();
            return g.fromJson(content, ConfigBean.class);
        }
        Gson g = new Gson();
        ConfigBean config = g.fromJson(content, ConfigBean.class);
        if (!config.getVersion().equalsIgnoreCase("" + Utils.getVersionCode(context))) {
            content = Utils.getStringFromAsset(context, "configad.json");
            SharedPreferencesUitl.setSharedPreferencesString(context, "ad_config_str", content);
            g = new Gson();
            config = g.fromJson(content, ConfigBean.class);
        }
        return config;
    }

    /**
     * The POST body carries package, version code, installation id, ad id and a size of "10". A
     * new queue is created per call and stopped in both the success and the error listener.
     */
    private void requestPromotion(String adId) {
        try {
            final RequestQueue requestQueue = Volley.newRequestQueue(this);
            Map<String, String> params = new HashMap<String, String>();
            final String pname = Utils.getPackageName(this);
            final String vcode = Utils.getVersionCode(this) + "";
            final String vname = Utils.getVersionName(this) + "";

            // The installation id is generated once and cached, and the universal id is stored at
            // the same moment, so both exist after the first request.
            String instid = SpUtils.getUuidString(this, "installationId", null);
            if (instid == null) {
                instid = Installation.id(this);
                SpUtils.putUuidString(this, "installationId", instid);
                SpUtils.putUuidString(this, "universalId", UniversalID.getUniversalID(this));
            }
            params.put("package", pname);
            params.put("version", vcode);
            params.put("installationId", instid);
            params.put("adId", adId);
            params.put("size", "10");


            JSONObject jobj = new JSONObject(params);
            JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, Constants.HTTP_URL_GET_PROMOTION, jobj,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            // The queue serves this single request, so it is stopped before the
                            // response is processed.
                            requestQueue.stop();
                            handlePromotion(response);
                        }

                        public void handlePromotion(JSONObject json) {

                            try {
                                LogUtils.e("FotoNativeAdLog", "JSON:" + json.toString());
                                Gson g = new Gson();
                                Type typeofT = new TypeToken<NativeAds>() {
                                }.getType();
                                NativeAds nativeAds = g.fromJson(json.toString(), typeofT);
                                if (nativeAds != null && nativeAds.getData() != null) {
                                    List<NativeAd> list = nativeAds.getData();
                                    if (list != null && list.size() > 0) {
                                        // nextInt(size) yields an index from 0 to size minus 1;
                                        // for 5 entries, an index from 0 to 4.
                                        int size = list.size();
                                        Random random = new Random();
                                        int index = random.nextInt(size);
                                        nativeAd = list.get(index);
                                    }
                                    // With an empty list nativeAd keeps its earlier value, which
                                    // is null on the first request, so no image is loaded.
                                    if (nativeAd != null) {
                                        loadAdImage(nativeAd);
                                    }
                                }

                            } catch (JsonSyntaxException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    requestQueue.stop();
                    LogUtils.e( "",volleyError.getMessage());
                }
            }) {

                /**
                 * Passing some request headers
                 * */
                @Override
                public Map<String, String> getHeaders() {
                    // Declares JSON for both the request body and the expected response.
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("Accept", "application/json");
                    headers.put("Content-Type", "application/json; charset=UTF-8");
                    return headers;
                }

            };


            // Adding the request starts it; any exception while building it is logged and no
            // promotion follows.
            requestQueue.add(jsonObjReq);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On success the bitmap is written as PNG to a "/fotoad/" folder from Utils.getDCIMFile, named
     * by hashing the URL, so the same URL always maps to the same file. Message 1 is sent even
     * when saving fails; onBitmapFailed is empty, so a failed download shows no dialog.
     */
    private void loadAdImage(NativeAd nativeAd) {
        final String imageUrl = nativeAd.getImageUrl();
        // Held in a field: Picasso keeps its targets only weakly
        target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {

                String fileFullName = Utils.hashKeyForDisk(imageUrl) + ".png";
                File fileImage = Utils.getDCIMFile(MainSpeedActivity.this, "/fotoad/", fileFullName);
                try {
                    FileOutputStream out = new FileOutputStream(fileImage);
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                messageHandler.sendEmptyMessage(1);
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {

            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }
        };
        Picasso.with(this).load(imageUrl).into(target);
    }
}
