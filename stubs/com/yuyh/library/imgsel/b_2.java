// Stand-in for the yuyh ImageSelector library (com.yuyh.library.imgsel, not served): the picker's
// configuration and its builder, with the setters the callers use.
package com.yuyh.library.imgsel;

import android.content.Context;
import android.graphics.Color;

/**
 * Picker configuration, built by {@link a_2}. Read by {@link ImgSelActivity}.
 */
public class b_2 {
    final com.yuyh.library.imgsel.a_2 loader;
    final boolean multiSelect;
    final int btnBgColor;
    final int btnTextColor;
    final int statusBarColor;
    final int backResId;
    final String title;
    final int titleColor;
    final int titleBgColor;
    final int maxNum;

    private b_2(b_2.a_2 builder) {
        loader = builder.loader;
        multiSelect = builder.multiSelect;
        btnBgColor = builder.btnBgColor;
        btnTextColor = builder.btnTextColor;
        statusBarColor = builder.statusBarColor;
        backResId = builder.backResId;
        title = builder.title;
        titleColor = builder.titleColor;
        titleBgColor = builder.titleBgColor;
        maxNum = builder.maxNum;
    }

    /**
     * Builder: a(boolean) multi-select, b(boolean) remember the last selection (not offered
     * here), g(int) confirm button background, f(int) confirm button text colour, b(int) status bar
     * colour, c(int) back icon, c(boolean) camera tile (not offered here), a(String) title, d(int) title colour,
     * e(int) title bar colour, a(int) most pictures in multi mode, a() builds.
     */
    public static class a_2 {
        private final com.yuyh.library.imgsel.a_2 loader;
        private boolean multiSelect = true;
        private int btnBgColor = Color.TRANSPARENT;
        private int btnTextColor = Color.WHITE;
        private int statusBarColor = Color.parseColor("#3F51B5");
        private int backResId = 0;
        private String title = "图片";
        private int titleColor = Color.WHITE;
        private int titleBgColor = Color.parseColor("#3F51B5");
        private int maxNum = 9;

        public a_2(Context context, com.yuyh.library.imgsel.a_2 loader) {
            this.loader = loader;
        }

        public a_2 a(boolean multiSelect) {
            this.multiSelect = multiSelect;
            return this;
        }

        public a_2 b(boolean rememberSelected) {
            return this;
        }

        public a_2 g(int btnBgColor) {
            this.btnBgColor = btnBgColor;
            return this;
        }

        public a_2 f(int btnTextColor) {
            this.btnTextColor = btnTextColor;
            return this;
        }

        public a_2 b(int statusBarColor) {
            this.statusBarColor = statusBarColor;
            return this;
        }

        public a_2 c(int backResId) {
            this.backResId = backResId;
            return this;
        }

        public a_2 c(boolean needCamera) {
            return this;
        }

        public a_2 a(String title) {
            this.title = title;
            return this;
        }

        public a_2 d(int titleColor) {
            this.titleColor = titleColor;
            return this;
        }

        public a_2 e(int titleBgColor) {
            this.titleBgColor = titleBgColor;
            return this;
        }

        public a_2 a(int maxNum) {
            this.maxNum = maxNum;
            return this;
        }

        public b_2 a() {
            return new b_2(this);
        }
    }
}
