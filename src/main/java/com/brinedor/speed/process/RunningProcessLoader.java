/*
 * Builds the list of running app processes in two ways: from ActivityManager's running-process
 * list or from ProcessManager's list. Both read each process's private dirty memory and keep only
 * processes using at least 1 MB. They strip any ':' suffix from the name, then skip whitelisted
 * names and names containing any of a fixed set of substrings, including this app's own package.
 * Each kept process starts checked, gets a label and icon from PackageManager, and is merged by
 * adding its memory into any earlier entry with the same label. Both take the SpeedApplication
 * class lock, which InstalledAppLoader also takes.
 */
package com.brinedor.speed.process;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Debug;

import com.brinedor.speed.SpeedApplication;
import com.brinedor.speed.model.AndroidAppProcess;
import com.brinedor.speed.model.ProcessInfo;
import com.brinedor.speed.model.ProcessManager;
import com.brinedor.speed.test.R;

import java.util.ArrayList;
import java.util.List;

public class RunningProcessLoader {
	
	public static List<ProcessInfo> loadRunningProcesses(Context context) {
		
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// The whole build holds the class lock, so it never overlaps InstalledAppLoader or the
		// locked part of the second loader.
		synchronized (SpeedApplication.class) {
			PackageManager pm = context.getPackageManager();
			WhiteProcessManager whiteProcessDao = WhiteProcessManager
					.getInstance(context);

			List<ActivityManager.RunningAppProcessInfo> procList = am.getRunningAppProcesses();
			List<ProcessInfo> processList = new ArrayList<ProcessInfo>();

			List<String> whitePackNames = whiteProcessDao.getPackNames();

			// A null or empty result from ActivityManager yields an empty list.
			if (procList != null && procList.size() > 0) {
				for (ActivityManager.RunningAppProcessInfo procInfo : procList) {
					ProcessInfo processInfo = new ProcessInfo();
					String pkgName = procInfo.processName;
					processInfo.setChecked(true);
					int[] pids = new int[] { procInfo.pid };
					Debug.MemoryInfo[] memoryInfo = am
							.getProcessMemoryInfo(pids);
					Debug.MemoryInfo memInfo = memoryInfo[0];
					// getTotalPrivateDirty reports kilobytes; multiplying by 1024L gives bytes in
					// a long. For example, 2048 KB becomes 2097152 bytes and passes the 1 MB
					// check, while 800 KB gives 819200 bytes and is dropped.
					long privateDirty = memInfo.getTotalPrivateDirty() * 1024L;

					// only processes using at least 1 MB are listed
					if (privateDirty >= (1024 * 1024)) {

						processInfo.setMemSize(privateDirty);

						// Processes of one app share the part before ':', so a process named
						// pkg:remote is filtered and labelled as pkg.
						if (pkgName.contains(":")) {
							pkgName = pkgName.split(":")[0];
						}

						// skip whitelisted, system and own processes
						if ((whitePackNames != null
								&& whitePackNames.size() > 0
								&& pkgName != null && whitePackNames
									.contains(pkgName))
								|| pkgName.contains("com.android")
								|| pkgName.contains("cm.security")
								|| pkgName.contains("android")
								|| pkgName.contains("launcher")
								|| pkgName.contains("brinedor")
								|| pkgName.contains("input")
								|| pkgName.contains("home")
								|| pkgName.contains(SpeedApplication
										.getAppContext().getPackageName())
								|| pkgName.contains("com.wantu")
								|| pkgName.contains("com.pipcamera")
								|| pkgName.contains("cm.du.go.battery")
								|| pkgName.equals("com.solo.cm.go.locker")) {

						} else {

							// Reached only for names outside the whitelist and containing none of
							// the listed substrings. Because the checks use contains, a name with
							// "android" or "home" anywhere in it is excluded.
							processInfo.setPackName(pkgName);
							// If the package can't be resolved, or its label or icon fails to
							// load, the package name and the launcher icon are used instead.
							try {
								PackageInfo packInfo = pm.getPackageInfo(
										pkgName, 0);

								Drawable icon = packInfo.applicationInfo
										.loadIcon(pm);
								String name = packInfo.applicationInfo
										.loadLabel(pm).toString();
								processInfo.setAppIcon(icon);
								processInfo.setAppName(name);
							} catch (Exception e) {
								processInfo.setAppName(pkgName);
								processInfo.setAppIcon(context.getResources()
										.getDrawable(R.drawable.ic_launcher));
							}

							// merge memory into an entry with the same app name
							if (processList != null && processList.size() > 0) {
								// count reaches size only when no entry matched, since a match
								// breaks out early. Two processes with the same label, say 3 MB
								// and 2 MB, end as one 5 MB entry.
								int size = processList.size();
								int count = 0;
								for (ProcessInfo info : processList) {
									if (info.getAppName().equals(
											processInfo.getAppName())) {
										info.setMemSize(processInfo.getMemSize() + info.getMemSize());
										break;
									} else {
										count++;
									}
								}

								if (count == size) {
									processList.add(processInfo);
								}
							} else {
								processList.add(processInfo);
							}

						}
					}

				}
			}

			return processList;
		}
	}
	
