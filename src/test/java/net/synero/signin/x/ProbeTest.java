package net.synero.signin.x;
import android.graphics.Bitmap;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import java.io.*;
import net.synero.signin.util2.ImageUtils;
@RunWith(RobolectricTestRunner.class)
public class ProbeTest {
  @Test public void p() throws Exception {
    String[] p = new String[2];
    for (int k = 0; k < 2; k++) { File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), "p"+k+".jpg");
      OutputStream o = new FileOutputStream(f); Bitmap.createBitmap(40+20*k, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o); o.close(); p[k]=f.getPath(); }
    int same = 0;
    for (int i = 0; i < 50; i++) {
      String a = ImageUtils.compressImage(RuntimeEnvironment.getApplication(), p[0]);
      String b = ImageUtils.compressImage(RuntimeEnvironment.getApplication(), p[1]);
      if (a.equals(b)) same++;
    }
    System.out.println("SAME " + same + "/50");
  }
}
