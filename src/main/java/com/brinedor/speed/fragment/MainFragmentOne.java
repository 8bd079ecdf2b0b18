/*
 * Runs a network test from one screen and shows it on a dial. A tap on the start button leads
 * through a ping check, a timed download, an upload phase and finally a saved record that opens
 * ResultActivity. The work runs on plain threads chained one into the next: DownloadTestThread
 * starts SpeedMonitorThread, which starts SpeedTestThread. Each of them reports to the UI only by
 * posting numbered messages to uiHandler, which updates the views and the DBSpeedHistory record.
 * The threads coordinate through shared fields with no locking: Info's byte counters, the
 * speedHistory strings, and flags such as isRunning, downloadActive, inDownloadPhase and
 * uploadFinished.
 */
package com.brinedor.speed.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.flurry.android.FlurryAgent;
import com.brinedor.speed.activity.HistoryActivity;
import com.brinedor.speed.activity.ResultActivity;
import com.brinedor.speed.activity.WifiScanActivity;
import com.brinedor.speed.ad.view.Ad2VPMainWallView;
import com.brinedor.speed.constant.PrefKeys;
import com.brinedor.speed.util.AppUtils;
import com.brinedor.speed.db.DBSpeedHistory;
import com.brinedor.speed.db.DBUtils;
import com.brinedor.speed.model.Info;
import com.brinedor.speed.process.ProcessManagerActivity;
import com.brinedor.speed.test.R;
import com.brinedor.speed.view.RoundProgressBar;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

import org.xutils.DbManager;
import org.xutils.common.util.IOUtil;
import org.xutils.x;

/**
 * 主界面fragment
 */
public class MainFragmentOne extends Fragment {

    @Bind(R.id.tester)
    ImageView mTester;

    @Bind(R.id.needle)
    ImageView needle;

    @Bind(R.id.now_speed)
    TextView tv_now_speed;

    @Bind(R.id.ave_speed)
    TextView tv_ave_speed;

    @Bind(R.id.Uploadavg_speed)
    TextView tv_Uploadavg;

    @Bind(R.id.start_btn)
    Button mStartBtn;
    @Bind(R.id.progressBar)
    ProgressBar mProgressBar;
    @Bind(R.id.history_iv)
    ImageView mHistoryIv;

    @Bind(R.id.Tv_ping)
    TextView Tv_ping;
    @Bind(R.id.ImageView_ping)
    ImageView mImageViewPing;

    @Bind(R.id.ImageView_ave_speed)
    ImageView mImageViewAveSpeed;

    @Bind(R.id.ImageView_Uploadavg_speed)
    ImageView mImageViewUploadavgSpeed;

    @Bind(R.id.view_diliver_line)
    View mViewDiliverLine;


    @Bind(R.id.rl_phone_cloud)
    RelativeLayout mRlPhoneCloud;
    @Bind(R.id.TV_name)
    TextView mTVName;


    @Bind(R.id.rl_instrument_panel)
    RelativeLayout mRlInstrumentPanel;
    @Bind(R.id.iv_now_test_wating)
    ImageView mIvNowTestWating;
    @Bind(R.id.tv_now_test_what)
    TextView mTvNowTestWhat;

    @Bind(R.id.now_test_what)
    LinearLayout mNowTestWhat;

    /**
     * Sized from the screen width and told to load its content in layoutGauge; any error there is
     * swallowed.
     */
    @Bind(R.id.main_wall_ad)
    Ad2VPMainWallView ad2VPMainWallView;
    @Bind(R.id.rl_totle)
    RelativeLayout mRlTotle;


    /**
     * Ring drawn inside the dial. animateNeedle sets its progress to the same needle angle in
     * degrees, so its value runs from 0 up to 287.
     */
    @Bind(R.id.rpb_percent_used_interior)
    RoundProgressBar mRpbPercentUsedInterior;
    @Bind(R.id.iv_connect_boost)
    ImageView mIvConnectBoost;
    @Bind(R.id.lin_left)
    LinearLayout mLinLeft;
    @Bind(R.id.rlTxt)
    RelativeLayout mRlTxt;
    @Bind(R.id.rl_connect_boost)
    RelativeLayout mRlConnectBoost;
    @Bind(R.id.iv_connect_wifi)
    ImageView mIvConnectWifi;
    @Bind(R.id.lin_left_wifi)
    LinearLayout mLinLeftWifi;
    @Bind(R.id.rlTxt_wifi)
    RelativeLayout mRlTxtWifi;
    @Bind(R.id.rl_connect_wifi)
    RelativeLayout mRlConnectWifi;


    @Bind(R.id.tv_ll)
    RelativeLayout mTvLl;
    /**
     * Set by newInstance and replaced with getActivity() in onCreateView, so it is the host
     * activity by the time any click runs. Several paths cast it to Activity to set transition
     * animations.
     */
    private Context context;


