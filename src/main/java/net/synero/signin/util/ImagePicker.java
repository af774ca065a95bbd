package net.synero.signin.util;

import android.content.Context;
import android.graphics.Color;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.yuyh.library.imgsel.a_2;
import com.yuyh.library.imgsel.b_2;

import net.synero.shzh.signin.R;

public class ImagePicker {
    private static b_2 imagePicker = null;

    public static b_2 getPicker(Context context) {
        a_2 imageLoader = new a_2() {
            @Override public void a(Context context, String path, ImageView imageView) {
                Glide.with(context).load(path).into(imageView);
            }
        };

        imagePicker = new b_2.a_2(context, imageLoader).a(true)
                .b(false)
                .g(0)
                .f(-1)
                .b(Color.parseColor("#ff0000"))
                .c(R.mipmap.signin_back)
                .c(false)
                .a("图片")
                .d(-1)
                .e(Color.parseColor("#ff0000"))
                .a(5)
                .a();
        return imagePicker;
    }
}
