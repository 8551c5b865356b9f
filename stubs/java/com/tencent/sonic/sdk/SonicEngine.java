/*
 * Stand-in for Tencent VasSonic's SonicEngine (com.tencent.sonic.sdk, not served by Maven Central):
 * the process-wide engine singleton, created once from a runtime and a config. It accelerates no
 * page loading; WebViews load their pages by themselves.
 */
package com.tencent.sonic.sdk;

public class SonicEngine {
    private static SonicEngine instance;

    private final SonicRuntime runtime;
    private final SonicConfig config;

    private SonicEngine(SonicRuntime runtime, SonicConfig config) {
        this.runtime = runtime;
        this.config = config;
    }

    /** True once the engine exists. */
    public static synchronized boolean isGetInstanceAllowed() {
        return instance != null;
    }

    public static synchronized SonicEngine createInstance(SonicRuntime runtime, SonicConfig config) {
        if (instance == null) {
            instance = new SonicEngine(runtime, config);
        }
        return instance;
    }
}
