/*
 * Tests the profile screen. Its nickname field starts with the saved nickname, and the update
 * button enables only after an edit; a blank name is refused and the old one kept. Tapping the
 * picture lists the files in the public Pictures directory in a dialog. The chosen file's URI goes
 * to preferences and to the chat user, and the image is loaded into the view. With no files, no
 * dialog appears and nothing changes.
 */
package com.selreno.mobochat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ImageView;

import com.selreno.mobochat.activities.ProfileActivity;
import com.selreno.mobochat.utils.PreferenceUtils;
import com.sendbird.android.SendBird;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

public class ProfileTest extends AppTest {

    private static String nickname(ProfileActivity profile) {
        return ((EditText) profile.findViewById(R.id.username_text_input_text)).getText().toString();
    }

    @Test
    public void nicknameUpdatesAndStaysSaved() {
        signUp("ann");
        ProfileActivity profile = start(ProfileActivity.class);
        assertEquals("Name ann", nickname(profile));
        // Disabled while the field still holds the saved nickname; typing enables it.
        assertFalse(profile.findViewById(R.id.button_update).isEnabled());

        type(profile, R.id.username_text_input_text, "Annie");
        assertTrue(profile.findViewById(R.id.button_update).isEnabled());
        click(profile, R.id.button_update);
        assertTrue(shows(profile, "Profile Updated"));
        assertEquals("Annie", SendBird.getCurrentUser().getNickname());

        ProfileActivity reopened = start(ProfileActivity.class);
        assertEquals("Annie", nickname(reopened));
        // A single space counts as blank: the error shows and the nickname stays "Annie".
        type(reopened, R.id.username_text_input_text, " ");
        click(reopened, R.id.button_update);
        assertTrue(shows(reopened, "name not valid"));
        assertEquals("Annie", SendBird.getCurrentUser().getNickname());
    }

    @Test
    public void pictureChosenFromTheGalleryIsUploadedAndShown() throws Exception {
        signUp("ann");
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // Creates the directory so the two copies below have somewhere to go; the source paths are
        // relative to the working directory.
        pictures.mkdirs();
        File beach = new File(pictures, "beach.png");
        Files.copy(Paths.get("res/mipmap/ic_launcher.png"), beach.toPath());
        Files.copy(Paths.get("res/drawable/icon_green.png"), new File(pictures, "alps.png").toPath());
        ProfileActivity profile = start(ProfileActivity.class);

        click(profile, R.id.profileImage);
        AlertDialog gallery = ShadowAlertDialog.getLatestAlertDialog();
        // Two files, with beach.png expected at position 1.
        assertEquals(2, gallery.getListView().getAdapter().getCount());
        assertEquals("beach.png", gallery.getListView().getAdapter().getItem(1));
        shadowOf(gallery).clickOnItem(1);
        idle();

        assertTrue(shows(profile, "Profile Image Changed"));
        // The stored value is the file URI of the chosen picture, the same on the device and on
        // the chat user.
        assertEquals(Uri.fromFile(beach).toString(), PreferenceUtils.getProfileUrl());
        assertEquals(Uri.fromFile(beach).toString(), SendBird.getCurrentUser().getProfileUrl());
        ImageView image = profile.findViewById(R.id.profileImage);
        // The bitmap is decoded off the main thread, so the view is polled until it holds one.
        waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void withNoPictureInTheGalleryNothingChanges() {
        signUp("ann");
        ProfileActivity profile = start(ProfileActivity.class);
        Drawable placeholder = ((ImageView) profile.findViewById(R.id.profileImage)).getDrawable();

        click(profile, R.id.profileImage);
        // An empty gallery opens no dialog at all.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(shows(profile, "Profile Image Changed"));
        assertNull(PreferenceUtils.getProfileUrl());
        // The very same drawable object, so the view was not touched.
        assertSame(placeholder, ((ImageView) profile.findViewById(R.id.profileImage)).getDrawable());
    }
}
