package net.synero.signin.util2;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 签到模块的存储目录
 */
public class StorageUtil {

    /**
     * 应用目录（拍照的照片放在其下的 photos）：有外部存储时为应用的外部文件目录，否则为内部文件目录
     *
     * @return 已创建的目录
     */
    public static File getAppDir(Context context) {
        File dir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dir = context.getExternalFilesDir(null);
        }
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return mkdirs(dir);
    }

    /**
     * 存储目录（压缩后的图片）：应用目录下的 signin
     *
     * @return 已创建的目录
     */
    public static File getStorageDir(Context context) {
        return mkdirs(new File(getAppDir(context), "signin"));
    }

    private static File mkdirs(File dir) {
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
