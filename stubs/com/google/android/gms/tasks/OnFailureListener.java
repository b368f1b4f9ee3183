// Stands in for Google Play services Tasks (play-services-tasks): plain interface.
package com.google.android.gms.tasks;

import android.support.annotation.NonNull;

public interface OnFailureListener {
    void onFailure(@NonNull Exception e);
}
