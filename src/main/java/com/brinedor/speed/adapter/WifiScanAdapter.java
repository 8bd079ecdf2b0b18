/*
 * Shows one title per string with its spinner and status icon hidden, and records which row view
 * currently shows each position. items drives getCount and the text, while getItem returns the row
 * View recorded for a position, or null when none is. updateItems replaces the titles and redraws
 * the list.
 */
package com.brinedor.speed.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinedor.speed.test.R;
import com.brinedor.speed.view.ProgressBarCircularIndeterminate;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName WifiScanAdapter
 */
public class WifiScanAdapter extends BaseAdapter {
    /**
     * addAll copies the caller's strings in, so later changes to the caller's list are not seen
     * until updateItems.
     */
    private List<String> items = new ArrayList<String>();
    private List<View> scannedViews = new ArrayList<>();

    public WifiScanAdapter(List<String> testedItemsStringList) {
        items.addAll(testedItemsStringList);
    }

    public void updateItems(List<String> newItems) {

        items.clear();
        items.addAll(newItems);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Positions past the recorded range give null instead of throwing: with three recorded
        // views, position 5 returns null.
        return scannedViews != null && scannedViews.size() > position ? scannedViews.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.view_wifi_scan_item, null);
            holder = new ViewHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.tv_item_wifi_scan);
            holder.progressBar = (ProgressBarCircularIndeterminate) convertView.findViewById(R.id.pb_item_wifi_scan);
            holder.statusIcon = (ImageView) convertView.findViewById(R.id.iv_item_wifi_scan_complete);
        } else {
            // A recycled row carries its holder in the tag, which is set below on every call.
            holder = (ViewHolder) convertView.getTag();
        }
        holder.position = position;
        convertView.setTag(holder);

        holder.titleView.setText(items.get(position));
        // Both indicators are hidden on every bind, so a recycled row does not keep a spinner or
        // icon from its previous position.
        holder.progressBar.setVisibility(View.INVISIBLE);
        holder.statusIcon.setVisibility(View.INVISIBLE);
        // Each position keeps the row view last bound to it; getItem reads from this list rather
        // than from items. A recycled row leaves the position it showed before.
        int previous = scannedViews.indexOf(convertView);
        if (previous >= 0) { scannedViews.set(previous, null); }
        // Pads with nulls so set cannot go out of range: with size 2 and position 4, three nulls
        // are added.
        while (scannedViews.size() <= position) { scannedViews.add(null); }
        scannedViews.set(position, convertView);
        return convertView;
    }

    public static class ViewHolder {
        public TextView titleView;
        public ProgressBarCircularIndeterminate progressBar;
        public ImageView statusIcon;
        public int position;
    }

}
