/*
 * Shows short Android toasts behind a static on/off switch, for either text or a number.
 */
package common;

import android.content.Context;

public class Toast {

    public static final boolean isToast = true;

    public static void show(Context context, String message) {
        if (isToast)
            android.widget.Toast.makeText(context, message, android.widget.Toast.LENGTH_SHORT).show();

    }

    public static void show(Context context, int message) {
        // Concatenation shows the number as text rather than treating it as a string resource id.
        if (isToast)
            android.widget.Toast.makeText(context, "" + message, android.widget.Toast.LENGTH_SHORT).show();

    }
}
