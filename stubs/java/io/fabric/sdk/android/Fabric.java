// Stand-in for the Fabric SDK entry point (crash reporting): not served by any
// registry and it reports to an outside service, so starting it does nothing.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    public static void with(Context context, Kit... kits) {
        // Nothing to start: no crash reports leave this build.
    }
}
