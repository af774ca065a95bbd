package net.synero.signin.util2;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Resources;
import android.support.v4.app.ActivityCompat;
import android.util.TypedValue;

/**
 * 屏幕尺寸换算、退出应用、服务状态
 */
public class DisplayUtil {

    /**
     * dp 转 px（不取整），例如 3 倍密度下 70dp 为 210px
     */
    public static float dpToPx(Resources resources, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
    }

    /**
     * dp 转 px，四舍五入为整数
     */
    public static int dpToPx(Context context, float dp) {
        return Math.round(dpToPx(context.getResources(), dp));
    }

    /**
     * 退出整个应用：结束与该界面同一任务（affinity）下的所有界面
     */
    public static void exitApp(Activity activity) {
        ActivityCompat.finishAffinity(activity);
    }

    /**
     * 判断服务是否正在运行
     *
     * @param className 服务类的完整类名
     */
    public static boolean isServiceRunning(Context context, String className) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (className.equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
