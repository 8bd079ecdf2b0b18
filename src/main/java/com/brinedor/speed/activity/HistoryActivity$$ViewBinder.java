/*
 * Binds HistoryActivity's annotated fields in ButterKnife's generated form: bind finds each view
 * by id in source, casts it into its field and, for the back icon, the title and the delete icon,
 * sends clicks to target.onClick through a debouncing listener. unbind nulls the same six fields
 * so the activity stops holding its views.
 */
package com.brinedor.speed.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.brinedor.speed.test.R;

public class HistoryActivity$$ViewBinder<T extends HistoryActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with this description when the id is absent, so each id here must
    // exist in the activity's layout.
    view = finder.findRequiredView(source, R.id.float_window_set, "field 'mFloatWindowSet' and method 'onClick'");
    target.mFloatWindowSet = finder.castView(view, R.id.float_window_set, "field 'mFloatWindowSet'");
    // The debouncing listener ignores a click that arrives before the previous one has been
    // handled, so a double tap calls onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_titile, "field 'mTvTitile' and method 'onClick'");
    target.mTvTitile = finder.castView(view, R.id.tv_titile, "field 'mTvTitile'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // These three views have no click handler and only need the field set.
    target.mTitleBar = finder.castView(finder.findRequiredView(source, R.id.title_bar, "field 'mTitleBar'"), R.id.title_bar, "field 'mTitleBar'");
    target.mLlTitle = finder.castView(finder.findRequiredView(source, R.id.ll_title, "field 'mLlTitle'"), R.id.ll_title, "field 'mLlTitle'");
    target.mHistoryListview = finder.castView(finder.findRequiredView(source, R.id.history_listview, "field 'mHistoryListview'"), R.id.history_listview, "field 'mHistoryListview'");
    view = finder.findRequiredView(source, R.id.history_delet, "field 'mHistoryDelet' and method 'onClick'");
    target.mHistoryDelet = finder.castView(view, R.id.history_delet, "field 'mHistoryDelet'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override public void unbind(T target) {
    target.mFloatWindowSet = null;
    target.mTvTitile = null;
    target.mTitleBar = null;
    target.mLlTitle = null;
    target.mHistoryListview = null;
    target.mHistoryDelet = null;
  }
}
