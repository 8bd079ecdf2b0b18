/*
 * Lists saved speed-test records, newest first, and lets the user open one or delete them all.
 * loadHistory replaces the list field from the database, the private adapter renders that same
 * field, and the delete dialog clears it, so every change to it must be followed by
 * notifyDataSetChanged. Tapping a row passes that record to ResultActivity in a Bundle; the back
 * icon, the title and system back all finish the screen with a slide.
 */
package com.brinedor.speed.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.brinedor.speed.db.DBSpeedHistory;
import com.brinedor.speed.db.DBUtils;
import com.brinedor.speed.test.R;
import com.brinedor.speed.view.MarqueeTextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * @ClassName HistoryActivity
 * @Description 历史记录界面
 */
public class HistoryActivity extends FullscreenActivity implements AdapterView.OnItemClickListener {

    /**
     * loadHistory swaps in a new instance, which the adapter picks up because getCount and getItem
     * read the field on every call.
     */
    private List<DBSpeedHistory> list = new ArrayList<>();
    /**
     * Created only when list is non-null after loading; the delete button handler refreshes it.
     */
    HistoryAdapter historyAdapter;
    /**
     * 删除所有历史的Dialog
     */
    private Dialog deleteDialog;


    @Bind(R.id.float_window_set)
    ImageView mFloatWindowSet;
    @Bind(R.id.tv_titile)
    TextView mTvTitile;
    @Bind(R.id.title_bar)
    FrameLayout mTitleBar;
    @Bind(R.id.ll_title)
    LinearLayout mLlTitle;
    @Bind(R.id.history_listview)
    ListView mHistoryListview;
    @Bind(R.id.history_delet)
    ImageView mHistoryDelet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        // Must follow setContentView so the bound ids exist in the inflated layout.
        ButterKnife.bind(this);

        // Loading comes before the adapter is set because getCount reads list.size() as soon as
        // the ListView asks.
        loadHistory();
        if (list != null) {
            historyAdapter = new HistoryAdapter();
            mHistoryListview.setAdapter(historyAdapter);
            mHistoryListview.setOnItemClickListener(this);
        }
    }

    /**
     * 从数据库加载测速记录
     */
    public void loadHistory() {
        try {
            DbManager db = x.getDb(DBUtils.getDaoConfig());
            // Reverses the order findAll returns, so records A, B, C are listed as C, B, A.
            list = db.findAll(DBSpeedHistory.class);
            // The null check keeps Collections.reverse from throwing; an empty list needs no
            // reversal.
            if (list != null&&list.size()!=0) {
                Collections.reverse(list);
            }
            System.out.println(list);
            db.close();
        } catch (DbException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes list directly, which matches the row because the adapter draws rows
        // from the same list.
        DBSpeedHistory dbSpeedHistory = list.get(position);
        //并不是刚测试完进入result界面的，所以istestnow设为false
        dbSpeedHistory.setIstestnow(false);
        Intent intent = new Intent();
        intent.setClass(this, ResultActivity.class);
        Bundle bundle = new Bundle();
        // The record travels under the key "dbSpeedHistory", so the receiving screen must read it
        // with that key.
        bundle.putSerializable("dbSpeedHistory", dbSpeedHistory);
        intent.putExtras(bundle);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);

    }

    @Override
    public void onBackPressed() {
        // overridePendingTransition is called right after finish so the exit uses the custom slide
        // instead of the default.
        finish();
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
    }


    @OnClick({R.id.history_delet, R.id.float_window_set, R.id.tv_titile})
    public void onClick(View v) {
        // The delete icon asks for confirmation first; the back icon and the title both act as
        // back.
        switch (v.getId()) {
            case R.id.history_delet:
                showDeleteAllDialog();

                break;

            case R.id.float_window_set:
            case R.id.tv_titile:
                onBackPressed();
                break;

        }
    }

    /**
     * 显示删除所有记录的对话框
     */
    public void showDeleteAllDialog() {
        // A new Dialog is built on each tap; deleteDialog holds the latest so its button listeners
        // can dismiss it.
        deleteDialog = new Dialog(this, R.style.add_dialog);
        deleteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        deleteDialog.setContentView(R.layout.dialog_delete_history_all);
        Button cancelButton = (Button) deleteDialog.findViewById(R.id.bt_dialog_cancel);
        Button deleteButton = (Button) deleteDialog.findViewById(R.id.bt_dialog_delete);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteDialog.dismiss();
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DbManager db = x.getDb(DBUtils.getDaoConfig());
                    //删除所有记录
                    db.delete(DBSpeedHistory.class);
                    db.close();
                    // The list is cleared and the adapter refreshed only after the database delete
                    // succeeds; on an exception the rows stay shown and the dialog still closes.
                    if (list != null) {
                        list.clear();
                        historyAdapter.notifyDataSetChanged();
                    }
                } catch (DbException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                deleteDialog.dismiss();
            }
        });

        deleteDialog.show();
    }

    /**
     * Draws rows straight from the activity's list field, reusing row views through a ViewHolder
     * kept in each view's tag.
     */
    private class HistoryAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is the position, so ids shift when the list changes.
            return position;
        }

        @Override
        public boolean isEnabled(int position) {
            return true;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            // A row is inflated only when the ListView offers no recycled view; otherwise the
            // holder stored in the tag is reused.
            if (view == null) {
                view = View.inflate(HistoryActivity.this, R.layout.history_item, null);

                ViewHolder viewHolder = new ViewHolder(view);
                view.setTag(viewHolder);
            }
            bindItem((DBSpeedHistory) getItem(position), (ViewHolder) view.getTag(), position);
            return view;
        }

        private void bindItem(DBSpeedHistory dbSpeedHistory, ViewHolder viewHolder, int position) {

            viewHolder.mTvtype.setText(dbSpeedHistory.getTypename());
            viewHolder.mTvTestDate.setText(dbSpeedHistory.getTesttime());
            viewHolder.mTvDownloadSpeed.setText(dbSpeedHistory.getDownload());
            viewHolder.mTvUploadSpeed.setText(dbSpeedHistory.getUpload());
            viewHolder.mTvDelay.setText(dbSpeedHistory.getDelay());
            // Both branches set the icon because a recycled row may still show the previous
            // record's icon.
            if (dbSpeedHistory.iswifi()) {
                viewHolder.mTvTypeNetworkiv.setImageResource(R.drawable.history_wifi);
            } else {
                viewHolder.mTvTypeNetworkiv.setImageResource(R.drawable.history_flux);
            }

        }
    }

    /**
     * ButterKnife fills these from the inflated history row in the constructor.
     */
    static class ViewHolder {
        @Bind(R.id.tv_type_networkiv)
        ImageView mTvTypeNetworkiv;
        @Bind(R.id.tv_type_network)
        MarqueeTextView mTvtype;
        @Bind(R.id.tv_test_date)
        TextView mTvTestDate;
        @Bind(R.id.tv_download_speed)
        TextView mTvDownloadSpeed;
        @Bind(R.id.tv_upload_speed)
        TextView mTvUploadSpeed;
        @Bind(R.id.tv_delay)
        TextView mTvDelay;


        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
