/*
 * Launcher screen that applies the saved language before anything is inflated and remembers it in
 * currentLanguage. Its menu opens SettingActivity for a result. An OK result recreates this
 * screen, which runs onCreate again and so picks up whatever language is now saved.
 */
package callrecorder.aes.com.callrecorder;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.multimedia.vocierecorder.R;

/**
 * The launcher. It applies the saved language and opens the settings screen from its menu.
 */
public class MainActivity extends AppCompatActivity {
  /** The language that this screen last applied; SettingActivity compares the saved one with it. */
  public static String currentLanguage;
  private static final int SETTING_REQUEST_CODE = 1;

  @Override protected void onCreate(Bundle savedInstanceState) {
    String language = PreferenceManager.getDefaultSharedPreferences(this)
        .getString(SettingActivity.PREF_LANGUAGE, "en");
    // This must run before super.onCreate so the resources already use the language when the UI is
    // built; "en" is used when nothing has been saved.
    LocaleHelper.setLocale(language, getBaseContext());
    currentLanguage = language;
    super.onCreate(savedInstanceState);
  }

  @Override public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.main_options, menu);
    return true;
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == R.id.action_setting) {
      startActivityForResult(new Intent(this, SettingActivity.class), SETTING_REQUEST_CODE);
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // A changed language comes back as RESULT_OK: recreate so that it shows.
    if (requestCode == SETTING_REQUEST_CODE && resultCode == RESULT_OK) {
      recreate();
    }
  }
}
