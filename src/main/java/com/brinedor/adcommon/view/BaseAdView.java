/*
 * A FrameLayout that shows one native ad for a configured position, using a layout chosen from XML
 * attributes or a subclass default. requestAd reads the AdManager config, turns each platform
 * entry into an AdRequest and asks AdManager to load them, now or through a handler message. The
 * shared adListener receives AdManager callbacks, ignores ads whose id is not in this view's
 * request list, and decides by platform priority whether a newly loaded ad replaces the one shown.
 * InnerHandler runs retries and delayed loads on the view's thread. Attach, resume, pause and
 * destory switch the isActive flag that gates new requests and view registration.
 */
package com.brinedor.adcommon.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinedor.adcommon.AdListener;
import com.brinedor.adcommon.AdManager;
import com.brinedor.adcommon.Constants;
import com.brinedor.adcommon.LogUtils;
import com.brinedor.adcommon.R;
import com.brinedor.adcommon.SharedPreferencesUitl;
import com.brinedor.adcommon.Utils;
import com.brinedor.adcommon.entity.AbsNativeAd;
import com.brinedor.adcommon.entity.config.ConfigBean;
import com.brinedor.adcommon.entity.config.PlatformBean;
import com.brinedor.adcommon.entity.config.PlatformDataBean;
import com.brinedor.adcommon.entity.config.PostionAdBean;
import com.brinedor.adcommon.request.AdRequest;
import com.squareup.picasso.Picasso;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public abstract class BaseAdView extends FrameLayout {

    /**
     * Upper bound checked by canRetry; currentRetryTime grows by one for each MSG_AD_RETRY the
     * handler runs.
     */
    private static final int MAX_RETRY_TIME = 3;

    private InnerHandler innerHandler;
    /**
     * 3 * 60 * 1000 = 180000 ms, the delay before a retry after a load error.
     */
    private static final long AD_REQUEST_INTERVAL = 3 * 60 * 1000; // 3分钟

    /**
     * What codes the three InnerHandler handles: every one ends in requestAdFromManager over the
     * whole request list; only MSG_AD_RETRY passes delay false.
     */
    private static final int MSG_AD_RETRY = 1;
    private static final int MSG_AD_REFRESH = 2;
    private static final int MSG_AD_NEXT = 3;
    private int currentRetryTime = 0;

    /**
     * Starts at 0, so before the first successful load any interval check against it passes at
     * once.
     */
    private long lastAdRequestTime;
    /**
     * Ad currently bound to this view; onAdLoaded compares a new ad's platform priority against it
     * before replacing it.
     */
    private AbsNativeAd lastAd;
    /**
     * Both are set by requestAd; position_ is passed to AdManager with each request and to
     * registerViewForInteraction.
     */
    ConfigBean configBean;
    String position_;


    /**
     * Load state of this view; among the shown reads only canRetry looks at it, and only to check
     * for STATE_ERROR.
     */
    private static final int STATE_IDEL = -1;
    private static final int STATE_LOADING = 0;
    private static final int STATE_ERROR = 1;
    private static final int STATE_SUCCESS = 2;

    /**
     * Source-retained marker used on the state field; it declares no members.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface State {
    }

    /**
     * Created lazily by startAnim and reused on later calls.
     */
    public ScaleAnimation actionBtnAnimator;
    /**
     * Milliseconds between delayed loads; 30000 ms until requestAd replaces it with the position's
     * cache_time times 1000, e.g. cache_time 60 gives 60000.
     */
    private long minRequestInterval = 30000;
    private int showAdTime = 0;

    /**
     * True once loadAdViews has run without throwing for the latest new ad.
     */
    private boolean isAdLoaded = false;

    private boolean isPostRefreshing = false;
    /**
     * Filled by getViews from the inflated layout; findViewById gives null for any id the layout
     * lacks, so subclass layouts decide which of these exist.
     */
    protected View adView;
    protected View adContainer;
    protected TextView btnAction;
    protected TextView tvTitle;
    protected TextView tvDesc;
    protected ImageView imgBig;
    protected ImageView imgAd;
    protected ImageView imgIcon;
    protected ViewGroup bottomLayout;

    /**
     * Single external listener; it receives only callbacks for ads that belong to this view.
     */
    private AdListener outListener;
    /**
     * Container handed to registerViewForInteraction along with this view.
     */
    ViewGroup viewGroup;
    private List<AdRequest> adRequests;

    /**
     * Starts true, so the resume() triggered by the first attach returns without doing anything;
     * resume only acts after pause() or destory() has cleared the flag.
     */
    private boolean isActive = true;

    @State
    private int state = STATE_IDEL;


    public BaseAdView(Context context) {
        this(context, null);
    }


    public BaseAdView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The pid attribute only feeds getDefaultLayout; an explicit customLayout attribute overrides
     * that default. Any exception here is swallowed, which can leave the view without inflated
     * children.
     */
    public BaseAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        try {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.AdView);
            String adPid = typedArray.getString(R.styleable.AdView_pid);
            // layoutId must be set before init(), because initView inflates it.
            layoutId = typedArray.getResourceId(R.styleable.AdView_customLayout, getDefaultLayout(adPid));
            typedArray.recycle();
            init();
            // Runs after getViews, so subclasses can already reach the inflated child views while
            // reading attributes.
            initAttrs(attrs);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Assigned in the constructor even though it is declared here; Java does not care about
     * declaration order.
     */
    int layoutId;

    protected abstract int getDefaultLayout(String adPid);

    protected abstract void initAttrs(AttributeSet attrs);

    /**
     * Hook called by innerLoadAd(ad) whenever a different ad object is accepted; the base version
     * does nothing.
     */
    protected void loadAdViews(AbsNativeAd ad) {

    }


    /**
     * The handler is created without a Looper argument, so it is bound to the Looper of the
     * constructing thread. adListener is a field initializer, which has already run by the time
     * the constructor body calls this.
     */
    private void init() {
        innerHandler = new InnerHandler(this);
        initView();
        AdManager.instance(getContext()).addListener(adListener);
    }

    private void initView() {//初始化广告view
        // Inflated without attaching and then added explicitly, so the layout's own layout params
        // are kept.
        adView = LayoutInflater.from(getContext()).inflate(layoutId, this, false);
        addView(adView);
        getViews();

    }

    private void getViews() {
        // Also used when a provider swaps the layout; every lookup may yield null if the layout
        // omits that id.
        adContainer = adView.findViewById(R.id.ad_container);
        btnAction = (TextView) adView.findViewById(R.id.ad_btn);
        tvTitle = (TextView) adView.findViewById(R.id.ad_tv_title);
        tvDesc = (TextView) adView.findViewById(R.id.ad_tv_desc);
        imgBig = (ImageView) adView.findViewById(R.id.ad_image_big);
        imgAd = (ImageView) adView.findViewById(R.id.ad_tag);
        bottomLayout = (ViewGroup) adView.findViewById(R.id.ad_layout_botoom);
        imgIcon = (ImageView) adView.findViewById(R.id.ad_img_icon);
    }


    /**
     * Scales the action button between 1 and 0.75 around its centre. A repeat count of 13 gives 14
     * plays of 500 ms, 7000 ms in total; with REVERSE mode the 14th play runs back up, so the
     * button ends at full size. btnAction must exist in the layout.
     */
    public void startAnim() {//开启按键动画
        if (actionBtnAnimator == null) {
            actionBtnAnimator = new ScaleAnimation(1, 0.75f, 1, 0.75f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            actionBtnAnimator.setRepeatCount(13);
            actionBtnAnimator.setRepeatMode(ScaleAnimation.REVERSE);
            actionBtnAnimator.setFillAfter(false);
            actionBtnAnimator.setDuration(500);
            actionBtnAnimator.setStartTime(2000);
        }

        btnAction.startAnimation(actionBtnAnimator);
    }

    public void stopAnim() {
        // Cancels only an animation that has started and not yet ended; errors from cancel are
        // ignored.
        if (actionBtnAnimator != null && actionBtnAnimator.isInitialized() && !actionBtnAnimator.hasEnded()) {
            try {
                actionBtnAnimator.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * With clearn true, only AdManager's maps are cleared and no request is made. Otherwise
     * nothing happens until AdManager has a config.
     */
    public void requestAd(boolean delay, String position, boolean clearn, ViewGroup viewGroup) {
        if (clearn) {
            AdManager.instance(getContext()).clearnMaps();
        } else {
            try {
                if (AdManager.instance(getContext()).getConfigBean() != null) {
                    configBean = AdManager.instance(getContext()).getConfigBean();
                    this.position_ = position;
                    List<AdRequest> adRequests = new ArrayList<>();
                    // A null or unknown position leaves an empty list. getAdRequests() then returns
                    // null, and handler messages request nothing.
                    if (position != null) {
                        // Each platform's from value picks a fixed type code: FROM_FACEBOOK 6,
                        // FROM_BAIDU 1, FROM_ADMOB 5, FROM_PINGSTART 3, FROM_ALTAMOB 4,
                        // FROM_PROMOTION 0. Other values add no requests. List order follows
                        // config order.
                        if (configBean.getList().containsKey(position)) {
                            PostionAdBean postionAdBean = configBean.getList().get(position);
                            // Config time is in seconds; for example cache_time 45 becomes 45000
                            // ms.
                            minRequestInterval = postionAdBean.getCache_time() * 1000;
                            List<PlatformBean> platfromlist = postionAdBean.getPlatform();
                            for (int i = 0; i < platfromlist.size(); i++) {
                                PlatformBean platformBean = platfromlist.get(i);
                                List<PlatformDataBean> platformDataBeans = platformBean.getData();
                                //占位替换概率，生效时间
                                SharedPreferencesUitl.setSharedPreferencesInt(getContext(), position + "_Active", postionAdBean.getPromotion().getGrab().getActive());
                                SharedPreferencesUitl.setSharedPreferencesInt(getContext(), position + "_Delay_times", postionAdBean.getPromotion().getGrab().getDelay_times());

                                if (platformBean.getFrom().equalsIgnoreCase(Constants.FROM_FACEBOOK)) {
                                    for (int j = 0; j < platformDataBeans.size(); j++) {
                                        String fbadid = platformDataBeans.get(j).getAdid();
                                        // Each configured id may be a compound form; randomAnAdId
                                        // reduces it to one concrete id before it is queued.
                                        fbadid = randomAnAdId(fbadid);

                                        adRequests.add(new AdRequest(6, fbadid));
                                    }
                                } else if (platformBean.getFrom().equalsIgnoreCase(Constants.FROM_BAIDU)) {
                                    for (int j = 0; j < platformDataBeans.size(); j++) {
                                        String baiduadid = platformDataBeans.get(j).getAdid();
                                        baiduadid = randomAnAdId(baiduadid);

                                        adRequests.add(new AdRequest(1, baiduadid));
                                    }
                                } else if (platformBean.getFrom().equalsIgnoreCase(Constants.FROM_ADMOB)) {

                                    for (int j = 0; j < platformDataBeans.size(); j++) {
                                        String admobadid = platformDataBeans.get(j).getAdid();
                                        admobadid = randomAnAdId(admobadid);

                                        adRequests.add(new AdRequest(5, admobadid));
                                    }
                                } else if (platformBean.getFrom().equalsIgnoreCase(Constants.FROM_PINGSTART)) {

                                    for (int j = 0; j < platformDataBeans.size(); j++) {
                                        String pingsadid = platformDataBeans.get(j).getAdid();
                                        pingsadid = randomAnAdId(pingsadid);

                                        adRequests.add(new AdRequest(3, pingsadid));
                                    }
                                } else if (platformBean.getFrom().equalsIgnoreCase(Constants.FROM_ALTAMOB)) {

                                    for (int j = 0; j < platformDataBeans.size(); j++) {
                                        String altadid = platformDataBeans.get(j).getAdid();
                                        altadid = randomAnAdId(altadid);

                                        adRequests.add(new AdRequest(4, altadid));
                                    }
                                } else if (platformBean.getFrom().equalsIgnoreCase(Constants.FROM_PROMOTION)) {

                                    for (int j = 0; j < platformDataBeans.size(); j++) {
                                        String promoadid = platformDataBeans.get(j).getAdid();
                                        promoadid = randomAnAdId(promoadid);

                                        adRequests.add(new AdRequest(0, promoadid));
                                    }
                                }
                            }
                        }
                    }

                    // Replaces the previous list without destroying the old ids; containsAd and
                    // every later handler message use this new list.
                    this.adRequests = adRequests;
                    if (adRequests != null) {
                        for (AdRequest adRequest : adRequests) {
                            // With delay true, each call resets the single MSG_AD_NEXT, so the
                            // whole loop leaves just one pending message.
                            innerLoadAd(adRequest.type(), adRequest.getId(), delay, position);
                        }

                    }
                    this.viewGroup = viewGroup;

                }
            } catch (Exception e) {
                // A failure part way through leaves position_ and configBean already updated but
                // may skip the list assignment.
                e.printStackTrace();
            }
        }
    }

    /**
     * 随机广告ID
     */
    private String randomAnAdId(String id) {
        // Three forms are handled. A plain id is used as it is. "A&x" uses A. "A&30*B&" splits
        // into id1 A, chance 30 and id2 B. The second & ends id2, so without it the substring call
        // throws and the default id is used.
        String adId = "";
        try {
            String openAppSum = SharedPreferencesUitl.getSharedPreferencesString(getContext(), "open_application_times", null);
            //当前应用开启次数
            int count = 0;
            // A missing or non-numeric stored count counts as 0.
            if (openAppSum != null && Utils.isNumeric(openAppSum)) {
                count = Integer.parseInt(openAppSum);
            }
            //正常情况
            if (!id.contains("&")) {
                adId = id;
                LogUtils.e("RandomAd", "正常的广告id:" + id);
            }
            //含&但不含*：取&前的广告ID
            else if (id.contains("&") && !id.contains("*")) {
                String id1 = id.substring(0, id.indexOf("&"));
                adId = id1;
                LogUtils.e("RandomAd", "不正常的广告id且只有一个广告id:" + id1);
            } else if (id.contains("&") && id.contains("*")) {
                int randInt = 0;
                int ampIndex = id.indexOf("&");
                int lastAmpIndex = id.lastIndexOf("&");
                int starIndex = id.indexOf("*");
                String randStr = id.substring(ampIndex + 1, starIndex);
                randInt = Integer.parseInt(randStr);
                String id1 = id.substring(0, ampIndex); //id1
                String id2 = id.substring(starIndex + 1, lastAmpIndex);//id2
                // nextInt(100) yields 0..99. With chance 30, the 31 values 0..30 choose id1, so
                // about 31%. When the open count is above 10, id2 is always chosen.
                int random = new Random().nextInt(100);

                adId = id2;
                if (count <= 10) {
                    if (random <= randInt) {
                        adId = id1;
                        LogUtils.e("RandomAd", "不正常的广告id且有两个广告id: " + id1 + "    小于 randInt:" + randInt);
                    } else {
                        LogUtils.e("RandomAd", "不正常的广告id且有两个广告id: " + id1 + "    大于 randInt:" + randInt);

                    }
                }
            } else {
                LogUtils.e("RandomAd", "默认id");
                adId = "YOUR_FACEBOOK_PLACEMENT_ID";
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e("RandomAd", "默认id");
            adId = "YOUR_FACEBOOK_PLACEMENT_ID";
        }
        return adId;
    }

    private void innerLoadAd(int type, String adId, boolean delay, String position) {
        try {

            // Without delay, the id is requested now. With delay, no request for this id is made
            // here: one pending MSG_AD_NEXT makes the handler request every entry of adRequests.
            if (delay) {
                long now = System.currentTimeMillis();
                // Time since the last successful load. For example, with a 30000 ms interval and a
                // load 10000 ms ago, the message is posted in 20000 ms. With no load yet, it is
                // sent at once.
                long interval = now - lastAdRequestTime;
                // Removing first keeps at most one MSG_AD_NEXT queued, however many ids call this.
                innerHandler.removeMessages(MSG_AD_NEXT);
                if (interval < minRequestInterval) {
                    if (innerHandler != null) {
                        innerHandler.sendEmptyMessageDelayed(MSG_AD_NEXT, Math.max(0, minRequestInterval - interval));
                    }
                } else {

                    innerHandler.sendEmptyMessage(MSG_AD_NEXT);
                }
            } else {
                requestAdFromManager(type, adId, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * A null or empty list does nothing; every id is sent with the same delay flag.
     */
    private void requestAdFromManager(List<AdRequest> adRequests, boolean delay) {
        try {
            if (adRequests != null && adRequests.size() > 0) {
                for (AdRequest adRequest : adRequests) {
                    requestAdFromManager(adRequest.type(), adRequest.getId(), delay);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A real request goes out only when AdManager is not already loading this id and the view is
     * active. Otherwise requestBackupAd is called for the same type and id.
     */
    private void requestAdFromManager(int type, String adId, boolean delay) {
        try {
            if (AdManager.instance(getContext()) != null && !AdManager.instance(getContext()).isAdLoading(adId) && isActive()) {
                AdManager.instance(getContext()).requestAd(type, adId, delay, position_);
                state = STATE_LOADING;
            } else {
                if (AdManager.instance(getContext()) != null) {
                    AdManager.instance(getContext()).requestBackupAd(type, adId);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Registered with AdManager in init and removed in destory; AdManager's callbacks reach it
     * through containsAd, which drops ads whose id is not in adRequests.
     */
    private AdListener adListener = new AdListener() {


        @Override
        public void onError(AbsNativeAd ad, Object error) {
            try {
                if (ad != null && containsAd(ad)) {
                    state = STATE_ERROR;
                    // canRetry also needs STATE_ERROR, set just above; the retry fires 180000 ms
                    // later and re-requests every id with delay false.
                    if (canRetry() && innerHandler != null) {
                        innerHandler.sendEmptyMessageDelayed(MSG_AD_RETRY, AD_REQUEST_INTERVAL);//失败后，延时3分钟进行广告缓存
                    }
                    if (outListener != null) {
                        outListener.onError(ad, error);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onAdLoaded(AbsNativeAd ad) {
            if (ad != null) {
                try {
                    if (ad != null && containsAd(ad)) {
                        // Marked successful before the priority check, so an ad rejected below
                        // still leaves STATE_SUCCESS.
                        state = STATE_SUCCESS;

                        //当广告缓存优先级低时 不去更新广告信息  返回
                        if (lastAd != null) {
                            PlatformBean lastPlatformBean = null;
                            PlatformBean currentPlatformBean = null;
                            int lastFrom_priority = 0;
                            int currentFrom_priority = 0;
                            PlatformDataBean lastPlatformDataBean = null;
                            PlatformDataBean currentPlatformDataBean = null;
                            List<PlatformBean> lastplatformBeans = lastAd.getPlatformBean();
                            // Finds the config entry whose adid matches the shown ad's id,
                            // ignoring case. The break ends only the inner loop, so if the id
                            // appears under several platforms, the last match wins.
                            for (int j = 0; j < lastplatformBeans.size(); j++) {
                                List<PlatformDataBean> platformDataBeans = lastplatformBeans.get(j).getData();
                                for (int k = 0; k < platformDataBeans.size(); k++) {
                                    String adid = platformDataBeans.get(k).getAdid();
                                    if (adid.equalsIgnoreCase(lastAd.getId())) {
                                        lastPlatformBean = lastplatformBeans.get(j);
                                        lastFrom_priority = lastPlatformBean.getFrom_priority();
                                        lastPlatformDataBean = lastplatformBeans.get(j).getData().get(k);
                                        LogUtils.e("SeizePriority", "lastFrom_priority...." + lastFrom_priority);
                                        break;
                                    }
                                }
                            }

                            List<PlatformBean> currentplatformBeans = ad.getPlatformBean();
                            for (int j = 0; j < currentplatformBeans.size(); j++) {
                                List<PlatformDataBean> platformDataBeans = currentplatformBeans.get(j).getData();
                                for (int k = 0; k < platformDataBeans.size(); k++) {
                                    String adid = platformDataBeans.get(k).getAdid();
                                    if (adid.equalsIgnoreCase(ad.getId())) {
                                        currentPlatformBean = currentplatformBeans.get(j);
                                        currentFrom_priority = currentPlatformBean.getFrom_priority();
                                        currentPlatformDataBean = currentplatformBeans.get(j).getData().get(k);
                                        LogUtils.e("SeizePriority", "currentFrom_priority...." + currentFrom_priority);
                                        break;
                                    }
                                }
                            }
                            // Keeps the old ad when its platform priority is higher, e.g. last 2
                            // and new 1. At equal priority it also keeps the old ad, unless one
                            // side is FROM_FACEBOOK; then ad_priority decides, and last 3 against
                            // new 5 lets the new ad in. If either entry is missing, the new ad is
                            // taken.
                            if (lastPlatformBean != null && currentPlatformBean != null) {
                                if (lastPlatformBean.getFrom_priority() != null && currentPlatformBean.getFrom_priority() != null) {
                                    if (lastFrom_priority > currentFrom_priority) {
                                        LogUtils.e("BaseAdView", "已经加载过平台高优先级的广告");
                                        return;
                                    } else if (lastFrom_priority == currentFrom_priority) {
                                        if (currentPlatformBean.getFrom().equalsIgnoreCase(Constants.FROM_FACEBOOK) || lastPlatformBean.getFrom().equalsIgnoreCase(Constants.FROM_FACEBOOK)) {
                                            if (lastPlatformDataBean != null && currentPlatformDataBean != null && lastPlatformDataBean.getAd_priority() != null && currentPlatformDataBean.getAd_priority() != null) {
                                                if (lastPlatformDataBean.getAd_priority() > currentPlatformDataBean.getAd_priority()) {
                                                    return;
                                                }
                                            }
                                        } else {
                                            return;
                                        }
                                    }
                                }
                            }
                        }
                        // Views are refilled only for a different ad object; a repeated callback
                        // for the same ad still re-registers below.
                        if (lastAd != ad) {
                            innerLoadAd(ad);
                        }

                        lastAd = ad;

                        showAdTime = 0;

                        // This timestamp marks the last successful load. resume() and the delayed
                        // path measure minRequestInterval from it.
                        lastAdRequestTime = System.currentTimeMillis();
                        if (isActive()) {
                            // Unregistering first means the ad is bound to this view only once,
                            // and with the current viewGroup and position_.
                            if (lastAd != null) {
                                lastAd.unregisterView();
                                lastAd.registerViewForInteraction(BaseAdView.this, viewGroup, position_);
                            }
                        }

                        // The external listener hears of the load only when the title is non-null
                        // and is not the text "null" in any case.
                        if (outListener != null && ad != null && ad.getAdTitle() != null && !ad.getAdTitle().equalsIgnoreCase("null")) {
                            outListener.onAdLoaded(ad);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

        @Override
        public void onClickAd(AbsNativeAd ad) {
            try {
                // A click resets the state and at once re-requests the same id with delay true
                // through AdManager.
                if (ad != null && containsAd(ad)) {
                    state = STATE_IDEL;
                    requestAdFromManager(ad.getAdChannelType(), ad.getId(), true);//点击后重新请求广告
                    if (outListener != null) {
                        outListener.onClickAd(ad);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Drops any pending MSG_AD_REFRESH and clears the matching flag.
     */
    private void removeTimeRefreshAd() {
        isPostRefreshing = false;
        if (innerHandler != null) {
            innerHandler.removeMessages(MSG_AD_REFRESH);
        }
    }

    private void timerRefreshAd() {
        timerRefreshAd(AD_REQUEST_INTERVAL);
    }

    private void timerRefreshAd(long delay) {
    }


    /**
     * Static and weakly referenced, so queued messages do not keep the view alive; a message that
     * arrives after the view is collected is dropped.
     */
    private static class InnerHandler extends Handler {
        private final WeakReference<BaseAdView> reference;

        private InnerHandler(BaseAdView adView) {
            super();
            this.reference = new WeakReference<>(adView);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            BaseAdView view = reference.get();
            if (view != null) {
                // getAdRequests() returns the current request list or null. requestAdFromManager
                // accepts null and does nothing with it.
                List<AdRequest> adRequests = view.getAdRequests();
                try {
                    // MSG_AD_RETRY counts toward MAX_RETRY_TIME and requests without delay;
                    // MSG_AD_REFRESH clears isPostRefreshing first; MSG_AD_NEXT requests with
                    // delay true.
                    switch (msg.what) {
                        case MSG_AD_RETRY:
                            /**
                             * 请求广告
                             */
                            view.currentRetryTime++;
                            view.requestAdFromManager(adRequests, false);
                            break;
                        case MSG_AD_REFRESH:
                            view.isPostRefreshing = false;
                            view.requestAdFromManager(adRequests, true);
                            break;

                        case MSG_AD_NEXT:
                            view.requestAdFromManager(adRequests, true);
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Removes all three message types, pending retries included.
         */
        private void clear() {
            try {
                removeMessages(MSG_AD_RETRY);
                removeMessages(MSG_AD_REFRESH);
                removeMessages(MSG_AD_NEXT);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private List<AdRequest> getAdRequests() {
        // An empty list is reported as null, so callers need only a null check.
        return (adRequests != null && !adRequests.isEmpty()) ? adRequests : null;
    }

    public void resume() {
        LogUtils.e("BatteryView01", "batteryview01 adView.resume()1..............");
        // Runs only after pause() or destory(). It rebinds a loaded last ad to this view.
        if (!isActive()) {
            LogUtils.e("BatteryView01", "batteryview01 adView.resume()2..............");
            isActive = true;
            if (lastAd != null && lastAd.isAdLoaded()) {
                LogUtils.e("BatteryView01", "batteryview01 adView.resume()3..............");
                lastAd.unregisterView();
                lastAd.registerViewForInteraction(this, viewGroup, position_);
            }

            // A new request is posted only once minRequestInterval has passed since the last
            // successful load.
            if (System.currentTimeMillis() - lastAdRequestTime >= minRequestInterval) {
                if (innerHandler != null) {
                    innerHandler.sendEmptyMessage(MSG_AD_NEXT);
                }
            }

        }

    }

    /**
     * The handler is cleared only on the active-to-inactive change, but AdManager's
     * destoryAdByIDForAltaMob runs for every request id on each call.
     */
    public void pause() {
        if (isActive()) {
            isActive = false;
            if (innerHandler != null) {
                innerHandler.clear();
            }

        }
        if (adRequests != null) {
            for (AdRequest adRequest : adRequests) {
                AdManager.instance(getContext()).destoryAdByIDForAltaMob(adRequest.getId());
                LogUtils.e("BaseAdView", "destoryAdByID   " + adRequest.getId());
            }
        }


    }

    /**
     * Returns the first request with the given type code, or null.
     */
    private AdRequest findAdRequest(int type) {
        if (adRequests != null) {
            for (AdRequest request : adRequests) {
                if (request.type() == type) {
                    return request;
                }
            }
        }
        return null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        resume();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (innerHandler != null) {
            innerHandler.clear();
        }

    }

    /**
     * Both limits apply: fewer than 3 retries so far and the last callback was an error.
     */
    private boolean canRetry() {
        return currentRetryTime < MAX_RETRY_TIME && state == STATE_ERROR;
    }

    /**
     * Deactivates the view and destroys each requested id in AdManager. Clearing the list makes
     * containsAd false, so later callbacks are ignored. The shown ad is released with its cover
     * image evicted from Picasso's cache. The listener is unregistered and the handler dropped.
     * The view is not reusable afterwards.
     */
    public void destory() {
        isActive = false;
        if (adRequests != null) {
            for (AdRequest adRequest : adRequests) {
                AdManager.instance(getContext()).destoryAdByID(adRequest.getId());
                LogUtils.e("BaseAdView", "destoryAdByID   " + adRequest.getId());
            }
            adRequests.clear();
        }

        try {

            if (lastAd != null) {
                lastAd.destroy();
                Picasso.with(getContext()).invalidate(lastAd.getAdCoverImageUrl());
            }


            stopAnim();
        } catch (Exception e) {
            e.printStackTrace();
        }
        AdManager.instance(getContext()).removeListener(adListener);
        innerHandler.clear();
        innerHandler = null;
        isPostRefreshing = false;
        removeTimeRefreshAd();
        adListener = null;
    }

    public boolean isActive() {
        return isActive;
    }

    /**
     * Ownership is decided only by exact id equality with one of this view's requests.
     */
    private boolean containsAd(AbsNativeAd ad) {
        if (adRequests != null && !adRequests.isEmpty() && ad != null) {
            for (AdRequest adRequest : adRequests) {
                if (adRequest.getId().equals(ad.getId())) {
                    return true;
                }
            }

        }
        return false;
    }

    /**
     * A provider returning -1 keeps the current layout; any other id removes all children and
     * re-resolves the view fields from the new inflation.
     */
    private void setAdLayoutProvider(AdViewProvider provider) {
        if (provider != null) {
            int layoutId = provider.provideAdLayout();
            if (layoutId != -1) {
                removeAllViews();
                adView = LayoutInflater.from(getContext()).inflate(provider.provideAdLayout(), this, false);
                getViews();
            }
        }
    }


    public class AdViewProvider {
        /**
         * Default of -1 means no replacement layout.
         */
        public int provideAdLayout() {
            return -1;
        }
    }

    /**
     * isAdLoaded records whether the subclass hook completed; a throwing hook leaves it false but
     * the ad still becomes lastAd.
     */
    private void innerLoadAd(AbsNativeAd ad) {
        try {
            loadAdViews(ad);
            isAdLoaded = true;
        } catch (Exception e) {
            e.printStackTrace();
            isAdLoaded = false;
        }
    }

    /**
     * Replaces any earlier listener; null turns off forwarding.
     */
    public void setOnAdListener(AdListener listener) {
        this.outListener = listener;
    }


}