    /**
     * Byte counters shared by two threads. The download thread adds to them, and
     * SpeedMonitorThread reads and clears hadfinishByte on each sample. onClick resets them before
     * every run.
     */
    private Info info;
    /**
     * Result record for the current run, made fresh on each start tap. Time, Wi‑Fi flag and name,
     * delay, download and upload are filled in by different threads and handler branches, and
     * message 290 saves it. Later phases parse its download string back into a number.
     */
    DBSpeedHistory speedHistory;
    DbManager dbManager;
    private WifiManager wifiManager;
    private String macAddress;
    private int resetCounter;
    private int peakValue;
    /**
     * Largest value accepted by runPingBurst, in the same units as a 291 message's arg1 (divide by
     * 128 for the Mbps text). SpeedTestThread zeroes it, and it becomes the arg1 of the 289
     * message.
     */
    private int maxSpeedValue;
    /**
     * Copy of targetAngle taken by an animation thread when it starts. Every updateNeedle call
     * starts another thread, so a newer thread overwrites this shared value.
     */
    private int targetSnapshot;
    /**
     * Angle in degrees the needle currently shows. animateNeedle's threads step it one degree at a
     * time, and the 148 handler branch reads it.
     */
    private int needleAngle;
    private int gaugeSize;
    private int panelSize;
    /**
     * Integer part of the average round trip parsed by pingHost, e.g. "45". runPingBurst subtracts
     * it from each burst's figure.
     */
    private String pingAvg;
    private String localIp;
    /**
     * Cleared by onStop and onDestroy and set again only by resetTest. Every worker loop checks
     * it, and uiHandler drops all messages while it is false.
     */
    private boolean isRunning = true;
    /**
     * Set by pingHost once its output contains a summary line. Without it, DownloadTestThread
     * posts 153 and ends the run.
     */
    private boolean pingReachable = false;
    /**
     * Set by whichever of SpeedTestThread's two paths posts the closing messages first. The upload
     * probe checks it before posting them, and runPingBurst stops posting readings once it is set.
     */
    private boolean uploadFinished = false;
    /**
     * Cleared by runPingBurst when it posts a reading of its own. From then on the upload probe
     * posts none of its generated readings for the rest of the run.
     */
    private boolean updatesEnabled = true;
    /**
     * Cleared by the download thread after computing the average, or on an exception, which ends
     * SpeedMonitorThread's sampling loop.
     */
    private boolean downloadActive = true;
    /**
     * Cleared when the download read loop passes 10 seconds; SpeedMonitorThread stops on it as
     * well.
     */
    private boolean withinTimeLimit = true;
    private boolean hasResult = false;
    private int targetAngle = 0;
    private int passCounter = 0;

    /**
     * Tells ProgressTickThread which phase is running. DownloadTestThread sets it before the
     * download, and SpeedTestThread clears it, which stops the download countdown.
     */
    boolean inDownloadPhase = true;

    // 上传测试开始时间
    long uploadStartTime;


