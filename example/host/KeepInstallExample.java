/*
 * Runs the keep-install task end to end under Robolectric and prints what a user would see. On day
 * one, two ads are offered and the dialog's last text view is clicked. The clock then moves a day,
 * and the reward dialog, the member's total on the server and the stored record are printed. A
 * local ad server stub listens on the port of the configured server address. Each step waits on
 * run, so posted work, network calls and dialogs finish before the next print.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvenor.advlib.__remote__.core.ICliFactory;
import com.elvenor.advlib.__remote__.core.proto.response.AdsObject;
import com.elvenor.advlib.__remote__.framework.DownloadManUtils.util.HandlerUtil;
import com.elvenor.advlib.__remote__.framework.UniBundle;
import com.elvenor.advlib.__remote__.ui.incite.incitekeepinstall.InciteKeepInstallHelper;
import com.elvenor.advlib.__remote__.ui.incite.incitekeepinstall.data.InciteKeepConfigHelper;
import com.elvenor.advlib.__remote__.utils.JSONPaser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.time.Duration;

import adserver.AdServerStub;

/**
 * Plays the host app over two days: offer on day one, the reward on day two. Asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = KeepInstallExample.HostApp.class, instrumentedPackages = "com.elvenor")
public class KeepInstallExample {
    public static class HostApp extends Application {
        @Override
        public void onCreate() {
            super.onCreate();
            // The member id is written to host_values, the file Stabber reads host values from,
            // before init runs; commit writes it synchronously.
            getSharedPreferences("host_values", MODE_PRIVATE).edit().putString("member_id", "member-1001").commit();
            ICliFactory.init(this);
        }
    }

    @Test
    public void twoDays() throws Exception {
        // The stub listens on the port taken from the configured server URL, so the library's
        // posts reach it.
        AdServerStub server = new AdServerStub(Uri.parse(InciteKeepConfigHelper.getKeepInstallCoinfig().getServer()).getPort());
        // setup creates, starts and resumes the activity, so the app counts as being in the
        // foreground and there is an activity to show dialogs over.
        Robolectric.buildActivity(Activity.class).setup();
        // This is a file: URL to a local image, which ImageLoader opens the same way as an http
        // one.
        String logo = new File("stubs/adserver/logo.png").toURI().toString();
        // Each pair is a package and the single exp_features entry of its ad; the tests expect an
        // ad with feature "1" to be refused.
        for (String[] ad : new String[][]{{"com.example.game", "305465"}, {"com.example.shop", "1"}}) {
            PackageInfo info = new PackageInfo();
            info.packageName = ad[0];
            // Both apps are marked as installed, so the day-two check finds them on the device.
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
            // The JSON carries only the fields AdsObject maps; the member id is passed next to the
            // ad.
            InciteKeepInstallHelper.getInstance().addTask(JSONPaser.parseObject("{\"native_material\":{\"app_logo\":\"" + logo
                    + "\",\"app_name\":\"" + ad[0] + "\",\"app_package\":\"" + ad[0] + "\"},\"exp_features\":[\"" + ad[1] + "\"]}", AdsObject.class), "member-1001");
        }
        // 300 ms of business-thread time lets the offer, the logo load and the dialog run.
        run(300);
        System.out.println("Day one, the task dialog shows:");
        // show prints the dialog's texts and returns the last non-empty TextView, which is taken
        // to be the button.
        TextView button = show(ShadowDialog.getLatestDialog().getWindow().getDecorView(), null);
        System.out.println("The user presses \"" + button.getText() + "\"");
        button.performClick();
        // Drains the close handling and the report it posts.
        run(0);

        // Moves Robolectric's clock a full day, so the library's date checks see the next day.
        ShadowSystemClock.advanceBy(Duration.ofDays(1));
        // 5 s of business time covers the payout, the coin request to the stub and the reward
        // dialog.
        run(5000);
        System.out.println("Day two, the reward dialog shows:");
        show(ShadowDialog.getLatestDialog().getWindow().getDecorView(), null);
        System.out.println("Member's total on the ad server: " + server.getTotal("member-1001"));
        System.out.println("Stored: " + UniBundle.getString("incite_keep_install_appinfo", ""));
        server.stop();
    }

    /**
     * Runs the business looper for ms of its clock, then the main looper for what it posted, such
     * as dialogs and bitmaps, then the business looper again for what the main thread posted back,
     * such as reports.
     */
    private static void run(long ms) {
        shadowOf(HandlerUtil.getBusinessHandler().getLooper()).idleFor(Duration.ofMillis(ms));
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(HandlerUtil.getBusinessHandler().getLooper()).idle();
    }

    /** Prints each text in the view tree and returns the last TextView, the button. */
    private static TextView show(View view, TextView last) {
        // Empty TextViews are skipped, so a blank view never becomes the result.
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
            last = (TextView) view;
        }
        // Depth-first in child order, so the result is the last non-empty TextView in layout
        // order; with title, body and button in that order, the button is returned.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            last = show(((ViewGroup) view).getChildAt(i), last);
        }
        return last;
    }
}
