/*
 * Drives ListenerService under Robolectric with a fake microphone that fills every read with one
 * fixed amplitude. listen starts the service and waits for the first reading from its background
 * listenerThread. The tests cover the wake lock, stopping when listening is cleared, a refused
 * start, recorder release on restart and destroy, and the history trimming and calibration rules.
 */
package com.cyveria.decibel;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioRecord;
import android.os.PowerManager;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class ListenerServiceTest
{
    DecibelApp app = (DecibelApp) RuntimeEnvironment.getApplication();

    /** Starts a listening service whose microphone gives samples of the given amplitude, and waits for its first reading. */
    ServiceController<ListenerService> listen(short amplitude) throws InterruptedException
    {
        // Each read fills the whole requested range and reports it all as read, so getAmplitude
        // returns exactly amplitude.
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource()
        {
            @Override
            public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking)
            {
                Arrays.fill(audioData, offsetInShorts, offsetInShorts + sizeInShorts, amplitude);
                return sizeInShorts;
            }
        });
        // Set before the start command; without it the service stops at once, as the refused-start
        // test shows.
        app.listening = true;
        ServiceController<ListenerService> controller = Robolectric.buildService(ListenerService.class).create().startCommand(0, 1);
        // Waits at most 500 sleeps of 10 ms, about 5 s; it returns even if no reading came, and
        // the later asserts catch that.
        for (int i = 0; i < 500 && app.measurementCount == 0; i++)
            Thread.sleep(10);
        return controller;
    }

    @Test
    public void measuresUntilListeningStops() throws Exception
    {
        // A 1 ms interval makes readings follow one another quickly.
        app.sampleIntervalMs = 1;
        ServiceController<ListenerService> controller = listen((short) 1000);
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        // 20·log10(1000) is 60 dB, so with default calibration lastDecibel is the raw level, and
        // an all-60 history averages 60.
        assertEquals(60.0, app.lastDecibel, 1e-9);
        assertEquals(60.0, app.averageDecibel, 1e-9);
        assertTrue(app.measurementCount >= 1);

        app.listening = false;
        // Clearing listening ends the thread's loop; join waits up to 5 s.
        controller.get().listenerThread.join(5000);
        assertFalse(controller.get().listenerThread.isAlive());
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        // The defaults (skipCount 0, calibration 0.0) trim nothing.
        assertEquals(app.measurementCount, app.decibelHistory.size(), 0);
    }

    @Test
    public void refusedStartStopsAtOnceAndReleasesOnDestroy()
    {
        // listening was never set here, so the service refuses the start: it stops itself and
        // creates no thread.
        ServiceController<ListenerService> controller = Robolectric.buildService(ListenerService.class).create().startCommand(0, 1);
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        assertNull(controller.get().listenerThread);

        controller.destroy();
        assertFalse(app.serviceRunning);
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void restartAndDestroyReleaseRecorder() throws Exception
    {
        // The 60000 ms interval keeps the thread waiting after its first reading, so no later
        // reading interferes.
        app.sampleIntervalMs = 60000;
        ServiceController<ListenerService> controller = listen((short) 1000);
        AudioRecorder first = app.recorder;
        controller.startCommand(0, 2);
        // A released AudioRecord reports STATE_UNINITIALIZED, so a second start command releases
        // the first recorder.
        assertEquals(AudioRecord.STATE_UNINITIALIZED, first.record.getState());
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();

        controller.destroy();
        controller.get().listenerThread.join(5000);
        assertFalse(controller.get().listenerThread.isAlive());
        // destroy also releases the recorder made by the second start.
        assertEquals(AudioRecord.STATE_UNINITIALIZED, app.recorder.record.getState());
        assertFalse(wakeLock.isHeld());
        assertFalse(app.serviceRunning);
    }

    @Test
    public void loopRules() throws Exception
    {
        // Three trailing loud samples add 15 plus 0 to 5; skipCount 50 and calibration 0.5 keep 56 entries.
        app.sampleIntervalMs = 60000;
        app.skipCount = 50;
        app.calibration = 0.5;
        for (int i = 0; i < 97; i++)
            app.decibelHistory.add(50.0);
        app.decibelHistory.addAll(Arrays.asList(95.0, 95.0, 95.0));
        // An amplitude of 31623 gives 20·log10(31623), about 90 dB before the added jolt.
        ServiceController<ListenerService> controller = listen((short) 31623);
        double jolt = app.lastDecibel - 20 * Math.log10(31623);
        // The bounds are widened by 0.001 to allow floating-point rounding.
        assertTrue(jolt > 14.999 && jolt < 20.001);
        assertEquals(56, app.decibelHistory.size());
        controller.destroy();

        app.decibelHistory.clear();
        // An empty history has no trailing loud samples.
        assertEquals(0, app.countTrailingLoudSamples());
        app.decibelHistory.addAll(Arrays.asList(70.0, 95.0, 91.0));
        // Counting back from the end, 91 and 95 count as loud and 70 ends the run, giving 2.
        assertEquals(2, app.countTrailingLoudSamples());

        app.calibration = 1.0;
        // With calibration 1.0, an input of 80 comes back 16 higher.
        assertEquals(96.0, app.calibrate(80), 1e-9);
    }
}
