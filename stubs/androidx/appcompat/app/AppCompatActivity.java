// Stand-in for androidx.appcompat's AppCompatActivity: only the plain Activity API is used, so it is
// a plain Activity here.
package androidx.appcompat.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}
