/*
 * Switches the app language for the whole process, changing the JVM default locale as well, so
 * locale-sensitive formatting follows it too.
 */
package callrecorder.aes.com.callrecorder;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

public final class LocaleHelper {
  private LocaleHelper() {
  }

  /**
   * Makes the language the default locale and updates the context's resources to it, so the
   * activities created after this load strings in that language.
   */
  public static void setLocale(String language, Context context) {
    // Any string is accepted here, so an unknown code is not rejected; it simply matches no
    // translated resources.
    Locale locale = new Locale(language);
    Locale.setDefault(locale);
    Configuration config = new Configuration();
    config.locale = locale;
    context.getResources()
        .updateConfiguration(config, context.getResources().getDisplayMetrics());
  }
}
