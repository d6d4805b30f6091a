/*
 * Drives SettingActivity under Robolectric through its rows, dialogs, menu items and folder
 * chooser. Each test checks both the labels shown and the values written to the default
 * preferences. Each row opens an AlertDialog, which the helpers fetch with
 * ShadowDialog.getLatestDialog. After each click they idle the main looper so that posted
 * dismissals finish before the asserts run. Tests that involve language set
 * MainActivity.currentLanguage first, because the screen's result code depends on comparing it
 * with the saved language.
 */
package callrecorder.aes.com.callrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import callrecorder.aes.com.callrecorder.util.Constants;
import com.multimedia.vocierecorder.R;

import java.io.File;

import net.rdrei.android.dirchooser.DirectoryChooserActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
  /**
   * These are the same preferences the activity writes to, and they start each test empty;
   * cancelAndOtherChooserResultsSaveNothing relies on that.
   */
  private final SharedPreferences preferences =
      PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

  /**
   * setup runs create, start, resume and visible, so the rows and the action bar exist when the
   * test starts.
   */
  private static SettingActivity open() {
    return Robolectric.buildActivity(SettingActivity.class).setup().get();
  }

  private static String label(Activity activity, int id) {
    return ((TextView) activity.findViewById(id)).getText().toString();
  }

  /**
   * Returns the newest dialog, so this assumes the row click showed one; otherwise it returns an
   * older dialog or null.
   */
  private static AlertDialog click(Activity activity, int row) {
    activity.findViewById(row).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    return (AlertDialog) ShadowDialog.getLatestDialog();
  }

  /** Clicks a radio button of the open dialog and checks that the pick closed it. */
  private static void pick(AlertDialog dialog, int button) {
    dialog.findViewById(button).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertFalse(dialog.isShowing());
  }

  private static void press(AlertDialog dialog, int button) {
    dialog.getButton(button).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertFalse(dialog.isShowing());
  }

  /**
   * The id passed can be any button of the group, since its parent is taken as the RadioGroup; -1
   * means no button is checked.
   */
  private static int checked(AlertDialog dialog, int group) {
    return ((RadioGroup) dialog.findViewById(group).getParent()).getCheckedRadioButtonId();
  }

  /**
   * Opens the screen and a row's dialog, checks that the saved value's button is checked, and picks
   * another one.
   */
  private static SettingActivity openAndPick(int row, int savedButton, int pickedButton) {
    SettingActivity activity = open();
    AlertDialog dialog = click(activity, row);
    // This holds only when the button for the saved value is the checked one.
    assertEquals(savedButton, checked(dialog, savedButton));
    pick(dialog, pickedButton);
    return activity;
  }

  @Test public void opensWithUpArrowTitleAndDefaults() {
    SettingActivity activity = open();
    ActionBar actionBar = activity.getSupportActionBar();
    assertTrue((actionBar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
    assertEquals("Setting", actionBar.getTitle().toString());
    assertEquals("Microphone", label(activity, R.id.source_value));
    assertEquals("3GPP", label(activity, R.id.format_value));
    assertEquals("English", label(activity, R.id.language_value));
    // With nothing saved, the shown path is the default base with a callrecorder folder added, and
    // opening the screen is expected to have created that folder on disk.
    String path = Constants.DEFAULT_PATH + File.separator + "callrecorder";
    assertEquals(path, label(activity, R.id.path_value));
    assertTrue(new File(path).isDirectory());
    assertEquals("50", label(activity, R.id.size_value));
    assertEquals("All calls", label(activity, R.id.default_value));
  }

  @Test public void audioSourcePickSavesAndRelabels() {
    SettingActivity activity =
        openAndPick(R.id.option_audio_source, R.id.source_mic, R.id.source_call);
    // The default of 0 matches none of the codes tested here, so a missing write fails the test
    // instead of passing by accident.
    assertEquals(4, preferences.getInt(SettingActivity.PREF_AUDIO_SOURCE, 0));
    assertEquals("Voice call", label(activity, R.id.source_value));
  }

  @Test public void audioFormatPickSavesAndRelabels() {
    SettingActivity activity =
        openAndPick(R.id.option_audio_format, R.id.format_three_gpp, R.id.format_mpeg_4);
    assertEquals(2, preferences.getInt(SettingActivity.PREF_AUDIO_FORMAT, 0));
    assertEquals("MPEG-4", label(activity, R.id.format_value));
  }

  @Test public void languagePickSavesAppliesAndRestartsKeepingTheCaller() {
    // The remembered and saved language both start as "es", so picking French counts as a change;
    // the list entries are therefore expected in Spanish.
    MainActivity.currentLanguage = "es";
    preferences.edit().putString(SettingActivity.PREF_LANGUAGE, "es").commit();
    ActivityController<SettingActivity> controller =
        Robolectric.buildActivity(SettingActivity.class).setup();
    SettingActivity activity = controller.get();
    AlertDialog dialog = click(activity, R.id.option_language);
    ListView list = dialog.getListView();
    assertEquals(7, list.getAdapter().getCount());
    assertEquals("francés", list.getAdapter().getItem(2));
    list.performItemClick(null, 2, 2);
    shadowOf(Looper.getMainLooper()).idle();

    assertEquals("fr", preferences.getString(SettingActivity.PREF_LANGUAGE, null));
    // The screen restarts as the same task entry, so the caller still gets the result.
    SettingActivity restarted = controller.get();
    // A different instance proves the screen was recreated rather than just relabelled.
    assertTrue(restarted != activity);
    // The label shows French in French, so the new instance built its UI after the locale had
    // switched.
    assertEquals("français", label(restarted, R.id.language_value));
    restarted.onBackPressed();
    // The saved "fr" differs from the remembered "es", so leaving returns RESULT_OK, which is the
    // result that makes MainActivity recreate.
    assertEquals(Activity.RESULT_OK, shadowOf(restarted).getResultCode());
  }

  @Test public void chosenFolderIsSavedAndShown() {
    SettingActivity activity = open();
    activity.findViewById(R.id.option_path).performClick();
    // The path row starts DirectoryChooserActivity for a result; its intent is reused to build the
    // real chooser and to route the chooser's answer back.
    ShadowActivity.IntentForResult sent = shadowOf(activity).getNextStartedActivityForResult();
    DirectoryChooserActivity chooser =
        Robolectric.buildActivity(DirectoryChooserActivity.class, sent.intent).setup().get();
    shadowOf(Looper.getMainLooper()).idle();
    chooser.findViewById(net.rdrei.android.dirchooser.R.id.btnConfirm).performClick();
    assertTrue(chooser.isFinishing());
    Intent result = shadowOf(chooser).getResultIntent();
    // The folder is read from the chooser's "selected_dir" extra instead of fixing a path in the
    // test.
    String dir = result.getStringExtra("selected_dir");

    shadowOf(activity).receiveResult(sent.intent, shadowOf(chooser).getResultCode(), result);
    // The saved path is the folder exactly as returned, while the label adds the callrecorder
    // subfolder to it.
    assertEquals(dir, preferences.getString(SettingActivity.PREF_PATH, null));
    assertEquals(dir + File.separator + "callrecorder", label(activity, R.id.path_value));
  }

  @Test public void historySizeUnlimitedIsStoredAsSentinel() {
    SettingActivity activity =
        openAndPick(R.id.option_history_size, R.id.size_50, R.id.size_unlimited);
    // Unlimited has no count of its own, so it is stored as 50000 and must be turned back into the
    // Unlimited label when read.
    assertEquals(50000, preferences.getInt(SettingActivity.PREF_HISTORY_SIZE, 0));
    assertEquals("Unlimited", label(activity, R.id.size_value));
  }

  @Test public void defaultModePickSavesAndRelabels() {
    SettingActivity activity =
        openAndPick(R.id.option_default_mode, R.id.all_calls, R.id.contacts);
    assertEquals(2, preferences.getInt(SettingActivity.PREF_DEFAULT_MODE, 0));
    assertEquals("Contacts", label(activity, R.id.default_value));
  }

  /**
   * Saves a non-default value under every key except language, then picks Reset from the menu.
   * Reset shows a confirm dialog, which is left for the caller to answer.
   */
  private SettingActivity openWithChangedValuesAndAskReset() {
    // Default mode 3 has no name on the screen, so its row reads Unknown, as
    // resetCancelKeepsEveryValue checks.
    preferences.edit().putInt(SettingActivity.PREF_AUDIO_SOURCE, 4)
        .putInt(SettingActivity.PREF_AUDIO_FORMAT, 2).putString(SettingActivity.PREF_PATH, "/x")
        .putInt(SettingActivity.PREF_HISTORY_SIZE, 10)
        .putInt(SettingActivity.PREF_DEFAULT_MODE, 3).commit();
    SettingActivity activity = open();
    activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_reset));
    shadowOf(Looper.getMainLooper()).idle();
    return activity;
  }

  @Test public void resetWritesDefaultsAndCloses() {
    // With "fr" remembered, resetting to "en" is a language change, and the screen is expected to
    // finish with RESULT_OK.
    MainActivity.currentLanguage = "fr";
    SettingActivity activity = openWithChangedValuesAndAskReset();
    press((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
    assertEquals(1, preferences.getInt(SettingActivity.PREF_AUDIO_SOURCE, 0));
    assertEquals(1, preferences.getInt(SettingActivity.PREF_AUDIO_FORMAT, 0));
    assertEquals("en", preferences.getString(SettingActivity.PREF_LANGUAGE, null));
    // Reset stores the bare default base; the callrecorder folder is not part of the saved value.
    assertEquals(Constants.DEFAULT_PATH, preferences.getString(SettingActivity.PREF_PATH, null));
    assertEquals(50, preferences.getInt(SettingActivity.PREF_HISTORY_SIZE, 0));
    assertEquals(1, preferences.getInt(SettingActivity.PREF_DEFAULT_MODE, 0));
    assertEquals("Microphone", label(activity, R.id.source_value));
    assertEquals("3GPP", label(activity, R.id.format_value));
    assertEquals("50", label(activity, R.id.size_value));
    assertEquals("All calls", label(activity, R.id.default_value));
    assertTrue(activity.isFinishing());
    assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
  }

  @Test public void resetCancelKeepsEveryValue() {
    SettingActivity activity = openWithChangedValuesAndAskReset();
    press((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEGATIVE);
    assertEquals(4, preferences.getInt(SettingActivity.PREF_AUDIO_SOURCE, 0));
    assertEquals(2, preferences.getInt(SettingActivity.PREF_AUDIO_FORMAT, 0));
    assertEquals("/x", preferences.getString(SettingActivity.PREF_PATH, null));
    assertEquals(10, preferences.getInt(SettingActivity.PREF_HISTORY_SIZE, 0));
    assertEquals(3, preferences.getInt(SettingActivity.PREF_DEFAULT_MODE, 0));
    // Unknown can only show if the stored 3 survived the cancel.
    assertEquals("Unknown", label(activity, R.id.default_value));
    assertFalse(activity.isFinishing());
  }

  @Test public void upReturnsOkWhenLanguageChanged() {
    MainActivity.currentLanguage = "en";
    // Saved "fr" against remembered "en" is the change that the result reports.
    preferences.edit().putString(SettingActivity.PREF_LANGUAGE, "fr").commit();
    SettingActivity activity = open();
    activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
    assertTrue(activity.isFinishing());
    assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
  }

  @Test public void backWithLanguageUnchangedKeepsDefaultResult() {
    MainActivity.currentLanguage = "en";
    SettingActivity activity = open();
    activity.onBackPressed();
    assertTrue(activity.isFinishing());
    // With the language unchanged, the result stays RESULT_CANCELED, which MainActivity ignores.
    assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
  }

  @Test public void unrecognisedStoredValuesCheckNoButton() {
    // Values that match no choice must not crash the screen: the source shows the default label,
    // the format shows nothing, and the size is printed as its number, yet no dialog button is
    // checked.
    preferences.edit().putInt(SettingActivity.PREF_AUDIO_SOURCE, 99)
        .putInt(SettingActivity.PREF_AUDIO_FORMAT, 99)
        .putInt(SettingActivity.PREF_HISTORY_SIZE, 45).commit();
    SettingActivity activity = open();
    assertEquals("Microphone", label(activity, R.id.source_value));
    assertEquals("", label(activity, R.id.format_value));
    assertEquals("45", label(activity, R.id.size_value));
    // The dialogs open one after another; checked uses the given id only to reach the group.
    assertEquals(-1, checked(click(activity, R.id.option_audio_source), R.id.source_mic));
    assertEquals(-1, checked(click(activity, R.id.option_audio_format), R.id.format_raw));
    assertEquals(-1, checked(click(activity, R.id.option_history_size), R.id.size_5));
  }

  @Test public void cancelAndOtherChooserResultsSaveNothing() {
    SettingActivity activity = open();
    press(click(activity, R.id.option_audio_source), DialogInterface.BUTTON_NEGATIVE);
    activity.findViewById(R.id.option_path).performClick();
    Intent sent = shadowOf(activity).getNextStartedActivityForResult().intent;
    // A canceled chooser result with an empty intent must be ignored; together with the canceled
    // dialog, this leaves the preferences empty.
    shadowOf(activity).receiveResult(sent, Activity.RESULT_CANCELED, new Intent());
    // This also proves that just opening the screen, which creates the folder, writes no
    // preference.
    assertTrue(preferences.getAll().isEmpty());
    assertEquals("Microphone", label(activity, R.id.source_value));
    assertEquals(Constants.DEFAULT_PATH + File.separator + "callrecorder",
        label(activity, R.id.path_value));
  }
}
