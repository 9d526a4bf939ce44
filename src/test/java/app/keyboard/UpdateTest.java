/*
 * Drives the settings screen's update card through checking, downloading, handing the package to
 * the installer and dismissing an offer, against a local HTTP server whose files each test writes
 * into a temporary site folder. Each test writes the version file and optionally the package with
 * serve, opens SettingsActivity under Robolectric, then clicks labelled buttons and checks which
 * texts are shown. The check and download run off the main thread, so settle keeps running the
 * main looper until UpdateState shows neither a check nor a download under way. That state lives
 * in static fields, so newProcess clears it to act like a fresh process, and the server's address
 * reaches the app through the "update_url" setting.
 */
package app.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.os.Looper;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelrarex.keyboard.InstallReceiver;
import com.pelrarex.keyboard.SettingsActivity;
import com.pelrarex.keyboard.SettingsViews;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import stubs.UpdateServer;

/**
 * The update card of the settings (Home and About) against the stand-in update website
 * (stubs/UpdateServer.java) on a free local port. The installed version is 1.30.1 (the manifest).
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    /**
     * JUnit gives each test a fresh directory, deleted afterwards, so one test's version file or
     * package never leaks into another.
     */
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every controller that open builds is kept here so that stopServer can take each activity
     * down before the server closes.
     */
    private final List<ActivityController<SettingsActivity>> started = new ArrayList<>();
    private Path site;
    private UpdateServer server;
    /** The package the stand-in serves: the one aapt builds from this app's manifest. */
    private final byte[] apk;

    /**
     * JUnit builds a new instance for each test, so the package bytes are read once per test;
     * tests pass them to serve when the download must produce a real, installable package.
     */
    public UpdateTest() throws Exception {
        apk = Files.readAllBytes(Paths.get("target/resources.ap_"));
    }

    @Before
    public void startServer() throws Exception {
        // A check or download that an earlier test left running would post into this one.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Waits up to 10 seconds for each such thread; a thread that is still running after
            // that is left alone.
            if (thread.getName().startsWith("update-")) thread.join(10000);
        }
        site = folder.newFolder("site").toPath();
        // Port 0 asks for any free port; url() reports the address, which is then stored for the
        // app to read.
        server = new UpdateServer(site, 0);
        // commit() writes synchronously, so the new URL is in place before the activity opened
        // next starts its check.
        app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
                .putString("update_url", server.url()).commit();
        // Clears static update state left by the previous test in this same JVM.
        newProcess();
    }

    @After
    public void stopServer() {
        for (ActivityController<SettingsActivity> controller : started) {
            // Runs the lifecycle down in order, so the activities drop their listeners before the
            // next test resets the state.
            controller.pause().stop().destroy();
        }
        server.close();
    }

    @Test
    public void checkSaysLatestOrAvailable() throws Exception {
        // No package is served here, so the first check, which open triggers, can only report the
        // version.
        serve("1.30.1", null);
        SettingsActivity activity = open(SettingsSection.ABOUT);
        assertShown(activity, "You have the latest version");

        serve("1.31.0", null);
        // The same activity checks again and reads the newly written version file.
        click(activity, "Check again");
        assertShown(activity, "Version 1.31.0 is available");
        assertShown(activity, "Update");
    }

    @Test
    public void checkComparesVersionsPartByPartAsNumbersAndReportsFailures() throws Exception {
        serve("1.4.0", null);          // as text "1.4" sorts after "1.30"; as numbers it is older
        SettingsActivity activity = open(SettingsSection.ABOUT);
        // The manifest's 1.30.1 compared part by part: 1 = 1, then 30 > 4, so the served version
        // is older.
        assertShown(activity, "You have the latest version");

        serve("1.30", null);           // a missing part counts as 0
        click(activity, "Check again");
        assertShown(activity, "You have the latest version");

        server.close();                // the website cannot be reached
        click(activity, "Check again");
        assertShown(activity, "Could not check for updates");
        assertShown(activity, "No connection.");

        // The new server gets a new free port, so the stored URL has to be rewritten before the
        // retry can reach it.
        server = new UpdateServer(site, 0);
        app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
                .putString("update_url", server.url()).commit();
        serve("1.30.10", null);
        // After a failed check the card offers "Try again" instead of "Check again".
        click(activity, "Try again");
        assertShown(activity, "Version 1.30.10 is available");
    }

    @Test
    public void downloadFailsThenRetriesWithProgressAndAsksToInstall() throws Exception {
        // Served bytes that are not a package, so the download finishes but the result is rejected
        // as damaged.
        serve("1.31.0", "not a package".getBytes(StandardCharsets.UTF_8));
        SettingsActivity activity = open(SettingsSection.ABOUT);
        click(activity, "Update");
        assertShown(activity, "Download failed");
        assertShown(activity, "The file arrived damaged, try again.");

        serve("1.31.0", apk);
        // clickOnly rather than click: settle would run the looper until the download ended, and
        // the intermediate progress readings would be lost.
        clickOnly(activity, "Try again");
        assertShown(activity, "Downloading version 1.31.0");
        List<String> progress = new ArrayList<>();
        // Taken before any posted task has run, so this is the bar's first state; it must read 0
        // percent.
        progress.add(progressBar(activity).getContentDescription().toString());
        // One posted task at a time, so that each progress step reaches the bar.
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 10000;
        // Loops while the state is a TaggedString, as it is during this download, or for at most
        // 10 seconds.
        while (UpdateState.state instanceof TaggedString && System.currentTimeMillis() < end) {
            // With nothing posted yet, a short sleep lets the download thread post its next step.
            if (looper.isIdle()) {
                Thread.sleep(5);
                continue;
            }
            looper.runOneTask();
            DownloadProgressView bar = progressBar(activity);
            // After the download ends the card may no longer show a bar, so a missing bar adds no
            // reading.
            if (bar != null) progress.add(bar.getContentDescription().toString());
        }
        assertEquals("Downloading, 0 percent", progress.get(0));
        assertEquals("Downloading, 100 percent", progress.get(progress.size() - 1));
        // Once finished, the state holds a VersionInfo again, the same kind of state an available
        // offer shows.
        assertTrue(UpdateState.state instanceof VersionInfo);

        // The package went to the installer, in a session for this app.
        List<PackageInstaller.SessionInfo> sessions = app.getPackageManager().getPackageInstaller().getAllSessions();
        // Only the second download succeeded, so exactly one installer session exists.
        assertEquals(1, sessions.size());
        assertEquals(app.getPackageName(), sessions.get(0).getAppPackageName());
        // The installer answers through the session's status receiver that it needs the user's
        // confirmation; InstallReceiver opens the confirmation it hands over.
        PendingIntent status = PendingIntent.getBroadcast(app, sessions.get(0).getSessionId(),
                new Intent(app, InstallReceiver.class), PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_MUTABLE);
        assertNotNull(status);
        // Drops earlier starts so the next started activity can only come from the receiver.
        shadowOf(app).clearNextStartedActivities();
        Intent confirm = new Intent("android.content.pm.action.CONFIRM_INSTALL");
        status.send(app, 0, new Intent()
                .putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_PENDING_USER_ACTION)
                .putExtra(Intent.EXTRA_INTENT, confirm));
        // Delivers the broadcast, which runs on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(confirm.getAction(), opened.getAction());
        // An activity started from a receiver's non-activity context needs FLAG_ACTIVITY_NEW_TASK.
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // Any other status needs nothing from the app.
        status.send(app, 0, new Intent().putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_SUCCESS)
                .putExtra(Intent.EXTRA_INTENT, confirm));
        shadowOf(Looper.getMainLooper()).idle();
        // STATUS_SUCCESS carries the same confirmation intent, but nothing is started.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void downloadResumesItsPartOrStartsOverWhenThePartIsPastTheEnd() throws Exception {
        serve("1.31.0", apk);
        // The partial file is named after the version, keyboard-update-1.31.0.apk.part in the
        // cache directory, so the download finds and continues it.
        File part = new File(app.getCacheDir(), "keyboard-update-1.31.0.apk.part");
        // Half of the package: the request asks for the rest by range, and the joined bytes must
        // still install.
        Files.write(part.toPath(), Arrays.copyOf(apk, apk.length / 2));
        SettingsActivity activity = open(SettingsSection.ABOUT);
        click(activity, "Resume download");   // the server sends the rest (206)
        assertShown(activity, "Version 1.31.0 is available");
        assertEquals(1, app.getPackageManager().getPackageInstaller().getAllSessions().size());
        // The part is deleted once the package has gone to the installer.
        assertFalse(part.exists());

        // Ten bytes longer than the whole package, so a range starting at the part's length lies
        // past the end and the server answers 416.
        Files.write(part.toPath(), Arrays.copyOf(apk, apk.length + 10));
        click(activity, "Update");            // 416: the part is dropped and the whole file fetched
        assertShown(activity, "Version 1.31.0 is available");
        // A second session proves the fresh full download also installed.
        assertEquals(2, app.getPackageManager().getPackageInstaller().getAllSessions().size());
        assertFalse(part.exists());
    }

    @Test
    public void notNowDismissesTheOfferedVersionForGood() throws Exception {
        serve("1.31.0", apk);
        SettingsActivity activity = open(SettingsSection.HOME);
        click(activity, "Not now");
        assertNull(find(root(activity), "Version 1.31.0 is available"));

        // Next time the settings open, in a new process, the offer stays away from Home ...
        newProcess();
        activity = open(SettingsSection.HOME);
        assertNull(find(root(activity), "Version 1.31.0 is available"));
        // ... while About still shows it.
        activity.navigateTo(SettingsSection.ABOUT, null);
        // Navigation may start another check, so the looper runs until it has ended.
        settle();
        assertShown(activity, "Version 1.31.0 is available");

        // A newer version is offered again.
        serve("1.32.0", apk);
        newProcess();
        activity = open(SettingsSection.HOME);
        assertShown(activity, "Version 1.32.0 is available");
    }

    @Test
    public void afterAnUpdateWhatsNewOpensAboutAtTheChangeLog() throws Exception {
        serve("1.30.1", null);
        open(SettingsSection.HOME);
        // The installer replaces the app with a newer version.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.31.0";
        serve("1.31.0", null);
        newProcess();
        SettingsActivity activity = open(SettingsSection.HOME);
        click(activity, "What's new");
        // The button moved the activity to the About page.
        assertEquals(SettingsSection.ABOUT, activity.currentPage().section);
        TextView heading = find(root(activity), "What's new");
        assertNotNull(heading);
        // The page is scrolled down to the change log's heading, which is in view.
        ScrollView scroll = activity.currentPage().scrollView;
        assertTrue(scroll.getScrollY() > 0);
        // Screen positions of the heading and the scroll view; the heading's top and bottom must
        // both lie within the scroll view's window area.
        int[] headingAt = new int[2];
        int[] scrollAt = new int[2];
        heading.getLocationInWindow(headingAt);
        scroll.getLocationInWindow(scrollAt);
        assertTrue(headingAt[1] >= scrollAt[1] && headingAt[1] + heading.getHeight() <= scrollAt[1] + scroll.getHeight());
    }

    // ---- helpers -----------------------------------------------------------------------------

    private void serve(String version, byte[] apkBytes) throws Exception {
        // The JSON version file the app reads, for example {"version": "1.31.0"}.
        Files.write(site.resolve("keyboard-version.json"),
                ("{\"version\": \"" + version + "\"}").getBytes(StandardCharsets.UTF_8));
        if (apkBytes == null) {
            // With no package on the site, a check can still report a version but a download has
            // nothing to fetch.
            Files.deleteIfExists(site.resolve("keyboard.apk"));
        } else {
            Files.write(site.resolve("keyboard.apk"), apkBytes);
        }
    }

    /** The update state lives for the app's process: a new process starts idle. */
    private static void newProcess() {
        // Idle, not checking, no listener and no download flag: the state the update card starts
        // from.
        UpdateState.state = IdleState.INSTANCE;
        UpdateState.checking = false;
        UpdateState.listener = null;
        UpdateManager.downloading.set(false);
    }

    /** Opens the settings (which check for an update), at [section] once the check has ended. */
    private SettingsActivity open(SettingsSection section) throws Exception {
        // setup() runs create, start and resume and makes the activity visible, which starts the
        // update check.
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        started.add(controller);
        SettingsActivity activity = controller.get();
        settle();
        // Home is where the activity opens, so only other sections need navigation and a second
        // settle.
        if (section != SettingsSection.HOME) {
            activity.navigateTo(section, null);
            settle();
        }
        return activity;
    }

    /** Runs the main thread until the update check or download under way has posted its outcome. */
    private static void settle() throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 10000;
        do {
            // Runs everything already posted, including the outcome of a check or download that
            // has just finished.
            looper.idle();
            // A finished check clears checking, and a finished download leaves the TaggedString
            // state.
            if (!UpdateState.checking && !(UpdateState.state instanceof TaggedString)) break;
            // Otherwise the work is still on its own thread; a short sleep lets it post before the
            // next idle.
            Thread.sleep(5);
        } while (System.currentTimeMillis() < end);
        // After the loop ends, by success or after 10 seconds, one last idle runs anything posted
        // meanwhile; the assertions that follow catch a timeout.
        looper.idle();
    }

    private static void click(SettingsActivity activity, String label) throws InterruptedException {
        clickOnly(activity, label);
        settle();
    }

    private static void clickOnly(SettingsActivity activity, String label) {
        TextView button = find(root(activity), label);
        assertNotNull("no \"" + label + "\" on the page", button);
        // performClick returns true only when a click listener ran, so a button that is shown but
        // does nothing fails here.
        assertTrue(button.performClick());
    }

    private static void assertShown(SettingsActivity activity, String text) {
        assertNotNull("\"" + text + "\" is not shown", find(root(activity), text));
    }

    private static View root(SettingsActivity activity) {
        // The decor view holds the whole window, so the search also covers views outside the
        // content area.
        return activity.getWindow().getDecorView();
    }

    /** The shown TextView with exactly [text], or null. */
    private static TextView find(View view, String text) {
        for (View shown : SettingsViews.shown(view)) {
            // contentEquals compares characters whatever the CharSequence type, so styled text
            // still matches, but only as an exact whole.
            if (shown instanceof TextView && text.contentEquals(((TextView) shown).getText())) return (TextView) shown;
        }
        return null;
    }

    private static DownloadProgressView progressBar(SettingsActivity activity) {
        // The first shown progress view is returned; null once none is shown.
        for (View shown : SettingsViews.shown(root(activity))) {
            if (shown instanceof DownloadProgressView) return (DownloadProgressView) shown;
        }
        return null;
    }
}
