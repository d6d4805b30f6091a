/*
 * Builds each screen through its full lifecycle, draws its decor view into an ARGB bitmap using
 * Robolectric's native graphics, and writes that bitmap as a PNG. The settings screen is built
 * from the exact intent MainActivity sent, so it receives the same extras it would in the app.
 */
package callrecorder.aes.com.callrecorder;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.multimedia.vocierecorder.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;

/**
 * The app's start under Robolectric, its host here (not a test; run with
 * {@code mvn -B test -Dtest=Launch}): opens MainActivity as the launcher does, picks its Setting
 * item, opens the settings screen that this started, and saves each screen as a PNG in
 * target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
  @Test public void start() throws Exception {
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    save(main, "main");
    main.onOptionsItemSelected(new RoboMenuItem(R.id.action_setting));
    SettingActivity setting = Robolectric.buildActivity(SettingActivity.class,
        shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
    save(setting, "setting");
  }

  private static void save(Activity activity, String name) throws Exception {
    // Idling first lets posted layout and dialog work finish so the decor view has a real size; a
    // zero width or height would make createBitmap throw.
    shadowOf(Looper.getMainLooper()).idle();
    View view = activity.getWindow().getDecorView();
    Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
    view.draw(new Canvas(bitmap));
    File file = new File("target/screens", name + ".png");
    // The result of mkdirs is not checked, so a failure to create the folder shows up only when
    // the stream fails to open.
    file.getParentFile().mkdirs();
    try (OutputStream out = new FileOutputStream(file)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("Saved " + file.getAbsolutePath());
  }
}
