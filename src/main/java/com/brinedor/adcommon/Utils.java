/*
 * Static helpers for reading an asset as text, reading the app's version, hashing a key into a
 * file name, locating a file under the app's files directory and checking for digit-only strings.
 */
package com.brinedor.adcommon;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Utils {

    /**
     * The whole asset as UTF-8 text, or null when it cannot be read.
     */
    public static String getStringFromAsset(Context context, String fileName) {
        try {
            InputStream in = context.getAssets().open(fileName);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // read returns how many bytes it filled, or -1 at the end; only the filled part of the
            // buffer is copied.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            // Decoding once at the end keeps a multi-byte character that straddles two 4096-byte
            // reads intact.
            return out.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // 0 when the package cannot be found; getVersionName gives null in that case.
            return 0;
        }
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * MD5 of the key as lower-case hex, usable as a file name; the key's hash code if MD5 is missing.
     */
    public static String hashKeyForDisk(String key) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes());
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff maps the signed byte into 0..255, so -1 prints as ff, and %02x pads 10
                // to 0a; the 16 digest bytes give 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return String.valueOf(key.hashCode());
        }
    }

    /**
     * The file name in dir under the app's files directory (dir is created), e.g. ("/fotoad/",
     * "x.png") gives files/fotoad/x.png, where AdTipDialogFragment reads it.
     */
    public static File getDCIMFile(Context context, String dir, String fileName) {
        // Joined as strings, so dir needs its own leading separator: a dir of "x" would give a
        // folder named filesx beside files.
        File folder = new File(context.getFilesDir() + dir);
        folder.mkdirs();
        return new File(folder, fileName);
    }

    /**
     * True for one or more decimal digits only, e.g. "12"; false for "", "-1" or "1.5".
     */
    public static boolean isNumeric(String str) {
        // matches tests the whole string, so "1a" is false even though it starts with a digit.
        return str.matches("[0-9]+");
    }
}
