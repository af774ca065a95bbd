// Stand-in for the yuyh ImageSelector library (com.yuyh.library.imgsel, not served): ImgSelConfig,
// the picker's configuration, and its Builder, with the setters the callers use.
package com.yuyh.library.imgsel;

import android.content.Context;
import android.graphics.Color;

/**
 * Picker configuration, built by {@link Builder}. Read by {@link ImgSelActivity}.
 */
public class ImgSelConfig {
    final ImageLoader loader;
    final boolean multiSelect;
    final int btnBgColor;
    final int btnTextColor;
    final int statusBarColor;
    final int backResId;
    final String title;
    final int titleColor;
    final int titleBgColor;
    final int maxNum;

    private ImgSelConfig(Builder builder) {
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
     * Builder: multiSelect, rememberSelected (not offered here), btnBgColor and btnTextColor of the
     * confirm button, statusBarColor, backResId (back icon), needCamera (camera tile, not offered
     * here), title, titleColor, titleBgColor (title bar), maxNum (most pictures in multi mode);
     * build() builds.
     */
    public static class Builder {
        private final ImageLoader loader;
        private boolean multiSelect = true;
        private int btnBgColor = Color.TRANSPARENT;
        private int btnTextColor = Color.WHITE;
        private int statusBarColor = Color.parseColor("#3F51B5");
        private int backResId = 0;
        private String title = "图片";
        private int titleColor = Color.WHITE;
        private int titleBgColor = Color.parseColor("#3F51B5");
        private int maxNum = 9;

        public Builder(Context context, ImageLoader loader) {
            this.loader = loader;
        }

        public Builder multiSelect(boolean multiSelect) {
            this.multiSelect = multiSelect;
            return this;
        }

        /**
         * The flag is dropped in this stub, whereas the library keeps it to decide whether earlier
         * picks stay selected when the picker reopens.
         */
        public Builder rememberSelected(boolean rememberSelected) {
            return this;
        }

        public Builder btnBgColor(int btnBgColor) {
            this.btnBgColor = btnBgColor;
            return this;
        }

        public Builder btnTextColor(int btnTextColor) {
            this.btnTextColor = btnTextColor;
            return this;
        }

        public Builder statusBarColor(int statusBarColor) {
            this.statusBarColor = statusBarColor;
            return this;
        }

        public Builder backResId(int backResId) {
            this.backResId = backResId;
            return this;
        }

        /**
         * The flag is dropped in this stub, so no camera tile is configured; the library stores it
         * to show or hide that tile.
         */
        public Builder needCamera(boolean needCamera) {
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder titleColor(int titleColor) {
            this.titleColor = titleColor;
            return this;
        }

        public Builder titleBgColor(int titleBgColor) {
            this.titleBgColor = titleBgColor;
            return this;
        }

        public Builder maxNum(int maxNum) {
            this.maxNum = maxNum;
            return this;
        }

        public ImgSelConfig build() {
            return new ImgSelConfig(this);
        }
    }
}
