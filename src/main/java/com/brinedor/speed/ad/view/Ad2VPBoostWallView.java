/*
 * Shows a swipeable wall holding a local promotion plus at most one NativeAd page and one e-typed
 * ad page from the event path and loadWallAd, each wrapped in a FrameLayout whose String tag names
 * its source and kept in wallViews. The local page is added when the view is built. Ad pages come
 * either from loadWallAd polling FbBdBoostAds or from EventBus messages, and both paths go through
 * addAd. addAd inserts the wrapper so the pages read FB, BD, local, then rebuilds the whole
 * ViewPager and its indicator. Turning to a page registers that page's wrapper for clicks, and on
 * detach the view logs the first page's source and leaves EventBus.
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
import com.brinedor.speed.ad.FbBdBoostAds;
import com.brinedor.speed.util.AppUtils;
import com.brinedor.speed.model.MessageEventBus;
import com.brinedor.speed.test.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class Ad2VPBoostWallView extends FrameLayout{

    /**
     * Holds a new ViewPager, with a new adapter, after each rebuildPager call, and is null until
     * the first rebuild.
     */
    ViewPager viewPager;
    ViewPageIndicator indicator;
    /**
     * Created on the first NativeAd, then rebound rather than recreated for each later one.
     */
    public FBWallAdView fbWallAdView;
    public BDWallAdView bdWallAdView;
    public LocalWallAdView localWallAdView;
    /**
     * nativeAd and duAd hold the latest ad object from each source; registerView reads them, so a
     * page of that source does nothing on selection while its field is null.
     */
    NativeAd nativeAd;
    e duAd;
    /**
     * Shared by addAd, the adapter and the page listener: the list index is the pager position,
     * and each entry's String tag decides how registerView and reportAdType treat it.
     */
    private ArrayList<View> wallViews;

    public Ad2VPBoostWallView(Context context) {
        super(context);
        initViews();
    }

    public Ad2VPBoostWallView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public Ad2VPBoostWallView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Runs from every constructor, so the inflated layout and the local page exist before any ad
     * arrives; calling it again clears the pages and adds a fresh local page but leaves fbloaded
     * and bdloaded unchanged.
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
        // The local page goes in first and later ad pages are inserted ahead of it, so it ends up
        // last.
        wallViews.add(localView);
        // Builds the first pager, with only this one page.
        onAdViewAdded(localView, "wallLocalviewtag");

        // EventBus throws when the same object registers twice, as on a second initViews call; the
        // empty catch keeps that from escaping the constructor.
        try {
            EventBus.getDefault().register(this);
        }
        catch (Throwable e){

        }
    }

    /**
     * Set once a source's ad is taken; loadWallAd and onMessageEvent both check them, so each path
     * adds at most one page per source, and because they are set before addAd, a null ad still
     * marks the source as done.
     */
    boolean fbloaded = false;
    boolean bdloaded = false;
    /**
     * Tries the NativeAd first and only otherwise the other source, so one call adds at most one
     * page; when both are ready, a second call is needed to add the second one.
     */
    public void loadWallAd(){

        if (FbBdBoostAds.getInstance().getFbAdIfReady(getContext()) != null && !fbloaded) {
            fbloaded = true;
            nativeAd = FbBdBoostAds.getInstance().getFbAd();
            addAd(nativeAd, "wallfbviewtag");
        }
        else if (FbBdBoostAds.getInstance().getBdAdIfReady(getContext()) != null && !bdloaded){
            bdloaded = true;
            duAd = FbBdBoostAds.getInstance().getBdAd();
            addAd(duAd, "wallduviewtag");
        }
    }

    /**
     * EventBus delivers this on the main thread, so the pager rebuild it triggers runs on the UI
     * thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEventBus messageEvent){

       // A receiveName matching this name in any letter case adds the NativeAd, but only for type
       // 0; other types are ignored.
       if (!TextUtils.isEmpty(messageEvent.receiveName) && messageEvent.receiveName.equalsIgnoreCase("ReceiveBoostWallFB")){
            if (messageEvent.type == 0){
                // A repeat message is dropped so the source does not get a second page.
                if (fbloaded)
                    return;
                fbloaded = true;

                nativeAd = FbBdBoostAds.getInstance().getFbAd();
                addAd(nativeAd, "wallfbviewtag");
            }
        }

        if (!TextUtils.isEmpty(messageEvent.receiveName) && messageEvent.receiveName.equalsIgnoreCase("ReceiveBoostWallBD")){
            if (messageEvent.type == 0){

                if (bdloaded)
                    return;
                bdloaded = true;

                duAd = FbBdBoostAds.getInstance().getBdAd();
                addAd(duAd, "wallduviewtag");

            }
        }
    }

    /**
     * Wraps the ad view in a new FrameLayout tagged with the source, inserts it into wallViews at
     * a fixed spot and rebuilds the pager. A null object, or one of neither type, adds nothing; an
     * exception part way through is only printed.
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
                    // The reused ad view may still sit inside an earlier wrapper, and a View can
                    // have only one parent, so it is detached first or the addView below would
                    // throw.
                    if (fbWallAdView.getParent() != null) {
                        ((ViewGroup) fbWallAdView.getParent()).removeView(fbWallAdView);
                    }

                    fbWallAdView.setTag("wallfbviewtag");

                    FrameLayout frameLayout = new FrameLayout(getContext());
                    frameLayout.setTag("wallfbviewtag");

                    frameLayout.addView(fbWallAdView);

                    // Index 0 keeps the NativeAd page in front; for example, [BD, local] becomes
                    // [FB, BD, local].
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

                    // Goes first unless a FB page already leads, in which case it goes second:
                    // [local] becomes [BD, local], and [FB, local] becomes [FB, BD, local], so
                    // either arrival order yields the same page order.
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
            // Keeps a single pager in this layout by taking the previous one out before a new one,
            // with a fresh adapter, is built.
            if (viewPager != null && viewPager.getParent() != null) {
                ((ViewGroup) viewPager.getParent()).removeView(viewPager);

                viewPager = null;
            }
            viewPager = createPager(getContext());


            PagerAdapter pagerAdapter = getNewPagerAdapter();
            viewPager.setAdapter(pagerAdapter);

            // Full width, with height taken from the page content.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.bottomMargin = 0;
            viewPager.setLayoutParams(params);

            // FrameLayout draws children in the order added, so the pager sits above the inflated
            // layout and the indicator added next sits above the pager.
            addView(viewPager);
            // the dots follow the pages: a new indicator with each new pager
            removeView(indicator);
            indicator = new ViewPageIndicator(getContext());
            addView(indicator);
            // Makes the new pager read getCount from the current wallViews.
            pagerAdapter.notifyDataSetChanged();
        }
        catch (Throwable e1){
            e1.printStackTrace();
        }
    }

    /**
     * The listener moves the indicator dot and registers the newly shown page for clicks.
     */
    private ViewPager createPager(Context context) {

        ViewPager viewPager = new ViewPager(context);
        // Keeps up to 3 pages on each side attached, so with the three possible pages (local, FB,
        // BD) none is destroyed while swiping.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setOverScrollMode(ViewPager.OVER_SCROLL_NEVER);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Reads the indicator field when called, so it reaches the indicator made by the
                // latest rebuild.
                indicator.setCurrentDot(position);
                try {
                    // The position indexes wallViews directly, matching the wrapper that
                    // instantiateItem placed on that page.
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
     * ViewPager does not call onPageSelected for the page it starts on, so this registers that
     * page; it does nothing before the first pager exists or when the current index is beyond
     * wallViews.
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
     * Dispatches on the wrapper's String tag, ignoring case; a view with no String tag, or one
     * matching no known tag, is left unchanged.
     */
    private void registerView(View view){
        try {
            if   (view!= null && view.getTag() instanceof  String){

                if  (((String) view.getTag()).equalsIgnoreCase("wallfbviewtag")  ) {
                    if (nativeAd != null) {
                        // Dropping the earlier registration first releases any wrapper the ad was
                        // bound to before this one is bound.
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

                    // setOnClickListener replaces the previous listener, so selecting the page
                    // again does not stack handlers.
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
     * The adapter reads wallViews live and returns each wrapper itself as the page key, which is
     * why isViewFromObject is a plain identity check.
     */
    private PagerAdapter getNewPagerAdapter(){
        return new PagerAdapter() {
            @Override
            public int getCount() {
                // Zero when the list is null or empty.
                return (wallViews != null && wallViews.size() > 0) ? wallViews.size() : 0;
            }

            @Override
            public boolean isViewFromObject(View view, Object o) {
                return view == o;
            }

            @Override
            public void destroyItem(ViewGroup vp, int position, Object object) {
                try {
                    // Looks the view up by position in the current list rather than using the
                    // object argument.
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
                    // A position past the end or a null slot returns null and adds nothing.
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
     * Logs which source leads the wall; given addAd's insertion order, index 0 is FB if present,
     * else BD, else local. Every page built here has a String tag, so the cast holds, and any
     * failure is dropped silently.
     */
    private void reportAdType(){
        try {
            if (wallViews != null && wallViews.size() != 0){
                if (((String) wallViews.get(0).getTag()).equalsIgnoreCase("wallfbviewtag")  ) {

                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("value", "FB");
                    EventLogger.logEventWithAttributes("BoostWallAdTypeNew", map);

                }
                else if  (((String) wallViews.get(0).getTag()).equalsIgnoreCase("wallduviewtag")  ) {

                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("value", "BD");
                    EventLogger.logEventWithAttributes("BoostWallAdTypeNew", map);

                }
                else if  (((String) wallViews.get(0).getTag()).equalsIgnoreCase("wallLocalviewtag")  ) {

                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("value", "Local");
                    EventLogger.logEventWithAttributes("BoostWallAdTypeNew", map);

                }
            }
        }
        catch (Throwable e){

        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Reports first, then unregisters so no further messages reach the detached view; errors
        // from either step are ignored.
        super.onDetachedFromWindow();

        try {
            reportAdType();
            EventBus.getDefault().unregister(this);
        }
         catch (Throwable e){

         }
    }
}
