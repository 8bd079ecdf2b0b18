/*
 * Shows a swipeable wall holding a local promotion plus at most one NativeAd page and one e-typed
 * ad page, each wrapped in a FrameLayout whose String tag names its source and kept in wallViews.
 * The local page is added and registered when the view is built. Ads arrive only as EventBus
 * messages once loadWallAd has started MailWallAds; each one goes through addAd, which inserts it
 * so the pages read FB, BD, local and rebuilds the pager. The page on screen is registered for
 * clicks after every rebuild and on every page change. On detach the view logs the first page's
 * source and leaves EventBus.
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
import com.brinedor.speed.ad.MailWallAds;
import com.brinedor.speed.util.AppUtils;
import com.brinedor.speed.model.MessageEventBus;
import com.brinedor.speed.test.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class Ad2VPMainWallView extends FrameLayout{

    /**
     * Holds a new ViewPager, with a new adapter, after each rebuild, and is null until the first
     * one.
     */
    ViewPager viewPager;
    ViewPageIndicator indicator;
    /**
     * Built on the first NativeAd and rebound for any later one instead of being recreated.
     */
    public FBWallAdView fbWallAdView;
    public BDWallAdView bdWallAdView;
    public LocalWallAdView localWallAdView;
    /**
     * Latest ad object per source; registerView does nothing for a page whose source field is
     * still null.
     */
    NativeAd nativeAd;
    e duAd;
    /**
     * Index equals pager position; each entry's String tag selects how it is registered and
     * reported.
     */
    private ArrayList<View> wallViews;

    public Ad2VPMainWallView(Context context) {
        super(context);
        initViews();
    }

    public Ad2VPMainWallView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public Ad2VPMainWallView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Called from each constructor. A second call clears the pages and adds a new local page,
     * while fbloaded and bdloaded keep their values.
     */
    public void initViews(){
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_main_wall_ad, this, true);

        if (wallViews == null){
            wallViews = new ArrayList<>();
        }
        else{
            wallViews.clear();
        }

        localWallAdView = new LocalWallAdView(getContext());
        localWallAdView.setNativeAdTitle(getResources().getString(R.string.re_name));
        localWallAdView.setNativeAdBody(getResources().getString(R.string.re_content));
        localWallAdView.setNativeAdCallToAction(getResources().getString(R.string.learn_more));
        localWallAdView.setImg(R.drawable.re_keyboard_img);
        localWallAdView.setIcon(R.drawable.recom_icon_keyboard_new);
        FrameLayout localView = new FrameLayout(getContext());
        localView.setTag("wallLocalviewtag");
        localView.addView(localWallAdView);
        // Ad pages are later inserted in front of this one, so the local page ends up last.
        wallViews.add(localView);
        // Builds a pager with only the local page in it.
        onAdViewAdded(localView, "wallLocalviewtag");
        // The new pager starts on item 0 and gets no page-selected callback for it, so the local
        // page is registered here.
        registerCurrentView();

        try {
            // A second registration of the same object makes EventBus throw; the empty catch
            // swallows it.
            EventBus.getDefault().register(this);
        }
        catch (Throwable e){

        }
    }

    /**
     * Each flag is set before its ad is fetched, so a null ad still counts as taken and the source
     * never adds a second page.
     */
    boolean fbloaded = false;
    boolean bdloaded = false;
    /**
     * Only starts MailWallAds with the application context; ads reach this view later through
     * onMessageEvent, which is where the flags are checked.
     */
    public void loadWallAd(){
        MailWallAds.getInstance().init(SpeedApplication.getAppContext());
    }

    /**
     * Runs on the main thread, so the pager rebuilds it causes happen on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEventBus messageEvent){

        // Matches the name in any letter case; only type 0 adds the NativeAd.
        if (!TextUtils.isEmpty(messageEvent.receiveName) && messageEvent.receiveName.equalsIgnoreCase("ReceiveMainWallFB")){
            if (messageEvent.type == 0){


                // Drops a repeat message once the FB page exists.
                if (fbloaded)
                    return;
                fbloaded = true;

                nativeAd = MailWallAds.getInstance().getFbAd();
                addAd(nativeAd, "wallfbviewtag");
                // addAd rebuilt the pager, which now shows item 0 without a selection callback, so
                // the page now in front is registered directly.
                registerCurrentView();
            }
        }

        if (!TextUtils.isEmpty(messageEvent.receiveName) && messageEvent.receiveName.equalsIgnoreCase("ReceiveMainWallBD")){
            if (messageEvent.type == 0){

                if (bdloaded)
                    return;
                bdloaded = true;

                duAd = MailWallAds.getInstance().getBdAd();
                addAd(duAd, "wallduviewtag");
                // Same reason as for the FB page: the rebuilt pager's first page is registered
                // without waiting for a swipe.
                registerCurrentView();

            }
        }
    }

    /**
     * Wraps the ad view in a tagged FrameLayout, places it in wallViews and rebuilds the pager. A
     * null object or an unknown type adds nothing, and exceptions are printed and swallowed.
     */
    private void addAd(Object nativeAdObject, String adViewTag){

        if (nativeAdObject != null){
            try {
                if (nativeAdObject instanceof NativeAd) {

                    if (fbWallAdView == null) {
                        fbWallAdView = new FBWallAdView(getContext());
                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        fbWallAdView.setLayoutParams(layoutParams);
                    }
                    fbWallAdView.bindAd((NativeAd) nativeAdObject);
                    // A View can have only one parent, so the reused ad view is taken out of its
                    // earlier wrapper before this addView.
                    if (fbWallAdView.getParent() != null) {
                        ((ViewGroup) fbWallAdView.getParent()).removeView(fbWallAdView);
                    }

                    fbWallAdView.setTag("wallfbviewtag");

                    FrameLayout frameLayout = new FrameLayout(getContext());
                    frameLayout.setTag("wallfbviewtag");

                    frameLayout.addView(fbWallAdView);

                    // Putting the NativeAd page at index 0 turns [BD, local] into [FB, BD, local].
                    wallViews.add(0, frameLayout);
                    onAdViewAdded(frameLayout, adViewTag);


                } else if (nativeAdObject instanceof e) {     //baidu 广告

                    if (bdWallAdView == null) {
                        bdWallAdView = new BDWallAdView(getContext());
                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        bdWallAdView.setLayoutParams(layoutParams);
                    }
                    bdWallAdView.bindAd((e) nativeAdObject);

                    if (bdWallAdView.getParent() != null) {
                        ((ViewGroup) bdWallAdView.getParent()).removeView(bdWallAdView);
                    }

                    bdWallAdView.setTag("wallduviewtag");
                    FrameLayout frameLayout = new FrameLayout(getContext());
                    frameLayout.setTag("wallduviewtag");
                    frameLayout.addView(bdWallAdView);

                    // Front slot unless a FB page leads: [local] becomes [BD, local], and [FB,
                    // local] becomes [FB, BD, local].
                    if (wallViews.size() == 0 || !"wallfbviewtag".equals(wallViews.get(0).getTag())){
                        wallViews.add(0, frameLayout);
                    }
                    else{
                        wallViews.add(1, frameLayout);
                    }
                    onAdViewAdded(frameLayout, adViewTag);
                }
            }
            catch (Throwable e){
                e.printStackTrace();
            }
        }
    }

    /**
     * 广告view 加入到屏幕之后的回调
     */
    private void onAdViewAdded(View adView, String adViewTag) {
        try {
            rebuildPager();
        }
        catch (Throwable e){
            e.printStackTrace();
        }
    }


    private void rebuildPager() {
        try {
            // The previous pager is removed so only one lives in this layout before a new one with
            // a fresh adapter is made.
            if (viewPager != null && viewPager.getParent() != null) {
                ((ViewGroup) viewPager.getParent()).removeView(viewPager);

                viewPager = null;
            }
            viewPager = createPager(getContext());


            PagerAdapter pagerAdapter = getNewPagerAdapter();
            viewPager.setAdapter(pagerAdapter);

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.bottomMargin = 0;
            viewPager.setLayoutParams(params);

            // The pager goes above the inflated children, and the indicator added next goes above
            // the pager, following FrameLayout's drawing order.
            addView(viewPager);
            // the dots follow the pages: a new indicator with each new pager
            removeView(indicator);
            indicator = new ViewPageIndicator(getContext());
            addView(indicator);
            // Makes the adapter count the current wallViews.
            pagerAdapter.notifyDataSetChanged();
        }
        catch (Throwable e1){
            e1.printStackTrace();
        }
    }

    /**
     * The page listener moves the dot and registers the newly shown page for clicks.
     */
    private ViewPager createPager(Context context) {

        ViewPager viewPager = new ViewPager(context);
        // With at most three pages in the list, a limit of 3 on each side keeps all of them
        // attached.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setOverScrollMode(ViewPager.OVER_SCROLL_NEVER);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Uses the indicator field as it is now, so the dots of the newest indicator move.
                indicator.setCurrentDot(position);
                try {
                    // Looks up the wrapper by position in wallViews, the same index
                    // instantiateItem used.
                    if (wallViews!= null && wallViews.size() > position && wallViews.get(position) != null){
                        registerView(wallViews.get(position));
                    }

                }
                catch (Throwable e) {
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
     * Registers the page the pager now shows; it does nothing when no pager exists yet or when the
     * current item is not in wallViews.
     */
    public void registerCurrentView(){
        try {

            if (viewPager != null && wallViews!= null && wallViews.size() > viewPager.getCurrentItem()){
                registerView(wallViews.get(viewPager.getCurrentItem()));
            }
        }
        catch (Throwable e){
            e.printStackTrace();
        }
    }

    /**
     * Acts on the wrapper's String tag, ignoring case; views with another tag or none are left as
     * they are.
     */
    private void registerView(View view){
        try {
            if   (view!= null && view.getTag() instanceof  String){

                if  (((String) view.getTag()).equalsIgnoreCase("wallfbviewtag")  ) {
                    if (nativeAd != null) {
                        // The ad's previous registration is dropped before this wrapper is
                        // registered, so it stays bound to one view.
                        nativeAd.unregisterView();
                        nativeAd.registerViewForInteraction(view);

                    }
                }

                else if  (((String) view.getTag()).equalsIgnoreCase("wallduviewtag")  ) {

                    if (duAd != null) {
                        duAd.b();
                        duAd.a(view);
                    }

                }
                else if  (((String) view.getTag()).equalsIgnoreCase("wallLocalviewtag")  ) {

                    // A new listener replaces the old one each time the page is selected.
                    view.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppUtils.openInBrowser(getContext(), getResources().getString(R.string.re_url));
                        }
                    });
                }
            }
        }
        catch (Throwable e){
            e.printStackTrace();
        }
    }

    /**
     * The adapter reads wallViews on every call and uses each wrapper as its own page key.
     */
    private PagerAdapter getNewPagerAdapter(){
        return new PagerAdapter() {
            @Override
            public int getCount() {
                // Gives 0 for a null or empty list.
                return (wallViews != null && wallViews.size() > 0) ? wallViews.size() : 0;
            }

            @Override
            public boolean isViewFromObject(View view, Object o) {
                return view == o;
            }

            @Override
            public void destroyItem(ViewGroup vp, int position, Object object) {
                try {
                    // Removes whatever view sits at this position in the current list, not the
                    // object passed in.
                    if (wallViews != null && wallViews.size() > position && wallViews.get(position) != null)
                        vp.removeView(wallViews.get(position));
                }
                catch (Throwable e1) {
                    e1.printStackTrace();
                }
            }

            @Override
            public Object instantiateItem(ViewGroup vp, int position) {
                try {
                    // Returns null and adds nothing for a missing position or a null slot.
                    if (wallViews != null && wallViews.size() > position && wallViews.get(position) != null) {
                        vp.addView(wallViews.get(position));
                        return wallViews.get(position);
                    }
                    else return null;
                }
                catch (Throwable e){
                    e.printStackTrace();
                }
                return null;
            }
        };
    }

    /**
     * Logs the source of the first page, which by insertion order is FB if present, then BD, then
     * local. Exceptions are ignored.
     */
    private void reportAdType(){
        try {
            if (wallViews != null && wallViews.size() != 0){
                if (((String) wallViews.get(0).getTag()).equalsIgnoreCase("wallfbviewtag")  ) {

                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("value", "FB");
                    EventLogger.logEventWithAttributes("MainWallAdTypeNew", map);

                }
                else if  (((String) wallViews.get(0).getTag()).equalsIgnoreCase("wallduviewtag")  ) {

                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("value", "BD");
                    EventLogger.logEventWithAttributes("MainWallAdTypeNew", map);

                }
                else if  (((String) wallViews.get(0).getTag()).equalsIgnoreCase("wallLocalviewtag")  ) {

                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("value", "Local");
                    EventLogger.logEventWithAttributes("MainWallAdTypeNew", map);

                }
            }
        }
        catch (Throwable e){

        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Logs the leading source and then unregisters, so no more messages reach the detached
        // view; failures are ignored.
        super.onDetachedFromWindow();

        try {
            reportAdType();
            EventBus.getDefault().unregister(this);
        }
        catch (Throwable e){

        }
    }
}
