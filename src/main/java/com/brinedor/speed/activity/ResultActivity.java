/*
 * Shows one speed test record passed in the launching intent and animates a gauge from zero up to
 * its download speed. onCreate binds the views, and bindResultData then fills the texts, picks a
 * speed band message, converts the download value into a pixel width through speedToProgressWidth
 * and starts ProgressThread. That thread grows progressWidth and displaySpeed in steps and posts
 * one message per step to uiHandler, which copies both values onto the views on the main thread.
 * The running flag, cleared in onDestroy, stops both of them. The screen also hosts an ad wall,
 * and leaving it may show an ad through ResultBackAd.
 */
package com.brinedor.speed.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.flurry.android.FlurryAgent;
import com.brinedor.speed.SpeedApplication;
import com.brinedor.speed.ad.ResultBackAd;
import com.brinedor.speed.ad.ResultWallAds;
import com.brinedor.speed.ad.view.Ad2VPResultWallView;
import com.brinedor.speed.util.AppUtils;
import com.brinedor.speed.db.DBSpeedHistory;
import com.brinedor.speed.process.ProcessManagerActivity;
import com.brinedor.speed.test.R;
import com.brinedor.speed.view.MarqueeTextView;

import java.text.DecimalFormat;

/**
 * 结果界面
 */
public class ResultActivity extends FullscreenActivity {

   
    private DBSpeedHistory speedHistory;

    
    @Bind(R.id.Tv_ping)
    TextView mTvPing;
    @Bind(R.id.ave_speed)
    TextView mAveSpeed;
    @Bind(R.id.Uploadavg_speed)
    TextView mUploadavgSpeed;
    @Bind(R.id.tv_titile)
    TextView mTvTitile;
    @Bind(R.id.result_progressbg)
    ImageView mResultProgressbg;
   
    @Bind(R.id.result_dialog)
    RelativeLayout mResultDialog;
    @Bind(R.id.tv_result)
    TextView mTvResult;

    @Bind(R.id.tv_result_youspeed)
    MarqueeTextView mTvResultYouspeed;


    /**
     * Target bar width in pixels, set once in bindResultData; the animation stops when
     * progressWidth reaches it.
     */
    private int progressMaxWidth = 0;
    private int progressWidth = 0;
    /**
     * Pixels added per animation frame: one hundredth of the full gauge width, truncated.
     */
    private int progressStep;

