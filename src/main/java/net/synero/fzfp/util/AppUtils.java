package net.synero.fzfp.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.Locale;

/**
 * 应用相关的工具方法：版本号、应用设置、文件类型、安装包安装
 */
public class AppUtils {

    /**
     * 获取当前应用的版本号
     *
     * @param context 上下文
     * @return versionCode，取不到时为0
     */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * 打开本应用的系统设置界面（用于手动授予权限）
     *
     * @param activity 当前界面
     */
    public static void openAppSettings(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }

    /**
     * 根据文件扩展名获取MIME类型
     *
     * @param path 文件路径
     * @return MIME类型，未知时为 * / *
     */
    public static String getMimeType(String path) {
        String mimeType = null;
        if (path != null) {
            String name = new File(path).getName();
            int pos = name.lastIndexOf('.');
            if (pos >= 0 && pos < name.length() - 1) {
                String ext = name.substring(pos + 1).toLowerCase(Locale.US);
                mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
            }
        }
        return TextUtils.isEmpty(mimeType) ? "*/*" : mimeType;
    }

    /**
     * 安装APK
     *
     * @param context 上下文
     * @param path    安装包路径
     */
    public static void installApk(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
