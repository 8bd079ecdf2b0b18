/*
 * Shows one native ad page, as a FrameLayout, whose layout and styling depend on the config for a
 * position id. Every constructor calls initAttrs with a null AttributeSet and a pid, which is ""
 * except in the pid constructor. initAttrs gets a layout from getDefaultLayout, which maps the
 * first template's tid; a theme customLayout attribute can replace it. initAttrs then inflates the
 * layout, finds the views, and styles them from the template or from theme attributes.
 * loadViewWithAd fills text and images from a NativeAdInterf, and startAnim pulses the action
 * button when the template's dynamic flag is 1. The preference count and config fields are filled
 * twice, first in getDefaultLayout and again in initAttrs.
 */
package com.brinedor.adcommon.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinedor.adcommon.AdManager;
import com.brinedor.adcommon.LogUtils;
import com.brinedor.adcommon.R;
import com.brinedor.adcommon.SharedPreferencesUitl;
import com.brinedor.adcommon.Utils;
import com.brinedor.adcommon.entity.NativeAdInterf;
import com.brinedor.adcommon.entity.config.ConfigBean;
import com.brinedor.adcommon.entity.config.PostionAdBean;
import com.brinedor.adcommon.entity.config.TemplateBean;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 *  广告VIEWPAGER使用的 单个 广告 view
 */

public class AdViewForViewpager extends FrameLayout {
    /**
     * The view fields are looked up by id after inflation. Any of them is null if the chosen
     * layout lacks that id.
     */
    protected View adContainer;
    protected TextView tvTitle;
    protected TextView tvDesc;
    protected ImageView imgBig;
    protected ImageView imgIcon;
    protected TextView btnAction;
    protected ImageView imgAd;
    protected ViewGroup bottomLayout;
    /**
     * The layout actually inflated, taken from the theme attribute or from getDefaultLayout.
     */
    int layoutId;

    public AdViewForViewpager(Context context) {
        super(context);
        // With an empty pid, the config lookup finds a position only if the map has an
        // empty-string key.
        initAttrs(null, "");
    }

    public AdViewForViewpager(Context context,String pid) {
        super(context);
        initAttrs(null, pid);
    }

