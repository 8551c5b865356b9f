/*
 * Stand-in for Tencent VasSonic's SonicRuntime (com.tencent.sonic.sdk, not served by Maven Central):
 * the host app's runtime that the Sonic engine is created with. Here it only keeps the context.
 */
package com.tencent.sonic.sdk;

import android.content.Context;

public abstract class SonicRuntime {
    protected final Context context;

    public SonicRuntime(Context context) {
        this.context = context;
    }
}
