// Stand-in for the v7 appcompat library's AppCompatActivity, which no registry here serves: the
// screens get the real support-v4 FragmentActivity (r7) and the framework's own action bar.
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

/**
 * This stub has no getSupportActionBar or AppCompatDelegate, unlike the library class.
 */
public class AppCompatActivity extends FragmentActivity {
}
