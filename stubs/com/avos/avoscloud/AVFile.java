// Stand-in for the LeanCloud (AVOS Cloud) SDK's com.avos.avoscloud.AVFile (not served): the cloud file
// storage is a folder of the app ("avfiles" under its files folder), and a saved file's URL is its
// file:// URI there.
package com.avos.avoscloud;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public class AVFile {

    private final String name;
    private final File localFile;
    private String url;

    private AVFile(String name, File localFile) {
        this.name = name;
        this.localFile = localFile;
    }

    public static AVFile withAbsoluteLocalPath(String name, String absoluteLocalPath) throws FileNotFoundException {
        File file = new File(absoluteLocalPath);
        if (!file.isFile()) {
            throw new FileNotFoundException(absoluteLocalPath);
        }
        return new AVFile(name, file);
    }

    /** The file's URL once saved, else null. */
    public String getUrl() {
        return url;
    }

    /** Copies the file into the storage folder, reporting progress up to 100, then calls back. */
    public void saveInBackground(final SaveCallback saveCallback, final ProgressCallback progressCallback) {
        AVException error = null;
        try {
            // The copy runs on the calling thread and finishes before this method returns, and
            // only the callbacks are posted to the main thread, whereas the SDK uploads the file
            // in the background.
            File stored = new File(storageDir(), UUID.randomUUID().toString().replace("-", "") + extension(name));
            copy(localFile, stored, progressCallback);
            url = Uri.fromFile(stored).toString();
        } catch (IOException e) {
            error = new AVException("Could not save file " + name + ": " + e.getMessage());
        }
        final AVException result = error;
        AVOSCloud.postToMain(new Runnable() {
            @Override
            public void run() {
                if (saveCallback != null) {
                    saveCallback.done(result);
                }
            }
        });
    }

    private static File storageDir() throws IOException {
        Context context = AVOSCloud.applicationContext;
        File base = context != null ? context.getFilesDir() : new File(System.getProperty("java.io.tmpdir"));
        File dir = new File(base, "avfiles");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Cannot create " + dir);
        }
        return dir;
    }

    private static String extension(String fileName) {
        int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
        return dot < 0 || fileName.indexOf('/', dot) >= 0 ? "" : fileName.substring(dot);
    }

    private static void copy(File source, File target, final ProgressCallback progressCallback) throws IOException {
        long total = source.length();
        long done = 0;
        int reported = -1;
        byte[] buffer = new byte[8192];
        InputStream in = new FileInputStream(source);
        try {
            OutputStream out = new FileOutputStream(target);
            try {
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    done += read;
                    int percent = total > 0 ? (int) Math.min(100, done * 100 / total) : 100;
                    if (percent != reported && percent < 100) {
                        reported = percent;
                        postProgress(progressCallback, percent);
                    }
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
        postProgress(progressCallback, 100);
    }

    private static void postProgress(final ProgressCallback progressCallback, final int percent) {
        if (progressCallback == null) {
            return;
        }
        AVOSCloud.postToMain(new Runnable() {
            @Override
            public void run() {
                progressCallback.done(percent);
            }
        });
    }
}