	/**
	 * Unlike loadRunningProcesses, only the PackageManager fetch and the ProcessManager read hold
	 * the lock; memory queries and lookups run outside it.
	 */
	public static List<ProcessInfo> loadRunningProcessesByManager(Context context){
		WhiteProcessManager whiteProcessDao = WhiteProcessManager.getInstance(context);
		// Whitelist names are read once, before the lock, and used for every process.
		List<String> whitePackNames = whiteProcessDao.getPackNames();
		ProcessInfo processInfo = null;
		ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		PackageManager pm;
		List<AndroidAppProcess> appProcesses;
		synchronized (SpeedApplication.class) {
			pm = context.getPackageManager();
			appProcesses = ProcessManager.getRunningAppProcesses();
		}
		List<ProcessInfo> processInfoList = new ArrayList<ProcessInfo>();
		
		for (AndroidAppProcess process : appProcesses) {
			processInfo = new ProcessInfo();
			String pkgName = process.name;
			processInfo.setChecked(true);
			int[] pids = new int[] { process.pid };
			Debug.MemoryInfo[] memoryInfo  =  am.getProcessMemoryInfo(pids);
			Debug.MemoryInfo memInfo = memoryInfo[0];
			// Same kilobyte-to-byte conversion and 1 MB cut-off as loadRunningProcesses.
			long privateDirty = memInfo.getTotalPrivateDirty() * 1024L;

			// only processes using at least 1 MB are listed
			if (privateDirty >= (1024 * 1024)) {
				processInfo.setMemSize(privateDirty);

				if (pkgName.contains(":")) {
					pkgName = pkgName.split(":")[0];
				}

				// skip whitelisted, system and own processes
				if ((whitePackNames != null
						&& whitePackNames.size() > 0
						&& pkgName != null && whitePackNames
							.contains(pkgName))
						|| pkgName.contains("com.android")
						|| pkgName.contains("cm.security")
						|| pkgName.contains("android")
						|| pkgName.contains("launcher")
						|| pkgName.contains("brinedor")
						|| pkgName.contains("input")
						|| pkgName.contains("home")
						|| pkgName.contains(SpeedApplication
								.getAppContext().getPackageName())
						|| pkgName.contains("com.wantu")
						|| pkgName.contains("com.pipcamera")
						|| pkgName.contains("cm.du.go.battery")
						|| pkgName.equals("com.solo.cm.go.locker")) {

				}else{
					processInfo.setPackName(pkgName);
					try {
						// Only NameNotFoundException is caught here, so other failures while
						// loading the label or icon propagate to the caller.
						ApplicationInfo applicationInfo = pm.getApplicationInfo(pkgName, 0);
						Drawable icon = applicationInfo.loadIcon(pm);
						String name = applicationInfo.loadLabel(pm).toString();
						processInfo.setAppIcon(icon);
						processInfo.setAppName(name);
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
						processInfo.setAppName(pkgName);
						Drawable icon = null;
						// The launcher icon lookup has its own catch, so the item is still added,
						// with a null icon, if that lookup fails.
						try{
							icon = context.getResources().getDrawable(R.drawable.ic_launcher);
						}catch(Exception ex){
							ex.printStackTrace();
						}
						
						processInfo.setAppIcon(icon);
					}
					
					// merge memory into an entry with the same app name
					if (processInfoList != null && processInfoList.size()>0) {
						// isAdd stays true only when no entry has the same label; on a match, this
						// process's bytes are added to that entry instead.
						boolean isAdd = true;
						for (ProcessInfo appInfo : processInfoList) {
							if (appInfo.getAppName().equals(processInfo.getAppName())) {
								appInfo.setMemSize(privateDirty + appInfo.getMemSize());
								isAdd = false;
								break;
							}
						}
						
						if (isAdd && processInfo != null){
							processInfoList.add(processInfo);
						}
					} else {
						if(processInfo != null){
							processInfoList.add(processInfo);
						}
					}
				}
				
			}
			
		}
		return processInfoList;
	}

}
