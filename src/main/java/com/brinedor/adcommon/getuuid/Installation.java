/*
 * Returns a per-install id: the first call in a process creates files/INSTALLATION holding a
 * random UUID if it is missing, reads the file back and caches the text in sID for later calls.
 */
package com.brinedor.adcommon.getuuid;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

/**
 * A random id made on first use and kept in files/INSTALLATION, so it lasts until the app is
 * reinstalled or its data cleared.
 */
public class Installation {
    private static final String INSTALLATION = "INSTALLATION";
    private static String sID = null;

    /**
     * synchronized so two threads cannot both find the file missing and write different ids.
     */
    public synchronized static String id(Context context) {
        if (sID == null) {
            File installation = new File(context.getFilesDir(), INSTALLATION);
            try {
                if (!installation.exists()) {
                    FileOutputStream out = new FileOutputStream(installation);
                    out.write(UUID.randomUUID().toString().getBytes());
                    out.close();
                }
                // Always read back from the file, so the first and later runs return the same
                // text.
                FileInputStream in = new FileInputStream(installation);
                byte[] bytes = new byte[(int) installation.length()];
                in.read(bytes);
                in.close();
                sID = new String(bytes);
            } catch (IOException e) {
                // I/O failures become unchecked, so callers get a RuntimeException instead of an
                // id.
                throw new RuntimeException(e);
            }
        }
        return sID;
    }
}
