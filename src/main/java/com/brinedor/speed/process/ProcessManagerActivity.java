/*
 * Lists running processes with their memory use, lets the user pick some, and kills the checked
 * ones through ActivityManager.killBackgroundProcesses. onCreate builds the views, then
 * checkRecentBoost either shows the finished layout at once, when a boost ran in the last 30
 * seconds, or calls loadProcessList. That method loads and sorts the processes on a background
 * thread, then starts a chain of flip animations that ends by enabling the list and release
 * button. Each ProcessInfo holds its own checked flag, and checkedSize is rebuilt from it.
 * Releasing kills the checked entries, stores the boost time, animates the rocket panel in and, on
 * exit, broadcasts whether a boost happened.
 */
package com.brinedor.speed.process;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;
import com.brinedor.speed.EventLogger;
import com.brinedor.speed.activity.FullscreenActivity;
import com.brinedor.speed.activity.WifiScanActivity;
import com.brinedor.speed.ad.view.Ad2VPBoostWallView;
import com.brinedor.speed.ad.view.BDWallAdView;
import com.brinedor.speed.ad.view.FBWallAdView;
import com.brinedor.speed.constant.PrefKeys;
import com.brinedor.speed.test.R;
import com.brinedor.speed.util.AppUtils;
import com.brinedor.speed.util.SpUtils;
import com.brinedor.speed.model.MessageEventBus;
import com.brinedor.speed.model.ProcessInfo;
import com.brinedor.speed.view.FiveRateDialog;
import com.brinedor.speed.view.ProcessDialog;

import org.greenrobot.eventbus.EventBus;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Is its own click listener for the header, release, white-list, gray-cover and Wi-Fi views;
 * onClick picks the action by view id.
 */
public class ProcessManagerActivity extends FullscreenActivity implements View.OnClickListener {

    private static boolean isLollipopOrLater;

    static {
        // Set once per process from the OS level; loadProcessList uses it to choose which
        // RunningProcessLoader method reads the process list.
        isLollipopOrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    private ListView processListView;
    /**
     * Assigned by the load thread, then read and changed on the UI thread by the adapter, the
     * dialog listeners and both summary methods. It stays null until that thread has run.
     */
    private List<ProcessInfo> processList;
    private ProcessAdapter adapter;
    private TextView freeProcessButton;
    /**
     * Held so that onPause can dismiss a dialog that is still showing.
     */
    public Dialog processDialog;
    private Context context = this;
    private ImageView backButton;
    private ImageView whiteListButton;
    private WhiteProcessManager whiteProcessManager;
    private LinearLayout processCountLayout;
    private RiseNumberTextView cleanableSizeText;
    private RiseNumberTextView usedPercentText;
    private TextView statusText;
    private TextView releaseSizeText;
    /**
     * Filled by initDisplayMetrics in onCreate; initViews reads screenHeight from here to size the
     * list frame.
     */
    public static int screenWidth;
    public static int screenHeight;
    public static float screenDensity;
    private RelativeLayout loadingLayout;
    private RelativeLayout buttonsLayout;
    private RelativeLayout headLayout;
    private RelativeLayout titleLayout;
    private RelativeLayout backgroundLayout;
    private RelativeLayout cleanableLayout;
    private ScrollView processScrollView;
    private FrameLayout itemContentFrame;
    private FrameLayout overlayFrame;
    private LinearLayout listCoverLayout;
    private LinearLayout grayCover;
    private LinearLayout tipsPart;
    private LinearLayout processRemContent;
    private RelativeLayout connectWifiLayout;

    /**
     * Share of total memory in use, from 0 to 100, truncated by integer division; a value above 75
     * starts the color change.
     */
    private int usedPercent;
    private long freeMemoryStart;
    private long totalMemory;
    private long usedMemory;

    /**
     * Bytes summed over the checked processes. Each summary method resets it to zero and adds up
     * the list again, so it always matches the current checks.
     */
    private long checkedSize;

    /**
     * Total getMemSize of the processes killed by the last killCheckedProcesses call: an estimate
     * from the list, not a measurement. The status receiver subtracts the reported free size from
     * it.
     */
    public static long releasedBytes;

    public static List<ProcessInfo> killedProcesses;
    /**
     * Turns true once killCheckedProcesses runs; finishWithResult sends it as the "processisclean"
     * extra.
     */
    public boolean boostDone = false;

    private ViewGroup.LayoutParams contentLayoutParams;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_process_manager);

