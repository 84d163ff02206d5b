package tk2013.useful_clipboard;

import android.util.Log;

/**
 * Debug trace used by several screens and services; each call writes one line to the debug log.
 */
public class SdLog {
    static final String TAG = "SdLog";

    private SdLog() {}

    public static void put(String text) {
        Log.d(TAG, text);
    }
}
