/*
 * Robolectric tests of DecibelApp and MainActivity. They check the values configure sets and the
 * analytics tracker switches. They also follow the microphone permission flow into ListenerService
 * and back, and check the ads flag read from stored preferences.
 */
package com.cyveria.decibel;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppTest
{
    /**
     * The cast assumes the manifest names DecibelApp as the application; JUnit builds a new test
     * instance per method.
     */
    DecibelApp app = (DecibelApp) RuntimeEnvironment.getApplication();

    @Test
    public void startConfiguresAppAndAnalytics()
    {
        assertEquals(6, app.appCode);
        assertEquals("iap_decibel_remove_ads", app.removeAdsSku);
        assertEquals(app.getString(R.string.GATrackingID), DecibelApp.tracker.trackingId);
        assertTrue(DecibelApp.tracker.exceptionReporting && DecibelApp.tracker.advertisingIdCollection && DecibelApp.tracker.autoActivityTracking);
    }

    @Test
    public void launchAsksForMicrophoneThenListens()
    {
        // setup runs create, start and resume; no permission is granted yet, so onCreate has
        // already asked for RECORD_AUDIO.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(controller.get()).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(app.listening);
        assertNull(shadowOf(app).getNextStartedService());

        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The callback is called directly; MainActivity ignores grantResults and re-checks, so the
        // shadow grant above is what makes it listen.
        controller.get().onRequestPermissionsResult(0, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(app.listening);
        assertEquals(ListenerService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // destroy runs onDestroy, which clears listening.
        controller.destroy();
        assertFalse(app.listening);
    }

    @Test
    public void adsStayOnUnlessRemovalIsStored()
    {
        assertTrue(app.adsEnabled());
        // commit writes at once, but the existing DecibelSettings read the flag at construction,
        // so a new one must replace app.billing before adsEnabled can see it.
        app.getSharedPreferences("DecibelSettings", Context.MODE_PRIVATE).edit().putInt("adsRemoved", 1).commit();
        app.billing = new DecibelSettings(app);
        assertFalse(app.adsEnabled());
    }

    @Test
    public void recordPermissionFollowsGrant()
    {
        // Robolectric grants no runtime permission by default.
        assertFalse(app.hasRecordPermission());
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        assertTrue(app.hasRecordPermission());
    }
}
