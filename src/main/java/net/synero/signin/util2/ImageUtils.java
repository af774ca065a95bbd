/*
 * Shrinks an image file: compressImage decodes it subsampled toward a 720 by 1280 bound, and
 * saveCompressedBitmap re-encodes the bitmap as JPEG at falling quality until it is at most 200
 * KB. The result is written into a compress_img folder under the storage directory, and the method
 * returns the new file's absolute path.
 */
package net.synero.signin.util2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {

    public static String saveCompressedBitmap(Context context, Bitmap tempBitmap, String srcImagePath) {
        int options = 100;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        tempBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        // The size is counted in whole kilobytes, so 250000 bytes gives 244 and another pass; the
        // first pass inside the loop still uses quality 100, and later passes use 90, 80 and so
        // on.
        while (baos.toByteArray().length / 1024 > 200) {
            baos.reset();
            tempBitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
            options -= 10;
        }
        final File rootDir = StorageUtil.getStorageDir(context);
        // A .nomedia file in the storage root tells the media scanner to skip that folder, so the
        // saved images stay out of the gallery.
        final File nomedia = new File(rootDir.getAbsolutePath() + "/.nomedia");
        if (!nomedia.exists()) {
            try {
                nomedia.createNewFile();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        String dir = "compress_img";
        File compressImage = new File(rootDir, "/" + dir);
        if (!compressImage.exists()) {
                compressImage.mkdirs();
        }
        // Named from the current time in milliseconds plus the source path's extension with its
        // dot, so a "/x/photo.png" source gives img_<millis>.png.
        File mFile = new File(compressImage, "img_" + System.currentTimeMillis() + FileUtils.getExtension(srcImagePath));
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(mFile);
            fos.write(baos.toByteArray());
        } catch (IOException e) {
            // Write failures surface as an unchecked exception, and the stream is still closed in
            // finally.
            throw new IllegalStateException(e);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return mFile.getAbsolutePath();
    }

    public static String compressImage(Context context,String filePath) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // The bounds-only decode returns no bitmap; it only fills outWidth and outHeight.
        opts.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, opts);
        opts.inJustDecodeBounds = false;
        // 压缩后允许的最大宽、高
        float nowWidth = 720.0f;
        float nowHeight = 1280.0f;

        int width = opts.outWidth;
        int height = opts.outHeight;
        int be = 1;
        if (width >= height && width > nowWidth) {
            // A 3000 by 2000 image gives (int)(3000 / 720) = 4, while a 1080 by 1920 image gives
            // (int)(1920 / 1280) = 1 and is decoded at full size.
            be = (int) (opts.outWidth / nowWidth);
        } else if (width < height && height > nowHeight) {
            be = (int) (opts.outHeight / nowHeight);
        }
        if (be <= 0){
            be = 1;
        }
        opts.inSampleSize = be;
        bitmap = BitmapFactory.decodeFile(filePath, opts);

        return saveCompressedBitmap(context, bitmap, filePath);
    }
}
