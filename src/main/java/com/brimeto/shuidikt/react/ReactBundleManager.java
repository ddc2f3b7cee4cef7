package com.brimeto.shuidikt.react;

import android.app.Application;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Keeps the JavaScript bundle of a name as a file in the app's files folder, first copied there
 * from the packaged asset of that name.
 */
public class ReactBundleManager {
    private Application mApplication;
    private String mName;

    public ReactBundleManager(Application application, String name) {
        mApplication = application;
        mName = name;
    }

    /**
     * The file is copied from the asset only while it is missing; without the asset none is made.
     */
    public String getLocalBundleFilePath() {
        String bundleName = mName + ".android.bundle";
        File file = new File(mApplication.getFilesDir(), bundleName);
        if (!file.exists()) {
            try (InputStream in = mApplication.getAssets().open(bundleName);
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } catch (IOException e) {
                Log.d("ReactBundleManager", "no bundle asset " + bundleName);
            }
        }
        return file.getAbsolutePath();
    }
}
