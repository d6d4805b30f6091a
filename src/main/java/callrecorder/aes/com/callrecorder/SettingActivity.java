/*
 * Settings screen for the call recorder: it shows the stored audio source, audio format, language,
 * save folder, history size and default mode, and lets the user change each one. Tapping an option
 * row opens a dialog. Picking a value there writes it to the default SharedPreferences through one
 * shared editor, updates that row's label and dismisses the dialog; the folder instead comes back
 * from a directory picker through onActivityResult. All labels are filled from preferences when
 * the screen is created and again after a reset. When back, home or a reset closes the screen
 * while the stored language differs from MainActivity.currentLanguage, the caller gets RESULT_OK.
 */
package callrecorder.aes.com.callrecorder;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.MediaRecorder.AudioSource;
import android.media.MediaRecorder.OutputFormat;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import java.io.File;
import java.util.Locale;

import callrecorder.aes.com.callrecorder.util.Constants;
import com.multimedia.vocierecorder.R;
import net.rdrei.android.dirchooser.DirectoryChooserActivity;
import net.rdrei.android.dirchooser.DirectoryChooserConfig;

public class SettingActivity extends AppCompatActivity {
  /**
   * Sentinel stored as the history size for the unlimited choice. Labels show the unlimited string
   * instead of a number, so a stored 50000 reads as unlimited and a stored 50 reads as "50".
   */
  public static final int UNLIMITED_HISTORY_SIZE = 50000;
  /**
   * Preference key names. This screen reads and writes only the audio source, audio format,
   * language, path, history size and default mode keys.
   */
  public static final String PREF_RECORD_CALLS = "pref_record_calls";
  public static final String PREF_AUDIO_SOURCE = "pref_audio_source";
  public static final String PREF_AUDIO_FORMAT = "pref_audio_format";
  public static final String PREF_THEME = "pref_theme";
  public static final String PREF_LANGUAGE = "pref_language";
  public static final String PREF_PATH = "pref_path";
  public static final String PREF_RESET_PATH = "pref_reset_path";
  public static final String PREF_HISTORY_SIZE = "pref_history_size";
  public static final String PREF_DEFAULT_MODE = "pref_default_mode";
  public static final String PREF_CURRENT_RECORD = "pref_current_record";
  public static final String PREF_AUTO_UPLOAD = "pref_auto_upload";
  public static final String PREF_SIGN_IN_DRIVE = "pref_sign_in_drive";
  /**
   * Stored values of PREF_DEFAULT_MODE. Any other stored value leaves the mode label as it was and
   * checks no radio button in the mode dialog.
   */
  public static final int DEFAULT_MODE_ALL_CALLS = 1;
  public static final int DEFAULT_MODE_CONTACTS = 2;
  public static final int DEFAULT_MODE_UNKNOWN = 3;
  private View audioSourceOption;
  private TextView audioSourceValue;
  private View audioFormatOption;
  private TextView audioFormatValue;
  private View languageOption;
  private TextView languageValue;
  private View pathOption;
  private TextView pathValue;
  private View historySizeOption;
  private TextView historySizeValue;
  private View defaultModeOption;
  private TextView defaultModeValue;
  /**
   * Dialogs are kept in fields so that the radio listeners and cancel buttons created inside them
   * can dismiss them. Each tap on an option row builds a new dialog and replaces the field.
   */
  private AlertDialog audioSourceDialog;
  private AlertDialog audioFormatDialog;
  /**
   * Reads go through preferences. Writes go through the single editor, which is committed after
   * each change so later reads see the new value at once.
   */
  private SharedPreferences preferences;
  private SharedPreferences.Editor preferencesEditor;
  /**
   * Matches the directory picker's result to this screen in onActivityResult.
   */
  private final int DIR_REQUEST_CODE = 99;
  AlertDialog languageDialog;
  private AlertDialog historySizeDialog;
  private AlertDialog defaultModeDialog;
  /**
   * Builds a new audio source dialog on each tap and checks the radio button for the stored
   * source. Choosing another button stores it through setAudioSource, which also closes the
   * dialog.
   */
  private View.OnClickListener audioSourceClickListener = new View.OnClickListener() {
    @Override public void onClick(View v) {
      AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this);
      LayoutInflater inflater =
          (LayoutInflater) SettingActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      View view = inflater.inflate(R.layout.dialog_audio_source, null);
      builder.setView(view);

      RadioButton micButton = view.findViewById(R.id.source_mic);
      RadioButton callButton = view.findViewById(R.id.source_call);
      RadioButton uplinkButton = view.findViewById(R.id.source_uplink);
      RadioButton downlinkButton = view.findViewById(R.id.source_downlink);
      // A missing key counts as MIC. A stored value outside the four sources leaves every button
      // unchecked.
      switch (preferences.getInt(PREF_AUDIO_SOURCE, AudioSource.MIC)) {
        case AudioSource.VOICE_CALL:
          callButton.setChecked(true);
          break;
        case AudioSource.VOICE_DOWNLINK:
          downlinkButton.setChecked(true);
          break;
        case AudioSource.VOICE_UPLINK:
          uplinkButton.setChecked(true);
          break;
        case AudioSource.MIC:
          micButton.setChecked(true);
          break;
        default:
          break;
      }

      // Listeners are attached only after the stored choice is checked, so the initial setChecked
      // does not write the preference or dismiss a dialog that has not been created yet. The
      // isChecked guard lets only the button being selected act, not the one being cleared.
      micButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        @Override public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
          if (isChecked) {
            setAudioSource(AudioSource.MIC);
          }
        }
      });

      callButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        @Override public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
          if (isChecked) {
            setAudioSource(AudioSource.VOICE_CALL);
          }
        }
      });

      uplinkButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        @Override public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
          if (isChecked) {
            setAudioSource(AudioSource.VOICE_UPLINK);
          }
        }
      });

      downlinkButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        @Override public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
          if (isChecked) {
            setAudioSource(AudioSource.VOICE_DOWNLINK);
          }
        }
      });
      // Cancel closes the dialog without writing anything, so the stored source stays as it was.
      builder.setTitle(getString(R.string.audio_source)).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
        @Override public void onClick(DialogInterface dialogInterface, int i) {
          audioSourceDialog.dismiss();
        }
      });

      audioSourceDialog = builder.create();
      // With outside touches ignored, the dialog closes only through cancel, the back key or a
      // selection.
      audioSourceDialog.setCanceledOnTouchOutside(false);
      audioSourceDialog.show();
    }
  };
  private View.OnClickListener audioFormatClickListener = new View.OnClickListener() {
    @Override public void onClick(View v) {
      AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this);
      LayoutInflater inflater =
          (LayoutInflater) SettingActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      View view = inflater.inflate(R.layout.dialog_audio_format, null);
      builder.setView(view);
      RadioButton threeGppButton = view.findViewById(R.id.format_three_gpp);
      RadioButton mpeg4Button = view.findViewById(R.id.format_mpeg_4);
      RadioButton rawAmrButton = view.findViewById(R.id.format_raw);
      // Same pattern as the source dialog. A missing key counts as THREE_GPP, and an unknown
      // stored format checks no button.
      switch (preferences.getInt(PREF_AUDIO_FORMAT, OutputFormat.THREE_GPP)) {
        case OutputFormat.MPEG_4:
          mpeg4Button.setChecked(true);
          break;
        case OutputFormat.RAW_AMR:
          rawAmrButton.setChecked(true);
          break;
        case OutputFormat.THREE_GPP:
          threeGppButton.setChecked(true);
          break;
        default:
          break;
      }
      threeGppButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        @Override public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
          if (isChecked) {
            setAudioFormat(OutputFormat.THREE_GPP);
          }
        }
      });
      mpeg4Button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        @Override public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
          if (isChecked) {
            setAudioFormat(OutputFormat.MPEG_4);
          }
        }
      });
      rawAmrButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        @Override public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
          if (isChecked) {
            setAudioFormat(OutputFormat.RAW_AMR);
          }
        }
      });

      builder.setTitle(getString(R.string.audio_format)).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
        @Override public void onClick(DialogInterface dialogInterface, int i) {
          audioFormatDialog.dismiss();
        }
      });

      audioFormatDialog = builder.create();
      audioFormatDialog.setCanceledOnTouchOutside(false);
      audioFormatDialog.show();
    }
  };
  private View.OnClickListener languageClickListener = new View.OnClickListener() {
    @Override public void onClick(View v) {

      showLanguageDialog();
    }
  };
  /**
   * Language ids accepted by setLanguage. Each maps to a two-letter code, for example 13 to "pt"
   * and 16 to "ar".
   */
  private final int ENGLISH_ID = 10;
  private final int SPANISH_ID = 11;
  private final int FRENCH_ID = 12;
  private final int PORTUGUESE_ID = 13;
  private final int RUSSIAN_ID = 14;
  private final int VIETNAMESE_ID = 15;
  private final int ARABIC_ID = 16;
  /**
   * Opens the directory picker with a config that allows read-only folders and lets the user
   * rename the suggested new folder. The chosen folder comes back in onActivityResult under
   * DIR_REQUEST_CODE.
   */
  private View.OnClickListener pathClickListener = new View.OnClickListener() {
    @Override public void onClick(View v) {

            /* Create a new Intent to open the picker activity */
      Intent intent = new Intent(SettingActivity.this, DirectoryChooserActivity.class);

            /* Create the configuration for the picker */
      final DirectoryChooserConfig config = DirectoryChooserConfig.builder().newDirectoryName("DirChooserSample")
          .allowReadOnlyDirectory(true)
          .allowNewDirectoryNameModification(true)
          .build();

      intent.putExtra("config", config);

            /* Start the activity */
      startActivityForResult(intent, DIR_REQUEST_CODE);
    }
  };

  /**
   * Asks before resetting. On OK it writes defaults for only the six keys this screen edits; other
   * keys such as PREF_RECORD_CALLS are left as they are. The dialog cannot be dismissed without
   * choosing a button.
   */
  private void showResetConfirmDialog() {
    new AlertDialog.Builder(this).setMessage(getString(R.string.msg_reset_all_setting))
        .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
          @Override public void onClick(DialogInterface dialogInterface, int i) {
            dialogInterface.dismiss();
          }
        })
        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
          @Override public void onClick(DialogInterface dialogInterface, int i) {
            dialogInterface.dismiss();
            // The language is reset to the language of the locale currently in the resources, not
            // to a fixed code. So the reset stores whatever language the screen is showing.
            Locale currentLocale = getResources().getConfiguration().locale;

            preferencesEditor.putInt(PREF_AUDIO_SOURCE, AudioSource.MIC);
            preferencesEditor.putInt(PREF_AUDIO_FORMAT, OutputFormat.THREE_GPP);
            preferencesEditor.putString(PREF_LANGUAGE, currentLocale.getLanguage());
            preferencesEditor.putString(PREF_PATH, Constants.DEFAULT_PATH);
            preferencesEditor.putInt(PREF_HISTORY_SIZE, 50);
            preferencesEditor.putInt(PREF_DEFAULT_MODE, DEFAULT_MODE_ALL_CALLS);
            // commit() writes synchronously, so updateAllValues below reads the reset values
            // rather than the old ones.
            preferencesEditor.commit();
            updateAllValues();
            // The settings screen closes after a reset, with the language-changed result if any.
            setResultIfLanguageChanged();
            finish();
          }
        })
        .setCancelable(false)
        .create()
        .show();
  }

  @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    setContentView(R.layout.activity_setting);
    getSupportActionBar().setTitle(getString(R.string.setting));
    // preferences and the editor must be assigned before initViews, because initViews ends with
    // updateAllValues, which reads preferences.
    preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    preferencesEditor = PreferenceManager.getDefaultSharedPreferences(CallRecorderApp.getAppContext()).edit();
    initViews();
  }

  @Override public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.setting_options, menu);
    return true;
  }

  /**
   * Returning true keeps the reset menu created in onCreateOptionsMenu visible.
   */
  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    super.onPrepareOptionsMenu(menu);
    return true;
  }

  /**
   * Home works like back: it sets the language result and finishes. Reset only opens the
   * confirmation dialog; the activity finishes later, if at all, from that dialog. Other items go
   * to the superclass, and its return value is passed on.
   */
  @Override public boolean onOptionsItemSelected(MenuItem item) {
    boolean result = true;
    switch (item.getItemId()) {
      case android.R.id.home:
        setResultIfLanguageChanged();
        finish();
        break;

      case R.id.action_reset:
        showResetConfirmDialog();
        break;

      default:
        result = super.onOptionsItemSelected(item);
        break;
    }
    return result;
  }

  /**
   * Only a directory-picker result with RESULT_CODE_DIR_SELECTED changes anything. A cancelled
   * pick or any other request code leaves the path as it was.
   */
  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    switch (requestCode) {
      case (DIR_REQUEST_CODE):
        if (resultCode == DirectoryChooserActivity.RESULT_CODE_DIR_SELECTED) {
          String dir = data.getStringExtra("selected_dir");
          // The parent folder is stored and the label adds the subfolder, as updatePathText does
          // on read. For example, picking "/sdcard/Music" stores "/sdcard/Music" and shows
          // "/sdcard/Music/callrecorder". The subfolder itself is created the next time
          // updatePathText runs.
          pathValue.setText(dir + File.separator + "callrecorder");
          preferencesEditor.putString(PREF_PATH, dir);
          preferencesEditor.commit();
        }

        break;
    }
  }

  /**
   * Sets the language result before the superclass finishes the activity, so the caller receives
   * it.
   */
  @Override public void onBackPressed() {
    setResultIfLanguageChanged();
    super.onBackPressed();
  }

  /**
   * Compares the stored language (taken as "en" when missing) with MainActivity.currentLanguage.
   * If they are equal, no result is set and the caller gets the activity's default result.
   */
  private void setResultIfLanguageChanged() {
    if (!preferences.getString(PREF_LANGUAGE, "en").equals(MainActivity.currentLanguage)) {
      setResult(RESULT_OK);
    }
  }

  /**
   * Binds each option row to its click listener and each value TextView to its label. Then it
   * fills every label from preferences.
   */
  private void initViews() {
    audioSourceOption = findViewById(R.id.option_audio_source);
    audioSourceValue = findViewById(R.id.source_value);
    audioFormatOption = findViewById(R.id.option_audio_format);
    audioFormatValue = findViewById(R.id.format_value);
    languageOption = findViewById(R.id.option_language);
    languageValue = findViewById(R.id.language_value);
    pathOption = findViewById(R.id.option_path);
    pathValue = findViewById(R.id.path_value);
    historySizeOption = findViewById(R.id.option_history_size);
    historySizeValue = findViewById(R.id.size_value);
    defaultModeOption = findViewById(R.id.option_default_mode);
    defaultModeValue = findViewById(R.id.default_value);
    audioSourceOption.setOnClickListener(audioSourceClickListener);
    audioFormatOption.setOnClickListener(audioFormatClickListener);
    languageOption.setOnClickListener(languageClickListener);
    pathOption.setOnClickListener(pathClickListener);
    historySizeOption.setOnClickListener(historySizeClickListener);
    defaultModeOption.setOnClickListener(defaultModeClickListener);
    updateAllValues();
  }

  private void updateAllValues() {
    updateAudioSourceText();
    updateAudioFormatText();
    updateLanguageText();
    updatePathText();
    updateHistorySizeText();
    updateDefaultModeText();
  }

  /**
   * An unknown stored source is shown as mic, although the source dialog checks no button for it.
   */
  private void updateAudioSourceText() {
    switch (preferences.getInt(PREF_AUDIO_SOURCE, AudioSource.MIC)) {
      case AudioSource.MIC:
        audioSourceValue.setText(getString(R.string.mic));
        break;
      case AudioSource.VOICE_UPLINK:
        audioSourceValue.setText(getString(R.string.voice_uplink));
        break;
      case AudioSource.VOICE_DOWNLINK:
        audioSourceValue.setText(getString(R.string.voice_downlink));
        break;
      case AudioSource.VOICE_CALL:
        audioSourceValue.setText(getString(R.string.voice_call));
        break;
      default:
        audioSourceValue.setText(getString(R.string.mic));
        break;
    }
  }

  /**
   * An unknown stored format leaves the label as it was.
   */
  private void updateAudioFormatText() {
    switch (preferences.getInt(PREF_AUDIO_FORMAT, OutputFormat.THREE_GPP)) {
      case OutputFormat.THREE_GPP:
        audioFormatValue.setText(getString(R.string.three_gpp));
        break;
      case OutputFormat.MPEG_4:
        audioFormatValue.setText(getString(R.string.mpeg_4));
        break;
      case OutputFormat.RAW_AMR:
        audioFormatValue.setText(getString(R.string.raw_amr));
        break;
      default:
        break;
    }
  }

  /**
   * Shows the language of the resources' current locale, in that locale's default display
   * language. It does not read PREF_LANGUAGE.
   */
  private void updateLanguageText() {
    Locale locale = getResources().getConfiguration().locale;
    languageValue.setText(locale.getDisplayLanguage());
  }

  /**
   * The displayed path is the stored parent (or Constants.DEFAULT_PATH when none is stored) with
   * "callrecorder" appended.
   */
  private void updatePathText() {
    String path = PreferenceManager.getDefaultSharedPreferences(this)
        .getString(PREF_PATH, Constants.DEFAULT_PATH) + File.separator + "callrecorder";
    File dir = new File(path);
    // mkdir creates only the last folder and only when its parent exists. If the folder already
    // exists it is left untouched.
    dir.mkdir();
    pathValue.setText(path);
  }

  /**
   * A missing key counts as 50, the same value the reset writes.
   */
  private void updateHistorySizeText() {
    int size = preferences.getInt(PREF_HISTORY_SIZE, 50);
    if (size == UNLIMITED_HISTORY_SIZE) {
      historySizeValue.setText(getResources().getString(R.string.size_unlimited));
    } else {
      historySizeValue.setText(size + "");
    }
  }

  private void updateDefaultModeText() {
    int defaultMode = preferences.getInt(PREF_DEFAULT_MODE, DEFAULT_MODE_ALL_CALLS);
    switch (defaultMode) {
      case DEFAULT_MODE_ALL_CALLS:
        defaultModeValue.setText(getString(R.string.all_call));
        break;
      case DEFAULT_MODE_CONTACTS:
        defaultModeValue.setText(getString(R.string.contacts));
        break;
      case DEFAULT_MODE_UNKNOWN:
        defaultModeValue.setText(getString(R.string.unknown));
        break;
      default:
        break;
    }
  }

  /**
   * Updates the label, stores the source and closes the dialog. It is called from a radio listener
   * inside audioSourceDialog, so that dialog must already exist. A value outside the four cases is
   * still stored, but the label is not changed.
   */
  private void setAudioSource(int audioSource) {
    switch (audioSource) {
      case AudioSource.MIC:
        audioSourceValue.setText(getString(R.string.mic));
        break;
      case AudioSource.VOICE_CALL:
        audioSourceValue.setText(getString(R.string.voice_call));
        break;
      case AudioSource.VOICE_DOWNLINK:
        audioSourceValue.setText(getString(R.string.voice_downlink));
        break;
      case AudioSource.VOICE_UPLINK:
        audioSourceValue.setText(getString(R.string.voice_uplink));
        break;
    }
    preferencesEditor.putInt(PREF_AUDIO_SOURCE, audioSource);
    preferencesEditor.commit();
    audioSourceDialog.dismiss();
  }

  /**
   * Same sequence as setAudioSource for the output format. An unknown format is stored but leaves
   * the label unchanged.
   */
  private void setAudioFormat(int audioFormat) {
    switch (audioFormat) {
      case OutputFormat.THREE_GPP:
        audioFormatValue.setText(getString(R.string.three_gpp));
        break;
      case OutputFormat.MPEG_4:
        audioFormatValue.setText(getString(R.string.mpeg_4));
        break;
      case OutputFormat.RAW_AMR:
        audioFormatValue.setText(getString(R.string.raw_amr));
        break;
      default:
        break;
    }
    preferencesEditor.putInt(PREF_AUDIO_FORMAT, audioFormat);
    preferencesEditor.commit();
    audioFormatDialog.dismiss();
  }

  /**
   * Maps a language id to its label and code. An id outside 10 to 16 keeps the "en" code and
   * locale and leaves the label unchanged. It then applies the locale to the default and to the
   * base context's resources, stores the code, dismisses languageDialog and recreates the screen
   * so that views reload in the new language.
   */
  final void setLanguage(int languageId) {
    Locale locale = new Locale("en");
    String languageCode = "en";
    switch (languageId) {

      case ENGLISH_ID:
        languageValue.setText(getString(R.string.english));
        languageCode = "en";
        locale = new Locale("en");
        break;

      case SPANISH_ID:
        languageValue.setText(getString(R.string.spanish));
        languageCode = "es";
        locale = new Locale("es");
        break;

      case FRENCH_ID:
        languageValue.setText(getString(R.string.french));
        languageCode = "fr";
        locale = new Locale("fr");
        break;

      case PORTUGUESE_ID:
        languageValue.setText(getString(R.string.portuguese));
        languageCode = "pt";
        locale = new Locale("pt");
        break;

      case RUSSIAN_ID:
        languageValue.setText(getString(R.string.russian));
        languageCode = "ru";
        locale = new Locale("ru");
        break;

      case VIETNAMESE_ID:
        languageValue.setText(getString(R.string.vietnamese));
        languageCode = "vi";
        locale = new Locale("vi");
        break;

      case ARABIC_ID:
        languageValue.setText(getString(R.string.arabic));
        languageCode = "ar";
        locale = new Locale("ar");
        break;

    }

    // Both the JVM default locale and the base resources are changed, so that formatting and
    // resource lookups both use the new language once the screen is recreated.
    Locale.setDefault(locale);
    Configuration config = new Configuration();
    config.locale = locale;
    getBaseContext().getResources()
        .updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

    preferencesEditor.putString(PREF_LANGUAGE, languageCode);
    preferencesEditor.commit();

    languageDialog.dismiss();
    recreate();
  }

  /**
   * History size dialog with seven fixed choices: 5, 10, 20, 30, 40, 50 and unlimited. As in the
   * other dialogs, the stored value is checked first, the listeners are attached after, and cancel
   * closes it without writing.
   */
  private View.OnClickListener historySizeClickListener = new View.OnClickListener() {
    @Override public void onClick(View v) {
      AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this);
      LayoutInflater inflater =
          (LayoutInflater) SettingActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      View view = inflater.inflate(R.layout.dialog_history_size, null);
      builder.setView(view);
      RadioButton size5 = view.findViewById(R.id.size_5);
      RadioButton size10 = view.findViewById(R.id.size_10);
      RadioButton size20 = view.findViewById(R.id.size_20);
      RadioButton size30 = view.findViewById(R.id.size_30);
      RadioButton size40 = view.findViewById(R.id.size_40);
      RadioButton size50 = view.findViewById(R.id.size_50);
      RadioButton sizeUnlimited = view.findViewById(R.id.size_unlimited);
      // A stored size not among the seven choices, for example 25, leaves every button unchecked.
      switch (preferences.getInt(PREF_HISTORY_SIZE, 50)) {
        case 5:
          size5.setChecked(true);
          break;
        case 10:
          size10.setChecked(true);
          break;
        case 20:
          size20.setChecked(true);
          break;
        case 30:
          size30.setChecked(true);
          break;
        case 40:
          size40.setChecked(true);
          break;
        case 50:
          size50.setChecked(true);
          break;
        case UNLIMITED_HISTORY_SIZE:
          sizeUnlimited.setChecked(true);
          break;
        default:
          break;
      }
      size5.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        @Override public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
          if (isChecked) {
            setHistorySize(5);
          }
        }
      });
      size10.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        @Override public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
          if (isChecked) {
            setHistorySize(10);
          }
        }
      });
      size20.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        @Override public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
          if (isChecked) {
            setHistorySize(20);
          }
        }
      });
      size30.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        @Override public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
          if (isChecked) {
            setHistorySize(30);
          }
        }
      });
      size40.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        @Override public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
          if (isChecked) {
            setHistorySize(40);
          }
        }
      });
      size50.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        @Override public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
          if (isChecked) {
            setHistorySize(50);
          }
        }
      });
      sizeUnlimited.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        @Override public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
          if (isChecked) {
            setHistorySize(UNLIMITED_HISTORY_SIZE);
          }
        }
      });

      builder.setTitle(getString(R.string.history_size)).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
        @Override public void onClick(DialogInterface dialogInterface, int i) {
          historySizeDialog.dismiss();
        }
      });

      historySizeDialog = builder.create();
      historySizeDialog.setCanceledOnTouchOutside(false);
      historySizeDialog.show();
    }
  };
  /**
   * Default mode dialog with three choices, built the same way. Picking a choice stores it through
   * setDefaultMode.
   */
  private View.OnClickListener defaultModeClickListener = new View.OnClickListener() {
    @Override public void onClick(View v) {
      AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this);
      LayoutInflater inflater =
          (LayoutInflater) SettingActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      View view = inflater.inflate(R.layout.dialog_default_mode, null);
      builder.setView(view);
      RadioButton allCalls = view.findViewById(R.id.all_calls);
      RadioButton contacts = view.findViewById(R.id.contacts);
      RadioButton unknown = view.findViewById(R.id.unknown);
      switch (preferences.getInt(PREF_DEFAULT_MODE, DEFAULT_MODE_ALL_CALLS)) {
        case DEFAULT_MODE_ALL_CALLS:
          allCalls.setChecked(true);
          break;
        case DEFAULT_MODE_CONTACTS:
          contacts.setChecked(true);
          break;
        case DEFAULT_MODE_UNKNOWN:
          unknown.setChecked(true);
        default:
          break;
      }
      allCalls.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        @Override public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
          if (isChecked) {
            setDefaultMode(DEFAULT_MODE_ALL_CALLS);
          }
        }
      });
      contacts.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        @Override public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
          if (isChecked) {
            setDefaultMode(DEFAULT_MODE_CONTACTS);
          }
        }
      });

      unknown.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        @Override public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
          if (isChecked) {
            setDefaultMode(DEFAULT_MODE_UNKNOWN);
          }
        }
      });

      builder.setTitle(getString(R.string.default_mode)).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
        @Override public void onClick(DialogInterface dialogInterface, int i) {
          defaultModeDialog.dismiss();
        }
      });

      defaultModeDialog = builder.create();
      defaultModeDialog.setCanceledOnTouchOutside(false);
      defaultModeDialog.show();
    }
  };

  /**
   * Shows the unlimited string for the sentinel and the plain number otherwise. It then stores the
   * size and closes historySizeDialog, which must already exist because this is called from inside
   * it.
   */
  private void setHistorySize(int size) {
    if (size == UNLIMITED_HISTORY_SIZE) {
      historySizeValue.setText(getResources().getString(R.string.size_unlimited));
    } else {
      historySizeValue.setText(size + "");
    }
    preferencesEditor.putInt(PREF_HISTORY_SIZE, size);
    preferencesEditor.commit();
    historySizeDialog.dismiss();
  }

  /**
   * Updates the mode label, stores the mode and closes defaultModeDialog. A mode outside the three
   * constants is stored but leaves the label unchanged.
   */
  private void setDefaultMode(int defaultMode) {
    switch (defaultMode) {
      case DEFAULT_MODE_ALL_CALLS:
        defaultModeValue.setText(getString(R.string.all_call));
        break;
      case DEFAULT_MODE_CONTACTS:
        defaultModeValue.setText(getString(R.string.contacts));
        break;
      case DEFAULT_MODE_UNKNOWN:
        defaultModeValue.setText(getString(R.string.unknown));
        break;
      default:
        break;
    }
    preferencesEditor.putInt(PREF_DEFAULT_MODE, defaultMode);
    preferencesEditor.commit();
    defaultModeDialog.dismiss();
  }

  /**
   * Lists the language codes from R.array.entries_list_language as display names in a
   * single-choice dialog. Choosing one stores the code, passes it to LocaleHelper.setLocale and
   * recreates the screen.
   */
  private void showLanguageDialog() {
    try {
      final String[] entries =
          getResources().getStringArray(R.array.entries_list_language);
      final String[] displayList = new String[entries.length];

      // Making the stored language the default causes getDisplayLanguage below to name each entry
      // in that language. For example, with "es" stored, the entry "fr" is listed as "francés".
      // This call also changes the process-wide default locale.
      Locale.setDefault(new Locale(preferences.getString(PREF_LANGUAGE, "en")));

      for (int i = 0; i < entries.length; i++) {
        Locale loc = new Locale(entries[i]);
        displayList[i] = loc.getDisplayLanguage();
      }

      AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
      alertDialogBuilder.setTitle(getString(R.string.language));
      ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
          android.R.layout.select_dialog_singlechoice, displayList);
      alertDialogBuilder.setNegativeButton(getResources().getString(R.string.progress_dialog_cancel),
          new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
              dialog.dismiss();
            }
          });
      alertDialogBuilder.setAdapter(adapter, new DialogInterface.OnClickListener() {
        @Override public void onClick(DialogInterface dialog, int which) {
          try {
            // apply() writes asynchronously. The in-memory value is updated at once, so reads in
            // the recreated screen see the new code.
            preferences.edit().putString(PREF_LANGUAGE, entries[which]).apply();
            LocaleHelper.setLocale(entries[which], getBaseContext());
          } catch (Exception e) {
            // If storing or applying the chosen code throws, the language falls back to "en". The
            // screen is still recreated after that.
            preferences.edit().putString(PREF_LANGUAGE, "en").apply();
            LocaleHelper.setLocale("en", getBaseContext());
            e.printStackTrace();
          }
          // Restart the screen so the new language takes effect; recreating keeps its caller,
          // which then gets the language-changed result.
          recreate();
        }
      });
      alertDialogBuilder.show();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
