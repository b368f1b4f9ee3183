// Stand-in for the image picker library (not served here): a device-gallery dialog listing the
// image files of the public Pictures folder; the one chosen goes to the activity's IPickResult as
// its path. With none there, the activity gets a PickResult with an error and no dialog shows.
package com.vansuita.pickimage.dialog;

import android.app.AlertDialog;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;

import com.vansuita.pickimage.bean.PickResult;
import com.vansuita.pickimage.bundle.PickSetup;
import com.vansuita.pickimage.listeners.IPickResult;

import java.io.File;
import java.util.Arrays;

public class PickImageDialog {

    /**
     * The setup is ignored here, while the library's dialog takes its options and text from it.
     */
    public static PickImageDialog build(PickSetup setup) {
        return new PickImageDialog();
    }

    public PickImageDialog show(FragmentActivity activity) {
        IPickResult listener = (IPickResult) activity;
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File[] images = folder.listFiles((dir, name) -> name.toLowerCase().matches(".*\\.(png|jpe?g|gif|webp|bmp)"));
        if (images == null || images.length == 0) {
            listener.onPickResult(new PickResult(null, new Exception("No pictures in " + folder)));
            return this;
        }
        Arrays.sort(images);
        String[] names = new String[images.length];
        for (int i = 0; i < images.length; i++) {
            names[i] = images[i].getName();
        }
        new AlertDialog.Builder(activity)
                .setTitle("Choose a picture")
                .setItems(names, (dialog, which) -> listener.onPickResult(new PickResult(images[which].getPath(), null)))
                .show();
        return this;
    }
}
