/*
 * Checks ImageUtils' compression. compressImage writes a JPEG copy into the compress_img folder
 * under StorageUtil's storage directory, shrinking both its bytes and its size in pixels.
 * saveCompressedBitmap throws IllegalStateException, rather than returning a path, when that
 * folder can't be made.
 */
package net.synero.signin.util2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Random;

/** The upload's compression rule: a large picture becomes a JPEG of at most about 200 KB in the storage folder. */
@RunWith(RobolectricTestRunner.class)
public class ImageUtilsTest {

    @Test
    public void largePictureIsCompressedUnder200KbIntoStorageFolder() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        int width = 2400, height = 1800;
        int[] pixels = new int[width * height];
        // The seeded Random gives the same picture on every run; red rises with the column divided
        // by 10, green with the row divided by 8, and blue is noise from 0 to 95 that keeps the
        // JPEG large. For example, pixel 38650 is column 250, row 16: red 25, green 2.
        Random random = new Random(7);
        for (int k = 0; k < pixels.length; k++) {
            pixels[k] = 0xff000000 | (k % width / 10) << 16 | (k / width / 8) << 8 | random.nextInt(96);
        }
        File source = new File(context.getFilesDir(), "big.jpg");
        FileOutputStream out = new FileOutputStream(source);
        Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, out);
        out.close();
        // The source must exceed 1 MB, so the size check below shows real compression.
        assertTrue(source.length() > 1024 * 1024);

        File result = new File(ImageUtils.compressImage(context, source.getAbsolutePath()));
        assertEquals(new File(StorageUtil.getStorageDir(context), "compress_img"), result.getParentFile());
        assertTrue(result.getName().endsWith(".jpg"));
        // Integer division makes the upper bound loose: 205823 bytes is 200 KB and passes, 205824
        // fails; the message reports the length.
        assertTrue(result.length() + " bytes", result.length() > 50 * 1024 && result.length() / 1024 <= 200);
        FileInputStream in = new FileInputStream(result);
        // The first two bytes must be the JPEG start marker 0xFFD8.
        assertEquals(0xffd8, in.read() << 8 | in.read());
        in.close();
    }

    /** A large square picture is scaled down too. */
    @Test
    public void squarePictureIsScaledDown() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File source = new File(context.getFilesDir(), "square.jpg");
        FileOutputStream out = new FileOutputStream(source);
        Bitmap.createBitmap(1600, 1600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        File result = new File(ImageUtils.compressImage(context, source.getAbsolutePath()));
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(result.getAbsolutePath(), bounds);
        // A 1600 by 1600 picture comes out 800 wide, half its width.
        assertEquals(800, bounds.outWidth);
    }

    /** A copy that cannot be written is a failure, not the path of a missing file. */
    @Test(expected = IllegalStateException.class)
    public void unwritableCopyFails() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A plain file at the folder's path, with its parent made first, means compress_img can't
        // be created as a folder.
        File blocker = new File(StorageUtil.getStorageDir(context), "compress_img");
        blocker.getParentFile().mkdirs();
        assertTrue(blocker.createNewFile());
        ImageUtils.saveCompressedBitmap(context, Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888), "a.jpg");
    }
}
