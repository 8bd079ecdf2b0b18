/*
 * Renders a native ad whose look and layout come from the server configuration for its position
 * id. getDefaultLayout stores the pid, loads that position's config from AdManager and keeps its
 * first template, choosing the big layout for template ids 89, 91, 93, 97 and 99. initAttrs reads
 * that stored template and pid_ to set colours, text sizes and background, and to show or hide the
 * ad badge. It also stores the template's dynamic flag on the action button. loadAdViews fills
 * text and images from an AbsNativeAd and starts the button pulse when that flag is 1.
 */
package com.brinedor.adcommon.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.facebook.ads.NativeAd;
import com.brinedor.adcommon.AdManager;
import com.brinedor.adcommon.LogUtils;
import com.brinedor.adcommon.R;
import com.brinedor.adcommon.SharedPreferencesUitl;
import com.brinedor.adcommon.Utils;
import com.brinedor.adcommon.entity.AbsNativeAd;
import com.brinedor.adcommon.entity.config.ConfigBean;
import com.brinedor.adcommon.entity.config.PostionAdBean;
import com.brinedor.adcommon.entity.config.TemplateBean;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 *  一般 小图标，标题，描述，action按钮的 大图标广告view
 */

public class AdView extends BaseAdView {
	/**
	 * Keeps the last ad passed to loadAdViews.
	 */
	AbsNativeAd ad_;

	public AdView(Context context) {
		this(context, null);
	}

