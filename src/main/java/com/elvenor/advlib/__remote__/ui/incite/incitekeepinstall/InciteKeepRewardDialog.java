/*
 * Shows a coin reward dialog built from the cached JSON layout "keepinstallrewarddialog" and
 * reports its show and close events. show moves to the main thread and builds a fresh instance on
 * the current activity. showDialogWithLayoutid parses the layout, wires the close and positive
 * buttons, fills the coin text, and reports SHOW. The dismiss listener reports whether a TextView
 * click closed it. Without a cached layout nothing shows and nothing is reported.
 */
package com.elvenor.advlib.__remote__.ui.incite.incitekeepinstall;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.elvenor.advlib.__remote__.framework.Ch4omeFw.dialog.SafeDialog;
import com.elvenor.advlib.__remote__.framework.DownloadManUtils.util.HandlerUtil;
import com.elvenor.advlib.__remote__.ui.banner.json2view.Paser;
import com.elvenor.advlib.__remote__.ui.banner.json2view.bean.JsonStyleBean;
import com.elvenor.advlib.__remote__.ui.banner.json2view.cache.JsonCache;
import com.elvenor.advlib.__remote__.ui.incite.ActivityStack;
import com.elvenor.advlib.__remote__.ui.incite.newspecialtask.helper.TraceHelper;

import java.util.HashMap;
import java.util.Map;

public class InciteKeepRewardDialog {
    /**
     * Built lazily by showDialogWithLayoutid and reset to null by closeDialog.
     */
    Dialog dialog;
    /**
     * Set by a click on a TextView; read and cleared by the dismiss listener.
     */
    private boolean clickBtnToCloseDialog = false;

    /**
     * Posted to the main handler because the dialog is created and shown there; each call builds a
     * new instance.
     */
    public static void show(int coin) {
        HandlerUtil.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                TraceHelper.inciteKeepInstallLogTrace("展示奖励弹窗 ：coin = " + coin);
                InciteKeepRewardDialog dialog = new InciteKeepRewardDialog();
                dialog.showDialogWithLayoutid(ActivityStack.getInstance().getCurrentActivity(), coin);
            }
        });

    }

    public void showDialogWithLayoutid(Context context, int coin) {
        try {
            final Map<String, String> map = new HashMap<>();

            try {
                map.put("opt_coin", coin + "");
            } catch (Throwable t) {
            }

            if (dialog == null) {
                JsonStyleBean jsonStyleBean = JsonCache.hasLocalJsonWithRecode("keepinstallrewarddialog");
                if (jsonStyleBean != null) {
                    final View.OnClickListener closeDialog = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Only clicks from a TextView count as closing by button. A click on
                            // any other view type, and any dismissal not from these listeners, is
                            // reported as CLOSE_BY_OTHERS.
                            if (v instanceof TextView) {
                                clickBtnToCloseDialog = true;
                            }
                            closeDialog();
                        }
                    };

                    Paser paser = new Paser(context);
                    View baseView = paser.json2vieWithRecode(jsonStyleBean);

                    View closeBtn = paser.getViewById("closeBtn");
                    View positiveBtn = paser.getViewById("positiveBtn");
                    closeBtn.setOnClickListener(closeDialog);
                    positiveBtn.setOnClickListener(closeDialog);

                    TextView coinText = (TextView) paser.getViewById("coinText");
                    // The coin is inserted as a string, so coin 30 shows "获得30金币".
                    coinText.setText(String.format("获得%1s金币", "" + coin));

                    dialog = new SafeDialog(context);
                    dialog.setContentView(baseView);
                    // A transparent window leaves only the parsed layout visible.
                    dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {

                            if (clickBtnToCloseDialog) {
                                InciteKeepReport.reportEvent("REWARD_DIALOG", "CLOSE_BY_BTN", map);
                            } else {
                                InciteKeepReport.reportEvent("REWARD_DIALOG", "CLOSE_BY_OTHERS", map);
                            }
                            clickBtnToCloseDialog = false;
                        }
                    });
                }
            }

            // Still null when no cached layout exists, so SHOW is reported only for a dialog that
            // was actually shown.
            if (dialog != null) {
                dialog.show();
                TraceHelper.inciteKeepInstallLogTrace("展示弹窗");
                InciteKeepReport.reportEvent("REWARD_DIALOG", "SHOW", map);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

    }

    private void closeDialog() {
        if (dialog != null) {
            // dismiss triggers the dismiss listener, which reads clickBtnToCloseDialog, before the
            // reference is cleared.
            dialog.dismiss();
            dialog = null;
        }
    }
}
