/*
 * Fills the six row views of a HistoryActivity.ViewHolder from an inflated history row and clears
 * them on unbind; no listeners are attached, so row taps reach the activity only through the
 * ListView item listener.
 */
package com.brinedor.speed.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.brinedor.speed.test.R;
import com.brinedor.speed.view.MarqueeTextView;

public class HistoryActivity$ViewHolder$$ViewBinder<T extends HistoryActivity.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // castView checks each view against its field type, so tv_type_network must be a
    // MarqueeTextView and tv_type_networkiv an ImageView in the row layout.
    target.mTvTypeNetworkiv = finder.castView(finder.findRequiredView(source, R.id.tv_type_networkiv, "field 'mTvTypeNetworkiv'"), R.id.tv_type_networkiv, "field 'mTvTypeNetworkiv'");
    target.mTvtype = finder.castView(finder.findRequiredView(source, R.id.tv_type_network, "field 'mTvtype'"), R.id.tv_type_network, "field 'mTvtype'");
    target.mTvTestDate = finder.castView(finder.findRequiredView(source, R.id.tv_test_date, "field 'mTvTestDate'"), R.id.tv_test_date, "field 'mTvTestDate'");
    target.mTvDownloadSpeed = finder.castView(finder.findRequiredView(source, R.id.tv_download_speed, "field 'mTvDownloadSpeed'"), R.id.tv_download_speed, "field 'mTvDownloadSpeed'");
    target.mTvUploadSpeed = finder.castView(finder.findRequiredView(source, R.id.tv_upload_speed, "field 'mTvUploadSpeed'"), R.id.tv_upload_speed, "field 'mTvUploadSpeed'");
    target.mTvDelay = finder.castView(finder.findRequiredView(source, R.id.tv_delay, "field 'mTvDelay'"), R.id.tv_delay, "field 'mTvDelay'");
  }

  /**
   * After this the holder's fields are null, so bindItem must not run on it again.
   */
  @Override public void unbind(T target) {
    target.mTvTypeNetworkiv = null;
    target.mTvtype = null;
    target.mTvTestDate = null;
    target.mTvDownloadSpeed = null;
    target.mTvUploadSpeed = null;
    target.mTvDelay = null;
  }
}