    ViewGroup.LayoutParams progressLayoutParams;
    float targetSpeed = 0;
    float displaySpeed = 0;
    /**
     * Set to false on the main thread in onDestroy and read by ProgressThread and uiHandler, so
     * neither of them touches the views after the screen is gone.
     */
    boolean running = true;
    int progressOffset;
    int dialogXOffset;
    boolean adShown = false;
    Ad2VPResultWallView adWallView;
    private Handler uiHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (!running) {
                return;
            }
            switch (msg.what) {
                case 0x124: {
                    DecimalFormat df = new DecimalFormat("##0.00");
                    mTvResult.setText(df.format(displaySpeed));
                    progressLayoutParams.width = progressWidth;
                    // The result dialog follows the bar only once the bar is wider than
                    // progressOffset. Its x is progressWidth plus dialogXOffset, which places it
                    // 40dp left of the bar's right end.
                    if (progressWidth - progressOffset > 0) {
                        mResultDialog.setX(progressWidth + dialogXOffset);
                    }
                    mResultProgressbg.setLayoutParams(progressLayoutParams);
                }
                break;
            }
        }
    };


    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.slide_left_in,
                R.anim.slide_right_out);

        // The flag is cleared only when showAd reports success, so a failed show is tried again on
        // the next exit; adShown tells onDestroy whether to release the ad.
        if (SpeedApplication.resultBackAdRequested) {
            adShown = ResultBackAd.getInstance().showAd();
            if (adShown) SpeedApplication.resultBackAdRequested = false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);
        // Views must be bound before bindResultData runs, because it writes to them.
        ButterKnife.bind(this);
        adWallView = (Ad2VPResultWallView) findViewById(R.id.result_wall_ad);
        bindResultData();

        try {
            // The ad width is the screen width less 20dp, and its height keeps a 157:300 ratio
            // plus 130dp. For a 360px-wide screen at density 1: 340 * 157 / 300 = 177, plus 130
            // gives 307px. Any failure is ignored so the result still shows without the ad wall.
            int adRealWidth = (AppUtils.getScreenWidth(this) - AppUtils.dipToPx(this, 20));

            int adRealHeight = adRealWidth * AppUtils.dipToPx(this, 157) / AppUtils.dipToPx(this, 300);


            LinearLayout.LayoutParams adLP = (LinearLayout.LayoutParams) adWallView.getLayoutParams();
            adLP.height = adRealHeight + AppUtils.dipToPx(this, 130);
            adWallView.setLayoutParams(adLP);
            adWallView.loadAds();
            ResultWallAds.getInstance().init(SpeedApplication.getAppContext());

        } catch (Throwable exp) {

        }
    }

    private void bindResultData() {
        // The extra must be present, because a missing record fails at the istestnow call below.
        speedHistory = (DBSpeedHistory) getIntent().getSerializableExtra("dbSpeedHistory");
        System.out.println(speedHistory);

        //设置标题栏目
        if (speedHistory.istestnow()){
            mTvTitile.setText(R.string.speed_test_result);
        } else {
            mTvTitile.setText(R.string.speet_test_history);
        }

          /* 设置结果文字 */
        mTvPing.setText(speedHistory.getDelay() + "ms");
        mAveSpeed.setText(speedHistory.getDownload() + "Mbps");
        mTvResult.setText("0.0");
        mUploadavgSpeed.setText(speedHistory.getUpload() + "Mbps");

//「初级」0~5M
//「良好」5~20M
//「千兆」20M或以上
        float downloadSpeed = 10;
        // This value defaults to 10 when the download value is null or unparsable, which lands in
        // the good band. Zero or negative values match no branch and leave the text unchanged.
        try {

            if (speedHistory.getDownload() != null) {
                downloadSpeed = Float.parseFloat(speedHistory.getDownload());
            }
        } catch (NumberFormatException nume) {

        }
        if (0< downloadSpeed && downloadSpeed <= 5){
            mTvResultYouspeed.setText(R.string.speed_in_general);
        } else if (5< downloadSpeed && downloadSpeed <= 20){
            mTvResultYouspeed.setText(R.string.speed_in_good);
        }  else if (20< downloadSpeed) {
            mTvResultYouspeed.setText(R.string.speed_in_every_good);
        }

        /* 设置仪表盘仪表转动的位置 */
        int progressBgWidth = AppUtils.dipToPx(this, 318);
        WindowManager wm = getWindowManager();
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)mResultProgressbg.getLayoutParams();
        // The left margin centres the 318dp background horizontally; the same margin is built into
        // dialogXOffset.
        layoutParams.setMargins((width - progressBgWidth) / 2, 0, 0, 0);
        mResultProgressbg.setLayoutParams(layoutParams);
        progressLayoutParams = mResultProgressbg.getLayoutParams();
        int progressFullWidth = AppUtils.dipToPx(this, 316);
        dialogXOffset = (width - progressBgWidth) / 2 - (AppUtils.dipToPx(this, 40));
        progressOffset = AppUtils.dipToPx(this, 40);
        int progressV;
        // The gauge falls back to 12 for a missing or unparsable value, separately from the band
        // text's default of 10.
        if (speedHistory.getDownload() != null) {
            try {

                targetSpeed = Float.parseFloat(speedHistory.getDownload());
            } catch (NumberFormatException numE) {
                targetSpeed = 12;
            }

        } else {
            targetSpeed = 12;
        }

        float afterWidth = speedToProgressWidth(targetSpeed);
        // This scales the 0 to 287 value onto the 316dp bar. A speed of 10 maps to 184, so the bar
        // stops at 184/287 of its full width.
        progressMaxWidth = (int) ((progressFullWidth * 1.0f / 287.0f) * afterWidth);
        progressStep = (int) ((progressFullWidth * 1.0f / 100f));
        progressV = (int) (afterWidth * 100 / 287 * 1.0f);
			/* 提前启动图表转动画 */
        new ProgressThread().start();
    }

    /**
     * Maps a speed onto a 0 to 287 scale by linear interpolation within bands bounded at 0, 0.256,
     * 0.512, 1, 5, 10, 20, 50 and 100, with outputs starting near 0, 21, 62, 102, 143, 184, 226
     * and 266.2. For example, 15 falls in the 10 to 20 band: 184 + 5 * 42 / 10 = 205. Speeds above
     * 100 and negative speeds both give 287.
     */
    private float speedToProgressWidth(float speed) {
        return  speed >= 0 && speed <= 256.0f/1000.0f ? (21 * speed / (256.0f/1000.0f)) :
        speed > (256.0f /1000.0f) && speed <= 512.0f/1000.0f ? (21 + (speed - 256.0f/1000.0f) * 41.0f/(256.0f/1000.0f)) :
        speed > (512.0f/1000.0f) && speed <= 1.0f ? (62.0f + (speed - 512.0f/1000.0f) * 41/(488.0f / 1000.0f)) :
        speed > 1.0f  && speed <= 5.0f ? (102.0f + (speed - 1.0f) * 41/4.0f) :
        speed > 5.0f  && speed <= 10.0f ? (143.0f + (speed - 5.0f) * 41/5.0f) :
        speed > 10.0f  && speed <= 20.0f ? (184.0f + (speed - 10.0f) * 42/10.0f) :
        speed > 20.0f  && speed <= 50.0f ? (226.0f + (speed - 20.0f) * 40.2f/30.0f) :
        speed > 50.0f  && speed <= 100.0f ? (266.2f + (speed - 50.0f) * 20.8f/50.0f) :
        287.0f ;
    }

    @OnClick({R.id.title_bar, R.id.rl_connect_boost, R.id.rl_connect_wifi})
    public void onClick(View view) {
        // All three ids are wired in the binder, and the title bar reuses onBackPressed so it also
        // gets the exit ad.
        switch (view.getId()) {

            case R.id.title_bar:
                onBackPressed();
                break;

            case R.id.rl_connect_wifi:
                //WIFI扫描
                try {
                    // Analytics failures are only printed, so the screen switch still happens.
                    FlurryAgent.logEvent("Speed_Test_结果页面WIFI扫描点击");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                startActivity(new Intent(ResultActivity.this, WifiScanActivity.class));
                overridePendingTransition(R.anim.center_scale_in, R.anim.hold);
                break;

            case R.id.rl_connect_boost:
                //手机加速
                try {
                    FlurryAgent.logEvent("Speed_Test_结果页面手机加速点击");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                startActivity(new Intent(ResultActivity.this, ProcessManagerActivity.class));
                overridePendingTransition(R.anim.center_scale_in, R.anim.hold);


                break;


            default:
                break;

        }
    }




    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This stops ProgressThread's loop and makes uiHandler ignore any messages already queued.
        running = false;
        if (adShown)
        ResultBackAd.getInstance().destroyAd();
    }

    /**
     * Runs the gauge animation off the main thread. After a one-second pause it adds progressStep
     * every 20 ms until progressMaxWidth is reached, so a full gauge takes about 100 frames, or
     * two seconds.
     */
    class ProgressThread extends Thread {

        @Override
        public void run() {
            progressWidth = 0;
            SystemClock.sleep(1000);
            displaySpeed = 0;
            while (progressWidth < progressMaxWidth && running) {
                // displaySpeed is computed before the width grows, so it lags one step behind; the
                // message after the loop sets it exactly to targetSpeed. When progressMaxWidth is
                // 0 the loop is skipped and only that final message is sent.
                displaySpeed = (targetSpeed * progressWidth / progressMaxWidth);
                progressWidth += progressStep;
                uiHandler.sendEmptyMessage(0x124);
                SystemClock.sleep(20);
            }
            displaySpeed = targetSpeed;
            uiHandler.sendEmptyMessage(0x124);
        }

    }



}
