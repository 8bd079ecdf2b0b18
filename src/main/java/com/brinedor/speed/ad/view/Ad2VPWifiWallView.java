/*
 * Shows a swipeable wall of ads. A local promotion page is built during construction, and a
 * Facebook or BD native ad page is put in front of it when WifiWallAds has one, through either
 * addAvailableAd or an EventBus message. Every page is a FrameLayout tagged with a string, and
 * bindAdClick and reportAdType read that tag to tell the page's kind. adViews is the shared page
 * list: each addition rebuilds the ViewPager and its dot indicator from scratch, then rebinds
 * click handling to the page now showing. The view registers on the default EventBus while being
 * constructed and unregisters on detach, after logging the first page's kind.
 */
package com.brinedor.speed.ad.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.duapps.ad.e;
import com.facebook.ads.NativeAd;
import com.brinedor.speed.EventLogger;
import com.brinedor.speed.ad.WifiWallAds;
import com.brinedor.speed.util.AppUtils;
import com.brinedor.speed.model.MessageEventBus;
import com.brinedor.speed.test.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class Ad2VPWifiWallView extends FrameLayout {

    /**
     * Replaced by refreshPager on each page addition; it is set for the first time when initViews
     * adds the local page.
     */
    ViewPager viewPager;
    /**
     * Recreated together with the pager. The page listener reads this field at selection time, so
     * it always reaches the indicator that belongs to the current pager.
     */
    ViewPageIndicator indicator;
    /**
     * Created on the first Facebook ad and reused afterwards; addAdView detaches it from its
     * previous frame before wrapping it in a new one.
     */
    public FBWallAdView fbWallAdView;
    public BDWallAdView bdWallAdView;
    public LocalWallAdView localWallAdView;

    /**
     * Pages in display order, read live by the adapter. The local page is appended first and ad
     * pages are inserted ahead of it, so the local page stays last.
     */
    private ArrayList<View> adViews;
    /**
     * Kept so bindAdClick can register this ad again on its frame whenever that page is shown.
     */
    NativeAd fbNativeAd;
    e bdNativeAd;

    /**
     * Each path that adds an ad checks and sets its flag first, so each network contributes at
     * most one page per view.
     */
    boolean fbAdAdded = false;
    boolean bdAdAdded = false;

    /**
     * All three constructors end in initViews, so the local page exists however the view is
     * created.
     */
    public Ad2VPWifiWallView(Context context) {
        super(context);
        initViews();
    }

    public Ad2VPWifiWallView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public Ad2VPWifiWallView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Inflates the base layout, resets adViews, builds and shows the local promotion page, then
     * subscribes to EventBus. Any Throwable from registration is swallowed, so construction does
     * not fail on it.
     */
    public void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_main_wall_ad, this, true);

        // The list is cleared rather than reallocated if initViews runs again on the same
        // instance.
        if (adViews == null)
            adViews = new ArrayList<View>();
        else
            adViews.clear();


        //加入本地广告
        localWallAdView = new LocalWallAdView(getContext());
        localWallAdView.setNativeAdTitle(getResources().getString(R.string.re_name));
        localWallAdView.setNativeAdBody(getResources().getString(R.string.re_content));
        localWallAdView.setNativeAdCallToAction(getResources().getString(R.string.learn_more));
        localWallAdView.setImg(R.drawable.re_keyboard_img);
        localWallAdView.setIcon(R.drawable.recom_icon_keyboard_new);

        // The outer frame carries the tag, and bindAdClick attaches the click listener to this
        // frame, not to the inner card.
        FrameLayout localFrameLayout = new FrameLayout(getContext());
        localFrameLayout.setTag("wallLocalviewtag");
        localFrameLayout.addView(localWallAdView);
        adViews.add(localFrameLayout);

        // Builds the first pager so the local page appears before any network ad arrives;
        // showCurrentAd then attaches its browser click.
        onAdViewAdded(localFrameLayout, "wallLocalviewtag");
        showCurrentAd();


        try {
            EventBus.getDefault().register(this);
        } catch (Throwable th) {

        }
    }

    // Adds an already available Facebook ad, otherwise a Baidu ad, if not yet shown
    public void addAvailableAd() {
        // Facebook is preferred when both ads are ready. Once fbAdAdded is set, the first branch
        // is skipped, so a later call can add BD. Example: with both ready, the first call adds
        // FB, the second adds BD and the third does nothing.
        if (WifiWallAds.getInstance().getFbAdIfReady(getContext()) != null && !fbAdAdded) {
            fbAdAdded = true;
            fbNativeAd = WifiWallAds.getInstance().getFbAd();
            addAdView(fbNativeAd, "wallfbviewtag");
            // The rebuilt pager opens at item 0, so this binds whichever page now sits first.
            showCurrentAd();
        } else if (WifiWallAds.getInstance().getBdAdIfReady(getContext()) != null && !bdAdAdded) {
            bdAdAdded = true;
            bdNativeAd = WifiWallAds.getInstance().getBdAd();
            addAdView(bdNativeAd, "wallduviewtag");
            showCurrentAd();
        }
    }

    /**
     * Every added page leads to a full pager rebuild; errors are logged rather than thrown.
     */
    private void onAdViewAdded(View view, String adViewTag) {
        try {

            refreshPager();

        } catch (Throwable e) {
            e.printStackTrace();
        }

    }


    //-----------------view pager
    private void refreshPager() {
        // Builds a new pager and a fresh adapter over adViews instead of notifying the old
        // adapter. As a result, every added page sends the user back to page 0.
        try {
            if (viewPager != null && viewPager.getParent() != null)
                ((ViewGroup) viewPager.getParent()).removeView(viewPager);
            viewPager = null;
            //初始化viewpager
            viewPager = createViewPager(getContext());
            //适配器
            PagerAdapter adapter = getNewPagerAdapter();
            viewPager.setAdapter(adapter);
            // Full width and content height. The pager is added before the indicator so the dots
            // draw on top of it inside this FrameLayout.
            LayoutParams pageParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            pageParams.bottomMargin = 0;
            viewPager.setLayoutParams(pageParams);
            this.addView(viewPager);
            // the dots follow the pages: a new indicator with each new pager
            removeView(indicator);
            indicator = new ViewPageIndicator(getContext());
            addView(indicator);

            adapter.notifyDataSetChanged();
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }


    private ViewPager createViewPager(Context context) {
        ViewPager viewPager = new ViewPager(context);
        // With at most three pages (local, FB, BD), an offscreen limit of 3 keeps every page
        // instantiated.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setOverScrollMode(OVER_SCROLL_NEVER);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Moves the selected dot to the page the user swiped to.
                indicator.setCurrentDot(position);
                // Rebinds click handling to the newly selected page through bindAdClick; an index
                // outside adViews is skipped.
                try {
                    //广告切换
                    if (adViews != null && adViews.size() > position && adViews.get(position) != null)
                        bindAdClick(adViews.get(position));
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        return viewPager;
    }


    /**
     * Binds the page at the pager's current item. Does nothing before a pager exists or when that
     * index is outside adViews.
     */
    public void showCurrentAd() {
        try {
            if (viewPager != null && adViews != null && adViews.size() > viewPager.getCurrentItem())
                bindAdClick(adViews.get(viewPager.getCurrentItem()));
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }


    /**
     * Chooses the binding from the frame's string tag, compared without regard to case. For FB,
     * unregisterView drops any earlier view before the frame is registered. The BD ad gets b() and
     * then a(v). The local frame gets a listener that opens the re_url string in a browser. A view
     * without a string tag, or with an unknown one, is left as is.
     */
    private void bindAdClick(View v) {
        try {
            if (v == null)
                return;

            if (v.getTag() instanceof String) {
                String tag = (String) v.getTag();

                if (tag.equalsIgnoreCase("wallfbviewtag")) {
                    if (fbNativeAd != null) {
                        fbNativeAd.unregisterView();
                        fbNativeAd.registerViewForInteraction(v);
                    }
                } else if (tag.equalsIgnoreCase("wallduviewtag")) {
                    if (bdNativeAd != null) {
                        bdNativeAd.b();
                        bdNativeAd.a(v);
                    }
                } else if (tag.equalsIgnoreCase("wallLocalviewtag")) {
                    v.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AppUtils.openInBrowser(getContext(), getResources().getString(R.string.re_url));
                        }
                    });
                }

            }

        } catch (Throwable th) {
            th.printStackTrace();
        }
    }


    @Override
    protected void onDetachedFromWindow() {
        // Logs the first page's kind and then unregisters from EventBus; errors are swallowed so
        // detaching never throws. Registration happens only in initViews, so this view receives no
        // further messages after it is detached.
        super.onDetachedFromWindow();
        try {
            reportAdType();

            EventBus.getDefault().unregister(this);
        } catch (Throwable e) {
        }
    }

    /**
     * Delivered on the main thread, so pages are changed on the UI thread. Only type-0 messages
     * whose receiveName matches, ignoring case, have an effect. Unlike addAvailableAd there is no
     * readiness check: the ad comes straight from getFbAd or getBdAd, and the shared flags still
     * limit each network to one page.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEventBus event) {
        if (!TextUtils.isEmpty(event.receiveName) && event.receiveName.equalsIgnoreCase("ReceiveWifiWallFB") && event.type == 0) {
            if (!fbAdAdded) {
                fbAdAdded = true;
                fbNativeAd = WifiWallAds.getInstance().getFbAd();
                addAdView(fbNativeAd, "wallfbviewtag");
                showCurrentAd();
            }

        }

        if (!TextUtils.isEmpty(event.receiveName) && event.receiveName.equalsIgnoreCase("ReceiveWifiWallBD") && event.type == 0) {
            if (!bdAdAdded) {
                bdAdAdded = true;
                bdNativeAd = WifiWallAds.getInstance().getBdAd();
                addAdView(bdNativeAd, "wallduviewtag");
                showCurrentAd();
            }
        }
    }

    /**
     * Wraps the ad's reusable card in a new tagged FrameLayout, inserts it into adViews and
     * rebuilds the pager. A null ad, or one that is neither NativeAd nor e, adds nothing.
     */
    private void addAdView(Object ad, String adViewTag) {

        if (ad != null) {
            try {
                if (ad instanceof NativeAd) {
                    //facebook 广告
                    if (fbWallAdView == null) {

                        fbWallAdView = new FBWallAdView(getContext());
                        LayoutParams pageParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                        fbWallAdView.setLayoutParams(pageParams);

                    }
                    // The same card is bound again on each call, so its texts and images always
                    // belong to the latest FB ad.
                    fbWallAdView.bindAd((NativeAd) ad);

                    //先移除掉 现在的父控件
                    if (fbWallAdView.getParent() != null) {
                        ((ViewGroup) fbWallAdView.getParent()).removeView(fbWallAdView);
                    }


                    fbWallAdView.setTag("wallfbviewtag");
                    FrameLayout fbFrameLayout = new FrameLayout(getContext());
                    fbFrameLayout.setTag("wallfbviewtag");
                    fbFrameLayout.addView(fbWallAdView);
                    // FB pages always go to the front, ahead of any BD or local page.
                    adViews.add(0, fbFrameLayout);
                    onAdViewAdded(fbFrameLayout, adViewTag);


                } else if (ad instanceof e) {
                    if (bdWallAdView == null) {

                        bdWallAdView = new BDWallAdView(getContext());
                        LayoutParams pageParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                        bdWallAdView.setLayoutParams(pageParams);
                    }
                    bdWallAdView.bindAd((e) ad);
                    //先移除掉 现在的父控件
                    if (bdWallAdView.getParent() != null) {
                        ((ViewGroup) bdWallAdView.getParent()).removeView(bdWallAdView);
                    }

                    bdWallAdView.setTag("wallduviewtag");
                    FrameLayout bdFrameLayout = new FrameLayout(getContext());
                    bdFrameLayout.setTag("wallduviewtag");
                    bdFrameLayout.addView(bdWallAdView);


                    // Placed after the Facebook ad when one is already shown
                    if (adViews.size() != 0 && "wallfbviewtag".equals(adViews.get(0).getTag()))
                        adViews.add(1, bdFrameLayout);
                    else
                        adViews.add(0, bdFrameLayout);
                    // Example orders: [local] becomes [BD, local], and [FB, local] becomes [FB,
                    // BD, local]. An FB ad added after BD also lands first, so the order is FB,
                    // BD, local whenever all three are present.
                    onAdViewAdded(bdFrameLayout, adViewTag);


                }

            } catch (Throwable th) {
                th.printStackTrace();
            }
        }
    }

    /**
     * The adapter keeps no copy of its own. getCount and the item methods read adViews on every
     * call, and each page object is the view itself, which isViewFromObject matches by identity.
     */
    private PagerAdapter getNewPagerAdapter() {
        return new PagerAdapter() {

            @Override
            public boolean isViewFromObject(View view, Object o) {
                return view == o;
            }

            @Override
            public int getCount() {
                int count = 0;

                if (adViews != null && adViews.size() > 0) {
                    count = adViews.size();
                }


                return count;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                try {
                    // Removes the view now held at that position; an out-of-range position or a
                    // null entry is a no-op.
                    if (adViews != null && adViews.size() > position && adViews.get(position) != null)
                        container.removeView(adViews.get(position));
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }


            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Returns null and adds nothing when the position is past the end of adViews or
                // holds null.
                Object object = null;
                try {

                    if (adViews != null && adViews.size() > position && adViews.get(position) != null) {
                        container.addView(adViews.get(position));
                        object = adViews.get(position);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }

                return object;
            }
        };
    }


    /**
     * Logs WifiWallAdTypeNew with the value FB, BD or Local, according to the first page's tag.
     * Because of the insertion order, this is the first kind in the order FB, BD, local that was
     * added. An empty list or an unknown tag logs nothing, and a failed cast of a non-string tag
     * is swallowed.
     */
    private void reportAdType(){
        try {
            if (adViews == null || adViews.size() == 0)
                return;

            String adTAG = (String) adViews.get(0).getTag();
            if (adTAG.equalsIgnoreCase("wallfbviewtag")) {

                HashMap<String,String> map = new HashMap<String, String>();
                map.put("value", "FB");
                EventLogger.logEventWithAttributes("WifiWallAdTypeNew", map);
            }else if (adTAG.equalsIgnoreCase("wallduviewtag")){
                HashMap<String,String> map = new HashMap<String, String>();
                map.put("value", "BD");
                EventLogger.logEventWithAttributes("WifiWallAdTypeNew", map);
            }else if (adTAG.equalsIgnoreCase("wallLocalviewtag")){
                HashMap<String,String> map = new HashMap<String, String>();
                map.put("value", "Local");
                EventLogger.logEventWithAttributes("WifiWallAdTypeNew", map);
            }
        }catch (Throwable th){

        }
    }
}
