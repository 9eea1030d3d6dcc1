/*
 * Shows the keep-installed task dialog for one app and reports back once it is on screen.
 * showTaskDialog runs on the main handler. In the foreground it shows at once. In the background
 * it waits for the next activity resume and shows 10 s later. showTaskDialogWithLayoutid builds
 * the dialog from the cached layout "keepinstalltaskdialog", fills the coin total, instructions,
 * logo and name, and reports show and close events with the ad. The caller's onShow runs only if
 * the dialog is showing after that attempt.
 */
package com.elvenor.advlib.__remote__.ui.incite.incitekeepinstall;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvenor.advlib.__remote__.core.proto.response.AdsObject;
import com.elvenor.advlib.__remote__.core.proto.utils.ContextUtils;
import com.elvenor.advlib.__remote__.framework.Ch4omeFw.dialog.SafeDialog;
import com.elvenor.advlib.__remote__.framework.DownloadManUtils.util.HandlerUtil;
import com.elvenor.advlib.__remote__.framework.imageloader.ImageLoader;
import com.elvenor.advlib.__remote__.ui.banner.json2view.Paser;
import com.elvenor.advlib.__remote__.ui.banner.json2view.bean.JsonStyleBean;
import com.elvenor.advlib.__remote__.ui.banner.json2view.cache.JsonCache;
import com.elvenor.advlib.__remote__.ui.banner.json2view.view.utils.ValueUtils;
import com.elvenor.advlib.__remote__.ui.front.LifecycleCallbacks;
import com.elvenor.advlib.__remote__.ui.incite.ActivityStack;
import com.elvenor.advlib.__remote__.ui.incite.incitekeepinstall.data.ConfigBean;
import com.elvenor.advlib.__remote__.ui.incite.incitekeepinstall.data.InciteKeepConfigHelper;
import com.elvenor.advlib.__remote__.ui.incite.incitekeepinstall.data.KeepInstalAppInfo;
import com.elvenor.advlib.__remote__.ui.incite.newspecialtask.helper.TraceHelper;
import com.elvenor.advlib.__remote__.ui.incite.newspecialtask.ui.view.taskcard.dialog.HelpView;

import java.util.HashMap;
import java.util.Map;

public class InciteKeepinstallDialog {
    private Dialog dialog;
    /**
     * Set by a click on a TextView; read and cleared by the dismiss listener to choose the close
     * event.
     */
    private boolean clickBtnToCloseDialog = false;

