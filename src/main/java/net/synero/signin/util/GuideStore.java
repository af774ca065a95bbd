/*
 * Records which screens have already shown their guide, as one pipe-separated string of names
 * under guide_activity in the guide_pref preferences. Checks ignore case, and null or empty names
 * are ignored.
 */
package net.synero.signin.util;

import android.content.Context;

public class GuideStore {
    public static boolean isGuideShown(Context context, String activity) {
        if (context == null || activity == null || "".equalsIgnoreCase(activity)) {
            return false;
        }
        String guideAll = context.getSharedPreferences("guide_pref", Context.MODE_WORLD_READABLE)
                .getString("guide_activity", "");
        // Names must not contain "|", since that character splits the entries.
        String[] guides = guideAll.split("\\|");

        for (String guide : guides) {
            if (activity.equalsIgnoreCase(guide)) {
                return true;
            }
        }
        return false;
    }

    public static void markGuideShown(Context context, String activity) {
        if (
                context == null ||
                activity == null ||
                "".equalsIgnoreCase(activity)
                ) {
            return;
        }
        String guideAll = context.getSharedPreferences("guide_pref", Context.MODE_WORLD_READABLE)
                .getString("guide_activity", "");
        // Appends without checking for duplicates. Marking "Main" on an empty store saves "|Main";
        // its empty first entry never matches, because empty names are rejected above.
        StringBuilder builder = new StringBuilder(guideAll).append("|").append(activity);
        context.getSharedPreferences("guide_pref", Context.MODE_WORLD_READABLE)
                .edit()
                .putString("guide_activity", builder.toString())
                .commit();
    }
}
