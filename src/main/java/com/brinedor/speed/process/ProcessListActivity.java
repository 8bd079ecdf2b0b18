/*
 * Shows the installed apps not yet whitelisted, each with a checkbox, and moves the checked ones
 * into the whitelist. onCreate wires the views and calls loadProcesses. loadProcesses fills
 * processes on a worker thread, then on the UI thread hides the loading layout and attaches the
 * adapter. A checkbox tap flips the item's checked flag and restyles the add button. The add
 * button takes checked items out of the list, stores their package names through
 * WhiteProcessManager, and broadcasts the change action that ProcessWhiteActivity registers for.
 */
package com.brinedor.speed.process;

import android.content.Intent;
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

public class ProcessListActivity extends FullscreenActivity implements View.OnClickListener {
	
	private RelativeLayout loadingLayout;
	private ListView listView;
	private ProcessAdapter adapter;	
	private ImageView backButton;
	private WhiteProcessManager whiteProcessDao;
	/**
	 * Rebuilt on each add click and read by the Runnable that click posts.
	 */
	private List<ProcessInfo> checkedProcesses;
	private Button addButton;
	
    /**
     * Null until the loader thread finishes; the null checks in both button methods cover taps
     * that come before loading ends.
     */
    private List<ProcessInfo> processes;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_process_list);
		
		backButton = (ImageView) findViewById(R.id.iv_process_list_back);
		listView = (ListView) findViewById(R.id.lv_process_list);
		loadingLayout = (RelativeLayout) findViewById(R.id.rl_process_list_loading);
		addButton = (Button) findViewById(R.id.bt_white_add);
		
		whiteProcessDao = WhiteProcessManager.getInstance(this);
		
		backButton.setOnClickListener(this);
		addButton.setOnClickListener(this);
		
		loadProcesses();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_process_list_back:
			finish();
			// Slides this screen out to the right while the previous one slides in from the left;
			// onBackPressed uses the same pair.
			overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			break;
		case R.id.bt_white_add:
			addCheckedToWhiteList();
			break;
		default:
			break;
		}
	}
	
	public void addCheckedToWhiteList() {
		checkedProcesses = new ArrayList<ProcessInfo>();
		
		if (processes != null && processes.size()>0) {
			for (ProcessInfo processInfo : processes) {
				if (processInfo.isChecked()) {
					checkedProcesses.add(processInfo);
				}
			}
		
		}
		if (checkedProcesses != null && checkedProcesses.size() > 0) {
			// onClick runs on the UI thread, so runOnUiThread runs this Runnable at once, and the
			// whitelist rows are written before the broadcast below is sent.
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					for (ProcessInfo processInfo : checkedProcesses) {
						try {
							processes.remove(processInfo);
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						} catch (Exception e) {
							
						}
						// Sits outside the try, so the package is whitelisted even if removing it
						// from the shown list threw.
						whiteProcessDao.addPackage(processInfo.getPackName());
					}
					
					updateAddButton();
				}
			});
			
			// Sent only when at least one item was checked; ProcessWhiteActivity's receiver
			// matches on this exact action string, so both must stay equal.
			Intent intent = new Intent();  
	        intent.setAction("com.brinedor.phonecleaner.WHITEPROCESSCHANGE");  
	        intent.putExtra("whitechange", "白名单添加了");  
	        sendBroadcast(intent);  
		}
		
	}
	
	public void loadProcesses() {
		new Thread() {
			public void run() {
				// Assigned on the worker thread; the adapter is built only afterwards on the UI
				// thread, so getCount never sees a null list.
				processes = InstalledAppLoader.loadInstalledApps(ProcessListActivity.this);
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						loadingLayout.setVisibility(View.INVISIBLE);
						adapter = new ProcessAdapter();
						listView.setAdapter(adapter);
					}
				});
			}
		}.start();

	}
	
	/**
	 * Caches a row's child views in the row's tag so a recycled row skips findViewById.
	 */
	class ProcessItemHolder {
		ImageView icon;
		TextView name;
		CheckBox checkBox;
	}
	
	class ProcessAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return processes.size();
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
			final ProcessInfo processInfo = processes.get(position);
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
			// Names longer than 18 characters keep their first 19, so a 25-character label shows
			// characters 0 to 18.
			if (appName.length() > 18) {
				appName = processInfo.getAppName().substring(0, 19);
			}
			holder.name.setText(appName);
			// Rows are recycled, so the checkbox is always reset from this item's flag rather than
			// kept from the row's previous item.
			if (processInfo.isChecked()) {
				holder.checkBox.setChecked(true);
			} else {
				holder.checkBox.setChecked(false);
			}
			
			// A new listener on each bind ties the checkbox to the item now in this row; the flag
			// it flips is what addCheckedToWhiteList reads.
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
					updateAddButton();
					
				}
			});
			return convertView;
		}
		
	}
	
	/**
	 * Counts checked items from scratch each time. Any checked item gives the active style with
	 * white text; none gives the grey style.
	 */
	public void updateAddButton() {
		List<ProcessInfo> checkedList = new ArrayList<ProcessInfo>();
		
		if (processes != null && processes.size()>0) {
			for (ProcessInfo processInfo : processes) {
				if (processInfo.isChecked()) {
					checkedList.add(processInfo);
				}
			}
		
		}
		
		if (checkedList != null && checkedList.size() != 0) {
			addButton.setBackgroundResource(R.drawable.add_button);
			addButton.setTextColor(Color.WHITE);
		} else {
			addButton.setBackgroundResource(R.drawable.release_complete_bg);
			addButton.setTextColor(0xff757575);
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}
	

}
