/*
 * Compresses a list of image files on whatever thread runs it and reports the results through a
 * callback. run() walks the paths in order, skips files that no longer exist, and pairs each
 * source path with the path returned by ImageUtils.compressImage. A null or empty list reports an
 * empty result to onCompressed. Any exception stops the whole batch and hands the original path
 * list to onCompressFailed instead. Callbacks are invoked on the running thread, so a UI caller
 * must post back to its main thread itself.
 */
package net.synero.signin.main.upload;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.synero.signin.util2.ImageUtils;

/**
 * 图片压缩
 */
public class ImageCompressTask implements Runnable {

    /**
     * 原始图片路径
     */
    private List<String> paths;

    /**
     * Needed only as the argument to ImageUtils.compressImage.
     */
    private Context context;

    /**
     * May be null; every notification checks it first.
     */
    private CompressCallback callback;

    public ImageCompressTask(Context context, List<String> paths, CompressCallback callback) {
        this.paths = paths;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void run() {
        List<CompressedImage> result = new ArrayList<>();
        try {
            // A null or empty list still notifies the callback, with an empty result, so the
            // caller's flow continues.
            if (paths == null || paths.size() == 0) {
                if (callback != null) {
                    callback.onCompressed(result);
                }
            } else {
                int size = paths.size();
                String targetPath;
                for (int i = 0; i < size; i++) {
                    File file = new File(paths.get(i));
                    //图片不存在，不提交
                    if (!file.exists()) {
                        // Missing files are dropped, so the result can be shorter than the input
                        // list.
                        continue;
                    }

                    //压缩文件
                    targetPath = ImageUtils.compressImage(context, paths.get(i));
                    CompressedImage image = new CompressedImage();
                    image.sourcePath = paths.get(i);
                    image.compressedPath = targetPath;
                    result.add(image);
                }
                if (callback != null) {
                    callback.onCompressed(result);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                // Reports the full input list, not the partial results, so the caller can fall
                // back to uploading the originals.
                callback.onCompressFailed(paths);
            }
        }

    }

    interface CompressCallback {
        /**
         * 压缩完成
         */
        void onCompressed(List<CompressedImage> paths);

        /**
         * 压缩失败
         */
        void onCompressFailed(List<String> paths);
    }

    public static class CompressedImage {
        public String sourcePath;
        public String compressedPath;
    }
}
