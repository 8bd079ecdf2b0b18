/*
 * Stores a whitelist of package names in the SQLite table "processwhite", which has one "packname"
 * column, opened through WhiteProcessDBOpenHelper. A single shared instance is built on the first
 * getInstance call. Each method opens its own database handle and closes it before returning.
 * addPackage and removePackage change the list, getPackNames returns the raw names, and
 * getWhiteProcesses pairs each name with an app label and icon from the PackageManager for
 * display.
 */
package com.brinedor.speed.process;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brinedor.speed.model.ProcessInfo;
import com.brinedor.speed.test.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 白名单管理类
 */

public class WhiteProcessManager {

    /**
     * Created lazily by getInstance; once it is set, the Context passed on later calls is ignored.
     */
    private static WhiteProcessManager instance = null;

    private WhiteProcessDBOpenHelper dbHelper;
    private Context context;

    private WhiteProcessManager(Context context) {
        dbHelper = new WhiteProcessDBOpenHelper(context);
        this.context = context;
    }

    /**
     * Checks instance twice, outside and then inside the class lock, so threads that race past the
     * first null check still build only one manager.
     */
    public static WhiteProcessManager getInstance(Context context) {
        if (instance == null) {
            synchronized (WhiteProcessManager.class) {
                if (instance == null) {
                    instance = new WhiteProcessManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * 添加包名到白名单
     *
     * @param packName
     * @return 是否插入成功
     */
    public boolean addPackage(String packName) {
        SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("packname", packName);
        long rowId = sqLiteDatabase.insert("processwhite", null, contentValues);
        sqLiteDatabase.close();
        // SQLiteDatabase.insert returns -1 when the row cannot be written, so any other row id
        // counts as success.
        return rowId!=-1;
    }

    /**
     * 从白名单移除包名
     *
     * @param packName
     * @return 是否删除了记录
     */
    public boolean removePackage(String packName) {
        SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
        // Deletes every row whose packname equals the argument, so duplicates go together; returns
        // true when at least one row was removed.
        int rows = sqLiteDatabase.delete("processwhite", "packname=?", new String[] {packName});
        sqLiteDatabase.close();
        return rows>0;
    }

    /**
     * 获取白名单中所有包名，出错时返回null
     *
     * @return
     */
    public List<String> getPackNames() {
        // Stays null when opening or querying the database throws before the list is made; a
        // failure while reading rows returns the names gathered so far.
        List<String> packNameList=null;
        try {
            SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();
            Cursor cursor = sqLiteDatabase.query("processwhite", new String[]{"packname"}, null, null, null, null, null);
            packNameList = new ArrayList<String>();
            while(cursor.moveToNext()) {
                packNameList.add(cursor.getString(0)) ;
            }
            cursor.close();
            sqLiteDatabase.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return packNameList;
    }

    /**
     * 获取白名单中的进程信息
     *
     * @return
     */
    public List<ProcessInfo> getWhiteProcesses() {
        PackageManager packageManager=context.getPackageManager();
        SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();
        Cursor cursor = sqLiteDatabase.query("processwhite", new String[]{"packname"}, null, null, null, null, null);
        List<ProcessInfo> processInfoList = new ArrayList<ProcessInfo>();
        try {
            while(cursor.moveToNext()) {
                ProcessInfo processInfo = new ProcessInfo();
                String packName = cursor.getString(0);
                processInfo.setPackName(packName);
                try {
                    // Flag 0 asks for no extra package details, since only applicationInfo is
                    // needed for the label and icon.
                    PackageInfo packageInfo = packageManager.getPackageInfo(packName, 0);
                    processInfo.setAppIcon(packageInfo.applicationInfo.loadIcon(packageManager));
                    processInfo.setAppName(packageInfo.applicationInfo.loadLabel(packageManager).toString());
                } catch (PackageManager.NameNotFoundException e) {
                    processInfo.setAppName(packName);
                    processInfo.setAppIcon(context.getResources().getDrawable(R.drawable.ic_launcher));
                }
                processInfoList.add(processInfo);
            }
            cursor.close();
            sqLiteDatabase.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return processInfoList;
    }

}
