/*
 * Runs a timed Wi-Fi check screen. When Wi-Fi is connected, the header slides up and the list
 * slides in, and a scan light sweeps up and down over the shield. Four checks then run one list
 * row at a time, each shown for at least about 1.5 s, and the summary appears at the end.
 * messageHandler drives the sequence with codes 3, 4 and 5, while scanStatus, scanFinished and the
 * animator fields carry state between callbacks. Back either closes the screen at once or cancels
 * the run and slides the header back, finishing when the list slide-out ends.
 */
package com.brinedor.speed.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.brinedor.speed.adapter.WifiScanAdapter;
import com.brinedor.speed.ad.view.Ad2VPWifiWallView;
import com.brinedor.speed.constant.PrefKeys;
import com.brinedor.speed.util.AppUtils;
import com.brinedor.speed.util.SpUtils;
import com.brinedor.speed.util.WifiUtils;
import com.brinedor.speed.process.ProcessManagerActivity;
import com.brinedor.speed.test.R;
import com.brinedor.speed.view.SlowScrollView;

import java.util.ArrayList;
import java.util.List;

public class WifiScanActivity extends FullscreenActivity implements View.OnClickListener {

	private ImageView scanLightView;
	private RelativeLayout headerLayout;
	/**
	 * Starts empty and is filled only by loadScanItems after the list has slid in; the adapter
	 * reads rows from it.
	 */
	private List<String> scanItems = new ArrayList<>();
	private WifiScanAdapter scanAdapter;

