/*
 * Drives MainActivity under Robolectric and checks its effects through shadows: which
 * RecordService commands are started or stopped, which toasts appear, what the "Call_Recording"
 * preferences hold, which screen is shown and which activities are launched. Robolectric gives
 * each test a fresh application, so preferences set in one test don't reach another. Most tests
 * launch through App.launch, which grants permissions first. One test builds the activity directly
 * so it can see the permission request.
 */
package com.garrilia.studio.apps.call.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v4.view.GravityCompat;
import android.support.v7.widget.SwitchCompat;
import android.widget.Button;

import com.garrilia.studio.apps.call.recorder.Activity.MainActivity;
import com.garrilia.studio.apps.call.recorder.Fragments.Settings;
import com.garrilia.studio.apps.call.recorder.Fragments.TabFragment;
import com.garrilia.studio.apps.call.recorder.Service.RecordService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    Application app = RuntimeEnvironment.getApplication();
    /**
     * Mode 0 is MODE_PRIVATE; this is the same file RecordService reads its switches from.
     */
    SharedPreferences prefs = app.getSharedPreferences("Call_Recording", 0);

    @Test
    public void launchShowsTabsAndStartsRecording() {
        MainActivity activity = App.launch();

        assertEquals("Call Recorder", MainActivity.toolbar.getTitle());
        TabLayout tabs = (TabLayout) App.shown(activity).getView().findViewById(R.id.tabs);
        assertEquals("Incoming", tabs.getTabAt(0).getText());
        assertEquals("Outgoing", tabs.getTabAt(1).getText());
        // getNextStartedService removes the intent it returns, so each call reads the next start
        // in order.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(RecordService.class.getName(), service.getComponent().getClassName());
        // Command 6 is the one RecordService treats as start listening.
        assertEquals(6, service.getIntExtra("commandType", 0));
    }

    @Test
    public void launchWithoutPermissionsAsksAndStartsOnGrant() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The app asks with request code 4 and lists READ_PHONE_STATE second.
        assertEquals(4, request.requestCode);
        assertEquals(Manifest.permission.READ_PHONE_STATE, request.requestedPermissions[1]);
        // No service is started before the grant.
        assertEquals(null, shadowOf(app).getNextStartedService());

        // The result order matches requestedPermissions. One denial is enough to withhold the
        // service and show the toast.
        activity.onRequestPermissionsResult(4, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals(null, shadowOf(app).getNextStartedService());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Some Features may not work"));

        activity.onRequestPermissionsResult(4, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(6, shadowOf(app).getNextStartedService().getIntExtra("commandType", 0));
    }

    @Test
    public void launchWithRecordingOffStopsTheService() {
        // With the stored switch off, launching sends command 7 and stops the service instead of
        // starting it.
        prefs.edit().putBoolean("service_state", false).commit();
        App.launch();
        assertEquals(7, shadowOf(app).getNextStartedService().getIntExtra("commandType", 0));
        assertEquals(RecordService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void recordingSwitch() {
        MainActivity activity = App.launch();
        // Drops the launch's command 6 so the start read below comes from the switch.
        shadowOf(app).clearStartedServices();
        SwitchCompat recording = (SwitchCompat) MainActivity.toolbar.getMenu().findItem(R.id.switchId).getActionView();
        assertTrue(recording.isChecked());

        // Turning the switch off stores service_state false and silentMode true and stops the
        // service. Turning it on reverses both and starts the service with command 6.
        recording.performClick();
        assertEquals("Recording Disabled!", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.getBoolean("service_state", true));
        assertTrue(prefs.getBoolean("silentMode", false));
        assertEquals(RecordService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        recording.performClick();
        assertEquals("Recording Enabled!", ShadowToast.getTextOfLatestToast());
        assertTrue(prefs.getBoolean("service_state", false));
        assertFalse(prefs.getBoolean("silentMode", true));
        assertEquals(6, shadowOf(app).getNextStartedService().getIntExtra("commandType", 0));
    }

    @Test
    public void settingsStoreAndRestoreTheSwitches() {
        MainActivity activity = App.launch();
        App.open(activity, R.id.mSetting);
        assertEquals("Settings", MainActivity.toolbar.getTitle());
        SwitchCompat recordIncoming = (SwitchCompat) activity.findViewById(R.id.swrecin);
        SwitchCompat deletePrevious = (SwitchCompat) activity.findViewById(R.id.swdelete);
        assertTrue(recordIncoming.isChecked());
        assertFalse(deletePrevious.isChecked());

        // Each click flips a switch, and its listener writes the matching key.
        recordIncoming.performClick();
        deletePrevious.performClick();
        ((SwitchCompat) activity.findViewById(R.id.swOutNotification)).performClick();
        assertFalse(prefs.getBoolean("recin", true));
        assertTrue(prefs.getBoolean("delprevious", false));
        assertFalse(prefs.getBoolean("showOutNotifction", true));

        // Leaving Settings and opening it again builds its view anew, so the checked states below
        // must come from the preferences.
        App.open(activity, R.id.mRecordings);
        App.open(activity, R.id.mSetting);
        assertFalse(((SwitchCompat) activity.findViewById(R.id.swrecin)).isChecked());
        assertTrue(((SwitchCompat) activity.findViewById(R.id.swdelete)).isChecked());
        assertFalse(((SwitchCompat) activity.findViewById(R.id.swOutNotification)).isChecked());
        // The switch left alone keeps its default, on.
        assertTrue(((SwitchCompat) activity.findViewById(R.id.swrecout)).isChecked());
    }

    @Test
    public void drawerLinks() {
        MainActivity activity = App.launch();
        App.open(activity, R.id.mMoreApps);
        assertEquals(Uri.parse("market://search?q=pub:Sample+Publisher&hl=en"), shadowOf(activity).getNextStartedActivity().getData());
        App.open(activity, R.id.mPrivacyPolicy);
        assertEquals(Uri.parse("https://publisher.example/privacy.html"), shadowOf(activity).getNextStartedActivity().getData());
        App.open(activity, R.id.mRateApps);
        assertEquals(Uri.parse("market://details?id=" + app.getPackageName()), shadowOf(activity).getNextStartedActivity().getData());

        // Without a store app the https page opens instead.
        shadowOf(app).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + app.getPackageName()));
        ResolveInfo browser = new ResolveInfo();
        // Registers a component for the https intent so that it resolves.
        browser.activityInfo = shadowOf(app.getPackageManager()).addActivityIfNotPresent(new android.content.ComponentName("browser", "browser.Main"));
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, browser);
        App.open(activity, R.id.mRateApps);
        assertEquals(web.getData(), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void backClosesDrawerLeavesScreensThenShowsPromo() {
        MainActivity activity = App.launch();
        MainActivity.drawer.openDrawer(GravityCompat.START, false);
        activity.onBackPressed();
        // Lets the drawer's close animation run for one second of looper time.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        MainActivity.drawer.computeScroll(); // the slide ends on a frame, and nothing draws here
        App.idle();
        assertFalse(MainActivity.drawer.isDrawerOpen(GravityCompat.START));
        // No dialog yet, because the first back press only closed the drawer.
        assertEquals(null, ShadowDialog.getLatestDialog());

        App.open(activity, R.id.mSetting);
        assertTrue(App.shown(activity) instanceof Settings);
        activity.onBackPressed();
        App.idle();
        // Back from another screen returns to the tabs and restores the title.
        assertTrue(App.shown(activity) instanceof TabFragment);
        assertEquals("Call Recorder", MainActivity.toolbar.getTitle());

        activity.onBackPressed();
        // Back on the tabs shows the promo dialog instead of leaving.
        android.app.Dialog promo = ShadowDialog.getLatestDialog();
        assertTrue(promo.isShowing());
        ((Button) promo.findViewById(R.id.imageButton)).performClick();
        // imageButton opens another app's store page.
        assertEquals(Uri.parse("market://details?id=com.garrilia.studio.apps.screen.recorder.audio.video.no.root"), shadowOf(activity).getNextStartedActivity().getData());
        ((Button) promo.findViewById(R.id.button11)).performClick();
        assertFalse(promo.isShowing());
        // button11 dismisses the dialog without finishing the activity.
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        // Only the back press after the dialog finishes the activity.
        assertTrue(activity.isFinishing());
    }
}
