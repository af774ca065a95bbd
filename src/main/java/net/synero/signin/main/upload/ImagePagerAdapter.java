/*
 * Pages through a list of image paths, one zoom-capable PhotoView per page, with each image loaded
 * by Glide. Each page's view is also the key object returned to the pager, and destroyItem removes
 * it from the container again.
 */
package net.synero.signin.main.upload;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;

import java.util.List;

import net.synero.shzh.signin.R;
import net.synero.signin.widget.photoview.PhotoView;

/**
 * 图片预览
 */
public class ImagePagerAdapter extends PagerAdapter {

    private List<String> paths = null;

    public ImagePagerAdapter(List<String> paths) {
        this.paths = paths;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Valid because instantiateItem returns the view itself as the page key.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // A null list yields zero pages, so instantiateItem is never called with it.
        return paths == null ? 0 : paths.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated with no parent and then added by hand, so the view is attached exactly once.
        PhotoView photoView = (PhotoView) LayoutInflater.from(container.getContext()).inflate(R.layout.signin_item_image, null, false);
        photoView.enable();
        container.addView(photoView);
        String file = paths.get(position);
        Glide.with(container.getContext()).load(file).dontAnimate().into(photoView);
        return photoView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Matches the page key returned by instantiateItem, which is the PhotoView itself.
        return view == object;
    }
}
