/*
 * Builds one shared image-selector configuration the first time the class is used and returns it
 * to every caller. The static block reads BaseApplication's instance, so it must not run before
 * Application.onCreate. Thumbnails load through Glide, only one image can be picked, and the
 * picker shows no camera tile.
 */
package net.synero.fzfp.config;

import android.content.Context;
import android.graphics.Color;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import net.synero.fzfp.R;
import net.synero.fzfp.base.BaseApplication;

public class ImgSelHolder {
    private static com.yuyh.library.imgsel.ImgSelConfig imgSelConfig = null;
	
    static{
    	com.yuyh.library.imgsel.ImageLoader imgLoader = new com.yuyh.library.imgsel.ImageLoader(){
    		@Override
    		public void displayImage(Context context, String path,ImageView imageView) {
    			Glide.with(context).load(path).into(imageView);
    		}
    	};
    	
    	// 图片选择器配置
    	imgSelConfig = new com.yuyh.library.imgsel.ImgSelConfig.Builder(BaseApplication.getInstance(), imgLoader)
                .multiSelect(false)
                .btnBgColor(Color.TRANSPARENT)
                .btnTextColor(Color.WHITE)
                .statusBarColor(Color.parseColor("#258AE4"))
                .backResId(R.drawable.abc_ic_ab_back_mtrl_am_alpha)
                .needCamera(false)
                .title("图片")
                .titleColor(Color.WHITE)
                .titleBgColor(Color.parseColor("#258AE4"))
                .maxNum(1)
                .build();
    }

	public static com.yuyh.library.imgsel.ImgSelConfig getImgSelConfig() {
		return imgSelConfig;
	}
}
