/*
 * Builds the list of installed packages offered for whitelisting, leaving out packages already
 * whitelisted. Each other package becomes a ProcessInfo with its package name, label and icon. If
 * the label or icon fails to load, the package name and the launcher icon are used instead. The
 * work holds the SpeedApplication class lock, which RunningProcessLoader also takes.
 */
package com.brinedor.speed.process;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.brinedor.speed.SpeedApplication;
import com.brinedor.speed.model.ProcessInfo;
import com.brinedor.speed.test.R;

import java.util.ArrayList;
import java.util.List;

public class InstalledAppLoader {

	public static List<ProcessInfo> loadInstalledApps(Context context) {

		synchronized (SpeedApplication.class) {
			PackageManager pm = context.getPackageManager();
			List<PackageInfo> installedPackages = pm
					.getInstalledPackages(0);
			List<ProcessInfo> processList = new ArrayList<ProcessInfo>();

			WhiteProcessManager whiteProcessDao = WhiteProcessManager
					.getInstance(context);

			// Whitelist names are read once, before the loop, and every installed package is
			// checked against that snapshot.
			List<String> whitePackNames = whiteProcessDao.getPackNames();

			for (PackageInfo packageInfo : installedPackages) {
				ProcessInfo processInfo = new ProcessInfo();
				String packName = packageInfo.packageName;

				if (whitePackNames != null && whitePackNames.size() > 0
						&& whitePackNames.contains(packName)) {
					// already whitelisted, skip
				} else {
					processInfo.setPackName(packName);
					try {
						Drawable icon = packageInfo.applicationInfo
								.loadIcon(pm);
						String name = packageInfo.applicationInfo
								.loadLabel(pm).toString();
						processInfo.setAppIcon(icon);
						processInfo.setAppName(name);
					} catch (Exception e) {
						processInfo.setAppName(packName);
						processInfo.setAppIcon(context.getResources()
								.getDrawable(R.drawable.ic_launcher));

					}

					processList.add(processInfo);
				}

			}
			return processList;
		}
	}

}