	public AdView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AdView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void initAttrs(AttributeSet attrs) {
		// The TypedArray is read only for the adIcon resource below, and the finally block
		// recycles it on every path.
		TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.AdView);
		try {
			// Only ids accepted by isTemplateId are styled. A missing template section or a bad
			// colour or size string throws, and the catch skips all later styling, including the
			// badge.
			if (templateBean != null && templateBean.getTid() != null && isTemplateId(templateBean.getTid())) {
				String title_color = templateBean.getTitle().getColor();
				String title_font = templateBean.getTitle().getFont();

				String bg_color = templateBean.getBackground().getColor();

				String desc_color = templateBean.getDescription().getColor();
				String desc_font = templateBean.getDescription().getFont();
				String desc_bg_color = templateBean.getDescription().getBackground_color();

				String action_color = templateBean.getDownload_button().getColor();
				String action_font = templateBean.getDownload_button().getFont();
				Integer action_dynamic = templateBean.getDownload_button().getDynamic();

				if (title_color != null && tvTitle != null)
					tvTitle.setTextColor(Color.parseColor(title_color));

				if (title_font != null && tvTitle != null)
					tvTitle.setTextSize(Float.parseFloat(title_font));

				if (desc_color != null && tvDesc != null)
					tvDesc.setTextColor(Color.parseColor(desc_color));

				if (desc_font != null && tvDesc != null)
					tvDesc.setTextSize(Float.parseFloat(desc_font));
				// The description is drawn bold whenever a styled template applies, whether or not
				// a font size is configured.
				if (tvDesc != null)
					tvDesc.getPaint().setFakeBoldText(true);

				if (action_color != null && btnAction != null)
					btnAction.setTextColor(Color.parseColor(action_color));

				if (action_font != null && btnAction != null)
					btnAction.setTextSize(Float.parseFloat(action_font));

				// The tag holds the dynamic flag, which may be null. loadAdViews reads it back and
				// starts the pulse only when it equals 1.
				if (btnAction != null)
					btnAction.setTag(action_dynamic);

				if (bg_color != null && adContainer != null)
					adContainer.setBackgroundColor(Color.parseColor(bg_color));

			}

			// 用服务器设置来覆盖本地icon
			if (templateBean != null && templateBean.getAd_icon() != null && templateBean.getAd_icon() == 1) {
				// Positions matching the battery-locker or splash-activity resource strings, or
				// containing "insert", default to R.mipmap.ad; all others default to ad_left. The
				// adIcon attribute replaces either default. If pid_ is null, equalsIgnoreCase
				// throws and the catch leaves the badge as it was.
				if (pid_.equalsIgnoreCase(this.getResources().getString(R.string.ad_position_locker_battery))
                        || pid_.equalsIgnoreCase(this.getResources().getString(R.string.ad_position_splash_activity))||pid_.contains("insert")) {
					// 设置AdIcon
					imgAd.setImageResource(typedArray.getResourceId(R.styleable.AdView_adIcon,
							R.mipmap.ad
					));
				} else {
					imgAd.setImageResource(typedArray.getResourceId(R.styleable.AdView_adIcon, R.mipmap.ad_left));
				}
				imgAd.setVisibility(View.VISIBLE);
			} else {
				imgAd.setVisibility(View.GONE);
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

	/**
	 * 根据模板id 判断是否存在样式配置
	 * @param tid
	 * @return
	 */
	private boolean isTemplateId(int tid) {
		if (tid == 89) {
			return true;
		} else if (tid == 91) {
			return true;
		}else if (tid == 93) {
			return true;
		}else if (tid == 97) {
			return true;
		}else if (tid == 99) {
			return true;
		}
		return false;
	}

	@Override
	protected void loadAdViews(AbsNativeAd ad) {
		try {
			// btnAction is dereferenced here before the null checks below. If it is null, the
			// catch ends the method and no text or image is set.
			Integer btnActionTag = (Integer) btnAction.getTag();
			LogUtils.e("BDuNativeAd", "adview loadAdViews:" + ad.getId() + " btnActionTag:" + btnActionTag);
			if (btnActionTag != null && btnActionTag == 1) {
				startAnim();
			}
			this.ad_ = ad;
			if (imgBig != null) {
				// Clears the previous cover so a reused view does not show the old image while the
				// new one loads.
				imgBig.setImageBitmap(null);
			}
			if (btnAction != null) {
				btnAction.setText(ad.getAdCallToAction());
			}
			if (tvTitle != null) {
				Log.e("FotoNativeAdLoadAd", "loadAdViews()>>>>>>>>>" + ad.getAdTitle());
				tvTitle.setText(ad.getAdTitle());
			}
			if (tvDesc != null) {
				tvDesc.setText(ad.getAdBody());
			}
			// A cover is loaded only for a non-empty URL. The Facebook image object is preferred
			// when present; otherwise Picasso loads the URL.
			if (!TextUtils.isEmpty(ad.getAdCoverImageUrl()) && imgBig != null) {
				NativeAd.Image fbCover = null;
				if ((fbCover = ad.getFacebookNativeAdImageAdCover()) != null) {
					NativeAd.downloadAndDisplayImage(fbCover, imgBig);
				} else {
					Picasso.with(getContext()).load(ad.getAdCoverImageUrl())
							.into(imgBig);
				}
			}
			if (!TextUtils.isEmpty(ad.getAdIconUrl()) && imgIcon != null) {
				NativeAd.Image fbIcon = null;
				if ((fbIcon = ad.getFacebookNativeAdImageAdIcon()) != null) {
					// Splash and insert positions always load the icon through Picasso with
					// CircleTransform, even when a Facebook icon exists. This yields a round icon
					// there and the plain Facebook or Picasso image elsewhere.
					if (position_.contains("splash")||position_.contains("insert")) {
						Picasso.with(getContext()).load(ad.getAdIconUrl())
								.transform(new CircleTransform())
								.into(imgIcon);
					} else {
						NativeAd.downloadAndDisplayImage(fbIcon, imgIcon);
					}
				} else {
					if (position_.contains("splash")||position_.contains("insert")) {
						Picasso.with(getContext()).load(ad.getAdIconUrl())
								.transform(new CircleTransform())
								.into(imgIcon);
					} else {
						Picasso.with(getContext()).load(ad.getAdIconUrl())
								.into(imgIcon);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Position id saved by getDefaultLayout and used by initAttrs to pick the badge image.
	 */
	private String pid_ = null;
	/**
	 * Count parsed from the "open_application_times" preference, or 0 when it is missing or not
	 * numeric.
	 */
	int lastTimes;
	List<TemplateBean> templateBeanList;
	/**
	 * The first template of the position's config. It stays null when the position has no config
	 * entry.
	 */
	TemplateBean templateBean;
	ConfigBean configBean = null;
	PostionAdBean postionAdBean = null;

	@Override
	protected int getDefaultLayout(String pid) {
		// This layout is returned when the position is not configured, when its tid matches none
		// of the five ids, or when an exception stops the method early.
		int layoutId = R.layout.adcommon_app_lock;
		try {
			pid_ = pid;
			String times = SharedPreferencesUitl.getSharedPreferencesString(getContext(),
					"open_application_times", null);
			// Any exception from here on, including from parseInt, jumps to the catches and
			// returns whatever layoutId holds at that point.
			if (times != null && Utils.isNumeric(times)) {
				lastTimes = Integer.parseInt(times);
			} else {
				lastTimes = 0;
			}

			configBean = AdManager.instance(getContext()).getConfigBean();
			// The lookup runs only for a non-empty map. An absent pid leaves postionAdBean as it
			// was, null unless an earlier call on this view set it.
			if (configBean != null && configBean.getList().size() > 0) {

				if (configBean.getList().containsKey(pid)) {
					postionAdBean = configBean.getList().get(pid);
				}

			}

			if (postionAdBean != null) {
				templateBeanList = postionAdBean.getTemplate();
				// Only the first template is used. An empty list throws, and the method returns
				// the default layout.
				templateBean = templateBeanList.get(0);

				// Example: tid 93 selects adcommon_main_big_one, while tid 90 keeps
				// adcommon_app_lock.
				if (templateBean.getTid() == 89) {
					layoutId = R.layout.adcommon_main_big_one;
				} else if (templateBean.getTid() == 91) {
					layoutId = R.layout.adcommon_main_big_one;
				}else if (templateBean.getTid() == 93) {
				 	layoutId = R.layout.adcommon_main_big_one;
				}else if (templateBean.getTid() == 97) {
					layoutId = R.layout.adcommon_main_big_one;
				}else if (templateBean.getTid() == 99) {
					layoutId = R.layout.adcommon_main_big_one;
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
}
