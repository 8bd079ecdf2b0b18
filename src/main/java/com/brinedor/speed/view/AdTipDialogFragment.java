/*
 * Shows a native ad as a full-width dialog anchored to the bottom of the screen. onCreateView
 * styles the window, inflates the ad layout, fills the button, title and description text from the
 * NativeAd, and loads the big image from a locally cached file. The button opens the ad's Play
 * Store page or site when one is set, then dismisses; the close icon only dismisses. show and
 * onCancel log analytics events, and onDestroy deletes the whole image cache directory.
 */
package com.brinedor.speed.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinedor.adcommon.AnalysisUtils;
import com.brinedor.adcommon.Utils;
import com.brinedor.adcommon.fotoad.NativeAd;
import com.brinedor.speed.test.R;
import com.brinedor.speed.view.tips.BaseTipDialogFragment;
import com.squareup.picasso.Picasso;

import java.io.File;

public class AdTipDialogFragment extends BaseTipDialogFragment {
    protected View adContainer;
    protected TextView buttonView;
    protected TextView titleView;
    protected TextView descView;
    protected ImageView bigImageView;
    protected ImageView tagView;
    protected ViewGroup bottomLayout;
    protected ImageView iconView;
    boolean dismissed = false;
    NativeAd nativeAd;

    /**
     * Must be called before the view is created: onCreateView reads the ad once, and the button
     * handler reads it again on each click.
     */
    public void setNativeAd(NativeAd nativeAd){
        this.nativeAd = nativeAd;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This attributes object is edited below and written back with setAttributes, so the width
        // and height changes take effect only at that call.
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().setGravity(Gravity.BOTTOM);

        // 去掉Dialog默认的padding
        Window window = getDialog().getWindow();
        // With the decor padding at zero, the MATCH_PARENT width reaches both screen edges.
        window.getDecorView().setPadding(0, 0, 0, 0);

        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);


        getDialog().setCancelable(true);
        // This later call replaces the transparent background set above, so the window ends with
        // the down_fragment_alpha color.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.down_fragment_alpha)));
        getDialog().getWindow().setWindowAnimations(R.style.download_popup_animation);

        View view =  inflater.inflate(com.brinedor.adcommon.R.layout.ads_dialog_weather_ball_tips,container,false);
        adContainer = view.findViewById(R.id.ad_container);
        buttonView = (TextView) view.findViewById(R.id.ad_btn);
        titleView = (TextView) view.findViewById(R.id.ad_tv_title);
        descView = (TextView) view.findViewById(R.id.ad_tv_desc);
        bigImageView = (ImageView) view.findViewById(R.id.ad_image_big);
        tagView = (ImageView) view.findViewById(R.id.ad_tag);
        bottomLayout = (ViewGroup) view.findViewById(R.id.ad_layout_botoom);
        iconView = (ImageView) view.findViewById(R.id.ad_img_icon);

        // With no ad set, the views keep whatever the layout inflates, and the listeners below are
        // still attached.
        if (nativeAd !=null){
            try {

                buttonView.setText(nativeAd.getAction());
                titleView.setText(nativeAd.getName());
                descView.setText(nativeAd.getBody());

                // The big image is read only from a local PNG under filesDir/fotoad, named by
                // Utils.hashKeyForDisk of the image URL; the same directory is deleted in
                // onDestroy.
                File outfile = new File(getContext().getFilesDir()+"/fotoad/",Utils.hashKeyForDisk(nativeAd.getImageUrl())+".png");

                Picasso.with(getContext())
                        .load(outfile)
                        .into(bigImageView);
            } catch (Exception e) {
                // A failure here stops filling at that point, and fields set before it keep their
                // ad text.
                e.printStackTrace();
            }
        }
        buttonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {


                    if (nativeAd.getDownloadPackageName()!=null){
                        String url = "market://details?id="+nativeAd.getDownloadPackageName()+"&referrer=utm_source%3DSpeedTest";
                        Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                        marketIntent.setPackage("com.android.vending");
                        marketIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        marketIntent.setData(Uri.parse(url));
                        getActivity().startActivity(marketIntent);
                    }
                    else if(nativeAd.getVisitSiteUrl()!= null){

                        Intent siteIntent = new Intent();
                        siteIntent.setAction(Intent.ACTION_VIEW);
                        siteIntent.setData(Uri.parse(nativeAd.getVisitSiteUrl()));
                        getActivity().startActivity(siteIntent);
                    }
                    // The event is logged even when neither branch started an activity.
                    AnalysisUtils.logEvent("推广弹窗去下载");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Placed outside the try, so the dialog closes even when starting the activity
                // throws; the state-loss variant avoids an exception if state was already saved.
                dismissAllowingStateLoss();
            }
        });

        view.findViewById(com.brinedor.adcommon.R.id.iv_ad_alert_dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });


        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //删除路径下的缓存文件;
        try {
            // Removes the whole fotoad directory, not only this ad's image.
            deleteRecursive(new File(getContext().getFilesDir()+"/fotoad/"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Depth-first: children are removed before their directory, because a non-empty directory
     * cannot be deleted. A missing path returns at once, and a directory whose listing is null or
     * empty is deleted directly.
     */
    public void deleteRecursive(File fileOrDirectory) {
        if (!fileOrDirectory.exists()) {
            return;
        }
        if (fileOrDirectory.isFile()) {
            fileOrDirectory.delete();
        } else if (fileOrDirectory.isDirectory()) {
            File[] childs = fileOrDirectory.listFiles();
            if (childs == null || childs.length == 0) {
                fileOrDirectory.delete();
                return;
            }
            for (File child : childs){
                deleteRecursive(child);
            }
            fileOrDirectory.delete();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Runs on back press or an outside touch; the dismissAllowingStateLoss calls do not
        // cancel, so they never log this event.
        AnalysisUtils.logEvent("推广上报点击取消");
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
        AnalysisUtils.logEvent("推广弹窗展示");
    }
}
