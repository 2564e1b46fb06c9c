// Stand-in for AndroidX AppCompat's AppCompatActivity, which this build can't use: only what
// myStartActivity calls, on the platform Activity, whose own action bar does the work.
package androidx.appcompat.app;

import android.app.ActionBar;
import android.app.Activity;

public class AppCompatActivity extends Activity {

    public ActionBar getSupportActionBar() {
        return getActionBar();
    }
}