	private ObjectAnimator headerAnimator;
	private ObjectAnimator scanLightAnimator;
	private ObjectAnimator listAnimator;
	private ImageView shieldView;
	private ImageView wifiStatusView;
	// 1: all checks passed, 2: at least one check failed
	private int scanStatus = 1;
	private TextView wifiStatusText;
	private ListView scanDetailList;
	/**
	 * Set after the first layout-animation end, so later layout animations of the list never
	 * restart the checks from row 0.
	 */
	private boolean layoutAnimationDone = false;
	/**
	 * Chooses what back does: true closes the screen at once, false cancels the run and slides the
	 * header out first.
	 */
	private boolean scanFinished = false;
	private TextView wifiNameView;
	private ImageView backButton;
	private SlowScrollView wifiScrollView;
	private Ad2VPWifiWallView adView;
	private RelativeLayout connectBoostLayout;
	private RelativeLayout headerContainer;
	/**
	 * Written by slideHeader on each call, from the header's current height.
	 */
	int headerHeight;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wifiscan);
		initViews();
		initListeners();

		// With no connection no adapter is built and no animation starts, so the screen only shows
		// the dialog and the no-connection name.
		if (WifiUtils.isWifiConnected())
		{
			initAdapter();
			startLayoutAnimation();
		}
		else
		{
			showHintDialog(R.string.hint_main, R.string.wifi_status_closing, R.string.open_wifi);
			wifiNameView.setText(R.string.wifi_no_conn);
			scanFinished = true;
		}
		
		WindowManager windowManager = this.getWindowManager();  
		  
		int screenWidth = windowManager.getDefaultDisplay().getWidth();  
		int screenHeight = windowManager.getDefaultDisplay().getHeight();

		int topHeaderHeight = AppUtils.dipToPx(WifiScanActivity.this, 345);
		ViewGroup.LayoutParams headerParams = headerContainer.getLayoutParams();
		// headerContainer is found by the same id as headerLayout, so this height is also what
		// slideHeader later reads. Example: a 1920 px screen at density 3 gives 1920 - 1035 = 885
		// px.
		headerParams.height = screenHeight - topHeaderHeight;
		headerContainer.setLayoutParams(headerParams);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		if (WifiUtils.isWifiConnected())
		{
			String ssid = WifiUtils.getSsid();
			try {
				// Drops the first and last characters, e.g. "\"Home\"" becomes Home. A string of
				// length 0 or 1 makes subSequence throw, and the name falls back to a blank.
				wifiNameView.setText(ssid.subSequence(1, ssid.length()-1));
			} catch (StringIndexOutOfBoundsException e) {
				wifiNameView.setText(" ");
			}
			scanDetailList.setDividerHeight(0);			
		}
	}

	private void initViews()
	{
		scanLightView = (ImageView) findViewById(R.id.iv_scan_light);
		headerLayout = (RelativeLayout) findViewById(R.id.rlyt_header_wifi_scan);
		headerContainer =  (RelativeLayout) findViewById(R.id.rlyt_header_wifi_scan);
		connectBoostLayout = (RelativeLayout) findViewById(R.id.rl_connect_boost);
		wifiNameView = (TextView) findViewById(R.id.tv_wifi_name);
		wifiStatusText = (TextView) findViewById(R.id.tv_wifi_status);
		scanDetailList = (ListView) findViewById(R.id.lv_scan_detail);
		shieldView = (ImageView) findViewById(R.id.iv_shield);
		wifiStatusView = (ImageView) findViewById(R.id.iv_wifi_status);
		backButton = (ImageView) findViewById(R.id.iv_title_back);
		wifiScrollView = (SlowScrollView) findViewById(R.id.sv_wifi);
		adView = (Ad2VPWifiWallView) findViewById(R.id.wifi_wall_ad);
		adView.addAvailableAd();
		
		connectBoostLayout.setOnClickListener(this);
		
        try {
			// Scales the width minus 20 dp by 157/300 in integer math, then adds 130 dp below.
			// Example at density 2 on a 1080 px screen: 1040 * 314 / 600 = 544, plus 260 gives 804
			// px.
			int adHeight = (AppUtils.getScreenWidth(WifiScanActivity.this) - AppUtils.dipToPx(WifiScanActivity.this, 20)) * AppUtils.dipToPx(WifiScanActivity.this, 157) / AppUtils.dipToPx(WifiScanActivity.this, 300);
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) adView.getLayoutParams();
			layoutParams.height = adHeight + AppUtils.dipToPx(WifiScanActivity.this, 130);
			adView.setLayoutParams(layoutParams);
			adView.addAvailableAd();
		} catch (Throwable e) {
			
		}
	}


	private void initAdapter()
	{
		wifiStatusText.setText(R.string.wifi_scanning);
		scanAdapter = new WifiScanAdapter(scanItems);
		scanDetailList.setAdapter(scanAdapter);
	}

	private void initListeners()
	{
		backButton.setOnClickListener(this);
	
	}

	private void startLayoutAnimation()
	{
		// Waits 500 ms before sliding, so the header and list have been laid out and slideHeader
		// reads real heights.
		messageHandler.postDelayed(new Runnable() {

			@Override
			public void run()
			{
				slideHeader(true);
			}
		}, 500);

		Animation layoutAnimation = AnimationUtils.loadAnimation(this, R.anim.wifi_scan_detail_anima);
		LayoutAnimationController controller = new LayoutAnimationController(layoutAnimation);
		controller.setOrder(LayoutAnimationController.ORDER_NORMAL);
		controller.setDelay(1);
		scanDetailList.setLayoutAnimation(controller);
		scanDetailList.setLayoutAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation)
			{ 
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{
				
			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				// The list's layout animation ends after loadScanItems fills the adapter, and that
				// end starts the first check.
				if (!layoutAnimationDone) {
					startScanItem(0);
					layoutAnimationDone = true;
				}

			}
		});
	}

	private void startScanItem(int position)
	{

		// Checked again before each row, so losing the connection mid-run stops the sequence and
		// shows the closed state.
		if (!WifiUtils.isWifiConnected())
		{
			showHintDialog(R.string.hint_main, R.string.wifi_status_closing, R.string.open_wifi);
			showWifiClosed();
		}
		else
		{
			long createtime = SystemClock.currentThreadTimeMillis();
			// If the adapter gives no view for this position, no message is sent and the run stops
			// at this row.
			View currentView = (View) scanAdapter.getItem(position);

			if (currentView != null)
			{
				WifiScanAdapter.ViewHolder currentViewHolder = (WifiScanAdapter.ViewHolder) currentView.getTag();
				currentViewHolder.progressBar.setVisibility(View.VISIBLE);
				Message msg = Message.obtain();
				switch (position)
				{
				case 0:

					if (WifiUtils.isWifiConnected())
					{
						msg.obj = true;
					}
					else
					{
						msg.obj = false;
						scanStatus = 2;
					}
					break;
				case 1:
					msg.obj = true;
					break;
				case 2:

					// Only releases above JELLY_BEAN_MR2 test the current network's security type;
					// older ones always pass this row.
					if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
						if (WifiUtils.getSecurityType(WifiUtils.getCurrentConfig()) > 0)
						{
							msg.obj = true;
						}
						else
						{
							msg.obj = false;
							scanStatus = 2;
						}
					}
					else
					{
						msg.obj = true;
					}

					break;
				case 3:
					// A stored flagArp of true marks this row as failed.
					if (SpUtils.getBoolean(PrefKeys.flagArp, false))
					{
						msg.obj = false;
						scanStatus = 2;
					}
					else
					{
						msg.obj = true;
					}
					break;
				}

				msg.what = 5;
				msg.arg1 = position;
				long endtime = SystemClock.currentThreadTimeMillis();
				// Pads each row to 1500 ms of measured thread time. Example: 200 ms spent gives a
				// 1300 ms delay, and anything over 1500 gives 0.
				long delayTime = endtime - createtime > 1500 ? 0 : (1500 - endtime + createtime);

				messageHandler.sendMessageDelayed(msg, delayTime);
			}

		}
	}
	
	private void showWifiClosed()
	{
		if (headerAnimator != null)
		{
			headerAnimator.cancel();
		}

		if (listAnimator != null)
		{
			listAnimator.cancel();
		}
		
		if (scanLightAnimator != null) {
			scanLightAnimator.cancel();
		}
		scanLightView.setVisibility(View.INVISIBLE);
		messageHandler.removeCallbacksAndMessages(null);
		// As without a connection at start, back then closes the screen at once.
		scanFinished = true;
		slideHeader(false);
		wifiNameView.setText(R.string.wifi_no_conn);
		wifiStatusView.setBackgroundResource(R.drawable.scan_exception);
		wifiStatusText.setVisibility(View.INVISIBLE);
	}
	
	@Override
	public void onBackPressed()
	{
		if (scanFinished)
		{
			finish();
			overridePendingTransition(R.anim.hold, R.anim.fade_out);
		}
		else
		{
			// Only the list slide-out's end callback closes the screen on this path.
			stopAnimations();
		}
	}

	private void stopAnimations()
	{
		// Cancelling an ObjectAnimator also runs its end callback, so cancelling the list here can
		// start a new light animator. That new one is then cancelled below, and clearing the
		// handler last drops what those callbacks posted.
		if (headerAnimator != null)
		{
			headerAnimator.cancel();
		}

		if (listAnimator != null)
		{
			listAnimator.cancel();
		}
		
		if (scanLightAnimator != null) {
			scanLightAnimator.cancel();
		}
		
		messageHandler.removeCallbacksAndMessages(null);
		scanLightView.setVisibility(View.INVISIBLE);
		slideHeader(false);
	}

	/***
	 * slideIn为真时，列表从底部划上来 反之，列表滑回底部后关闭页面
	 * Once scanFinished is set (the connection was lost), only the header slides back and the
	 * screen stays.
	 * 
	 * @param slideIn
	 */
	private void slideHeader(final boolean slideIn)
	{
		headerHeight = headerLayout.getHeight();
		int listHeight = scanDetailList.getHeight();

		if (slideIn) 
		{
			// Header moves up by a quarter of its height plus 50 px, with the quarter taken in
			// integer math: 802 px gives -250.
			headerAnimator = ObjectAnimator.ofFloat(headerLayout, "TranslationY", 0f, -headerHeight/4 - 50f);
			listAnimator = ObjectAnimator.ofFloat(scanDetailList, "TranslationY", listHeight, 0f);
			
		}
		else
		{
			headerAnimator = ObjectAnimator.ofFloat(headerLayout, "TranslationY", -headerHeight/4 - 50f, 0f);
			listAnimator = ObjectAnimator.ofFloat(scanDetailList, "TranslationY", 0f, listHeight);
		}

		headerAnimator.setInterpolator(new LinearInterpolator());
		
		// Sliding in takes 500 ms and sliding out takes 400 ms, for both views.
		headerAnimator.setDuration(slideIn ? 500 : 400);
		listAnimator.setDuration(slideIn ? 500 : 400);
	
		// The list is made visible here so the slide-in can be seen.
		scanDetailList.setVisibility(View.VISIBLE);
		listAnimator.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation)
			{ 
			}

			@Override
			public void onAnimationRepeat(Animator animation)
			{

			}

			@Override
			public void onAnimationEnd(Animator animation)
			{

				if (slideIn)
				{
					animateScanLight(true);
					// Filling the list only after the slide ends triggers the list's layout
					// animation, which then starts row 0.
					loadScanItems();
				}
				else
				{
					finish();
					overridePendingTransition(R.anim.hold, R.anim.fade_out);
				}

			}

			@Override
			public void onAnimationCancel(Animator animation)
			{

			}
		});

		headerAnimator.start();
		if (!scanFinished || slideIn) {
			listAnimator.start();			
		}
	}
	


	private void loadScanItems()
	{
		String[] scanItemNames = getResources().getStringArray(R.array.wifi_scan);
		int num = scanItemNames.length;
		for (int i = 0; i < num; i++)
		{
			scanItems.add(scanItemNames[i]);
		}
		scanAdapter.updateItems(scanItems);
	}

	/**
	 * Sweeps the light between 0 and the shield's measured height in 900 ms. Each end posts code 3
	 * after moving down and 4 after moving up, so the handler keeps reversing it until cancelled
	 * or until those codes are removed.
	 */
	private void animateScanLight(final boolean moveDown)
	{
		if (scanLightView != null)
		{
			scanLightView.setEnabled(moveDown);
			int height = shieldView.getMeasuredHeight();

			if (moveDown)
			{
				scanLightAnimator = ObjectAnimator.ofFloat(scanLightView, "TranslationY", 0f, height);
			}
			else
			{
				scanLightAnimator = ObjectAnimator.ofFloat(scanLightView, "TranslationY", height, 0f);
			}

			scanLightAnimator.setDuration(900);
			scanLightAnimator.setInterpolator(new LinearInterpolator());
			scanLightAnimator.addListener(new Animator.AnimatorListener() {

				@Override
				public void onAnimationStart(Animator animation)
				{
				}

				@Override
				public void onAnimationRepeat(Animator animation)
				{

				}

				@Override
				public void onAnimationEnd(Animator animation)
				{
					messageHandler.sendEmptyMessage(moveDown ? 3 : 4);
				}

				@Override
				public void onAnimationCancel(Animator animation)
				{
				}
			});
			scanLightAnimator.start();
		}
	}

	// 3: move the scan light back up, 4: move it down, 5: one scan item finished
	private Handler messageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);

			switch (msg.what)
			{
			case 5:
				// msg.arg1 is the row position set by startScanItem, and msg.obj is that row's
				// pass flag.
				WifiScanAdapter.ViewHolder currentItemHolder = (WifiScanAdapter.ViewHolder) ((View) scanAdapter.getItem(msg.arg1)).getTag();
				boolean success = (Boolean) msg.obj;

				currentItemHolder.progressBar.setVisibility(View.INVISIBLE);
				currentItemHolder.statusIcon.setVisibility(View.VISIBLE);
				if (success)
				{
					currentItemHolder.statusIcon.setImageResource(R.drawable.scan_normal);

				}
				else
				{
					currentItemHolder.statusIcon.setImageResource(R.drawable.scan_exception);
					
					if (scanStatus != 2) {
						scanStatus = 2;
					}
					wifiStatusView.setImageResource(R.drawable.scan_exception);
				}

				// Starts the next row until the last adapter row is reached. With four rows, arg1
				// = 3 ends the run.
				if (msg.arg1 < scanAdapter.getCount() - 1)
				{
					startScanItem(msg.arg1 + 1);

				}
				else
				{
					scanFinished = true;
					// Cancelling the light runs its end callback, which queues code 3. The
					// removals below drop it so the light stops moving.
					scanLightAnimator.cancel();
					int offset = AppUtils.dipToPx(WifiScanActivity.this, 40);
					
					wifiScrollView.smoothScrollTo(0,adView.getHeight() - offset,3500);
					messageHandler.removeMessages(4);
					messageHandler.removeMessages(3);
					scanLightView.setVisibility(View.INVISIBLE);
					
					// scanStatus stays 1 only if no row set it to 2, and any failure also shows a
					// dialog pointing to Wi-Fi settings.
					if (scanStatus == 1) {
						wifiStatusText.setText(R.string.wifi_security);
					} else {
						wifiStatusText.setText(R.string.wifi_status_exception);
						showHintDialog(R.string.hint_main, R.string.wifi_status_exception_mag, R.string.change_wifi);
					}
				}

				break;

			case 3:
				
				animateScanLight(false);
				break;
			case 4:

				animateScanLight(true);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onDestroy()
	{ 
		super.onDestroy();
		// Stops the list slide and the light first: ending either one starts or posts the next
		// light move. Then clears pending messages so no queued callback touches views after
		// destroy.
		if (listAnimator != null) {
			listAnimator.cancel();
		}
		if (scanLightAnimator != null) {
			scanLightAnimator.cancel();
		}
		messageHandler.removeCallbacksAndMessages(null);
	}


	/**
	 * Builds a dialog at 80% of the screen width (1080 px gives 864) with the cancel button
	 * hidden. Its single button opens the system Wi-Fi settings and then dismisses the dialog.
	 */
	private void showHintDialog(int dialogTitle, int dialogMsg, int dialogButton) {
		
		View dialogView = View.inflate(getBaseContext(), R.layout.dialog_wifi_scan, null);
		Button ok = (Button) dialogView.findViewById(R.id.btn_ok);
		Button cancel = (Button) dialogView.findViewById(R.id.btn_cancel);
		TextView dialogMsgTV = (TextView) dialogView.findViewById(R.id.tv_dialog_message);
		
		cancel.setVisibility(View.INVISIBLE);
		dialogMsgTV.setText(getResources().getString(dialogMsg));
		
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		// The content view and size are applied to the window after show.
		dialog.show();
		dialog.getWindow().setGravity(Gravity.CENTER);
		
		int screenWidth = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
	
		int dialogLayoutWidth = (int) (screenWidth * 0.8f);
		dialog.getWindow().setLayout(dialogLayoutWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
		dialog.getWindow().setContentView(dialogView);
		
		ok.setText(getResources().getString(dialogButton));

		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
				startActivity(intent);
				dialog.dismiss();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_connect_boost:
			try {
				// A logging failure is printed and does not stop the navigation below.
				FlurryAgent.logEvent("Speed_Test_WIFI\u626b\u63cf\u91cc\u624b\u673a\u52a0\u901f\u70b9\u51fb");
			} catch (Exception e) {
				e.printStackTrace();
			}
			startActivity(new Intent(this, ProcessManagerActivity.class));
			overridePendingTransition(R.anim.center_scale_in, R.anim.hold);
			break;
		case R.id.iv_title_back:
			// The title back icon follows the same scanFinished rule as the system back key.
			onBackPressed();
			break;

		default:
			break;
		}
	}
}
