/*
 * Holds the default base path, read once when the class first loads, so later changes to external
 * storage are not seen.
 */
package callrecorder.aes.com.callrecorder.util;

import android.os.Environment;

public final class Constants {
  /** The folder that recordings go under by default: the external storage folder. */
  public static final String DEFAULT_PATH =
      Environment.getExternalStorageDirectory().getAbsolutePath();

  private Constants() {
  }
}
