/*
 * Stand-in for androidx.appcompat's AppCompatActivity, which is served only as an AAR:
 * a plain Activity, as much as the app uses of it.
 */
package androidx.appcompat.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}
