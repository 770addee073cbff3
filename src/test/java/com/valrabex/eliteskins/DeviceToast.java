/*
 * Shadows Toast.makeText so that every text toast also gets a TextView with id
 * android.R.id.message, holding the same text, as its view; this sits on top of the toast that
 * ShadowToast's own makeText builds.
 */
package com.valrabex.eliteskins;

import android.content.Context;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * The device's part: a text toast of an app that targets SDK 29 has a view holding a TextView
 * android.R.id.message, which showToast reads; Robolectric gives it none.
 */
@Implements(Toast.class)
public class DeviceToast extends ShadowToast {
    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration) {
        // Calls ShadowToast's static method directly, because going through Toast.makeText would
        // land back in this shadow and never end.
        Toast toast = ShadowToast.makeText(context, text, duration);
        TextView message = new TextView(context);
        message.setId(android.R.id.message);
        message.setText(text);
        toast.setView(message);
        return toast;
    }
}
