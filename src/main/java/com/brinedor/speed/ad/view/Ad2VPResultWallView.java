/*
 * Builds a swipeable ad carousel in a FrameLayout for the result page. It starts with one local
 * recommendation page, then adds an FB page and a BD page when EventBus messages report each one
 * ready. The shared list views holds the pages in order. Each insertion rebuilds the ViewPager,
 * its adapter and the dot indicator from that list. Whichever page is current or selected is then
 * activated, with its wrapper's tag choosing how its ad is bound. On detach it logs which ad types
 * the pager held and unregisters from EventBus.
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
import com.brinedor.speed.SpeedApplication;
import com.brinedor.speed.EventLogger;
import com.brinedor.speed.ad.ResultWallAds;
import com.brinedor.speed.util.AppUtils;
import com.brinedor.speed.model.MessageEventBus;
import com.brinedor.speed.test.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Description: 新版结果页的FB/BD
 */

public class Ad2VPResultWallView extends FrameLayout {
    /**
     * The FB and BD page views are created once, on first use, and then reused. Each new ad is
     * bound into the same instance, which is then moved into a fresh wrapper page.
     */
    public FBWallAdView fbWallAdView;
    public BDWallAdView bdWallAdView;
    public LocalWallAdView localWallAdView;
    /**
     * Set true on the first matching ready message and never reset. Later duplicate messages
     * therefore add no second FB or BD page, even when the first fetch returned null.
     */
    boolean fbLoaded = false;
    boolean bdLoaded = false;
    ViewPager viewPager;
    ViewPageIndicator indicator;
    /**
     * The pages in display order. A page's index here is its pager position, and the adapter, the
     * page listener and the activation code all look pages up by that index.
     */
    private ArrayList<View> views;
    /**
     * Kept so activateView can rebind the current ad each time its page becomes current.
     */
    e duAd;
    NativeAd nativeAd;

    public Ad2VPResultWallView(Context context) {
        super(context);
        initView();
    }

    public Ad2VPResultWallView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public Ad2VPResultWallView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates into this view with attachToRoot true, so the layout's children sit alongside
        // the pager and indicator added later.
        inflater.inflate(R.layout.view_main_wall_ad, this, true);

        // A repeated call to initView starts again from an empty list before the local page is
        // added back.
        if (views == null) {
            views = new ArrayList<View>();
        } else {
            views.clear();
        }

        // The local page is what shows before any ad arrives. It is added at index 0 but ends up
        // last, because ad pages are inserted in front of it.
        localWallAdView = new LocalWallAdView(getContext());

        localWallAdView.setNativeAdTitle(getResources().getString(R.string.re_name));
        localWallAdView.setNativeAdBody(getResources().getString(R.string.re_content));
        localWallAdView.setNativeAdCallToAction(getResources().getString(R.string.learn_more));
        localWallAdView.setImg(R.drawable.re_keyboard_img);
        localWallAdView.setIcon(R.drawable.recom_icon_keyboard_new);

        FrameLayout aditem = new FrameLayout(getContext());
        aditem.setTag("wallLocalviewtag");
        aditem.addView(localWallAdView);
        views.add(aditem);
        onAdAdded(aditem, "wallLocalviewtag");
        // The new pager is at position 0, the local page, so this call attaches its click handler.
        activateCurrentView();

