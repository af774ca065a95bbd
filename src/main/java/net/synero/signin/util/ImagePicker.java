/*
 * Builds the image selector configuration used for picking photos. It allows up to five images
 * with no camera entry and no memory of earlier selections. It uses a red title and status bar
 * with white text, and Glide loads the thumbnails.
 */
package net.synero.signin.util;

import android.content.Context;
import android.graphics.Color;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.yuyh.library.imgsel.ImageLoader;
import com.yuyh.library.imgsel.ImgSelConfig;

import net.synero.shzh.signin.R;

public class ImagePicker {
    private static ImgSelConfig imagePicker = null;

    public static ImgSelConfig getPicker(Context context) {
        ImageLoader imageLoader = new ImageLoader() {
            @Override public void displayImage(Context context, String path, ImageView imageView) {
                Glide.with(context).load(path).into(imageView);
            }
        };

        // A new config is built on every call and overwrites the static field, so each caller gets
        // a fresh instance bound to the context it passed.
        imagePicker = new ImgSelConfig.Builder(context, imageLoader).multiSelect(true)
                .rememberSelected(false)
                .btnBgColor(Color.TRANSPARENT)
                .btnTextColor(Color.WHITE)
                .statusBarColor(Color.parseColor("#ff0000"))
                .backResId(R.mipmap.signin_back)
                .needCamera(false)
                .title("图片")
                .titleColor(Color.WHITE)
                .titleBgColor(Color.parseColor("#ff0000"))
                .maxNum(5)
                .build();
        return imagePicker;
    }
}
