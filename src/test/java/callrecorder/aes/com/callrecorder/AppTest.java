/*
 * Robolectric tests of the launcher's language round trip and of the AppResources id tables. The
 * first two tests save a language, start MainActivity, open settings through its menu, then feed a
 * result back and idle the main looper before reading currentLanguage. Only RESULT_OK should leave
 * the newly saved language in place. The last test checks every public field of AppResources
 * against the entry name and type of the resource its id points to.
 */
package callrecorder.aes.com.callrecorder;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.preference.PreferenceManager;

import app.res.AppResources;
import com.multimedia.vocierecorder.R;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
  /**
   * Activities built in the same test use this application, so preferences saved through it are
   * the ones MainActivity reads.
   */
  private final Application app = RuntimeEnvironment.getApplication();

  private void saveLanguage(String language) {
    PreferenceManager.getDefaultSharedPreferences(app).edit()
        .putString(SettingActivity.PREF_LANGUAGE, language).commit();
  }

  private IntentForResult openSettings(MainActivity main) {
    main.onOptionsItemSelected(new RoboMenuItem(R.id.action_setting));
    return shadowOf(main).getNextStartedActivityForResult();
  }

  @Test public void startAppliesSavedLanguageAndRecreatesOnOkFromSettings() {
    saveLanguage("es");
    Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    assertEquals("es", MainActivity.currentLanguage);
    assertEquals("es", main.getResources().getConfiguration().locale.getLanguage());

    IntentForResult settings = openSettings(main);
    assertEquals(SettingActivity.class.getName(), settings.intent.getComponent().getClassName());
    saveLanguage("fr");
    shadowOf(main).receiveResult(settings.intent, Activity.RESULT_OK, null);
    // Idling lets any pending recreate work finish; currentLanguage can only become "fr" if
    // onCreate ran again and reread the saved value.
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("fr", MainActivity.currentLanguage);
  }

  @Test public void otherResultFromSettingsDoesNotRecreate() {
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    // Nothing is saved in this test, so onCreate falls back to "en".
    assertEquals("en", MainActivity.currentLanguage);
    IntentForResult settings = openSettings(main);
    saveLanguage("fr");
    shadowOf(main).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("en", MainActivity.currentLanguage);
  }

  @Test public void everyAppResourcesIdNamesItsResource() throws Exception {
    Resources resources = app.getResources();
    Object[][] types = {{AppResources.StringRes.class, "string"},
        {AppResources.DrawableRes.class, "drawable"}, {AppResources.IdRes.class, "id"},
        {AppResources.RawRes.class, "raw"}, {AppResources.Style.class, "style"}};
    for (Object[] type : types) {
      for (Field field : ((Class<?>) type[0]).getFields()) {
        // The fields are static, so no receiver object is needed.
        int id = field.getInt(null);
        assertEquals(field.getName(), resources.getResourceEntryName(id));
        assertEquals(type[1], resources.getResourceTypeName(id));
      }
    }
  }
}
