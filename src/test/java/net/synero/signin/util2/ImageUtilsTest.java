package net.synero.signin.util2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Random;

/** J17's compression rule: a large picture becomes a JPEG of at most about 200 KB in the storage folder. */
@RunWith(RobolectricTestRunner.class)
public class ImageUtilsTest {

    @Test
    public void largePictureIsCompressedUnder200KbIntoStorageFolder() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        int width = 2400, height = 1800;
        int[] pixels = new int[width * height];
        Random random = new Random(7);
        for (int k = 0; k < pixels.length; k++) {
            pixels[k] = 0xff000000 | (k % width / 10) << 16 | (k / width / 8) << 8 | random.nextInt(96);
        }
        File source = new File(context.getFilesDir(), "big.jpg");
        FileOutputStream out = new FileOutputStream(source);
        Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, out);
        out.close();
        assertTrue(source.length() > 1024 * 1024);

        File result = new File(ImageUtils.compressImage(context, source.getAbsolutePath()));
        assertEquals(new File(StorageUtil.getStorageDir(context), "compress_img"), result.getParentFile());
        assertTrue(result.getName().endsWith(".jpg"));
        assertTrue(result.length() + " bytes", result.length() > 50 * 1024 && result.length() / 1024 <= 200);
        FileInputStream in = new FileInputStream(result);
        assertEquals(0xffd8, in.read() << 8 | in.read());
        in.close();
    }
}