        // Looked up before checkRecentBoost, which may register the current view on it, and before
        // the ad sizing below.
        boostWallAdView = (Ad2VPBoostWallView)findViewById(R.id.boost_wall_ad);

        // Network availability at creation; it is read again only in onDestroy, to decide whether
        // to log the ad event.
        adsEnabled = AppUtils.isNetworkAvailable(this);

        // Must run before initViews, which sizes the list frame from screenHeight.
        initDisplayMetrics();

        fbAdView = new FBWallAdView(context);

        bdAdView = new BDWallAdView(context);

        initViews();
        // Views must exist first, since both branches of checkRecentBoost change their visibility.
        checkRecentBoost();

        initRateDialog();

        // Unregistered in onDestroy; onReceive checks the same action string again.
        registerReceiver(statusReceiver, new IntentFilter("com.brinedor.phonecleaner.MyAccessibilityService"));

        // Both calls share one try, so if the Crashlytics setup throws, EventBus registration is
        // skipped and the error is only printed.
        try {
            Fabric.with(context, new Crashlytics());
            EventBus.getDefault().register(this);
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            int wallWidth = AppUtils.getScreenWidth(this) - AppUtils.dipToPx(this, 20.0F);
            // Keeps the ad at a 157:300 ratio to the wall width. Multiplying before dividing keeps
            // precision in integer math: a 1020 px width with dp values of 471 and 900 px gives
            // 1020 * 471 / 900 = 533 px.
            int adHeight = wallWidth * AppUtils.dipToPx(this, 157.0F) / AppUtils.dipToPx(this, 300.0F);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) boostWallAdView.getLayoutParams();
            // Adds 130 dp under the ad area for the rest of the wall view's content.
            layoutParams.height = adHeight + AppUtils.dipToPx(this, 130.0F);
            boostWallAdView.setLayoutParams(layoutParams);
            boostWallAdView.loadWallAd();

        }catch (Throwable e){}



    }

    /**
     * Only prepares the builder. Both buttons log the user's choice, and the positive one first
     * opens the store page for this app in a browser.
     */
    private void initRateDialog() {
        rateDialogBuilder = new FiveRateDialog.Builder(context);
        rateDialogBuilder.setNegativeButton(0, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Logging errors are swallowed so that a tap on the dialog can never crash the
                // activity.
                try {
                    HashMap<String, String> param = new HashMap<>();
                    param.put("Value", "Cancel");
                    FlurryAgent.logEvent("FiveRate", param);
                }catch (Throwable e){}
            }
        });
        rateDialogBuilder.setPositiveButton(1, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    Uri uri = AppUtils.getMarketUri(ProcessManagerActivity.this);
                    AppUtils.openInBrowser(ProcessManagerActivity.this, uri.toString());
                    HashMap<String, String> param = new HashMap<>();
                    param.put("Value", "Go");
                    FlurryAgent.logEvent("FiveRate", param);
                    EventLogger.logEventWithAttributes("FiveRate", param);
                }catch (Throwable e){}
            }
        });
    }

    private FiveRateDialog.Builder rateDialogBuilder;
    private boolean bannerShown = false;
    private boolean wallShown = false;
    private FBWallAdView fbAdView;
    private BDWallAdView bdAdView;
    private boolean adsEnabled;
    private boolean rateShown = false;
    private boolean serverMode = false;
    private boolean adShown = false;
    private boolean adClicked = false;
    private RelativeLayout boostButtonLayout;
    private Ad2VPBoostWallView boostWallAdView;

    /**
     * Reads the default display's pixel size and density into the static fields.
     */
    public void initDisplayMetrics() {
        DisplayMetrics dm = new DisplayMetrics();

        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        screenDensity = dm.density;


        Log.i("ProcessManagerActivity", "屏幕宽高像素密度：" + screenWidth + "——————" + screenHeight + "——————" + screenDensity);

    }

    private boolean animationRunning = false;

    /**
     * Finds every view, locks the list and release button until loading finishes, attaches the
     * listeners, and sets the height of the list frame.
     */
    public void initViews() {
        backButton = (ImageView) findViewById(R.id.iv_scan_process_back);
        whiteListButton = (ImageView) findViewById(R.id.iv_process_white_list);

        cleanableSizeText = (RiseNumberTextView) findViewById(R.id.rnt_cleanable_size);
        usedPercentText = (RiseNumberTextView) findViewById(R.id.rnt_process_count_text);
        statusText = (TextView) findViewById(R.id.tv_process_stutas);
        processListView = (ListView) findViewById(R.id.lv_process);
        freeProcessButton = (TextView) findViewById(R.id.tv_free_process);
        releaseSizeText = (TextView) findViewById(R.id.tv_real_release_size);
        releaseCompleteButton = (TextView) findViewById(R.id.tv_release_complete);
        loadingLayout = (RelativeLayout) findViewById(R.id.rl_process_loading);
        connectWifiLayout = (RelativeLayout) findViewById(R.id.rl_connect_wifi);
        buttonsLayout = (RelativeLayout) findViewById(R.id.rl_process_buttons_layout);
        headLayout = (RelativeLayout) findViewById(R.id.rl_secondin_head);
        titleLayout = (RelativeLayout) findViewById(R.id.rl_scan_process_title);
        boostButtonLayout = (RelativeLayout) findViewById(R.id.rl_button_boost);
        processCountLayout = (LinearLayout)findViewById(R.id.ll_process_count);
        releaseCompleteRocket = (LinearLayout)findViewById(R.id.ll_release_complete_rocket);
        processRemContent = (LinearLayout)findViewById(R.id.ll_process_rem_content);
        grayCover = (LinearLayout)findViewById(R.id.ll_gray_cover);
        tipsPart = (LinearLayout)findViewById(R.id.rl_tips_new_part);
        backgroundLayout = (RelativeLayout)findViewById(R.id.rl_change_bg);
        cleanableLayout = (RelativeLayout)findViewById(R.id.rl_cleanable_jihe);
        processScrollView = (ScrollView)findViewById(R.id.sv_process_scrollview);
        itemContentFrame = (FrameLayout)findViewById(R.id.fl_item_content);
        overlayFrame = (FrameLayout)findViewById(R.id.fl_process_overlay);
        listCoverLayout = (LinearLayout)findViewById(R.id.ll_process_list_cover);

        // Both stay disabled until the list has loaded and the cleanable panel's flip has ended
        // (see animateCleanableIn).
        freeProcessButton.setEnabled(false);
        processListView.setEnabled(false);


        // A row tap opens the per-process dialog. The null check guards positions that map to no
        // item.
        processListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object item = processListView.getItemAtPosition(position);
                if (item != null) {
                    ProcessInfo processInfo = (ProcessInfo) item;
                    showProcessDialog(processInfo);
                }
            }
        });

        // Set before any adapter exists, so the rows play this entrance the first time the list
        // lays them out.
        processListView.setLayoutAnimation(createEnterListAnimation());


        backButton.setOnClickListener(this);
        releaseCompleteButton.setOnClickListener(this);
        freeProcessButton.setOnClickListener(this);
        whiteListButton.setOnClickListener(this);
        grayCover.setOnClickListener(this);
        connectWifiLayout.setOnClickListener(this);

        contentLayoutParams = itemContentFrame.getLayoutParams();
        // Height left after 70 dp and the two fixed top dimensions. For example, with a 1920 px
        // screen, 70 dp = 210 px and dimensions of 144 and 300 px, the frame gets 1920 - 210 - 144
        // - 300 = 1266 px.
        contentLayoutParams.height = ProcessManagerActivity.screenHeight
                - AppUtils.dipToPx(this, 70.0F) - (int)(getResources().getDimension(R.dimen.activity_top_bar_heightt))
                - (int)(getResources().getDimension(R.dimen.rl_myscroll_top_height));
        itemContentFrame.setLayoutParams(contentLayoutParams);






    }

    /**
     * Chooses between the finished state and a fresh scan, based on the time stored by
     * releaseAllMemory.
     */
    public void checkRecentBoost(){
        // A default of 0 means no boost was ever stored, so the difference is far above 30000 and
        // the list loads.
        long lastTime = SpUtils.getLong(PrefKeys.lastPhoneBoost, 0L);
        long currentTime = System.currentTimeMillis();
        // Boosted within the last 30 seconds: show the finished state directly
        if (currentTime - lastTime < 30000l) {
            headLayout.setVisibility(View.VISIBLE);
            processRemContent.setVisibility(View.VISIBLE);
            this.boostWallAdView.registerCurrentView();
            processCountLayout.setVisibility(View.GONE);
            itemContentFrame.setVisibility(View.GONE);
            buttonsLayout.setVisibility(View.GONE);
            releaseCompleteButton.setBackgroundResource(R.drawable.add_button);
        } else {
            loadProcessList();
        }

    }

    private LinearLayout releaseCompleteRocket;

    /**
     * Computes the memory figures on the UI thread, starts the count and color animations, then
     * loads the processes off the UI thread and returns at once.
     */
    private void loadProcessList() {

        whiteProcessManager = WhiteProcessManager.getInstance(this);

        freeMemoryStart = AppUtils.getAvailableMemory(this);

        totalMemory = AppUtils.getTotalMemory(this);

        usedMemory = totalMemory - freeMemoryStart;

        // Long math, with the multiplication first so the result does not truncate to 0. For
        // example, 2,147,483,648 used of 3,221,225,472 total gives 214,748,364,800 / 3,221,225,472
        // = 66.
        usedPercent = (int)(usedMemory * 100/totalMemory);

        Handler memoryHandler = new Handler();
        // After one second, a use above 75% fades the title and background from the normal to the
        // too-high color; exactly 75 leaves them unchanged.
        memoryHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(usedPercent>75)
                        {
                            colorChangeAnim(titleLayout);
                            colorChangeAnim(backgroundLayout);
                        }
                    }
                });
            }
        }, 1000l);

        // The percentage counts up over 3.5 seconds while the list loads.
        animateNumber(usedPercentText, usedPercent, 3500);
        freeProcessButton.setEnabled(false);
        statusText.setText(Formatter.formatFileSize(this, usedMemory) + "/" + Formatter.formatFileSize(this, totalMemory));
        // Reading the running processes can be slow, so it runs off the UI thread; every view
        // update goes back through runOnUiThread.
        final Thread loadThread = new Thread() {
            public void run() {
                long startMillis = System.currentTimeMillis();
                if (isLollipopOrLater) {
                    processList = RunningProcessLoader.loadRunningProcessesByManager(ProcessManagerActivity.this);
                } else {
                    processList = RunningProcessLoader.loadRunningProcesses(ProcessManagerActivity.this);
                }

                // Sorts largest memory first: 80 MB against 20 MB returns -1, so 80 MB comes
                // first. Equal sizes return 0, and Collections.sort is stable, so ties keep the
                // loader's order.
                Collections.sort(processList, new Comparator() {
                    @Override
                    public int compare(Object lhs, Object rhs) {
                        return compareMemSize((ProcessInfo) lhs, (ProcessInfo) rhs);
                    }

                    public int compareMemSize(ProcessInfo lhs, ProcessInfo rhs) {
                        int result = 0;
                        if (lhs.getMemSize() - rhs.getMemSize() > 0) result = -1;
                        else if (lhs.getMemSize() - rhs.getMemSize() < 0) result = 1;
                        return result;
                    }
                });
                long endMillis = System.currentTimeMillis();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Runs first so the cleanable panel already shows the checked total when
                        // it flips in.
                        updateSummaryAndNotify();
                        // Starts the chain: counter flips out, then the cleanable panel flips in,
                        // then the list and release button are enabled.
                        animateCounterOut();
                        // The adapter is created only here, after processList is set, because
                        // getCount reads the list directly.
                        loadingLayout.setVisibility(View.INVISIBLE);
                        adapter = new ProcessAdapter();
                        processListView.setAdapter(adapter);
                        // An empty list switches to the finished layout after 500 ms; a null list
                        // skips this branch.
                        if (processList != null && processList.size() == 0) {
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {

                                    headLayout.setVisibility(View.VISIBLE);
                                    processCountLayout.setVisibility(View.GONE);
                                    itemContentFrame.setVisibility(View.GONE);
                                    buttonsLayout.setVisibility(View.GONE);
                                    releaseCompleteButton.setBackgroundResource(R.drawable.addseletor_ed);
                                }
                            }, 500);
                        }
                    }
                });
            }
        };
        loadThread.start();
    }


    /**
     * Same totals as updateSelectedSummary, plus a "phone_boost_new_data" event on the default
     * EventBus; it is called only when a fresh list arrives.
     */
    public void updateSummaryAndNotify() {
        checkedSize = 0;
        if (processList != null && processList.size() > 0) {
            for (ProcessInfo proc : processList) {
                if (proc.isChecked()) { checkedSize += proc.getMemSize(); }
            }
            // Whole mebibytes, truncated: 157,286,400 bytes shows 150, and any total under
            // 1,048,576 bytes shows 0.
            cleanableSizeText.setText(String.valueOf(checkedSize / 1048576L));
            freeProcessButton.setText(this.getResources().getString(R.string.release_button) + " (" + checkedSize / 1048576L + "M)");
        } else {
            cleanableSizeText.setText("0");
            freeProcessButton.setText(getResources().getString(R.string.release_button));
        }
        MessageEventBus newDataEvent = new MessageEventBus();
        newDataEvent.receiveName = "phone_boost_new_data";
        EventBus.getDefault().post(newDataEvent);
    }

    /**
     * Recomputes the checked total after a checkbox toggle or a removal from the dialog, without
     * posting any event.
     */
    public void updateSelectedSummary() {
        checkedSize = 0;
        if (processList != null && processList.size() > 0) {
            for (ProcessInfo proc : processList) {
                if (proc.isChecked()) { checkedSize += proc.getMemSize(); }
            }
            cleanableSizeText.setText(String.valueOf(checkedSize / 1048576L));
            freeProcessButton.setText(this.getResources().getString(R.string.release_button) + " (" + checkedSize / 1048576L + "M)");
        } else {
            cleanableSizeText.setText("0");
            freeProcessButton.setText(getResources().getString(R.string.release_button));
        }
    }

    /**
     * Sets the target and duration and then starts the counter; the view's own start value is
     * used.
     */
    public void animateNumber(RiseNumberTextView animateView, int number, long duration) {
        animateView.setNumber(number);
        animateView.setDuration(duration);
        animateView.start();
    }

    /**
     * When the count finishes, this chains to animateCleanableOut, then animateRocketIn.
     */
    public void animateNumberWithEnd(RiseNumberTextView animateView, int number, long duration) {
        animateView.setNumber(number);
        animateView.setDuration(duration);
        animateView.start();
        animateView.setOnEnd(new RiseNumberTextView.OnEndListener() {
            @Override
            public void onEnd() {
                animateCleanableOut();
            }
        });
    }

    /**
     * Closes the screen, like the back button, once the release has finished or when the finished
     * state shows at once.
     */
    private TextView releaseCompleteButton;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_scan_process_back:
                // Finishes first and then broadcasts the result and sets the exit transition; the
                // back button and the complete button share this order.
                finish();
                finishWithResult();
                break;
            case R.id.iv_process_white_list:
                Intent whiteListIntent = new Intent(ProcessManagerActivity.this, ProcessWhiteActivity.class);
                ProcessManagerActivity.this.startActivity(whiteListIntent);
                overridePendingTransition(R.anim.center_scale_in, R.anim.hold);
                break;
            case R.id.rl_connect_wifi:
                try {
                    FlurryAgent.logEvent("Speed_Test_手机加速页面WIFI扫描点击");
                }catch (Exception e) {
                    e.printStackTrace();
                }
                Intent wifiIntent = new Intent(this, WifiScanActivity.class);
                startActivity(wifiIntent);
                overridePendingTransition(R.anim.center_scale_in, R.anim.hold);
                break;
            case R.id.tv_free_process:
                // Hides the button right after starting the release, so it cannot be pressed a
                // second time.
                releaseAllMemory();
                freeProcessButton.setVisibility(View.GONE);

                break;
            case R.id.tv_release_complete:
                finish();
                finishWithResult();
                break;
            case R.id.ll_gray_cover:
                hideGrayCover();
                break;

        }
    }


    /**
     * Disables the list while the dialog is open; each of the three buttons enables it again.
     * setCancelable(false) keeps back presses from closing the dialog without enabling the list.
     */
    public void showProcessDialog(final ProcessInfo processInfo) {
        processListView.setEnabled(false);
        ProcessDialog.Builder builder = new ProcessDialog.Builder(context);
        builder.setProcessInfo(processInfo);

        builder.setCleanListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Only drops the entry from this screen's list and total; no process
                            // is killed here. Exceptions from the removal or the refresh are
                            // ignored, and the summary still runs.
                            processList.remove(processInfo);
                            adapter.notifyDataSetChanged();
                        } catch (Exception e) {
                        }
                        updateSelectedSummary();
                        processListView.setEnabled(true);
                    }
                });

                dialog.dismiss();

            }
        });
        builder.setCancelListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
                processListView.setEnabled(true);
            }
        });

        builder.setAddListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Adds the package to the white list, then removes the entry from the
                        // screen list the same way the clean button does.
                        whiteProcessManager.addPackage(processInfo.getPackName());
                        try {
                            processList.remove(processInfo);
                            adapter.notifyDataSetChanged();
                        } catch (Exception e) {
                        }
                        updateSelectedSummary();
                        processListView.setEnabled(true);
                    }
                });

                dialog.dismiss();

            }
        });
        processDialog = builder.create();
        processDialog.setCancelable(false);
        processDialog.show();
    }

    /**
     * Turns the free size reported by the broadcast into the net released figure. For example,
     * 314,572,800 released bytes minus a freesize of 104,857,600 shows " 200MB ". A missing extra
     * counts as 0, which shows the full amount.
     */
    private BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.brinedor.phonecleaner.MyAccessibilityService")) {
                long freeMemoryResult = intent.getLongExtra("freesize", 0);
                releaseSizeText.setText(" " + (releasedBytes - freeMemoryResult) / 1048576 + "MB ");
            }
        }
    };

    private Handler handler = new Handler();

    /**
     * Posts "phone_boost_over", marks the boost done, kills the package of each checked entry and
     * records the entries. releasedBytes is then summed from their listed sizes. With a null list,
     * killedProcesses stays empty and releasedBytes keeps its earlier value.
     */
    public void killCheckedProcesses() {
        MessageEventBus boostOverEvent = new MessageEventBus();
        boostOverEvent.receiveName = "phone_boost_over";
        EventBus.getDefault().post(boostOverEvent);
        boostDone = true;
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        killedProcesses = new ArrayList<ProcessInfo>();
        if (processList != null) {
            for (ProcessInfo proc : processList) {
                if (proc.isChecked()) {
                    activityManager.killBackgroundProcesses(proc.getPackName());
                    killedProcesses.add(proc);
                }
            }
            releasedBytes = 0;
            for (ProcessInfo proc : killedProcesses) {
                releasedBytes += proc.getMemSize();
            }
        }
    }

    /**
     * Caches a row's child views in the row's tag so that recycled rows skip findViewById.
     */
    class ProcessViewHolder {
        ImageView icon;
        TextView name;
        TextView size;
        CheckBox checkBox;
    }

    /**
     * Reads processList directly, so every change to the list must be followed by a notify call.
     * getCount throws if the list is null, which is why the adapter is set only after loading.
     */
    private class ProcessAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return processList.size();
        }


        @Override
        public Object getItem(int position) {
            return processList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; nothing here uses the ids.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled convertView brings its holder from the tag, and only new rows are
            // inflated.
            final ProcessInfo processInfo = processList.get(position);
            final ProcessViewHolder holder;
            if (convertView != null) {
                holder = (ProcessViewHolder) convertView.getTag();
            } else {
                convertView = View.inflate(getApplicationContext(), R.layout.item_process_freeable, null);
                holder = new ProcessViewHolder();
                holder.icon = ((ImageView) convertView.findViewById(R.id.iv_process_icon));
                holder.name = ((TextView) convertView.findViewById(R.id.tv_item_process_name));
                holder.size = ((TextView) convertView.findViewById(R.id.tv_item_process_size));
                holder.checkBox = ((CheckBox) convertView.findViewById(R.id.cb_process));
                convertView.setTag(holder);
            }
            holder.icon.setImageDrawable(processInfo.getAppIcon());
            String appName = processInfo.getAppName();
            // Names longer than 16 characters are cut to their first 16.
            if (appName.length() > 16) { appName = processInfo.getAppName().substring(0, 16); }
            holder.name.setText(appName);
            holder.size.setText(Formatter.formatFileSize(getApplicationContext(), processInfo.getMemSize()));
            // Checked rows get fully opaque dark text, and unchecked rows get translucent gray.
            if (processInfo.isChecked()) {
                holder.name.setTextColor(0xFF434343);
                holder.checkBox.setChecked(true);
            } else {
                holder.name.setTextColor(0xAA757575);
                holder.checkBox.setChecked(false);
            }
            // Replaced on every bind so the listener acts on this position's ProcessInfo, not the
            // one the recycled row showed before. A tap flips the model flag, the box and the
            // color, then refreshes the totals.
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (processInfo.isChecked()) {
                        holder.checkBox.setChecked(false);
                        processInfo.setChecked(false);
                        holder.name.setTextColor(0xAA757575);
                        updateSelectedSummary();
                    } else {
                        holder.checkBox.setChecked(true);
                        processInfo.setChecked(true);
                        holder.name.setTextColor(0xFF434343);
                        updateSelectedSummary();
                    }
                }
            });

            return convertView;
        }
    }

    /**
     * Removes the overlay, cover and tips and unlocks the list and release button; a tap on the
     * gray cover calls it.
     */
    public void hideGrayCover(){
        freeProcessButton.setEnabled(true);
        processListView.setEnabled(true);
        overlayFrame.setVisibility(View.INVISIBLE);
        listCoverLayout.setVisibility(View.INVISIBLE);
        grayCover.setVisibility(View.INVISIBLE);
        tipsPart.setVisibility(View.INVISIBLE);

    }

    /**
     * Locks input, stores the boost time that checkRecentBoost reads, starts the count animation
     * that leads to the rocket panel, and plays the exit animation on the rows. The kill comes
     * before releaseSizeText is set, because that text reads the releasedBytes the kill computes.
     */
    public void releaseAllMemory() {
        processListView.setEnabled(false);
        freeProcessButton.setEnabled(false);
        releaseCompleteButton.setEnabled(false);
        freeProcessButton.setBackgroundResource(R.drawable.release_complete_bg);
        SpUtils.putLong(PrefKeys.lastPhoneBoost, System.currentTimeMillis());

        // From the checked total at this moment, e.g. 52,428,800 bytes / 1,048,576 = 50.
        int releasedMb = (int)((checkedSize)/1048576L);
        animateNumberWithEnd(cleanableSizeText, ~releasedMb, 1500);
        processListView.setLayoutAnimation(createExitListAnimation());
        // Invalidating makes the list lay its rows out again, so they play the exit animation just
        // set.
        if (adapter != null) { adapter.notifyDataSetInvalidated(); }
        killCheckedProcesses();
        releaseSizeText.setText(" " + (releasedBytes)/ 1048576 + "MB ");
    }


    /**
     * Rows fade in over 300 ms while sliding in from one row width to the right over 500 ms. The
     * 0.5 delay starts each row half the animation's duration after the one before.
     */
    private LayoutAnimationController createEnterListAnimation() {
        AnimationSet set = new AnimationSet(true);
        Animation alpha = new AlphaAnimation(0.0f, 1.0f);
        alpha.setDuration(300);
        set.addAnimation(alpha);
        TranslateAnimation translate = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
        translate.setDuration(500);
        set.addAnimation(translate);
        return new LayoutAnimationController(set, 0.5f);
    }

    /**
     * Rows fade out over 700 ms while sliding left by seven of their own widths over 2 s. Reverse
     * order starts at the last row, and the 0.17 delay staggers the rows.
     */
    private LayoutAnimationController createExitListAnimation() {
        AnimationSet set = new AnimationSet(true);
        Animation alpha = new AlphaAnimation(1.0f, 0.0f);
        alpha.setDuration(700);
        set.addAnimation(alpha);
        TranslateAnimation translate = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -7f, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
        translate.setDuration(2000);
        set.addAnimation(translate);
        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // When the exit animation ends, the boost button area is removed from the layout.
                boostButtonLayout.setVisibility(View.GONE);
            }
        });
        LayoutAnimationController controller = new LayoutAnimationController(set, 0.17f);
        controller.setOrder(LayoutAnimationController.ORDER_REVERSE);
        return controller;
    }

    /**
     * Turns the percentage panel from 15 to 90 degrees, so it ends edge-on and can be hidden
     * without a visible jump. Its end starts animateCleanableIn.
     */
    private void animateCounterOut() {
        ObjectAnimator out = ObjectAnimator.ofFloat(processCountLayout, "rotationY", 15f, 30f, 45f, 60f, 75f, 85f, 90f);
        out.setDuration(500);
        out.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The alpha fade is a view animation that runs beside the rotation. It does not
                // keep its final alpha, so the end handler hides the view itself.
                fadeView(processCountLayout, 500, 1.0f, 0);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                processCountLayout.setVisibility(View.INVISIBLE);
                animateCleanableIn();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });
        out.start();
    }

    /**
     * Turns the cleanable panel from 275 to 360 degrees, so it comes in from edge-on to facing
     * front. Only its end unlocks the list and release button.
     */
    private void animateCleanableIn() {
        ObjectAnimator in = ObjectAnimator.ofFloat(cleanableLayout, "rotationY", 275f, 280f, 285f, 290f, 295f, 300f, 305f, 320f, 330f, 335f, 340f, 345f, 355f, 360f);
        in.setDuration(500);
        in.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                cleanableLayout.setVisibility(View.VISIBLE);
                fadeView(cleanableLayout, 500, 0.0f, 1.0f);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                processListView.setEnabled(true);
                freeProcessButton.setEnabled(true);
                freeProcessButton.setBackgroundResource(R.drawable.add_button);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });
        in.start();
    }

    /**
     * Plays a one-off alpha view animation; the view's own alpha and visibility are not changed.
     */
    public void fadeView(View view, long time, float start, float end) {
        AlphaAnimation fadeAnim = new AlphaAnimation(start, end);
        fadeAnim.setDuration(time);
        view.startAnimation(fadeAnim);
    }

    /**
     * Turns the cleanable panel out the same way as the counter. Its end hides the panel and
     * starts the rocket panel.
     */
    private void animateCleanableOut() {
        ObjectAnimator out = ObjectAnimator.ofFloat(cleanableLayout, "rotationY", 15f, 30f, 45f,60f,75f,85f,90f);
        out.setDuration(500);
        out.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                fadeView(cleanableLayout, 500,1.0f, 0);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                cleanableLayout.setVisibility(View.INVISIBLE);
                animateRocketIn();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });
        out.start();
    }

    /**
     * At its start the list frame leaves the layout and the rocket panel appears. At its end the
     * button is enabled again, the remaining content shows, and the ad view registers the current
     * view.
     */
    private void animateRocketIn() {
        ObjectAnimator in = ObjectAnimator.ofFloat(releaseCompleteRocket, "rotationY", 275f, 280f, 285f, 290f, 295f, 300f, 305f, 320f, 330f, 335f, 340f, 345f, 355f, 360f);
        in.setDuration(500);
        in.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                itemContentFrame.setVisibility(View.GONE);
                releaseCompleteRocket.setVisibility(View.VISIBLE);
                fadeView(releaseCompleteRocket, 500, 0.0f, 1.0f);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                freeProcessButton.setEnabled(true);
                freeProcessButton.setBackgroundResource(R.drawable.add_button);
                processRemContent.setVisibility(View.VISIBLE);
                boostWallAdView.registerCurrentView();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });
        in.start();
    }

    /**
     * Animates the "backgroundColor" property from the normal to the too-high color over 2 s.
     * ArgbEvaluator blends each color channel; without it the two ints would be interpolated as
     * plain numbers.
     */
    public void colorChangeAnim(View view){
            ObjectAnimator backAnim = ObjectAnimator.ofInt(view,
                    "backgroundColor",
                    getResources().getColor(R.color.process_normal),
                    getResources().getColor(R.color.process_too_high));
            backAnim.setDuration(2000);
            backAnim.setEvaluator(new ArgbEvaluator());
            backAnim.start();
    }


    /**
     * The result is broadcast after the default back handling finishes the activity; an exception
     * from either step is only printed.
     */
    @Override
    public void onBackPressed(){
        try {
            super.onBackPressed();
            finishWithResult();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tells listeners of this action whether a boost ran, through the boolean extra, and sets the
     * exit transition.
     */
    public void finishWithResult() {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("processisclean", boostDone);
        resultIntent.setAction("com.brinedor.phonecleaner.UPDATEPRECENTVIEW");
        sendBroadcast(resultIntent);
        overridePendingTransition(R.anim.hold, R.anim.fade_out);
    }



    @Override
    protected void onPause() {

        // A dialog still showing when the activity goes away leaks its window. The list it
        // disabled is enabled again, as its buttons do.
        if(processDialog != null && processDialog.isShowing()) {
            processDialog.dismiss();
            processListView.setEnabled(true);
        }

        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Undoes the registration made in onCreate.
        if (statusReceiver != null) {
            unregisterReceiver(statusReceiver);
        }
        try {
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The event is logged only when no ad was marked shown or clicked and the network was
        // available at creation; the type records whether serverMode was set.
        if (!adShown && !adClicked) {
            if (adsEnabled) {
                try {
                    HashMap<String, String> map = new HashMap();
                    if (serverMode) {
                        map.put("type", "Server");
                    } else {
                        map.put("type", "Local");
                    }

                    EventLogger.logEventWithAttributes("Process_Manager_手机加速展示广告", map);

                } catch (Throwable e) {

                }
            }
        }
        super.onDestroy();
    }
}
