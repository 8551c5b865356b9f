/*
 * Stand-in for Tencent VasSonic's SonicConfig (com.tencent.sonic.sdk, not served by Maven Central):
 * the engine settings, built by SonicConfig.Builder. The stand-in has no settings.
 */
package com.tencent.sonic.sdk;

public class SonicConfig {
    private SonicConfig() {
    }

    public static class Builder {
        public SonicConfig build() {
            return new SonicConfig();
        }
    }
}
