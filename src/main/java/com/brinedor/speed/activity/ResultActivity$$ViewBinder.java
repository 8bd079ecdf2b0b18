/*
 * Connects ResultActivity's annotated fields and its click handler to the views of its layout.
 * bind looks up each required view in source by id, casts it to the field's declared type and
 * stores it on the target. It then gives the title bar and two connect rows debounced click
 * listeners that all forward to target.onClick, which tells them apart by view id. unbind clears
 * the eight view fields so the target no longer holds the views, while the click listeners stay
 * attached to the views.
 */
package com.brinedor.speed.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.brinedor.speed.test.R;
import com.brinedor.speed.view.MarqueeTextView;

public class ResultActivity$$ViewBinder<T extends ResultActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {

        // One local is reused for every lookup, since each view is either stored in a field or
        // given its listener straight away.
        View view;
        // findRequiredView fails with an exception naming the quoted field when the id is absent
        // from source, so every id here must exist in the layout inflated before bind runs.
        view = finder.findRequiredView(source, R.id.Tv_ping, "field 'mTvPing'");
        target.mTvPing = finder.castView(view, R.id.Tv_ping, "field 'mTvPing'");
        view = finder.findRequiredView(source, R.id.ave_speed, "field 'mAveSpeed'");
        target.mAveSpeed = finder.castView(view, R.id.ave_speed, "field 'mAveSpeed'");
        view = finder.findRequiredView(source, R.id.Uploadavg_speed, "field 'mUploadavgSpeed'");
        target.mUploadavgSpeed = finder.castView(view, R.id.Uploadavg_speed, "field 'mUploadavgSpeed'");
        view = finder.findRequiredView(source, R.id.tv_titile, "field 'mTvTitile'");
        target.mTvTitile = finder.castView(view, R.id.tv_titile, "field 'mTvTitile'");
        view = finder.findRequiredView(source, R.id.result_progressbg, "field 'mResultProgressbg'");
        target.mResultProgressbg = finder.castView(view, R.id.result_progressbg, "field 'mResultProgressbg'");
        view = finder.findRequiredView(source, R.id.result_dialog, "field 'mResultDialog'");
        target.mResultDialog = finder.castView(view, R.id.result_dialog, "field 'mResultDialog'");
        view = finder.findRequiredView(source, R.id.tv_result, "field 'mTvResult'");
        target.mTvResult = finder.castView(view, R.id.tv_result, "field 'mTvResult'");
        view = finder.findRequiredView(source, R.id.tv_result_youspeed, "field 'mTvResultYouspeed'");
        target.mTvResultYouspeed = finder.castView(view, R.id.tv_result_youspeed, "field 'mTvResultYouspeed'");
        view = finder.findRequiredView(source, R.id.title_bar, "method 'onClick'");
        // The debouncing listener drops further clicks until the current one has been handled, so
        // a quick double tap does not open two screens or run the exit logic twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        view = finder.findRequiredView(source, R.id.rl_connect_boost, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        view = finder.findRequiredView(source, R.id.rl_connect_wifi, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
    }

    @Override
    public void unbind(T target) {
        // This must clear exactly the fields that bind assigns, so a view field added to bind
        // needs a matching line here.
        target.mTvPing = null;
        target.mAveSpeed = null;
        target.mUploadavgSpeed = null;
        target.mTvTitile = null;
        target.mResultProgressbg = null;
        target.mResultDialog = null;
        target.mTvResult = null;
        target.mTvResultYouspeed = null;
    }
}