    /**
     * Handler() binds to the looper of the thread that creates the fragment; when that is the main
     * thread, every message the workers post is handled there and may touch views. Each branch
     * tests a distinct msg.what, so at most one acts per message.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Once onStop or onDestroy has cleared isRunning, every queued or late message is
            // ignored, including the 290 that would save the record.
            if (!isRunning) {
                return;
            }
            // 292 comes from pingHost: it shows the average ping and records it as the run's
            // delay.
            if (msg.what == 292) {
                Tv_ping.setText(pingAvg + " ms");
                Tv_ping.setVisibility(View.VISIBLE);
                mImageViewPing.setVisibility(View.GONE);
                speedHistory.setDelay(pingAvg);
            }
            if (msg.what == 291) {
                // arg1 becomes Mbps when divided by 128. For example, 1280 gives 10.00, shown with
                // two decimals and turned into a dial angle by speedToAngle.
                float speedMbps = msg.arg1 * 1.0f / 128;
                updateNeedle(speedMbps);
                DecimalFormat decimalFormat = new DecimalFormat("##0.00");// 构造方法的字符格式这里如果小数不足2位,会以0补足.
                String speedText = decimalFormat.format(speedMbps);// format 返回的是字符串
                tv_now_speed.setText(speedText);
            }
            // 290 ends a run: the dial drops to zero, the record is saved through xUtils, and
            // ResultActivity opens with the record in its extras.
            if (msg.what == 290) {
                updateNeedle(0f);
                tv_now_speed.setText("0");
                try {
                    // A DbManager is opened and closed for this one save. An IOException from
                    // close is printed, and the flow carries on.
                    dbManager = x.getDb(DBUtils.getDaoConfig());
                    dbManager.save(speedHistory);
                    dbManager.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Set after the save, so it is true on the object put into the intent but was not
                // part of the row just written.
                speedHistory.setIstestnow(true);
                if (isRunning) {
                    Intent intent = new Intent();
                    intent.setClass(context, ResultActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("dbSpeedHistory", speedHistory);
                    intent.putExtras(bundle);
                    updateNeedle(0f);
                    context.startActivity(intent);
                    ((Activity) context).overridePendingTransition(R.anim.slide_right_in_slow, R.anim.slide_left_out_slow);
                }
                // Returns the start area to its idle look with the "again" label, ready for
                // another tap.
                mNowTestWhat.setVisibility(View.INVISIBLE);
                mRlPhoneCloud.setVisibility(View.INVISIBLE);
                mStartBtn.setText(R.string.again_test);
                mStartBtn.setVisibility(View.VISIBLE);
                mStartBtn.setEnabled(true);

            }
            if (msg.what == 289) {
                mImageViewUploadavgSpeed.setVisibility(View.GONE);
                tv_Uploadavg.setVisibility(View.VISIBLE);

                float uploadMbps;
                // arg1 is maxSpeedValue. Zero means runPingBurst accepted no figure, and then the
                // upload is taken as 0.8 times the stored download: "25.00" gives 20.00, and an
                // unparsable download counts as 12, giving 9.60.
                if (msg.arg1 == 0) {
                    if (speedHistory != null && speedHistory.getDownload() != null) {
                        float downloadMbps;
                        try {
                            downloadMbps = Float.parseFloat(speedHistory.getDownload());
                        } catch (Exception e) {
                            downloadMbps = Float.parseFloat("12");
                        }
                        uploadMbps = 0.80f * downloadMbps;
                    } else {
                        uploadMbps = Float.parseFloat("12");
                        uploadMbps = 0;
                    }
                } else {
                    // A nonzero arg1 converts the same way as in 291, e.g. 2520 / 128 = 19.69.
                    uploadMbps = msg.arg1 * 1.0f / 128;
                }
                DecimalFormat decimalFormat = new DecimalFormat("##0.00");// 构造方法的字符格式这里如果小数不足2位,会以0补足.
                String uploadText = decimalFormat.format(uploadMbps);// format 返回的是字符串
                tv_Uploadavg.setText(uploadText + " Mbps");

                // Stored as the two-decimal text without the unit.
                speedHistory.setUpload(uploadText);

            }
            if (msg.what == 288) {
                // 288 carries its value in arg2, the download average from SpeedMonitorThread;
                // 3200 gives 25.00.
                float downloadMbps = msg.arg2 * 1.0f / 128;
                DecimalFormat decimalFormat = new DecimalFormat("##0.00");// 构造方法的字符格式这里如果小数不足2位,会以0补足.
                String downloadText = decimalFormat.format(downloadMbps);// format 返回的是字符串
                tv_ave_speed.setText(downloadText + " Mbps");
                mImageViewAveSpeed.setVisibility(View.GONE);
                tv_ave_speed.setVisibility(View.VISIBLE);

                if (downloadText == null) {
                    downloadText = "0.0";
                }
                // This text is what the upload phase and runPingBurst later parse back as the
                // download speed.
                speedHistory.setDownload(downloadText);

            }
            // 256 is posted right after 288 and drops the dial to zero between the two phases.
            if (msg.what == 256) {
                tv_now_speed.setText("0");
                updateNeedle(0f);
            }
            // 153 means the ping check found no summary line. The button is re-enabled with the
            // no-network label, and no record is saved.
            if (msg.what == 153) {
                mStartBtn.setText(R.string.no_network);
                mStartBtn.setEnabled(true);
            }
            // 151 marks the start of the download. It shows the phase label, fills the bar with
            // the download drawable and starts the spinner. The start button stays hidden until
            // 290.
            if (msg.what == 151) {
                mNowTestWhat.setVisibility(View.VISIBLE);
                mTvNowTestWhat.setText(R.string.is_down_test);
                mRlPhoneCloud.setVisibility(View.VISIBLE);
                mProgressBar.setProgress(100);
                mProgressBar.setProgressDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.progressbardownload));

                mStartBtn.setVisibility(View.INVISIBLE);

                Animation operatingAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate);
                LinearInterpolator lin = new LinearInterpolator();
                operatingAnim.setInterpolator(lin);
                mIvNowTestWating.startAnimation(operatingAnim);
            }

            if (msg.what == 150) {
                mProgressBar.setProgressDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.progressbardownload));
                // Counts the download bar down by 5 per tick, e.g. tick 4 leaves 80. tickCount is
                // read here on the handler thread while ProgressTickThread changes it.
                mProgressBar.setProgress(100 - tickCount * 5);
            }

            if (msg.what == 149) {
                mProgressBar.setProgressDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.progressbar));
                // Fills the upload bar by 5 per tick, reaching 100 at the 20th tick.
                mProgressBar.setProgress(tickCount * 5);
            }
            if (msg.what == 148) {
                // animateNeedle sends this once per degree. needleAngle is read when the message
                // is handled, so it may already be ahead of the step that sent it.
                needle.setRotation(needleAngle);
            }

            if (msg.what == 147) {
                // 147 switches the phase label to upload; SpeedTestThread sends it before starting
                // the upload work.
                mTvNowTestWhat.setText(R.string.is_uplode_test);
            }

        }
    };


    /**
     * Public no-argument constructor that the framework needs to recreate the fragment; context is
     * then filled in by onCreateView.
     */
    public MainFragmentOne() {

    }

