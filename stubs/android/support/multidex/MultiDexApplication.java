// Stand-in for the multidex library's MultiDexApplication (not served here): the app is one dex on
// the JVM, so this is a plain Application.
package android.support.multidex;

import android.app.Application;

/**
 * Installs no secondary dex files, unlike the library class, which calls MultiDex.install when its
 * base context is attached.
 */
public class MultiDexApplication extends Application {
}
