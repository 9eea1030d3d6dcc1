/*
 * Checks the keep-install task under Robolectric against a local ad server stub. An offer shows a
 * dialog and stores a dated record. An offer made in the background waits for the next resume.
 * Closes are reported by how they happened. Yesterday's installed apps are paid the next day, and
 * refused offers or grants change nothing. Each test starts with a resumed activity and an empty
 * report list; time moves only through the looper helpers and ShadowSystemClock.
 */
package com.elvenor.advlib.__remote__.ui.incite.incitekeepinstall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvenor.advlib.__remote__.core.ICliFactory;
import com.elvenor.advlib.__remote__.core.proto.response.AdsObject;
import com.elvenor.advlib.__remote__.core.proto.utils.DateUtils;
import com.elvenor.advlib.__remote__.framework.DownloadManUtils.util.HandlerUtil;
import com.elvenor.advlib.__remote__.framework.UniBundle;
import com.elvenor.advlib.__remote__.ui.incite.incitekeepinstall.data.InciteKeepConfigHelper;
import com.elvenor.advlib.__remote__.ui.incite.incitekeepinstall.data.KeepInstallData;
import com.elvenor.advlib.__remote__.utils.JSONPaser;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import adserver.AdServerStub;

/**
 * instrumentedPackages makes Robolectric instrument the library's classes, so their
 * System.currentTimeMillis calls follow the clock that ShadowSystemClock.advanceBy moves.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = KeepInstallTest.HostApp.class, instrumentedPackages = "com.elvenor")
public class KeepInstallTest {
    /**
     * The UniBundle key the task's JSON is kept under; stored and store read and write it directly
     * to set up or inspect days.
     */
    private static final String KEY = "incite_keep_install_appinfo";
    /**
     * One stub serves the whole class: it is started before the first test and stopped after the
     * last.
     */
    private static AdServerStub server;
    /**
     * The singleton, so each test works on the same helper.
     */
    private final InciteKeepInstallHelper helper = InciteKeepInstallHelper.getInstance();
    private ActivityController<Activity> activity;

    /**
     * Unlike the example's host, this one writes no member_id; tests that need a host id write
     * host_values themselves.
     */
    public static class HostApp extends Application {
        @Override
        public void onCreate() {
            super.onCreate();
            ICliFactory.init(this);
        }
    }

    @BeforeClass
    public static void startServer() throws Exception {
        // The stub listens on the port of the configured server URL, so the library's posts reach
        // it.
        server = new AdServerStub(Uri.parse(InciteKeepConfigHelper.getKeepInstallCoinfig().getServer()).getPort());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void showActivity() {
        // Reports from earlier tests would otherwise skew lastAction and the report counts.
        server.reports.clear();
        // setup creates, starts and resumes the activity, so ActivityStack has one started
        // activity and the app is not in the background.
        activity = Robolectric.buildActivity(Activity.class).setup();
    }

    @After
    public void closeActivity() {
        // Closing destroys the activity, so the next test's stack does not hold it.
        activity.close();
    }

    /**
     * Builds an ad whose app name is "App " plus pkg and whose only exp_features entry is feature;
     * ad("x", "1") has exp_features ["1"].
     */
    private static AdsObject ad(String pkg, String feature) {
        String logo = new File("stubs/adserver/logo.png").toURI().toString();
        return JSONPaser.parseObject("{\"native_material\":{\"app_logo\":\"" + logo + "\",\"app_name\":\"App " + pkg
                + "\",\"app_package\":\"" + pkg + "\"},\"exp_features\":[\"" + feature + "\"]}", AdsObject.class);
    }

    /**
     * The shadow package manager then answers for pkg, so APKUtils.checkApkExist finds it.
     */
    private static void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** Runs the business thread for ms, then what it posted to the main thread and back. */
    private static void runFor(long ms) {
        Looper business = HandlerUtil.getBusinessHandler().getLooper();
        // Runs the tasks that fall due within ms and moves that looper's clock forward by ms.
        shadowOf(business).idleFor(Duration.ofMillis(ms));
        shadowOf(Looper.getMainLooper()).idle();
        // A second pass runs what the main thread posted back, such as the report of a dialog that
        // was just shown.
        shadowOf(business).idle();
    }

    /**
     * Pre-order walk: the root first, then each subtree in child order, all appended to out.
     */
    private static List<View> views(View view, List<View> out) {
        out.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                views(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }

    /**
     * Every TextView's text in layout order, empty ones included.
     */
    private static List<String> texts(Dialog dialog) {
        List<String> texts = new ArrayList<>();
        for (View view : views(dialog.getWindow().getDecorView(), new ArrayList<View>())) {
            if (view instanceof TextView) {
                texts.add(((TextView) view).getText().toString());
            }
        }
        return texts;
    }

    /**
     * The first view of the type in pre-order; a null text matches any view. When a text is given,
     * the view is cast to TextView, so type must be TextView or a subclass of it.
     */
    private static View find(Dialog dialog, Class<?> type, String text) {
        for (View view : views(dialog.getWindow().getDecorView(), new ArrayList<View>())) {
            if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString()))) {
                return view;
            }
        }
        return null;
    }

    private String lastAction() {
        // Throws when no report has arrived yet; otherwise the result is something like
        // "TASK_DIALOG SHOW".
        Map<String, String> report = server.reports.get(server.reports.size() - 1);
        return report.get("page") + " " + report.get("action");
    }

    private static KeepInstallData stored() {
        // null when the stored text cannot be parsed.
        return JSONPaser.parseObject(UniBundle.getString(KEY, ""), KeepInstallData.class);
    }

    /**
     * Arguments come in date, package pairs, and blackList is always "kept". store("d", "p")
     * writes {"appInfos":[{"date":"d","packageName":"p"}],"blackList":"kept"}, and store() writes
     * an empty list. An odd number of arguments runs past the array.
     */
    private static void store(String... datesAndPackages) {
        StringBuilder infos = new StringBuilder();
        for (int i = 0; i < datesAndPackages.length; i += 2) {
            infos.append(i == 0 ? "" : ",").append("{\"date\":\"").append(datesAndPackages[i])
                    .append("\",\"packageName\":\"").append(datesAndPackages[i + 1]).append("\"}");
        }
        UniBundle.putString(KEY, "{\"appInfos\":[" + infos + "],\"blackList\":\"kept\"}");
    }

    @Test
    public void offerShowsTaskDialogAndStoresRecord() {
        helper.addTask(ad("com.offer.one", "305465"), "m1");
        // 300 ms covers showing the dialog and loading the logo.
        runFor(300);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        List<String> texts = texts(dialog);
        assertTrue(texts.contains("+20金币"));
        assertTrue(texts.contains("保持以下APP不卸载，并且明天返回org.robolectric.default，即可收到奖励通知"));
        assertTrue(texts.contains("App com.offer.one"));
        // The logo counts as shown once an ImageView has a drawable, which needs the decoded
        // bitmap to have reached the main thread.
        boolean logoShown = false;
        for (View view : views(dialog.getWindow().getDecorView(), new ArrayList<View>())) {
            logoShown |= view instanceof ImageView && ((ImageView) view).getDrawable() != null;
        }
        assertTrue(logoShown);
        assertEquals("TASK_DIALOG SHOW", lastAction());
        // The first record is dated today.
        assertEquals(DateUtils.getTodayDate(), stored().getAppInfos().get(0).getDate());
        // The blacklist holds just this package.
        assertEquals("com.offer.one", helper.getBlackList());
        // With no member_id in host_values, the id given to addTask is kept.
        assertEquals("m1", helper.getMemberid());
    }

    @Test
    public void backgroundOfferShowsTenSecondsAfterNextResume() {
        // After pause and stop the started count is zero, so the app counts as in the background.
        activity.pause().stop();
        helper.addTask(ad("com.offer.back", "305465"), "m2");
        runFor(300);
        // No dialog appears while the app is in the background.
        assertNull(ShadowDialog.getLatestDialog());

        activity.start().resume();
        // Nothing shows 9999 ms after the resume; the next millisecond brings the dialog, so the
        // delay is 10000 ms on the main looper.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(9999));
        assertNull(ShadowDialog.getLatestDialog());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void closeReportsPositiveButtonAsButtonAndCloseIconOrBackAsOthers() {
        helper.addTask(ad("com.close.one", "305465"), "m3");
        runFor(300);
        // A click on the "好的" text is reported as CLOSE_BY_BTN.
        find(ShadowDialog.getLatestDialog(), TextView.class, "好的").performClick();
        runFor(0);
        assertEquals("TASK_DIALOG CLOSE_BY_BTN", lastAction());

        // Shows the reward dialog directly with 20 coins.
        InciteKeepRewardDialog.show(20);
        runFor(0);
        // The first ImageView in the reward dialog is its close icon; both it and the back key
        // report CLOSE_BY_OTHERS.
        find(ShadowDialog.getLatestDialog(), ImageView.class, null).performClick();
        runFor(0);
        assertEquals("REWARD_DIALOG CLOSE_BY_OTHERS", lastAction());

        InciteKeepRewardDialog.show(20);
        runFor(0);
        ShadowDialog.getLatestDialog().onBackPressed();
        runFor(0);
        assertEquals("REWARD_DIALOG CLOSE_BY_OTHERS", lastAction());
        // Three shows and three closes give 6 reports.
        assertEquals(6, server.reports.size());
    }

    @Test
    public void nextDayPaysForAppStillInstalled() {
        // Installed before the offer, so the app is still there the next day.
        install("com.reward.one");
        helper.addTask(ad("com.reward.one", "305465"), "m4");
        runFor(300);

        ShadowSystemClock.advanceBy(Duration.ofDays(1));
        // 5 s of business time covers the payout, the coin request and the reward dialog.
        runFor(5000);
        assertTrue(texts(ShadowDialog.getLatestDialog()).contains("获得20金币"));
        assertEquals("REWARD_DIALOG SHOW", lastAction());
        // The grant goes to the member id that addTask was given.
        assertEquals(20, server.getTotal("m4"));
    }

    @Test
    public void payOutTakesOnlyYesterdaysInstalledAppsAndKeepsTodaysRecords() {
        RuntimeEnvironment.getApplication().getSharedPreferences("host_values", Context.MODE_PRIVATE)
                .edit().putString("member_id", "m5").commit();
        install("com.pay.yesterday");
        install("com.pay.old");
        install("com.pay.today");
        // Four records: one from yesterday and installed, one from yesterday but not installed,
        // one long ago and installed, and one from today and installed.
        store(DateUtils.getLastDate(), "com.pay.yesterday", DateUtils.getLastDate(), "com.pay.gone",
                "2000-01-01", "com.pay.old", DateUtils.getTodayDate(), "com.pay.today");
        // No call starts the payout here: the test relies on work queued when the app started,
        // which reads these records when it runs within these 5 s.
        runFor(5000);

        // Only com.pay.yesterday qualifies, so one app is paid 20.
        assertEquals(20, server.getTotal("m5"));
        // After the grant, every record up to yesterday is dropped, paid or not, and today's
        // record stays.
        assertEquals(1, stored().getAppInfos().size());
        assertEquals("com.pay.today", stored().getAppInfos().get(0).getPackageName());
        // The blacklist is not changed by the payout.
        assertEquals("kept", helper.getBlackList());
    }

    @Test
    public void noRecordsClearedWithNothingToPayOrARefusedGrant() {
        RuntimeEnvironment.getApplication().getSharedPreferences("host_values", Context.MODE_PRIVATE)
                .edit().putString("member_id", "m6").commit();
        // Neither record is both from yesterday and installed.
        store(DateUtils.getLastDate(), "com.none.gone", "2000-01-01", "com.none.old");
        runFor(5000);
        assertEquals(0, server.getTotal("m6"));
        // With nothing to pay, no grant is made and both records stay.
        assertEquals(2, stored().getAppInfos().size());

        // Clearing host_values removes the member id. The test expects the stub to refuse the
        // grant, so post throws, onSucdess never runs and the records stay.
        RuntimeEnvironment.getApplication().getSharedPreferences("host_values", Context.MODE_PRIVATE).edit().clear().commit();
        install("com.none.gone");
        // After the install, yesterday's record is payable, so this check asks for a grant.
        helper.checkAndAddcoin();
        runFor(5000);
        assertEquals(2, stored().getAppInfos().size());
        // A refused grant shows no reward dialog.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void addTaskRefusesWithoutMemberAdOrFeatureAndOffersEachPackageOnce() {
        // Starts with no records and a blacklist of "kept".
        store();
        // Refused in turn: an empty member id, a null ad, feature "1", and "kept", which is on the
        // blacklist. "kep" is accepted, so the blacklist is matched by whole package, not by
        // substring.
        helper.addTask(ad("com.refuse.member", "305465"), "");
        helper.addTask(null, "m7");
        helper.addTask(ad("com.refuse.feature", "1"), "m7");
        helper.addTask(ad("kept", "305465"), "m7");
        helper.addTask(ad("kep", "305465"), "m7");
        helper.addTask(ad("com.refuse.twice", "305465"), "m7");
        runFor(300);
        // Resets the stored blacklist to "kept".
        store();
        // com.refuse.twice was offered above and is refused again even though the stored blacklist
        // was reset; com.refuse.tw, a prefix of it, is accepted.
        helper.addTask(ad("com.refuse.twice", "305465"), "m7");
        helper.addTask(ad("com.refuse.tw", "305465"), "m7");
        runFor(300);
        // Three dialogs: "kep", the first com.refuse.twice and com.refuse.tw.
        assertEquals(3, ShadowDialog.getShownDialogs().size());
        assertEquals("kept,com.refuse.tw", helper.getBlackList());

        // With only a finishing activity, the offer adds nothing to the blacklist.
        activity.get().finish();
        helper.addTask(ad("com.refuse.finishing", "305465"), "m7");
        runFor(300);
        assertEquals("kept,com.refuse.tw", helper.getBlackList());
    }

    @Test
    public void blackListAndMemberIdSurviveUnparsableStorage() {
        // Unparsable storage yields "" for both values instead of an exception.
        UniBundle.putString(KEY, "not json");
        assertEquals("", helper.getBlackList());
        assertEquals("", helper.getMemberid());

        helper.addTask(ad("com.join.a", "305465"), "m8");
        helper.addTask(ad("com.join.b", "305465"), "m8");
        runFor(300);
        // Offered packages are joined by commas in the order they were offered.
        assertEquals("com.join.a,com.join.b", helper.getBlackList());
        assertEquals("m8", helper.getMemberid());
        // Once host_values has a member_id, that value is returned instead of the one given to
        // addTask.
        RuntimeEnvironment.getApplication().getSharedPreferences("host_values", Context.MODE_PRIVATE)
                .edit().putString("member_id", "host8").commit();
        assertEquals("host8", helper.getMemberid());
    }
}
