/*
 * Wires MainFragmentOne's views and click handling for ButterKnife. bind looks up each layout id
 * in the source through the Finder, casts the found view to the type of the matching field and
 * stores it in the target. unbind sets those same 31 fields back to null. Four views (start_btn,
 * history_iv, rl_connect_boost and rlTxt_wifi) also get a DebouncingOnClickListener that forwards
 * to the target's single onClick(View), which tells them apart by id. The fragment calls bind from
 * onCreateView before it touches any of these fields and unbind from onDestroyView, so the fields
 * hold views only between those two calls.
 */
package com.brinedor.speed.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.brinedor.speed.test.R;

/**
 * Writes straight into MainFragmentOne's fields and calls its onClick. That works because those
 * members are package-private or public and this class sits in the same package.
 */
public class MainFragmentOne$$ViewBinder<T extends MainFragmentOne> implements ButterKnife.ViewBinder<T> {
    /**
     * source is the inflated root view passed in through ButterKnife.bind(this, rootView). Every
     * lookup is a required one, so a layout without one of these ids fails here with an exception
     * carrying the quoted description, instead of leaving a null field to fail later.
     */
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // One local is reused for every lookup. Each listener below is attached right after its
        // own lookup, before view is reassigned, so it lands on the right view.
        View view;
        view = finder.findRequiredView(source, R.id.tester, "field 'mTester'");
        target.mTester = finder.castView(view, R.id.tester, "field 'mTester'");
        view = finder.findRequiredView(source, R.id.needle, "field 'needle'");
        target.needle = finder.castView(view, R.id.needle, "field 'needle'");
        view = finder.findRequiredView(source, R.id.now_speed, "field 'tv_now_speed'");
        target.tv_now_speed = finder.castView(view, R.id.now_speed, "field 'tv_now_speed'");
        // The description names both the field and the method, so a missing start_btn reports that
        // the click handler could not be attached either.
        view = finder.findRequiredView(source, R.id.start_btn, "field 'mStartBtn' and method 'onClick'");
        target.mStartBtn = finder.castView(view, R.id.start_btn, "field 'mStartBtn'");
        // The debouncing listener drops a second click that arrives before the first has been
        // dispatched, so a fast double tap on the start button reaches onClick once. The same
        // wrapper is used for the other three clickable views.
        view.setOnClickListener(new DebouncingOnClickListener() {
                    @Override public void doClick(android.view.View clickedView) {
                        // Passes the clicked view on unchanged; MainFragmentOne.onClick switches
                        // on its id to pick the action.
                        target.onClick(clickedView);
                    }
                });
        view = finder.findRequiredView(source, R.id.progressBar, "field 'mProgressBar'");
        target.mProgressBar = finder.castView(view, R.id.progressBar, "field 'mProgressBar'");
        view = finder.findRequiredView(source, R.id.history_iv, "field 'mHistoryIv' and method 'onClick'");
        target.mHistoryIv = finder.castView(view, R.id.history_iv, "field 'mHistoryIv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
                    @Override public void doClick(android.view.View clickedView) {
                        target.onClick(clickedView);
                    }
                });
        view = finder.findRequiredView(source, R.id.Tv_ping, "field 'Tv_ping'");
        target.Tv_ping = finder.castView(view, R.id.Tv_ping, "field 'Tv_ping'");
        view = finder.findRequiredView(source, R.id.ImageView_ping, "field 'mImageViewPing'");
        target.mImageViewPing = finder.castView(view, R.id.ImageView_ping, "field 'mImageViewPing'");
        view = finder.findRequiredView(source, R.id.ave_speed, "field 'tv_ave_speed'");
        target.tv_ave_speed = finder.castView(view, R.id.ave_speed, "field 'tv_ave_speed'");
        view = finder.findRequiredView(source, R.id.ImageView_ave_speed, "field 'mImageViewAveSpeed'");
        target.mImageViewAveSpeed = finder.castView(view, R.id.ImageView_ave_speed, "field 'mImageViewAveSpeed'");
        view = finder.findRequiredView(source, R.id.Uploadavg_speed, "field 'tv_Uploadavg'");
        target.tv_Uploadavg = finder.castView(view, R.id.Uploadavg_speed, "field 'tv_Uploadavg'");
        view = finder.findRequiredView(source, R.id.ImageView_Uploadavg_speed, "field 'mImageViewUploadavgSpeed'");
        target.mImageViewUploadavgSpeed = finder.castView(view, R.id.ImageView_Uploadavg_speed, "field 'mImageViewUploadavgSpeed'");
        // mViewDiliverLine is declared as a plain View, so the found view is stored without a
        // castView type check.
        view = finder.findRequiredView(source, R.id.view_diliver_line, "field 'mViewDiliverLine'");
        target.mViewDiliverLine = view;
        view = finder.findRequiredView(source, R.id.rl_phone_cloud, "field 'mRlPhoneCloud'");
        target.mRlPhoneCloud = finder.castView(view, R.id.rl_phone_cloud, "field 'mRlPhoneCloud'");
        view = finder.findRequiredView(source, R.id.TV_name, "field 'mTVName'");
        target.mTVName = finder.castView(view, R.id.TV_name, "field 'mTVName'");
        view = finder.findRequiredView(source, R.id.rl_instrument_panel, "field 'mRlInstrumentPanel'");
        target.mRlInstrumentPanel = finder.castView(view, R.id.rl_instrument_panel, "field 'mRlInstrumentPanel'");
        view = finder.findRequiredView(source, R.id.iv_now_test_wating, "field 'mIvNowTestWating'");
        target.mIvNowTestWating = finder.castView(view, R.id.iv_now_test_wating, "field 'mIvNowTestWating'");
        view = finder.findRequiredView(source, R.id.tv_now_test_what, "field 'mTvNowTestWhat'");
        target.mTvNowTestWhat = finder.castView(view, R.id.tv_now_test_what, "field 'mTvNowTestWhat'");
        view = finder.findRequiredView(source, R.id.now_test_what, "field 'mNowTestWhat'");
        target.mNowTestWhat = finder.castView(view, R.id.now_test_what, "field 'mNowTestWhat'");
        // castView fails with an exception if the layout declares a class for main_wall_ad that
        // doesn't match the field's custom ad view type.
        view = finder.findRequiredView(source, R.id.main_wall_ad, "field 'ad2VPMainWallView'");
        target.ad2VPMainWallView = finder.castView(view, R.id.main_wall_ad, "field 'ad2VPMainWallView'");
        view = finder.findRequiredView(source, R.id.rl_totle, "field 'mRlTotle'");
        target.mRlTotle = finder.castView(view, R.id.rl_totle, "field 'mRlTotle'");
        view = finder.findRequiredView(source, R.id.rpb_percent_used_interior, "field 'mRpbPercentUsedInterior'");
        target.mRpbPercentUsedInterior = finder.castView(view, R.id.rpb_percent_used_interior, "field 'mRpbPercentUsedInterior'");
        view = finder.findRequiredView(source, R.id.iv_connect_boost, "field 'mIvConnectBoost'");
        target.mIvConnectBoost = finder.castView(view, R.id.iv_connect_boost, "field 'mIvConnectBoost'");
        view = finder.findRequiredView(source, R.id.lin_left, "field 'mLinLeft'");
        target.mLinLeft = finder.castView(view, R.id.lin_left, "field 'mLinLeft'");
        view = finder.findRequiredView(source, R.id.rlTxt, "field 'mRlTxt'");
        target.mRlTxt = finder.castView(view, R.id.rlTxt, "field 'mRlTxt'");
        view = finder.findRequiredView(source, R.id.rl_connect_boost, "field 'mRlConnectBoost' and method 'onClick'");
        target.mRlConnectBoost = finder.castView(view, R.id.rl_connect_boost, "field 'mRlConnectBoost'");
        view.setOnClickListener(new DebouncingOnClickListener() {
                    @Override public void doClick(android.view.View clickedView) {
                        target.onClick(clickedView);
                    }
                });
        view = finder.findRequiredView(source, R.id.iv_connect_wifi, "field 'mIvConnectWifi'");
        target.mIvConnectWifi = finder.castView(view, R.id.iv_connect_wifi, "field 'mIvConnectWifi'");
        view = finder.findRequiredView(source, R.id.lin_left_wifi, "field 'mLinLeftWifi'");
        target.mLinLeftWifi = finder.castView(view, R.id.lin_left_wifi, "field 'mLinLeftWifi'");
        view = finder.findRequiredView(source, R.id.rlTxt_wifi, "field 'mRlTxtWifi' and method 'onClick'");
        target.mRlTxtWifi = finder.castView(view, R.id.rlTxt_wifi, "field 'mRlTxtWifi'");
        view.setOnClickListener(new DebouncingOnClickListener() {
                    @Override public void doClick(android.view.View clickedView) {
                        target.onClick(clickedView);
                    }
                });
        view = finder.findRequiredView(source, R.id.rl_connect_wifi, "field 'mRlConnectWifi'");
        target.mRlConnectWifi = finder.castView(view, R.id.rl_connect_wifi, "field 'mRlConnectWifi'");
        view = finder.findRequiredView(source, R.id.tv_ll, "field 'mTvLl'");
        target.mTvLl = finder.castView(view, R.id.tv_ll, "field 'mTvLl'");
    }

    /**
     * Nulls every field bound in bind, in the same order, so the fragment holds no view references
     * after onDestroyView. The click listeners stay attached to the old views.
     */
    @Override public void unbind(T target) {
        target.mTester = null;
        target.needle = null;
        target.tv_now_speed = null;
        target.mStartBtn = null;
        target.mProgressBar = null;
        target.mHistoryIv = null;
        target.Tv_ping = null;
        target.mImageViewPing = null;
        target.tv_ave_speed = null;
        target.mImageViewAveSpeed = null;
        target.tv_Uploadavg = null;
        target.mImageViewUploadavgSpeed = null;
        target.mViewDiliverLine = null;
        target.mRlPhoneCloud = null;
        target.mTVName = null;
        target.mRlInstrumentPanel = null;
        target.mIvNowTestWating = null;
        target.mTvNowTestWhat = null;
        target.mNowTestWhat = null;
        target.ad2VPMainWallView = null;
        target.mRlTotle = null;
        target.mRpbPercentUsedInterior = null;
        target.mIvConnectBoost = null;
        target.mLinLeft = null;
        target.mRlTxt = null;
        target.mRlConnectBoost = null;
        target.mIvConnectWifi = null;
        target.mLinLeftWifi = null;
        target.mRlTxtWifi = null;
        target.mRlConnectWifi = null;
        target.mTvLl = null;
    }
}
