// Stand-in for Fabric's Kit type (the base of the crash-reporting kits such as
// Crashlytics): the Fabric SDK is not served by any registry; a kit here does nothing.
package io.fabric.sdk.android;

public abstract class Kit {
}
