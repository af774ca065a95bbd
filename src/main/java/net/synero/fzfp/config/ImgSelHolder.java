package net.synero.fzfp.config;

import android.content.Context;
import android.graphics.Color;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import net.synero.fzfp.R;
import net.synero.fzfp.base.BaseApplication;

public class ImgSelHolder {
    private static com.yuyh.library.imgsel.b_2 imgSelConfig = null;
	
    static{
    	com.yuyh.library.imgsel.a_2 imgLoader = new com.yuyh.library.imgsel.a_2(){
    		@Override
    		public void a(Context context, String path,ImageView imageView) {
    			Glide.with(context).load(path).into(imageView);
    		}
    	};
    	
    	// 图片选择器配置
    	imgSelConfig = new com.yuyh.library.imgsel.b_2.a_2(BaseApplication.getInstance(), imgLoader)
                .a(false)
                .g(0)
                .f(0xffffffff)
                .b(Color.parseColor("#258AE4"))
                .c(R.drawable.abc_ic_ab_back_mtrl_am_alpha)
                .c(false)
                .a("图片")
                .d(0xffffffff)
                .e(Color.parseColor("#258AE4"))
                .a(1)
                .a();
    }

	public static com.yuyh.library.imgsel.b_2 getImgSelConfig() {
		return imgSelConfig;
	}
}
