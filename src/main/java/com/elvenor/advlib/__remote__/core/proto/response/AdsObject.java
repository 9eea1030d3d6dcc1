/*
 * Gson target for an ad: the fields are named like the JSON keys, so parsing fills them directly.
 */
package com.elvenor.advlib.__remote__.core.proto.response;

import java.util.List;

/**
 * An ad as the ad server's JSON gives it.
 */
public class AdsObject {
    public NativeMaterial native_material;
    public List<String> exp_features;

    /**
     * Both getters need native_material to be present.
     */
    public String getPackageName() {
        return native_material.app_package;
    }

    public String getAppName() {
        return native_material.app_name;
    }

    /**
     * False when the ad has no exp_features; it matches whole entries, such as "305465".
     */
    public boolean hasExpFeature(String feature) {
        return exp_features != null && exp_features.contains(feature);
    }

    public static class NativeMaterial {
        public String app_logo;
        public String app_name;
        public String app_package;
    }
}