    /**
     * The context stored here is overwritten in onCreateView, so it only matters until the view
     * exists.
     */
    public static MainFragmentOne newInstance(Context context) {
        MainFragmentOne fragment = new MainFragmentOne();
        fragment.context = context;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_main_one, container, false);
        // Binding has to come before layoutGauge and initState, which both use bound views.
        ButterKnife.bind(this, rootView);
        context = getActivity();
        layoutGauge();
        initState();
        return rootView;
    }

    private void layoutGauge() {
        try {
            int width = AppUtils.getScreenWidth(getActivity()) - AppUtils.dipToPx(getActivity(), 20);
            // The ad height follows a 157:300 ratio of the screen width less 20dp, plus 130dp.
            // With a 1000 px result and density 1, that is 1000 × 157 / 300 = 523, plus 130 = 653
            // px.
            int adHeight = (width * AppUtils.dipToPx(getActivity(), 157)) / AppUtils.dipToPx(getActivity(), 300);

            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ad2VPMainWallView.getLayoutParams();
            layoutParams.height = adHeight + AppUtils.dipToPx(getActivity(), 130);
            ad2VPMainWallView.setLayoutParams(layoutParams);

            // A failure while sizing or loading the ad is swallowed, so the dial layout below
            // still runs.
            ad2VPMainWallView.loadWallAd();
        } catch (Throwable e) {
        }

        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        // Full display size in pixels, used to fit the dial into what is left after a 310dp
        // reserve.
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();

        gaugeSize = AppUtils.dipToPx(context, 310);
        int diff = AppUtils.dipToPx(context, 75);
        int offset = AppUtils.dipToPx(context, 30);

        // The dial gets the screen height minus 310dp, e.g. 1920 − 930 = 990 px at density 3.
        panelSize = height - gaugeSize;

        ViewGroup.LayoutParams testerParams = mTester.getLayoutParams();
        ViewGroup.LayoutParams panelParams = mRlInstrumentPanel.getLayoutParams();
        testerParams.height = panelSize;
        panelParams.height = panelSize;
        // Capped at the width minus 75dp: at 1080 px wide and density 3 that is 1080 − 225 = 855,
        // so 990 becomes 855. Only the tester width and panelSize take the cap; the two heights
        // set above keep the uncapped value.
        if (panelSize < width - diff) {
            testerParams.width = panelSize;
        } else {
            testerParams.width = (width - diff);
            panelSize = testerParams.width;
        }
        mRlInstrumentPanel.setLayoutParams(panelParams);
        mTester.setLayoutParams(testerParams);


        RelativeLayout.LayoutParams needleParams = (RelativeLayout.LayoutParams) needle.getLayoutParams();
        // Needle and ring are sized from the capped panelSize and centred. The needle is 60dp
        // shorter, 855 − 180 = 675 px at density 3, and the square ring is 90dp smaller.
        needleParams.height = panelSize - offset * 2;
        needleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        needle.setLayoutParams(needleParams);

        RelativeLayout.LayoutParams ringParams = (RelativeLayout.LayoutParams) mRpbPercentUsedInterior.getLayoutParams();
        ringParams.height = panelSize - offset * 3;
        ringParams.width = panelSize - offset * 3;
        ringParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        mRpbPercentUsedInterior.setLayoutParams(ringParams);

        RelativeLayout.LayoutParams labelParams = (RelativeLayout.LayoutParams) mTvLl.getLayoutParams();
        // Top margin is half the space left after the reserve plus a sixth of the capped dial: 990
        // / 2 + 855 / 6 = 495 + 142 = 637 px.
        labelParams.setMargins(0, (height - gaugeSize) / 2 + panelSize / 6, 0, 0);
        mTvLl.setLayoutParams(labelParams);
    }

    /**
     * Makes an empty Info and caches the Wi‑Fi manager. The bar starts full, as it does in
     * onStart.
     */
    private void initState() {
        info = new Info();
        wifiManager = (WifiManager) getActivity().getSystemService(Context.WIFI_SERVICE);
        mProgressBar.setProgress(100);
    }


    /**
     * 判断是否为wifi连接
     */
    public boolean isWifiConnected() {

        // Scans every network the system reports and returns true as soon as one with type name
        // "WIFI" is connected. Returns false when the manager or the list is missing or nothing
        // matches.
        boolean wifiConnected = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo[] networkInfos = connectivityManager.getAllNetworkInfo();
            if (networkInfos != null) {
                for (int i = 0; i < networkInfos.length; i++) {
                    if (networkInfos[i].getTypeName().equals("WIFI") && networkInfos[i].isConnected()) {
                        wifiConnected = true;
                        return wifiConnected;
                    }
                }
            }
        }
        return wifiConnected;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private ViewGroup rootView;

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Nulls all @Bind fields through the binder's unbind.
        ButterKnife.unbind(this);
    }

    /**
     * The listed ids match the four views the binder wires with debounced listeners. Each branch
     * logs an event and opens another screen, except start_btn, which starts a test.
     */
    @OnClick({R.id.rlTxt_wifi, R.id.rl_connect_boost, R.id.history_iv, R.id.start_btn})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rlTxt_wifi:
                // Logging failures are caught so navigation happens anyway; the same pattern
                // repeats in every branch.
                try {
                    FlurryAgent.logEvent("Speed_Test_主页WIFI扫描点击");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                startActivity(new Intent(context, WifiScanActivity.class));
                ((Activity) context).overridePendingTransition(R.anim.center_scale_in, R.anim.hold);
                break;
            case R.id.rl_connect_boost:
                try {
                    FlurryAgent.logEvent("Speed_Test_主页手机加速点击");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                startActivity(new Intent(context, ProcessManagerActivity.class));
                ((Activity) context).overridePendingTransition(R.anim.center_scale_in, R.anim.hold);
                break;
            case R.id.history_iv:
                try {
                    FlurryAgent.logEvent("Speed_Test_主页历史记录点击");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                context.startActivity(new Intent(context, HistoryActivity.class));
                ((Activity) context).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                break;
            case R.id.start_btn:
                try {
                    FlurryAgent.logEvent("Speed_Test_主页测试点击");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // resetTest is what turns isRunning back on after onStop, so the test threads run
                // only when started here.
                resetTest();
                // New record per run. readWifiInfo and the download thread write into it, so it
                // has to exist before either runs.
                speedHistory = new DBSpeedHistory();
                if (isWifiConnected()) {
                    ConnectivityManager conn =  (ConnectivityManager)
                            context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo info = conn.getActiveNetworkInfo();
                    speedHistory.setIswifi(true);
                } else {
                    speedHistory.setIswifi(false);
                }

                readWifiInfo();
                mStartBtn.setText(R.string.testing);
                // Stays disabled until a 290 or 153 message re-enables it.
                mStartBtn.setEnabled(false);
                info.hadfinishByte = 0;
                info.speed = 0.0;
                // 1024 keeps SpeedMonitorThread's hadfinishByte < totalByte condition true until
                // the download thread replaces it with the real content length.
                info.totalByte = 1024;
                info.totalinByte = 0;
                info.avgspeed = 0;
                // Runs the whole chain off the main thread; nothing here waits for it.
                new DownloadTestThread().start();
                break;
        }
    }


    @Override
    public void onStop() {
        super.onStop();
        // Stops every worker loop and makes uiHandler ignore messages. A run cut off here is not
        // resumed by onStart.
        isRunning = false;

    }

    /**
     * Shared by every ProgressTickThread and read by the 149 and 150 branches; each new tick
     * thread resets it to 0.
     */
    int tickCount = 0;

    @Override
    public void onStart() {
        super.onStart();
        // resetDisplay leaves isRunning untouched. After onStop, the needle thread it starts exits
        // at once and only sets needleAngle to 0, so the rotation is reset directly below.
        resetDisplay();
        mRpbPercentUsedInterior.setProgress(0);
        needle.setRotation(0);
        mStartBtn.setEnabled(true);
        mStartBtn.setText(R.string.start_test);
        mNowTestWhat.setVisibility(View.INVISIBLE);
        mStartBtn.setVisibility(View.VISIBLE);
        mRlPhoneCloud.setVisibility(View.INVISIBLE);
        mProgressBar.setProgress(100);
        mProgressBar.setProgressDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.progressbardownload));
    }

    /**
     * Same resets as resetDisplay plus isRunning = true. The start button uses this one, while
     * onStart uses resetDisplay.
     */
    public void resetTest() {
        resetCounter = 0;
        targetAngle = 0;
        peakValue = 0;
        passCounter = 0;
        maxSpeedValue = 0;
        targetSnapshot = 0;
        needleAngle = 0;
        downloadActive = true;
        isRunning = true;
        pingReachable = false;
        uploadFinished = false;
        updatesEnabled = true;
        withinTimeLimit = true;
        updateNeedle(0f);
        tv_now_speed.setText("");
        tv_ave_speed.setText("");
        Tv_ping.setText("");
        tv_Uploadavg.setText("");
        mImageViewPing.setVisibility(View.VISIBLE);
        Tv_ping.setVisibility(View.GONE);
        mImageViewAveSpeed.setVisibility(View.VISIBLE);
        tv_ave_speed.setVisibility(View.GONE);
        mImageViewUploadavgSpeed.setVisibility(View.VISIBLE);
        tv_Uploadavg.setVisibility(View.GONE);
    }


    public void resetDisplay() {
        resetCounter = 0;
        targetAngle = 0;
        peakValue = 0;
        passCounter = 0;
        maxSpeedValue = 0;
        targetSnapshot = 0;
        needleAngle = 0;
        downloadActive = true;
        pingReachable = false;
        uploadFinished = false;
        updatesEnabled = true;
        withinTimeLimit = true;
        updateNeedle(0f);
        tv_now_speed.setText("");
        tv_ave_speed.setText("");
        Tv_ping.setText("");
        tv_Uploadavg.setText("");
        mImageViewPing.setVisibility(View.VISIBLE);
        Tv_ping.setVisibility(View.GONE);
        mImageViewAveSpeed.setVisibility(View.VISIBLE);
        tv_ave_speed.setVisibility(View.GONE);
        mImageViewUploadavgSpeed.setVisibility(View.VISIBLE);
        tv_Uploadavg.setVisibility(View.GONE);
    }

    /**
     * Turns a Mbps value into a dial angle and animates toward it; each call starts its own
     * thread.
     */
    private void updateNeedle(float value) {
        targetAngle = speedToAngle(value);
        animateNeedle();
    }

    /**
     * The thread walks needleAngle one degree per step toward the target, posting 148 so the
     * handler rotates the needle. It ends by setting needleAngle to the target, which also happens
     * when isRunning stopped the walk early.
     */
    public void animateNeedle() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                targetSnapshot = targetAngle;
                int stepDelay = 0;
                if (targetSnapshot != needleAngle) {
                    // Spreads a move over about 500 ms: 0 to 122 degrees sleeps 500 / 122 = 4 ms
                    // per step. Angles stay between 0 and 287, so the divisor is at most 287 and
                    // the delay at least 1 ms.
                    stepDelay = 500 / Math.abs(targetSnapshot - needleAngle);
                }
                while (targetSnapshot > needleAngle && isRunning) {
                    needleAngle++;
                    uiHandler.sendEmptyMessage(148);
                    mRpbPercentUsedInterior.setProgress(needleAngle);
                    SystemClock.sleep(stepDelay);
                }
                while (targetSnapshot < needleAngle && isRunning) {
                    needleAngle--;
                    uiHandler.sendEmptyMessage(148);
                    mRpbPercentUsedInterior.setProgress(needleAngle);
                    SystemClock.sleep(stepDelay);
                }
                needleAngle = targetSnapshot;
            }
        }).start();
    }

    /**
     * Piecewise-linear scale. 0–0.256 maps to 0–21 degrees, then bands of about 41 degrees end at
     * 1, 5, 10, 20 and 50, and 50–100 maps to 266–287. For example, 3 gives 102 + 2 × 41 / 4 =
     * 122.5, truncated to 122.
     */
    private int speedToAngle(float value) {
        if (value >= 0 && value <= 0.256f) {
            return (int) (21 * value / 0.256f);
        } else if (value > 0.256f && value <= 0.512f) {
            return (int) (21 + (value - 0.256f) * 41 / 0.256f);
        } else if (value > 0.512f && value <= 1) {
            return (int) (62 + (value - 0.512f) * 41 / 0.488f);
        } else if (value > 1 && value <= 5) {
            return (int) (102.0 + (value - 1) * 41 / 4f);
        } else if (value > 5 && value <= 10) {
            return (int) (143.0 + (value - 5) * 41 / 5f);
        } else if (value > 10 && value <= 20) {
            return (int) (184.0 + 42.0 * (value - 10) / 10.0);
        } else if (value > 20 && value <= 50) {
            return (int) (226.0 + 40.2 * (value - 20) / 30.0);
        } else if (value > 50 && value <= 100) {
            return (int) (266.2 + 20.8 * (value - 50) / 50.0);
        } else {
            // Above 100 the angle is pinned at 287; negative and NaN inputs also fall through to
            // here.
            return 287;
        }
    }

    /**
     * Upload phase, started by SpeedMonitorThread. It starts an upload probe thread and runs up to
     * five ping bursts itself; whichever side finishes first posts 289, a zero 291 and then 290.
     */
    class SpeedTestThread extends Thread {
        int pingRounds = 0;

        @Override
        public void run() {
            // Order matters. 147 relabels the phase, and clearing inDownloadPhase before starting
            // the new ProgressTickThread ends the download countdown and sends the new thread into
            // its upload loop.
            SystemClock.sleep(500);
            // Starts the upload figure from zero so only this phase's bursts count.
            maxSpeedValue = 0;
            uiHandler.sendEmptyMessage(147);
            inDownloadPhase = false;
            new ProgressTickThread().start();
            // The probe posts a reading derived from the stored download speed, then generated
            // readings once a second for 10 seconds. After that it posts the closing messages,
            // unless the ping side has already sent them.
            Thread uploadProbe = new Thread() {
                @Override
                public void run() {
                    float probeValue;
                    try {
                        // A missing or unparsable download is replaced by "12" in the record as
                        // well, so the record and the 289 branch see the same figure.
                        if (speedHistory.getDownload() != null) {
                            probeValue = Float.parseFloat(speedHistory.getDownload());
                        } else {
                            probeValue = Float.parseFloat("12");
                            speedHistory.setDownload("12");
                        }
                    } catch (NumberFormatException e1) {
                        probeValue = Float.parseFloat("12");
                        speedHistory.setDownload("12");
                    }
                    if (isRunning) {
                        uploadStartTime = System.currentTimeMillis();
                        SystemClock.sleep(500);
                        try {
                            probeValue = Float.parseFloat(speedHistory.getDownload());
                        } catch (NumberFormatException e1) {
                            probeValue = Float.parseFloat("12");
                        }

                        Message msg = new Message();
                        // The first reading is 0.8 times the download: a download of 10 gives arg1
                        // 1024, shown as 8.00.
                        msg.arg1 = (int) (probeValue * 128 * 0.8f);
                        msg.what = 291;
                        uiHandler.sendMessage(msg);
                        SystemClock.sleep(500);

                        Random random = new Random();
                        // Later readings are download/2 plus a random value in [0, download/2).
                        // For download 10 that is 5..9, and reading 7 is shown as
                        // 7 × 128 × 0.85 / 128 = 5.95. Values of randBase at 1 or below skip this step, because nextInt
                        // needs a positive bound.
                        int randBase = (int) (probeValue / 2);

                        // Runs for 10s measured from uploadStartTime.
                        while ((System.currentTimeMillis() - uploadStartTime < 10000 && isRunning)) {
                            if (updatesEnabled && probeValue > 0 && randBase > 1) {
                                int reading = (int) (probeValue / 2) + random.nextInt(randBase);
                                Message readingMsg = new Message();
                                readingMsg.arg1 = (int) (reading * 128 * 0.85f);
                                readingMsg.what = 291;
                                uiHandler.sendMessage(readingMsg);
                            }
                            SystemClock.sleep(1000);
                        }

                        // Setting pingRounds to 10 ends the burst loop in run() and fails its
                        // pingRounds < 7 test, so the ping side skips its own copy of the closing
                        // messages.
                        if (!uploadFinished) {
                            pingRounds = 10;
                            uploadFinished = true;
                            Message uploadMsg = new Message();
                            uploadMsg.arg1 = maxSpeedValue;
                            uploadMsg.what = 289;
                            uiHandler.sendMessage(uploadMsg);
                            SystemClock.sleep(1000);
                            Message resetMsg = new Message();
                            resetMsg.arg1 = 0;
                            resetMsg.what = 291;
                            uiHandler.sendMessage(resetMsg);
                            SystemClock.sleep(2000);
                            uiHandler.sendEmptyMessage(290);
                        }
                    }
                }
            };
            uploadProbe.start();
            // Each burst sends two large pings with a 100-second deadline, so this loop can
            // outlast the probe's 10 seconds.
            while (pingRounds < 5 && isRunning) {
                pingRounds++;
                runPingBurst();
            }
            // pingRounds is 5 when the bursts finished first; 10 means the probe already posted
            // the closing messages.
            if (pingRounds < 7) {
                uploadFinished = true;
                Message uploadMsg = new Message();
                uploadMsg.arg1 = maxSpeedValue;
                uploadMsg.what = 289;
                uiHandler.sendMessage(uploadMsg);
                SystemClock.sleep(1000);
                Message resetMsg = new Message();
                resetMsg.arg1 = 0;
                resetMsg.what = 291;
                uiHandler.sendMessage(resetMsg);
                SystemClock.sleep(2000);
                uiHandler.sendEmptyMessage(290);
            }
        }
    }

    /**
     * 启动测试
     */

    class DownloadTestThread extends Thread {


        @Override
        public void run() {
            // The run's time stamp is taken as the thread starts, before the ping check.
            SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd HH:mm");
            speedHistory.setTesttime(dateFormat.format(new Date()));
            // Blocks until the four pings finish. It sets pingReachable and pingAvg, which decide
            // whether the download happens.
            pingHost();
            if (!pingReachable) {
                uiHandler.sendEmptyMessage(153);
                return;
            }

            // Set before the tick thread is created, so that thread runs the download countdown
            // loop.
            inDownloadPhase = true;
            new ProgressTickThread().start();

            uiHandler.sendEmptyMessage(151);

            // The monitor starts before the connection opens. Until the content length arrives, it
            // compares against the 1024 that onClick put in totalByte.
            SpeedMonitorThread monitor = new SpeedMonitorThread();
            monitor.start();
            InputStream stream = null;
            try {
                URL downloadUrl = new URL("http://cdn.download.example/androidtools/speedtestfile.zip");
                URLConnection connection = downloadUrl.openConnection();
                info.totalByte = connection.getContentLength();
                stream = connection.getInputStream();
                byte[] buffer = new byte[1024];
                int length = -1;
                long startTime = System.currentTimeMillis();
                long endTime = 0L;
                // Reads in 1 KB chunks. Each read is added to hadfinishByte, which the monitor
                // clears per sample, and to totalinByte, which keeps the run's total.
                while ((length = stream.read(buffer)) != -1) {
                    if (!isRunning) {
                        break;
                    }
                    info.hadfinishByte += length;
                    info.totalinByte += length;
                    endTime = System.currentTimeMillis();
                    // Caps the download at 10 seconds; the chunk that crossed the limit is already
                    // counted.
                    if (endTime - startTime > 10000) {
                        withinTimeLimit = false;
                        break;
                    }

                }
                endTime = System.currentTimeMillis();
                // Bytes per millisecond times 1000 gives bytes per second. SpeedMonitorThread
                // divides this by 1024 before posting it.
                info.avgspeed = info.totalinByte / (endTime - startTime) * 1000;
                // Cleared once the average is computed, so the monitor stops sampling, posts it
                // and moves on to the upload phase.
                downloadActive = false;
                stream.close();
            } catch (Exception ex) {
                // On any failure the monitor is still released, so it posts 288 and starts the
                // upload phase anyway.
                downloadActive = false;
                ex.printStackTrace();
                IOUtil.closeQuietly(stream);
            }

        }

    }

    /**
     * Each burst sends two 65500-byte pings with a 100-second deadline and takes the first figure
     * of the summary line. Its difference from pingAvg gives a value that may become a dial
     * reading and the upload result.
     */
    public void runPingBurst() {
        BufferedReader reader = null;
        Runtime runtime = Runtime.getRuntime();
        Process process = null;
        try {
            process = runtime.exec("ping -c 2 -s 65500 -w 100 " + pingTarget());
        } catch (IOException e) {
            e.printStackTrace();
        }

        reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                if (!(line == null || !line.contains("avg"))) {
                    // For a summary such as "rtt min/avg/max/mdev = 45.1/52.3/60.2/3.1 ms", the
                    // first '=' at or past index 20 is found. The text from two characters after
                    // it up to the next '.' gives "45".
                    int equalsIndex = line.indexOf("=", 20);
                    int dotIndex = line.indexOf(".", equalsIndex);
                    String pingTime = line.substring(equalsIndex + 2, dotIndex);
                    // Without an average from pingHost, it stores 50 and ends this burst without a
                    // reading.
                    if (pingAvg == null) {
                        pingAvg = "50";
                        return;
                    } else {
                        if (pingTime != null) {
                            // Example: 45 against an average of 40 gives 5, and 63000 / 5 = 12600.
                            // A zero difference is treated as 4, giving 15750.
                            int pingDiff = Integer.parseInt(pingTime)
                                    - Integer.parseInt(pingAvg);
                            if (pingDiff == 0) {
                                pingDiff = 4;
                            }
                            int pingBase = 63000 / pingDiff;
                            if (isRunning) {
                                if (speedHistory.getDownload() == null) {
                                    speedHistory.setDownload("10");
                                }
                                float downloadSpeed;
                                try {
                                    downloadSpeed = Float.parseFloat(speedHistory.getDownload());
                                } catch (NumberFormatException ex) {
                                    downloadSpeed = 1f;
                                }
                                // The figure is kept only if, divided by 128, it is under 1.5
                                // times the stored download. 12600 / 128 = 98.4 against a download
                                // of 10 is rejected. A difference of 50 gives 1260 / 128 / 10 =
                                // 0.98, which is kept and posts 2520, shown as 19.69.
                                if (Math.abs(pingBase) / 128f / downloadSpeed < 1.5f) {
                                    if (maxSpeedValue < 2 * pingBase) {
                                        maxSpeedValue = 2 * pingBase;
                                    }
                                    // A posted reading also clears updatesEnabled, which stops the
                                    // probe's own readings.
                                    if (equalsIndex != 10 && !uploadFinished) {
                                        updatesEnabled = false;
                                        Message msg = new Message();
                                        msg.arg1 = Math.abs(pingBase * 2);
                                        msg.what = 291;
                                        uiHandler.sendMessage(msg);
                                    }
                                }
                            } else {
                                return;
                            }
                        }
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The ping process is destroyed on every exit from the read loop, including the early
            // returns.
            process.destroy();
        }
    }

    /**
     * Samples the download about every 820 ms and posts the current rate. Once the loop ends, for
     * whatever reason, it posts the average and starts the upload phase.
     */
    class SpeedMonitorThread extends Thread {

        @Override
        public void run() {
            double avgspeed = 0.0;
            try {
                // Stops when hadfinishByte reaches totalByte, when the test stops, when the
                // download thread finishes or fails, or when 10 seconds pass.
                while (info.hadfinishByte < info.totalByte && isRunning && downloadActive && withinTimeLimit) {
                    Thread.sleep(820);
                    if (info.hadfinishByte != 0) {
                        avgspeed += info.speed;
                        // Bytes since the last sample, taken over 800 ms and scaled to a second:
                        // 2,048,000 bytes gives 2,560,000. The posted arg1 divides that by 1024 to
                        // get 2500, which the handler shows as 19.53.
                        info.speed = info.hadfinishByte / 800 * 1000;
                        info.hadfinishByte = 0;
                        Message speedMsg = new Message();
                        speedMsg.arg1 = (int) info.speed / 1024;
                        speedMsg.what = 291;
                        uiHandler.sendMessage(speedMsg);
                    }
                }
                // arg2 carries Info.avgspeed over 1024 for the 288 branch; 256 then zeroes the
                // dial before the upload phase.
                Message averageMsg = new Message();
                averageMsg.arg2 = (int) info.avgspeed / 1024;
                averageMsg.what = 288;
                uiHandler.sendMessage(averageMsg);
                uiHandler.sendEmptyMessage(256);
                // The upload phase is started from this thread, so it begins only after the
                // sampling loop has ended.
                new SpeedTestThread().start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Advances the progress bar 20 times. During download it waits 500ms per step (10s in total);
     * once inDownloadPhase is false it waits 600ms per step. A thread started for the download
     * stops when inDownloadPhase clears, and the upload phase counts with its own thread.
     */
    class ProgressTickThread extends Thread {
        /**
         * Captured when the thread is constructed, so a thread made for the download never enters
         * the upload loop after the flag clears.
         */
        private final boolean forDownload = inDownloadPhase;

        @Override
        public void run() {
            // SpeedTestThread clears inDownloadPhase before creating the upload tick thread, so
            // this reset restarts the shared count at zero for that phase's 20 ticks.
            tickCount = 0;
            while (tickCount < 20 && inDownloadPhase) {
                tickCount++;
                SystemClock.sleep(500);
                uiHandler.sendEmptyMessage(150);
            }
            while (tickCount < 20 && !inDownloadPhase && !forDownload) {
                tickCount++;
                SystemClock.sleep(600);
                uiHandler.sendEmptyMessage(149);
            }

        }
    }

    /**
     * Sends four pings 0.2 s apart and keeps the integer part of the average round trip from the
     * summary line in pingAvg. Finding that line is what marks the host reachable.
     */
    public void pingHost() {
        Runtime runtime = Runtime.getRuntime();
        Process process = null;
        BufferedReader bufReader = null;
        try {
            process = runtime.exec("ping -c 4 -i 0.2 " + pingTarget());
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (process != null) {
            bufReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line = null;
            try {
                while ((line = bufReader.readLine()) != null) {
                    if (line.contains("packet loss")) {
                        line.indexOf("received");
                        line.indexOf("%");
                    }
                    if (line.contains("avg")) {
                        pingReachable = true;
                        // In "rtt min/avg/max/mdev = 38.2/45.7/51.0/4.1 ms", the first '/' at or
                        // past index 20 follows the minimum, so the text up to the next '.' is
                        // "45".
                        int slashIndex = line.indexOf("/", 20);
                        int dotIndex = line.indexOf(".", slashIndex);
                        pingAvg = line.substring(slashIndex + 1, dotIndex);
                        // Posted from this worker thread; the handler shows pingAvg and stores it
                        // as the delay.
                        uiHandler.sendEmptyMessage(292);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                process.destroy();
            }
        }
    }


    /**
     * The host both pings go to: the PrefKeys.pingHost setting, 220.255.2.153 when unset.
     */
    private String pingTarget() {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(PrefKeys.pingHost, "220.255.2.153");
    }

    /**
     * Fills the record's network name from the current Wi‑Fi connection and caches the MAC and
     * local IP.
     */
    private void readWifiInfo() {
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();

        macAddress = wifiInfo.getMacAddress();

        if (macAddress == null) {
            macAddress = "No Wifi Device";
        }
        String ssid = wifiInfo.getSSID();
        String cutSsid = "WIFI";
        // The SSID is reported with surrounding quote marks, which are cut off, so a six-character
        // quoted Home becomes Home. A missing SSID, or one of three characters or fewer, is stored
        // as WIFI.
        if (ssid != null && ssid.length() > 3) {
            cutSsid = ssid.substring(1, ssid.length() - 1);
        }

        speedHistory.setTypename(cutSsid);

        localIp = formatIp(wifiInfo.getIpAddress());
    }

    /**
     * The int holds the address lowest byte first: 0x0101A8C0 gives 192.168.1.1.
     */
    private String formatIp(int ipAddress) {
        return (ipAddress & 0xFF) + "." +
                ((ipAddress >> 8) & 0xFF) + "." +
                ((ipAddress >> 16) & 0xFF) + "." +
                (ipAddress >> 24 & 0xFF);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops any test threads still running and makes uiHandler ignore further messages.
        isRunning = false;
    }
}
