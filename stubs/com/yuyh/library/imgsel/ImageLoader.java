// Stand-in for the yuyh ImageSelector library (com.yuyh.library.imgsel, not served): ImageLoader, the
// image loader the caller hands to the picker; it shows one picture file in an ImageView.
package com.yuyh.library.imgsel;

import android.content.Context;
import android.widget.ImageView;

/**
 * Shows the picture at {@code path} in {@code imageView}; the picker calls it for every tile.
 */
public interface ImageLoader {
    void displayImage(Context context, String path, ImageView imageView);
}
