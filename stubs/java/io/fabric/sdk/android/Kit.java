// Stand-in for the Fabric SDK (crash reporting), which no registry serves: a kit does nothing.
package io.fabric.sdk.android;

public abstract class Kit {
}
