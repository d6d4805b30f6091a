/*
 * Stores the application context in a static field when the process starts; getAppContext returns
 * null until onCreate has run.
 */
package callrecorder.aes.com.callrecorder;

import android.app.Application;
import android.content.Context;

/**
 * The application. It keeps its context so that classes without one can reach the app's default
 * preferences.
 */
public class CallRecorderApp extends Application {
  private static Context appContext;

  @Override public void onCreate() {
    super.onCreate();
    appContext = getApplicationContext();
  }

  public static Context getAppContext() {
    return appContext;
  }
}
