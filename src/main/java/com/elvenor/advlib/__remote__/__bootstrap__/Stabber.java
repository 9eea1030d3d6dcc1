package com.elvenor.advlib.__remote__.__bootstrap__;

import android.content.Context;

/**
 * The bridge to the host app: the host keeps its values (the member id under "member_id") in its
 * SharedPreferences file "host_values".
 */
public class Stabber {
    public static Object getQukanValue(Context context, String key) {
        return context.getSharedPreferences("host_values", Context.MODE_PRIVATE).getAll().get(key);
    }
}
