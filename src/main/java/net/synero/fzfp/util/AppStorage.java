package net.synero.fzfp.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 应用的存储目录（接口缓存、下载文件、照片）
 */
public class AppStorage {

    /**
     * 应用存储根目录：有外部存储时为应用的外部文件目录，否则为内部文件目录
     *
     * @param context 上下文
     * @return 已创建的目录
     */
    public static File getStorageDir(Context context) {
        File dir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dir = context.getExternalFilesDir(null);
        }
        if (dir == null) {
            dir = context.getFilesDir();
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * 下载目录：存储根目录下的download
     *
     * @param context 上下文
     * @return 已创建的目录
     */
    public static File getDownloadDir(Context context) {
        File dir = new File(getStorageDir(context), "download");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
