// Stand-in for the com.zhy okhttputils HTTP helper (not served): callback saving the body to a file.
package com.zhy.http.okhttp.callback;

import com.zhy.http.okhttp.utils.Platform;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 下载文件：把响应内容写入 destDir/destFileName，下载进度在主线程回调。
 */
public abstract class FileCallBack extends Callback<File> {
    private final String destDir;
    private final String destFileName;

    public FileCallBack(String destDir, String destFileName) {
        this.destDir = destDir;
        this.destFileName = destFileName;
    }

    /**
     * 下载进度（主线程）
     *
     * @param progress 已完成比例 0~1
     * @param total    总字节数，未知时为 -1
     */
    public void inProgress(float progress, long total, int id) {
    }

    @Override
    public File parseNetworkResponse(Response response, int id) throws Exception {
        ResponseBody body = response.body();
        long total = body.contentLength();
        File dir = new File(destDir);
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        File file = new File(dir, destFileName);
        InputStream in = body.byteStream();
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buf = new byte[8192];
            long sum = 0;
            int lastPercent = -1;
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
                sum += n;
                // Progress goes out only when the whole percent changes, and not at all while the
                // length is unknown; the library posts it after each chunk read.
                if (total > 0) {
                    int percent = (int) (sum * 100 / total);
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        postProgress(sum * 1.0f / total, total, id);
                    }
                }
            }
            out.flush();
            if (total <= 0) {
                postProgress(1f, -1, id);
            }
        } finally {
            out.close();
            in.close();
        }
        return file;
    }

    private void postProgress(final float progress, final long total, final int id) {
        Platform.get().execute(new Runnable() {
            @Override
            public void run() {
                inProgress(progress, total, id);
            }
        });
    }
}
