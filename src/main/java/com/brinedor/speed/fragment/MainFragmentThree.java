/*
 * Fills in the app's version label and wires two rows that lead to the app's store listing. The
 * version row opens the listing only when the Play Store package is installed. The reputation row
 * falls back to a browser when Play is absent and then shows a custom toast one second later. In
 * the Play case the toast appears only if the listing opened. newInstance sets a context, but
 * onCreateView overwrites it with the hosting activity, so the click handlers work with the
 * activity.
 */
package com.brinedor.speed.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinedor.speed.util.AppUtils;
import com.brinedor.speed.test.R;
import com.brinedor.speed.view.CustomToast;

public class MainFragmentThree extends Fragment {

    private ViewGroup        rootView;
    private Context          context;
    private RelativeLayout   versionLayout;
    private TextView         versionText;
    private RelativeLayout reputationLayout;

    /**
     * The context stored here is replaced in onCreateView. A fragment that the system recreates
     * without this factory gets its context only there.
     */
    public static MainFragmentThree newInstance(Context context) {
        MainFragmentThree fragment = new MainFragmentThree();
        fragment.context = context;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_main_three,parent,false);
        context = getActivity();

        versionLayout = (RelativeLayout) rootView.findViewById(R.id.rlVersion);
        versionText = (TextView) rootView.findViewById(R.id.tvVersionCode);
        reputationLayout = (RelativeLayout) rootView.findViewById(R.id.best_reputation);

        // Both steps use the views found above, so they must run after the findViewById calls.
        updateVersionText();
        setClickListeners();

        return rootView;
    }

    private void updateVersionText() {
        // For a version name of 2.1 this builds v2.1, which is then formatted into the
        // version_code string resource.
        String versionName = "v" +  AppUtils.getVersionName(context);
        String format = getResources().getString(R.string.version_code);

        String versionLabel = String.format(format, versionName );
        // The text is replaced only when the formatted label is non-empty. Otherwise the layout's
        // own text stays.
        if (!TextUtils.isEmpty(versionLabel)) {
            versionText.setText(versionLabel);
        }
    }

    private void setClickListeners() {
        versionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String storeLink = AppUtils.getStoreLink(context);
                if (isGooglePlayInstalled()) {
                    AppUtils.openInGooglePlay(storeLink,context);
                }
            }
        });

        reputationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String storeLink = AppUtils.getStoreLink(context);
                if (isGooglePlayInstalled()) {
                    // Here the toast depends on openInGooglePlay returning true. In the browser
                    // branch it is shown whatever openInBrowser does.
                    if(AppUtils.openInGooglePlay(storeLink,context)) {
                         showToastDelayed(context);
                    }
                } else {
                    AppUtils.openInBrowser(context,storeLink);
                    showToastDelayed(context);
                }
            }
        });
    }

    private boolean isGooglePlayInstalled() {
        return AppUtils.isPackageInstalled(context, "com.android.vending");
    }

    private void showToastDelayed(final Context context) {
        // The Handler posts to the calling thread's looper, which is the UI thread in a click
        // handler. The toast therefore appears 1000 ms after the click, using the captured
        // context.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                new CustomToast(context).show();
            }
        },1000L);
    }

}
