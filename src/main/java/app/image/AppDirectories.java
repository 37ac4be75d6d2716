/*
 * Supplies cache directory paths: a lazily created single instance records a PhotoEditor folder
 * under the cache root. getCacheDirectory builds a File under the external cache when storage is
 * mounted or not removable, and under the internal cache otherwise.
 */
package app.image;

import android.content.Context;
import android.os.Environment;

import bos.consoar.photoeditor.AppApplication;

import java.io.File;

public class AppDirectories {
    private static final String TAG = LogTag.tagFor(AppDirectories.class);
    private static AppDirectories instance;
    private final String baseDir;
    private final String commonDir;

    private AppDirectories() {
        this.baseDir = getCacheDirectory(AppApplication.getInstance().getApplicationContext(), "PhotoEditor").getAbsolutePath();
        this.commonDir = this.baseDir + "/Common/";
    }

    public static AppDirectories getInstance() {
        if (instance == null) {
            instance = new AppDirectories();
        }
        return instance;
    }

    public File getCacheDirectory(Context context, String name) {
        String cachePath;
        // Neither branch creates the directory, so callers call mkdir on the returned File
        // themselves.
        if ("mounted".equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
            cachePath = context.getExternalCacheDir().getPath();
        } else {
            cachePath = context.getCacheDir().getPath();
        }
        return new File(cachePath + File.separator + name);
    }
}
