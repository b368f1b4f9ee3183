/*
 * Gives every test the same base: before each one it empties or nulls the static state of the chat
 * service and database classes, then resets preferences and the ad counter. Its helpers drive
 * screens through Robolectric. Work posted to the main looper runs only when idle() is called, so
 * start, click and read each end with it. Screens are opened with start, or with follow from
 * whatever an activity started last. Text is found by a depth-first search of the view tree.
 * Sign-up and database reads come in one call each.
 */
package com.selreno.mobochat;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.selreno.mobochat.activities.SignUpActivity;
import com.selreno.mobochat.utils.PreferenceUtils;
import com.sendbird.android.GroupChannel;
import com.sendbird.android.OpenChannel;
import com.sendbird.android.SendBird;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Each test starts on a fresh chat service and database, as a new install on a new server. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void freshServices() throws Exception {
        // Only static reference fields of these four classes are touched; instance fields and
        // primitives such as counters or flags keep their values.
        for (Class<?> service : new Class<?>[]{SendBird.class, GroupChannel.class, OpenChannel.class, FirebaseDatabase.class}) {
            for (Field field : service.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers()) || field.getType().isPrimitive()) continue;
                field.setAccessible(true);
                Object value = field.get(null);
                // Collections and maps are emptied in place, which also covers final ones; other
                // non-final references become null, and final non-collection fields stay as they
                // are.
                if (value instanceof Collection) ((Collection<?>) value).clear();
                else if (value instanceof Map) ((Map<?, ?>) value).clear();
                else if (!Modifier.isFinal(field.getModifiers())) field.set(null, null);
            }
        }
        // Runs after the reset so the preferences are bound to this test's application object.
        PreferenceUtils.init(RuntimeEnvironment.getApplication());
        // Back to 1 for each test; ContactsTest expects 2 after one chat is opened and 1 again
        // when the interstitial's turn comes.
        MyApplication.adCounter = 1;
    }

    /** The app's process starts again: the chat service keeps its users, nobody is connected. */
    static void newChatProcess() throws ReflectiveOperationException {
        // Only this field is cleared, unlike freshServices, so the service's collections of users
        // and channels survive.
        Field current = SendBird.class.getDeclaredField("current");
        current.setAccessible(true);
        current.set(null, null);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** For work on background threads: idles the main looper until the condition holds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 250 rounds of 20 ms, about five seconds, before the assertion below fails.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    static <T extends Activity> T start(Class<T> screen) {
        return start(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // Each call takes one intent off Robolectric's record, so the loop ends once the record is
        // empty.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // screens started before this one don't count as started from it
        }
        // setup() drives the activity through create, start and resume and makes it visible;
        // idle() then runs what those steps posted.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    /** Starts the activity that the given one started last. */
    static Activity follow(Activity from) {
        // The activity must have started something; a null intent here ends in a
        // NullPointerException.
        Intent next = shadowOf(from).getNextStartedActivity();
        try {
            return start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The class name of the activity that the given one started last, or that intent's action. */
    static String nextScreen(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // An implicit intent such as ACTION_VIEW has no component, so its action is returned
        // instead. The intent is consumed, so a second call sees the next one.
        return next == null ? null : next.getComponent() != null ? next.getComponent().getClassName() : next.getAction();
    }

    static void type(Activity activity, int field, String text) {
        ((EditText) activity.findViewById(field)).setText(text);
    }

    static void click(Activity activity, int view) {
        activity.findViewById(view).performClick();
        idle();
    }

    /** A visible view, laid out on the screen, shows exactly this text (toasts and dialogs aside). */
    static boolean shows(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        // A zero height or no visible rectangle means the view was never laid out or is off
        // screen.
        return view != null && view.getHeight() > 0 && view.getGlobalVisibleRect(new Rect());
    }

    static View find(View view, String text) {
        // A hidden view hides its whole subtree; the first match in child order wins.
        if (view.getVisibility() != View.VISIBLE) return null;
        // Exact match only, so "Personal" does not match "Personal ".
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** Signs up through the sign-up screen, which leaves the user connected and signed in. */
    static SignUpActivity signUp(String id, String name, String email, String password) {
        SignUpActivity signUp = start(SignUpActivity.class);
        type(signUp, R.id.userid_text_input_text, id);
        type(signUp, R.id.username_text_input_text, name);
        type(signUp, R.id.email_text_input_text, email);
        type(signUp, R.id.password_text_input_text, password);
        click(signUp, R.id.button_sign_up);
        return signUp;
    }

    static SignUpActivity signUp(String id) {
        return signUp(id, "Name " + id, id + "@mail.example", "secret-" + id);
    }

    static DataSnapshot read(String path) {
        // A one-element array, because the anonymous listener can only write through an
        // effectively final reference.
        DataSnapshot[] result = new DataSnapshot[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                result[0] = dataSnapshot;
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        // The listener fires on the main looper; if nothing was delivered by then, or onCancelled
        // ran, null is returned.
        idle();
        return result[0];
    }
}
