/*
 * Lists the whitelisted apps with checkboxes and removes the checked ones from the whitelist.
 * onCreate wires the views, registers WhiteChangeReceiver for the whitelist-change action, and
 * calls loadWhiteProcesses. loadWhiteProcesses reads the list from WhiteProcessManager on a worker
 * thread and attaches the adapter on the UI thread. The title add button opens
 * ProcessListActivity, whose broadcast makes the receiver reload the list and refresh the view.
 * The remove button drops checked items from the list and from storage, and onDestroy unregisters
 * the receiver.
 */
package com.brinedor.speed.process;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinedor.speed.activity.FullscreenActivity;
import com.brinedor.speed.model.ProcessInfo;
import com.brinedor.speed.test.R;

import java.util.ArrayList;
import java.util.List;

public class ProcessWhiteActivity extends FullscreenActivity implements View.OnClickListener {

	private RelativeLayout loadingLayout;
	private ListView listView;
	private WhiteProcessAdapter adapter;
	private ImageView backButton, addTitleButton;
	private Button removeButton;
	private WhiteChangeReceiver receiver;
	private WhiteProcessManager whiteProcessDao;
	/**
	 * Null until the first load finishes and reassigned by each broadcast-triggered reload; the
	 * adapter always reads the current list.
	 */
	private List<ProcessInfo> whiteProcesses;
	private List<ProcessInfo> checkedProcesses;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_process_white);
		
		backButton = (ImageView) findViewById(R.id.iv_process_white_back);
		listView = (ListView) findViewById(R.id.lv_process_all);
		loadingLayout = (RelativeLayout) findViewById(R.id.rl_process_white_loading);
		removeButton = (Button) findViewById(R.id.bt_white_remove);
		addTitleButton = (ImageView) findViewById(R.id.iv_process_white_add_title);
		
		whiteProcessDao = WhiteProcessManager.getInstance(this);
		
		backButton.setOnClickListener(this);
		removeButton.setOnClickListener(this);
		addTitleButton.setOnClickListener(this);
		
		receiver = new WhiteChangeReceiver();
		IntentFilter filter = new IntentFilter(); 
		filter.addAction("com.brinedor.phonecleaner.WHITEPROCESSCHANGE");
		// Paired with unregisterReceiver in onDestroy; Android reports a leaked receiver if the
		// activity is destroyed while still registered.
		registerReceiver(receiver, filter);
		
		loadWhiteProcesses();
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_process_white_back:
			finish();
			// A hold-and-fade pair, unlike the slide used when opening the add screen;
			// onBackPressed uses the same pair.
			overridePendingTransition(R.anim.hold, R.anim.fade_out);
			break;
		case R.id.iv_process_white_add_title:
			Intent intent = new Intent(this, ProcessListActivity.class);
			startActivity(intent);
			// This activity stays under ProcessListActivity, so its receiver is still registered
			// when that screen broadcasts an addition.
			overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out); 	
			break;
		case R.id.bt_white_remove:
			removeCheckedProcesses();
			break;
		}
	}
	
	public void loadWhiteProcesses() {
		new Thread() {
			public void run() {
				// Read off the UI thread; the adapter is built only after this assignment, so
				// getCount can rely on a non-null list.
				whiteProcesses = whiteProcessDao.getWhiteProcesses();
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						loadingLayout.setVisibility(View.INVISIBLE);
						adapter = new WhiteProcessAdapter();
						listView.setAdapter(adapter);
					}
				});	
			}
		}.start();
	}
	
	public void removeCheckedProcesses() {
		checkedProcesses = new ArrayList<ProcessInfo>();
		
		if (whiteProcesses != null && whiteProcesses.size()>0) {
			for (ProcessInfo processInfo : whiteProcesses) {
				if (processInfo.isChecked()) {
					checkedProcesses.add(processInfo);
				}
			}
		}
		// Nothing happens when no item is checked. Unlike adding, removing sends no broadcast;
		// this screen updates its own list in place.
		if (checkedProcesses != null && checkedProcesses.size() > 0) {
			// Called from onClick on the UI thread, so the Runnable runs immediately.
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					for (ProcessInfo processInfo : checkedProcesses) {
						try {
							whiteProcesses.remove(processInfo);
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						} catch (Exception e) {
							
						}
						// Sits outside the try, so the stored entry is removed even if removing
						// from the in-memory list threw.
						whiteProcessDao.removePackage(processInfo.getPackName());
					}
					
					// Recomputed from the remaining items, so the button goes back to grey once
					// every checked item has left the list.
					updateRemoveButton();
				}
			});
		
		}
		
	}
	
	/**
	 * Same styling rule as the add screen: active style with white text when any item is checked,
	 * grey otherwise.
	 */
	public void updateRemoveButton() {
		List<ProcessInfo> checkedList = new ArrayList<ProcessInfo>();
		
		if (whiteProcesses != null && whiteProcesses.size()>0) {
			for (ProcessInfo processInfo : whiteProcesses) {
				if (processInfo.isChecked()) {
					checkedList.add(processInfo);
				}
			}
		
		}
		
		if (checkedList != null && checkedList.size() != 0) {
			removeButton.setBackgroundResource(R.drawable.add_button);
			removeButton.setTextColor(Color.WHITE);
		} else {
			removeButton.setBackgroundResource(R.drawable.release_complete_bg);
			removeButton.setTextColor(0xff757575);
		}
	}
	
	class ProcessItemHolder {
		ImageView icon;
		TextView name;
		CheckBox checkBox;
	}
	
	private class WhiteProcessAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return whiteProcesses.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ProcessInfo processInfo = whiteProcesses.get(position);
			final ProcessItemHolder holder;
			if (convertView != null) {
				holder = (ProcessItemHolder) convertView.getTag();
			} else {
				convertView = View.inflate(getApplicationContext(), R.layout.item_process_white, null);
				holder = new ProcessItemHolder();
				holder.icon = (ImageView) convertView.findViewById(R.id.iv_process_white_icon);
				holder.name = (TextView) convertView.findViewById(R.id.tv_item_process_white_name);
				holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_process_white);
				convertView.setTag(holder);
			}
			
			holder.icon.setImageDrawable(processInfo.getAppIcon());
			
			String appName = processInfo.getAppName();
			// Same truncation as the add screen: names over 18 characters keep their first 19.
			if (appName.length() > 18) {
				appName = processInfo.getAppName().substring(0, 19);
			}
			holder.name.setText(appName);
			// Rows are recycled, so the checkbox is reset from this item's flag on every bind.
			if (processInfo.isChecked()) {
				holder.checkBox.setChecked(true);
			} else {
				holder.checkBox.setChecked(false);
			}
			
			// Rebound each time so the listener flips the flag of the item now shown, which
			// removeCheckedProcesses later reads.
			holder.checkBox.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (processInfo.isChecked())  {
						processInfo.setChecked(false);
						holder.checkBox.setChecked(false);
					} else {
						processInfo.setChecked(true);
						holder.checkBox.setChecked(true);
					}
					updateRemoveButton();
				}
			});
			
			return convertView;
		}

		/**
		 * Rows don't respond to list item clicks or selection; checking goes only through the
		 * checkbox listener.
		 */
		@Override
		public boolean isEnabled(int position) {
			return false;
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.hold, R.anim.fade_out);
	}
	
	private class WhiteChangeReceiver extends BroadcastReceiver {
		
		@Override  
		public void onReceive(Context context, Intent intent) {  
			// The adapter check ignores broadcasts that arrive before the first load has attached
			// the adapter.
			if (intent.getAction().equals("com.brinedor.phonecleaner.WHITEPROCESSCHANGE") && adapter != null) {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// Reloads from storage and swaps the list the adapter reads, then
						// refreshes the view, all on the UI thread.
						whiteProcesses = whiteProcessDao.getWhiteProcesses();
						adapter.notifyDataSetChanged();
						
					}
				});
				
			}
		}
		
	}
	
	@Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy, pairing with the registration in onCreate.
        unregisterReceiver(receiver);
        receiver = null;
        super.onDestroy();
    }

}