    public AdViewForViewpager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The AttributeSet is not forwarded. initAttrs reads only theme attributes, so XML
        // attributes set on this view are not applied here.
        initAttrs(null, "");
    }

    public AdViewForViewpager(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttrs(null, "");
    }

    private void initAttrs(AttributeSet attrs,String pid) {
        // Called with only the styleable array, this resolves values from the context theme. The
        // attrs parameter is not used.
        TypedArray typedArray =
                getContext().obtainStyledAttributes(R.styleable.AdViewPager);
        try {
            // Java evaluates getDefaultLayout(pid) as the default argument, so it runs and fills
            // the config fields even when a custom layout is configured.
            layoutId = typedArray.getResourceId(R.styleable.AdViewPager_customLayoutAdViewPager,
                    getDefaultLayout(pid));
            inflate(getContext(), layoutId, this);

            // Repeats the preference read and config lookup from getDefaultLayout, writing the
            // same fields again.
            String times = SharedPreferencesUitl.getSharedPreferencesString(getContext(),
                    "open_application_times", null);
            if (times != null && Utils.isNumeric(times)) {
                lastTimes = Integer.parseInt(times);
            } else {
                lastTimes = 0;
            }

            configBean = AdManager.instance(getContext()).getConfigBean();
            if(configBean != null && configBean.getList().size() > 0) {

                if (configBean.getList().containsKey(pid)) {
                    postionAdBean = configBean.getList().get(pid);
                }

            }

            // 背景
            adContainer = findViewById(R.id.ad_container);
            btnAction = (TextView) findViewById(R.id.ad_btn);
            tvTitle = (TextView) findViewById(R.id.ad_tv_title);
            tvDesc = (TextView) findViewById(R.id.ad_tv_desc);
            imgBig = (ImageView) findViewById(R.id.ad_image_big);
            imgAd = (ImageView) findViewById(R.id.ad_tag);
            bottomLayout = (ViewGroup) findViewById(R.id.ad_layout_botoom);
            imgIcon = (ImageView) findViewById(R.id.ad_img_icon);

            // Null here means the position has no config; the else branch below then applies theme
            // colours instead.
            TemplateBean templateBean = null;
            if(postionAdBean != null) {
                templateBeanList = postionAdBean.getTemplate();
                // An empty template list throws here. The catch then skips all styling, the badge,
                // the background and the padding.
                templateBean = templateBeanList.get(0);


                // Unlike AdView, this does not check the tid, so every configured position is
                // styled. A missing title, background, description or download_button section, a
                // bad colour string, or a bad size string throws. The catch then skips everything
                // after it.
                String title_color = templateBean.getTitle().getColor();
                String title_font = templateBean.getTitle().getFont();

                String bg_color = templateBean.getBackground().getColor();

                String desc_color = templateBean.getDescription().getColor();
                String desc_font = templateBean.getDescription().getFont();
                String desc_bg_color = templateBean.getDescription().getBackground_color();

                String action_color = templateBean.getDownload_button().getColor();
                String action_font = templateBean.getDownload_button().getFont();
                Integer action_dynamic = templateBean.getDownload_button().getDynamic();

                if (title_color != null)
                    tvTitle.setTextColor(Color.parseColor(title_color));

                if (title_font != null)
                    tvTitle.setTextSize(Float.parseFloat(title_font));

                if (desc_color != null)
                    tvDesc.setTextColor(Color.parseColor(desc_color));

                if (desc_font != null)
                    tvDesc.setTextSize(Float.parseFloat(desc_font));
                tvDesc.getPaint().setFakeBoldText(true);

                if (action_color != null)
                    btnAction.setTextColor(Color.parseColor(action_color));

                if (action_font != null)
                    btnAction.setTextSize(Float.parseFloat(action_font));

                // The dynamic flag, possibly null, is kept as the tag. loadViewWithAd starts the
                // pulse only when it equals 1.
                btnAction.setTag(action_dynamic);

                if (bg_color != null)
                    adContainer.setBackgroundColor(Color.parseColor(bg_color));
            }else{
                // Theme defaults: the title is black unless overridden, and the description is
                // #767676.
                tvTitle.setTextColor(typedArray.getColor(
                        R.styleable.AdViewPager_titleColorAdViewPager, Color.BLACK));
                tvDesc.setTextColor(typedArray.getColor(
                        R.styleable.AdViewPager_dsecColorAdViewPager, Color.parseColor("#767676")));
            }

            // 用服务器设置来覆盖本地icon
            if(templateBean != null && templateBean.getAd_icon() != null && templateBean.getAd_icon() == 1) {
                imgAd.setVisibility(View.VISIBLE);
            }else{
                imgAd.setVisibility(View.GONE);
            }
            // Without a template colour the theme background is used, transparent by default.
            if (templateBean == null || templateBean.getBackground().getColor() == null) {
                adContainer.setBackgroundResource(
                        typedArray.getResourceId(R.styleable.AdViewPager_containerBackgroundAdViewPager,
                                        android.R.color.transparent
                        ));
            }
            // One dimension sets the left, right and bottom padding, and the top stays 0. Example:
            // a value of 8px gives padding (8, 0, 8, 8).
            if(bottomLayout != null) {
                bottomLayout.setPadding(typedArray.getDimensionPixelOffset(R.styleable.AdViewPager_bottomLayoutSlidePaddingAdViewPager, 0),
                        0,typedArray.getDimensionPixelOffset(R.styleable.AdViewPager_bottomLayoutSlidePaddingAdViewPager, 0),
                        typedArray.getDimensionPixelOffset(R.styleable.AdViewPager_bottomLayoutSlidePaddingAdViewPager, 0));
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            typedArray.recycle();
        }
    }
    List<TemplateBean> templateBeanList;
    ConfigBean configBean = null;
    PostionAdBean postionAdBean = null;
    int lastTimes;

    private String pid_ = null;
    /**
     * Maps the first template's tid to a layout: 3 gives the banner, 5 the pager item, 7 battery,
     * 9 game one, 13 game panel, and 11 game page one. Any other tid gives the banner. With no
     * config, or if an exception occurs before the mapping, the pager item layout is returned.
     */
    private int getDefaultLayout(String pid) {
        int layoutId = R.layout.adcommon_view_ad_pager_item;
        try {
            pid_ = pid;
            String times = SharedPreferencesUitl.getSharedPreferencesString(getContext(),
                    "open_application_times", null);
            if (times != null && Utils.isNumeric(times)) {
                lastTimes = Integer.parseInt(times);
            } else {
                lastTimes = 0;
            }

            configBean = AdManager.instance(getContext()).getConfigBean();
            if(configBean != null && configBean.getList().size() > 0) {

                if (configBean.getList().containsKey(pid)) {
                    postionAdBean = configBean.getList().get(pid);
                }

            }

            // postionAdBean is an instance field, so a value set by an earlier call is reused when
            // the current pid is not found.
            if(postionAdBean != null) {
                templateBeanList = postionAdBean.getTemplate();
                TemplateBean templateBean = templateBeanList.get(0);

                if (templateBean.getTid() == 3) {
                    layoutId = R.layout.adcommon_main_banner_one;
                } else if (templateBean.getTid() == 5) {
                    layoutId = R.layout.adcommon_view_ad_pager_item;
                } else if (templateBean.getTid() == 7) {
                    layoutId = R.layout.adcommon_locker_battery_one;
                } else if (templateBean.getTid() == 9) {
                    layoutId = R.layout.adcommon_locker_game_one;
                } else if (templateBean.getTid() == 13) {
                    layoutId = R.layout.adcommon_locker_game_panel;
                } else if (templateBean.getTid() == 11) {
                    layoutId = R.layout.adcommon_locker_game_page_one;
                } else {
                    layoutId = R.layout.adcommon_main_banner_one;
                }
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return layoutId;
    }

    /**
     * 非 fb广告  通过此方法，加载广告信息到 view
     * @param ad
     */
    public void loadViewWithAd(NativeAdInterf ad) {
        try {
            // A null ad is ignored, leaving the views as they were.
            if (ad != null) {
                if (btnAction != null) {
                    Integer btnActionTag = (Integer) btnAction.getTag();
                    LogUtils.e("BDuNativeAd", "adview loadAdViews:" + ad.getId() + " btnActionTag:" + btnActionTag);
                    if (btnActionTag != null && btnActionTag == 1) {
                        startAnim();
                    }
                }
                if (imgBig != null) {
                    imgBig.setImageBitmap(null);
                }
                if (btnAction != null) {
                    btnAction.setText(ad.getAdCallToAction());
                }
                // tvTitle and tvDesc are not null-checked. If the layout lacks them, the catch
                // ends the method before the images load.
                tvTitle.setText(ad.getAdTitle());
                tvDesc.setText(ad.getAdBody());
                // Only Picasso is used here, with no Facebook image path. An empty cover URL is
                // just logged, and the cleared cover stays blank.
                if (!TextUtils.isEmpty(ad.getAdCoverImageUrl()) && imgBig != null) {
                    LogUtils.e("ad.getAdCoverImageUrl()", ad.getAdCoverImageUrl());
                    Picasso.with(getContext()).load(ad.getAdCoverImageUrl())
                            .into(imgBig);
                }else{
                    if (TextUtils.isEmpty(ad.getAdCoverImageUrl())) {
                        LogUtils.e("ad.getAdCoverImageUrl()", "getAdCoverImageUrl.....null...");
                    }
                }
                if (!TextUtils.isEmpty(ad.getAdIconUrl()) && imgIcon != null) {
                    Picasso.with(getContext()).load(ad.getAdIconUrl())
                            .into(imgIcon);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Created on the first startAnim call and reused by later calls and by stopAnim.
     */
    public ScaleAnimation actionBtnAnimator;

    public void startAnim() {
        if (actionBtnAnimator == null) {
            // Scales from full size down to 75% on both axes, about the button's centre.
            actionBtnAnimator = new ScaleAnimation(1.0f, 0.75f, 1.0f, 0.75f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

            // 13 repeats give 14 runs of 500 ms, and REVERSE makes each pair one shrink and one
            // grow. The result is 7 pulses over 7 seconds.
            actionBtnAnimator.setRepeatCount(13);

            actionBtnAnimator.setRepeatMode(Animation.REVERSE);
            // Without fill-after, the button returns to full size when the pulse ends.
            actionBtnAnimator.setFillAfter(false);
            actionBtnAnimator.setDuration(500);
            actionBtnAnimator.setStartTime(2000l);
        }
        // loadViewWithAd calls this only after checking that btnAction is non-null.
        btnAction.startAnimation(actionBtnAnimator);
    }

    public void stopAnim() {
        // Cancels only an animation that has been set up and is still running. Any exception from
        // cancel is printed and swallowed.
        if (actionBtnAnimator != null && actionBtnAnimator.isInitialized() && !actionBtnAnimator.hasEnded()) {
            try {
                actionBtnAnimator.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