        // greenrobot EventBus throws if this object is already registered, for example after a
        // second initView call; the catch absorbs that.
        try {
            EventBus.getDefault().register(this);
        } catch (Throwable t) {
        }

    }

    public void loadAds() {
        // Only initialises the ResultWallAds singleton with the application context. Pages appear
        // later, through onMessageEvent.
        ResultWallAds.getInstance().init(SpeedApplication.getAppContext());
    }

    /**
     * MAIN thread mode delivers the message on the UI thread, which the view changes below
     * require.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEventBus event) {
        // Matches the receiver name ignoring case, and only for type 0. The two names differ, so
        // one message can enter at most one of the two blocks.
        if (!TextUtils.isEmpty(event.receiveName) && event.receiveName.equalsIgnoreCase("ReceiveResultWallFB")
                && event.type == 0) {
            if (!fbLoaded) {
                // The flag is set before the fetch. A null FB ad is therefore skipped by addAdView
                // and is not retried on a later message.
                fbLoaded = true;

                nativeAd = ResultWallAds.getInstance().getFbAd();
                addAdView(nativeAd, "wallfbviewtag");

                // The rebuilt pager starts at position 0, where the FB page was just inserted, so
                // that page is activated here.
                activateCurrentView();
            }

        }


        if (!TextUtils.isEmpty(event.receiveName) && event.receiveName.equalsIgnoreCase("ReceiveResultWallBD")
                && event.type == 0) {
            if (!bdLoaded) {
                bdLoaded = true;

                duAd = ResultWallAds.getInstance().getBdAd();
                addAdView(duAd, "wallduviewtag");

                activateCurrentView();
            }
        }
    }

    /**
     * Dispatches on the ad's runtime type; null, or an object of neither type, adds nothing. The
     * tag argument is only passed on to onAdAdded.
     */
    private void addAdView(Object ad, String tag) {
        if (ad != null) {
            try {
                if (ad instanceof NativeAd) {
                    if (fbWallAdView == null) {
                        fbWallAdView = new FBWallAdView(getContext());
                        LayoutParams lp = new LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                        fbWallAdView.setLayoutParams(lp);
                    }
                    // A View can have only one parent. The reused view is therefore detached from
                    // its earlier wrapper before joining the new one; otherwise addView would
                    // throw IllegalStateException.
                    fbWallAdView.bindAd((NativeAd) ad);
                    if (fbWallAdView.getParent() != null) {
                        ((ViewGroup) fbWallAdView.getParent()).removeView(fbWallAdView);
                    }
                    fbWallAdView.setTag("wallfbviewtag");
                    FrameLayout aditem = new FrameLayout(getContext());
                    // activateView and reportAdType read this wrapper tag, because views holds the
                    // wrappers rather than the ad views.
                    aditem.setTag("wallfbviewtag");
                    aditem.addView(fbWallAdView);
                    // The FB page always goes first. Example: BD arriving first gives [BD, Local],
                    // and FB then gives [FB, BD, Local]. FB arriving first gives [FB, Local], and
                    // BD at index 1 then yields the same final order.
                    views.add(0, aditem);
                    onAdAdded(aditem, tag);

                } else if (ad instanceof e) {

                    if (bdWallAdView == null) {
                        bdWallAdView = new BDWallAdView(getContext());
                        LayoutParams lp = new LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                        bdWallAdView.setLayoutParams(lp);
                    }
                    bdWallAdView.bindAd((e) ad);
                    if (bdWallAdView.getParent() != null) {
                        ((ViewGroup) bdWallAdView.getParent()).removeView(bdWallAdView);
                    }
                    bdWallAdView.setTag("wallduviewtag");
                    FrameLayout aditem = new FrameLayout(getContext());
                    aditem.setTag("wallduviewtag");
                    aditem.addView(bdWallAdView);

                    // BD goes to index 1 only behind an FB page already shown, else first.
                    if (views.size() != 0 && "wallfbviewtag".equals(views.get(0).getTag())) {
                        views.add(1, aditem);
                    } else {
                        views.add(0, aditem);
                    }

                    onAdAdded(aditem, tag);
                }
            } catch (Throwable t) {
                // A failure while binding leaves the loaded flag set and adds no page.
                t.printStackTrace();
            }
        }
    }


    /**
     * Ignores both arguments and rebuilds the whole pager from views.
     */
    private void onAdAdded(View child, String tag) {
        try {
            rebuildPager();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Each call discards the old pager and creates a new pager, adapter and indicator, so
     * afterwards the pager is back at position 0.
     */
    private void rebuildPager() {
        try {
            if (viewPager != null && viewPager.getParent() != null) {
                ((ViewGroup) viewPager.getParent()).removeView(viewPager);
                viewPager = null;
            }
            // The adapter reads views when asked, so it sees every page inserted so far.
            viewPager = createPager(getContext());
            PagerAdapter adapter = getNewPagerAdapter();
            viewPager.setAdapter(adapter);

            android.widget.FrameLayout.LayoutParams params = new android.widget.FrameLayout.LayoutParams(android.widget.FrameLayout.LayoutParams.MATCH_PARENT, android.widget.FrameLayout.LayoutParams.WRAP_CONTENT);

            params.bottomMargin = 0;
            viewPager.setLayoutParams(params);

            // Added after the inflated layout's children, so the pager draws above them, and the
            // indicator added next draws above the pager.
            addView(viewPager);
            // the dots follow the pages: a new indicator with each new pager
            removeView(indicator);
            indicator = new ViewPageIndicator(getContext());
            addView(indicator);
            adapter.notifyDataSetChanged();

        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    private ViewPager createPager(Context context) {
        ViewPager viewPager = new ViewPager(context);
        // There are at most three pages, so a limit of 3 keeps every page instantiated once it has
        // been created.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
        ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
            public void onPageScrollStateChanged(int state) {
            }

            public void onPageScrolled(int position, float offset, int offsetPixels) {
            }

            public void onPageSelected(int position) {
                // The dot moves before activation, so the indicator still updates if activation
                // throws.
                indicator.setCurrentDot(position);
                try {
                    if (views != null && views.size() > position && views.get(position) != null) {
                        activateView(views.get(position));
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        };
        viewPager.addOnPageChangeListener(pageChangeListener);

        return viewPager;
    }

    /**
     * Public so the owner can re-bind the current page. It does nothing before a pager exists, or
     * when the current position lies past the end of views.
     */
    public void activateCurrentView() {
        try {
            if (viewPager != null && views != null && views.size() > viewPager.getCurrentItem()) {
                activateView(views.get(viewPager.getCurrentItem()));
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    private void activateView(View view) {
        try {
            // The wrapper's tag, compared ignoring case, picks the branch. A view with a
            // non-String or unknown tag is left unchanged.
            if (view != null && view.getTag() instanceof String) {
                if (((String) view.getTag()).equalsIgnoreCase("wallfbviewtag")) {
                    if (nativeAd != null) {
                        // The NativeAd is released from any earlier view first, so
                        // registerViewForInteraction binds it to this wrapper alone.
                        nativeAd.unregisterView();
                        nativeAd.registerViewForInteraction(view);
                    }
                } else if (((String) view.getTag()).equalsIgnoreCase("wallduviewtag")) {
                    if (duAd != null) {
                        duAd.b();
                        duAd.a(view);
                    }
                }
                else if (((String) view.getTag()).equalsIgnoreCase("wallLocalviewtag")) {
                    // Each activation of the local page replaces its click listener with a new one
                    // that opens the re_url string through AppUtils.
                    view.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppUtils.openInBrowser(getContext(), getResources().getString(R.string.re_url));
                        }
                    });
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

    }

    private PagerAdapter getNewPagerAdapter() {

        return new PagerAdapter() {
            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                try {
                    // Looks the page up by its position in views, not by the passed object, so it
                    // relies on views still matching the adapter's positions.
                    if (views != null && views.size() > position && views.get(position) != null) {
                        container.removeView(views.get(position));
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }

            @Override
            public int getCount() {
                // Returns 0 for an empty list; after initView the list holds at least the local
                // page.
                return (views != null && views.size() > 0) ? views.size() : 0;
            }

            @Override
            public boolean isViewFromObject(View view, Object obj) {
                // Identity works because instantiateItem returns the page view itself as the key.
                return view == obj;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                try {


                    if (views != null && views.size() > position && views.get(position) != null) {
                        container.addView(views.get(position));
                        return views.get(position);
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
                // Returns null for an out-of-range position or when addView throws.
                return null;
            }
        };
    }

    /**
     * Logs to MainWallAdTypeNew from the pager's child count. Two children report FBAndBD. One
     * child reports FB or BD only when views holds a single page with that tag. Example: with only
     * the local page there is one child and one entry tagged wallLocalviewtag, so nothing is
     * logged.
     */
    private void reportAdType() {
        try {
            if (viewPager != null && viewPager.getChildCount() == 2) {
                HashMap<String, String> hashMap = new HashMap<String, String>();
                hashMap.put("value", "FBAndBD");
                EventLogger.logEventWithAttributes("MainWallAdTypeNew", hashMap);

            } else if (viewPager != null && viewPager.getChildCount() == 1) {
                /**
                 * 单次
                 */
                if (views != null && views.size() == 1) {
                    if (((String) views.get(0).getTag()).equalsIgnoreCase("wallfbviewtag")) {
                        HashMap<String, String> hashMap = new HashMap<String, String>();
                        hashMap.put("value", "FB");
                        EventLogger.logEventWithAttributes("MainWallAdTypeNew", hashMap);
                    }else if (((String) views.get(0).getTag()).equalsIgnoreCase("wallduviewtag")) {
                        HashMap<String, String> hashMap = new HashMap<String, String>();
                        hashMap.put("value", "BD");
                        EventLogger.logEventWithAttributes("MainWallAdTypeNew", hashMap);
                    }
                }
            }


        } catch (Throwable t) {
        }
    }

    // Called when the view is detached from a window
    @Override
    protected void onDetachedFromWindow() {
        // After the superclass call, logs the stat and drops the EventBus registration made in
        // initView, ignoring any failure. After this, ready messages no longer reach this view,
        // and reattaching does not register it again.
        super.onDetachedFromWindow();
        try {
            // Log which ad types were shown
            reportAdType();

            // Unregister for the event bus
            EventBus.getDefault().unregister(this);
        } catch (Throwable t) {

        }
    }
}
