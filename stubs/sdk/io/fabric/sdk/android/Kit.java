// Stands in for Fabric's kit type (io.fabric.sdk.android.Kit): what Fabric.with takes.
package io.fabric.sdk.android;

public abstract class Kit {
}