    public static void showTaskDialog(@NonNull final AdsObject adsObject, @NonNull final KeepInstalAppInfo instalAppInfo, @NonNull final onDialogCallback onDialogCallback) {
        HandlerUtil.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                TraceHelper.inciteKeepInstallLogTrace("初始化任务弹窗");

                final InciteKeepinstallDialog dialog = new InciteKeepinstallDialog();
                // Used only to reach the Application for lifecycle callbacks; the show runnable
                // looks up the current activity again when it runs.
                final Activity context = ActivityStack.getInstance().getCurrentActivity();

                Runnable show = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Re-read because after a background wait the foreground activity may
                            // differ from the one current when this was posted.
                            Activity context = ActivityStack.getInstance().getCurrentActivity();
                            TraceHelper.inciteKeepInstallLogTrace("展示任务弹窗 : activityName = " + context.getComponentName());
                            dialog.showTaskDialogWithLayoutid(context, adsObject, instalAppInfo);
                            // Called only if the dialog is showing; this is where the helper
                            // persists the task and member id.
                            if (dialog.dialog != null && dialog.dialog.isShowing()) {
                                onDialogCallback.onShow();
                            }
                        } catch (Throwable t) {
                            t.printStackTrace();
                        }
                    }
                };

                if (ActivityStack.getInstance().isInBackGround()) {
                    TraceHelper.inciteKeepInstallLogTrace("当前应用在后台");
                    // Waits for the app to come back rather than showing the dialog while it is in
                    // the background.
                    context.getApplication().registerActivityLifecycleCallbacks(new LifecycleCallbacks() {
                        @Override
                        public void onActivityResumed(Activity activity) {
                            super.onActivityResumed(activity);
                            // Unregistered first, so only the first resume after registration
                            // schedules the dialog.
                            activity.getApplication().unregisterActivityLifecycleCallbacks(this);
                            TraceHelper.inciteKeepInstallLogTrace("10秒后展示任务弹窗");
                            HandlerUtil.getMainHandler().postDelayed(show, 10000);
                        }

                        @Override
                        public void onActivityDestroyed(Activity activity) {
                            super.onActivityDestroyed(activity);
                            // The destruction of any activity before a resume also unregisters;
                            // the dialog is then never shown and onShow never runs.
                            activity.getApplication().unregisterActivityLifecycleCallbacks(this);
                        }
                    });

                } else {
                    TraceHelper.inciteKeepInstallLogTrace("当前应用在前台");
                    // Runs synchronously on the main thread, so onShow is called before this post
                    // finishes.
                    show.run();
                }
            }
        });
    }

    public void showTaskDialogWithLayoutid(Context context, final AdsObject adsObject, final KeepInstalAppInfo info) {
        try {
            // If this config is null, the map keeps only the package and app name, and building
            // fails at the coin total. That failure is caught below, so no dialog shows.
            ConfigBean bean = InciteKeepConfigHelper.getKeepInstallCoinfig();


            final Map<String, String> map = new HashMap<>();

            // The inner try keeps whatever entries were added before a failure, so reporting still
            // works with a partial map.
            try {
                map.put("opt_pkgName", info.getPackageName());
                map.put("opt_appName", info.getAppName());
                map.put("opt_coin", bean.getCoin_num() + "");
                map.put("opt_rate", bean.getCoin_rate() + "");
            } catch (Throwable t) {
            }


            if (dialog == null) {
                JsonStyleBean jsonStyleBean = JsonCache.hasLocalJsonWithRecode("keepinstalltaskdialog");
                if (jsonStyleBean != null) {

                    final View.OnClickListener closeDialog = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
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

                    // For example, coin_num 10 and coin_rate 2 give 20, shown as "+20金币".
                    int totalCoin = bean.getCoin_num() * bean.getCoin_rate();

                    TextView coinText = (TextView) paser.getViewById("coinText");
                    String ss = String.format("+%1s金币", totalCoin);

                    SpannableStringBuilder spanStr = new SpannableStringBuilder();
                    spanStr.append(ss);
                    AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan((int) ValueUtils.str2px(context, "30dp"), false);
                    // The span covers only the digits: in "+20金币" (length 5), indexes 1 to 3 skip
                    // the leading "+" and the two-character suffix. The size is 30dp converted to
                    // pixels, and false marks it as pixels rather than dip.
                    spanStr.setSpan(absoluteSizeSpan, 1, ss.length() - 2, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    coinText.setText(spanStr);

                    TextView content = (TextView) paser.getViewById("content");
                    // Names the host app, read through HelpView.getAppName, that the user must
                    // return to tomorrow.
                    String msg = String.format("保持以下APP不卸载，并且明天返回%1s，即可收到奖励通知", HelpView.getAppName(ContextUtils.getAppContext()));
                    content.setText(msg);

                    ImageView app_logo = (ImageView) paser.getViewById("app_logo");
                    // Loads the logo from the URL saved on the task record.
                    ImageLoader.get().load(info.getLogoUrl()).into(app_logo);

                    TextView app_name = (TextView) paser.getViewById("app_name");
                    app_name.setText(info.getAppName());

                    dialog = new SafeDialog(context);
                    dialog.setContentView(baseView);
                    dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {

                            if (clickBtnToCloseDialog) {
                                // Close events carry the ad object, unlike the reward dialog's
                                // reports.
                                InciteKeepReport.reportEvent(adsObject, "TASK_DIALOG", "CLOSE_BY_BTN", map);
                            } else {
                                InciteKeepReport.reportEvent(adsObject, "TASK_DIALOG", "CLOSE_BY_OTHERS", map);
                            }
                            clickBtnToCloseDialog = false;
                        }
                    });
                }
            }

            // Still null when no cached layout exists, so onShow is skipped because isShowing
            // cannot be checked.
            if (dialog != null) {
                dialog.show();
                TraceHelper.inciteKeepInstallLogTrace("展示弹窗");
                InciteKeepReport.reportEvent(adsObject, "TASK_DIALOG", "SHOW", map);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

    }


    /**
     * Dismissing first lets the dismiss listener report before the reference is cleared.
     */
    private void closeDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Invoked on the main thread once the dialog is showing.
     */
    public interface onDialogCallback {
        void onShow();
    }
}
