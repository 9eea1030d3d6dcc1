/*
 * Gives subclasses show and dismiss calls that can arrive late, after the owning activity has
 * ended, without crashing the app.
 */
package com.elvenor.advlib.__remote__.framework.Ch4omeFw.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

/**
 * A Dialog whose show and dismiss don't throw when its activity is finishing or gone.
 */
public class SafeDialog extends Dialog {
    private final Context context;

    public SafeDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void show() {
        // Adding a window for a finishing or destroyed activity throws, so the show is skipped
        // outright.
        if (context instanceof Activity && (((Activity) context).isFinishing() || ((Activity) context).isDestroyed())) {
            return;
        }
        try {
            super.show();
        } catch (Throwable t) {
            // Other failures are printed and dropped, and the dialog stays unshown.
            t.printStackTrace();
        }
    }

    @Override
    public void dismiss() {
        try {
            // Dismissing after the window is gone can throw, so it is caught the same way.
            super.dismiss();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
