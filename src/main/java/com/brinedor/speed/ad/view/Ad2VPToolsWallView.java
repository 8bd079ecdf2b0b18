/*
 * Builds a swipeable ad carousel in a FrameLayout for the tools page, using the compact item ad
 * views. It starts with a local recommendation page, then adds FB and BD pages as EventBus
 * messages report each one ready through the ToolWallAds singleton. Every insertion into the
 * shared list views rebuilds the ViewPager, adapter and dot indicator from that list. The current
 * or newly selected page is then activated by its wrapper tag. On detach it logs the type of the
 * first page and unregisters from EventBus.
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
import com.brinedor.speed.ad.ToolWallAds;
import com.brinedor.speed.util.AppUtils;
import com.brinedor.speed.model.MessageEventBus;
import com.brinedor.speed.test.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Description: 新版工具页的FB/BD
 */

public class Ad2VPToolsWallView extends FrameLayout {
    /**
     * The FB and BD item views are created on first use and reused; each new ad is bound into the
     * same instance before it is moved into a new wrapper.
     */
    public FBItemAdView fbAdView;
    public BDItemAdView bdAdView;
    public LocalItemAdView localAdView;
    /**
     * Set on the first matching ready message and never cleared. Duplicate messages are ignored,
     * even when the first fetch returned null.
     */
    boolean fbLoaded = false;
    boolean bdLoaded = false;
    ViewPager viewPager;
    ViewPageIndicator indicator;
    /**
     * The pages in display order; the list index equals the pager position used by the adapter,
     * the page listener and activation.
     */
    private ArrayList<View> views;
    /**
     * Kept so each activation can rebind the ad to its page.
     */
    e duAd;
    NativeAd nativeAd;

    public Ad2VPToolsWallView(Context context) {
        super(context);
        initView();
    }

    public Ad2VPToolsWallView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public Ad2VPToolsWallView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot true places the layout's children directly in this view, beneath the pager
        // and indicator added later.
        inflater.inflate(R.layout.view_main_wall_ad, this, true);

        // If initView runs again, the list is emptied before the local page is added back.
        if (views == null) {
            views = new ArrayList<View>();
        } else {
            views.clear();
        }

        // The local page carries a title, body, call to action and icon, but no large image. It
        // stays last, because ad pages are inserted ahead of it.
        localAdView = new LocalItemAdView(getContext());

        localAdView.setNativeAdTitle(getResources().getString(R.string.re_name));
        localAdView.setNativeAdBody(getResources().getString(R.string.re_content));
        localAdView.setNativeAdCallToAction(getResources().getString(R.string.learn_more));
        localAdView.setNativeAdIcon(R.drawable.recom_icon_keyboard_new);

        FrameLayout aditem = new FrameLayout(getContext());
        aditem.setTag("wallLocalviewtag");
        aditem.addView(localAdView);
        views.add(aditem);
        onAdAdded(aditem, "wallLocalviewtag");
        // Attaches the local page's click handler, since the fresh pager shows position 0.
        activateCurrentView();

        // A second registration of the same object makes EventBus throw; the catch swallows that,
        // for example when initView is called again.
        try {
            EventBus.getDefault().register(this);
        } catch (Throwable t) {
        }

    }

    public void loadAds() {
        // Only initialises ToolWallAds with the application context; the pages arrive later
        // through onMessageEvent.
        ToolWallAds.getInstance().init(SpeedApplication.getAppContext());
    }


    /**
     * Delivered on the UI thread, because the handler changes views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEventBus event) {
        // The receiver name is compared ignoring case and must come with type 0; the FB and BD
        // names are distinct, so one message triggers at most one branch.
        if (!TextUtils.isEmpty(event.receiveName) && event.receiveName.equalsIgnoreCase("ReceiveToolsWallFB")
                && event.type == 0) {
            if (!fbLoaded) {
                // Flagged before fetching, so a null ad is dropped by addAdView and never
                // requested again from here.
                fbLoaded = true;

                nativeAd = ToolWallAds.getInstance().getFbAd();
                addAdView(nativeAd, "wallfbviewtag");

                // The rebuilt pager sits at position 0, now the FB page, so that page is bound
                // here.
                activateCurrentView();
            }

        }


        if (!TextUtils.isEmpty(event.receiveName) && event.receiveName.equalsIgnoreCase("ReceiveToolsWallBD")
                && event.type == 0) {
            if (!bdLoaded) {
                bdLoaded = true;

                duAd = ToolWallAds.getInstance().getBdAd();
                addAdView(duAd, "wallduviewtag");

                activateCurrentView();
            }
        }
    }

    /**
     * Only NativeAd and e instances add a page; null or any other type is ignored. The tag
     * argument only travels on to onAdAdded.
     */
    private void addAdView(Object ad, String tag) {
        if (ad != null) {
            try {
                if (ad instanceof NativeAd) {
                    if (fbAdView == null) {
                        fbAdView = new FBItemAdView(getContext());
                        LayoutParams lp = new LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                        fbAdView.setLayoutParams(lp);
                    }
                    // The reused item view must leave its old wrapper before joining the new one,
                    // since a View can have only one parent and addView would throw
                    // IllegalStateException.
                    fbAdView.bindAd((NativeAd) ad);
                    if (fbAdView.getParent() != null) {
                        ((ViewGroup) fbAdView.getParent()).removeView(fbAdView);
                    }
                    fbAdView.setTag("wallfbviewtag");
                    FrameLayout aditem = new FrameLayout(getContext());
                    // views holds the wrappers, so this wrapper tag is the one activateView and
                    // reportAdType read.
                    aditem.setTag("wallfbviewtag");
                    aditem.addView(fbAdView);
                    // FB always lands at the front. Example: [Local] becomes [FB, Local]; a later
                    // BD goes to index 1, giving [FB, BD, Local]. A BD arriving first gives [BD,
                    // Local], and FB then gives the same final order.
                    views.add(0, aditem);
                    onAdAdded(aditem, tag);

                } else if (ad instanceof e) {

                    if (bdAdView == null) {
                        bdAdView = new BDItemAdView(getContext());
                        LayoutParams lp = new LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                        bdAdView.setLayoutParams(lp);
                    }
                    bdAdView.bindAd((e) ad);
                    if (bdAdView.getParent() != null) {
                        ((ViewGroup) bdAdView.getParent()).removeView(bdAdView);
                    }
                    bdAdView.setTag("wallduviewtag");
                    FrameLayout aditem = new FrameLayout(getContext());
                    aditem.setTag("wallduviewtag");
                    aditem.addView(bdAdView);
                    // BD goes to index 1 only behind an FB page already shown, else first.
                    if (views.size() != 0 && "wallfbviewtag".equals(views.get(0).getTag())) {
                        views.add(1, aditem);
                    } else {
                        views.add(0, aditem);
                    }

                    onAdAdded(aditem, tag);
                }
            } catch (Throwable t) {
                // If binding throws, the loaded flag stays set and no page is added.
                t.printStackTrace();
            }
        }
    }


    /**
     * Both arguments are unused; the whole pager is rebuilt from views.
     */
    private void onAdAdded(View child, String tag) {
        try {
            rebuildPager();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Replaces the pager, adapter and indicator on every call, which resets the current position
     * to 0.
     */
    private void rebuildPager() {
        try {
            if (viewPager != null && viewPager.getParent() != null) {
                ((ViewGroup) viewPager.getParent()).removeView(viewPager);
                viewPager = null;
            }
            viewPager = createPager(getContext());
            // The new adapter reads views on demand, so it covers every page inserted so far.
            PagerAdapter adapter = getNewPagerAdapter();
            viewPager.setAdapter(adapter);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            viewPager.setLayoutParams(params);
            // The pager is added above the inflated children, and the indicator is added above the
            // pager.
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
        // A limit of 3 exceeds the largest possible page count, so no created page is destroyed
        // while swiping.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
        ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
            public void onPageScrollStateChanged(int state) {
            }

            public void onPageScrolled(int position, float offset, int offsetPixels) {
            }

            public void onPageSelected(int position) {
                // Moves the dot first, so the indicator updates even if activation throws.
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
     * Does nothing before a pager exists, or if the current position is not within views.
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
            // The tag, compared ignoring case, selects the branch; a view with an unknown or
            // non-String tag is untouched.
            if (view != null && view.getTag() instanceof String) {
                if (((String) view.getTag()).equalsIgnoreCase("wallfbviewtag")) {
                    if (nativeAd != null) {
                        // The NativeAd is released from its previous view so
                        // registerViewForInteraction binds it to this wrapper only.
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
                    // Each activation of the local page sets a fresh click listener that opens
                    // re_url through AppUtils.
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
                    // Removes the page found at that index in views rather than the given object,
                    // so it relies on views matching the adapter's positions.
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
                // The page view serves as its own key, as instantiateItem returns it.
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
                // Returns null for an out-of-range index or when addView throws.
                return null;
            }
        };
    }


    /**
     * Logs to ToolsWallAdTypeNew the type of the page at index 0, including Local. Example: with
     * [FB, BD, Local] it logs FB; with only [Local] it logs Local. An empty list logs nothing.
     */
    private void reportAdType() {
        try {
            if (views!=null && views.size()!=0){
                if (((String) views.get(0).getTag()).equalsIgnoreCase("wallfbviewtag")) {
                    HashMap<String, String> hashMap = new HashMap<String, String>();
                    hashMap.put("value", "FB");
                    EventLogger.logEventWithAttributes("ToolsWallAdTypeNew", hashMap);
                }else if (((String) views.get(0).getTag()).equalsIgnoreCase("wallduviewtag")) {
                    HashMap<String, String> hashMap = new HashMap<String, String>();
                    hashMap.put("value", "BD");
                    EventLogger.logEventWithAttributes("ToolsWallAdTypeNew", hashMap);
                }else if (((String) views.get(0).getTag()).equalsIgnoreCase("wallLocalviewtag")) {
                    HashMap<String, String> hashMap = new HashMap<String, String>();
                    hashMap.put("value", "Local");
                    EventLogger.logEventWithAttributes("ToolsWallAdTypeNew", hashMap);
                }
            }

        } catch (Throwable t) {
        }
    }

    // Called when the view is detached from a window
    @Override
    protected void onDetachedFromWindow() {
        // After the superclass call, logs the stat and drops the EventBus registration, ignoring
        // any failure. Later ready messages no longer reach this view, and reattaching does not
        // register it again.
        super.onDetachedFromWindow();
        try {
            // Log which ad type is shown first
            reportAdType();

            // Unregister for the event bus
            EventBus.getDefault().unregister(this);
        } catch (Throwable t) {

        }
    }
}
