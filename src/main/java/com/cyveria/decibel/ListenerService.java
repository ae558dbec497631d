/*
 * Background service that samples microphone amplitude while DecibelApp.listening is true and
 * writes each decibel reading into the app's shared history and statistics. onStartCommand takes a
 * partial wake lock, marks the service running, restarts the recorder and launches a sampling
 * thread, replacing any earlier one; if listening is already false it stops at once. The thread
 * calls stopSelf when listening turns false, and onDestroy then interrupts it, stops the recorder,
 * clears serviceRunning and releases the lock.
 */
package com.cyveria.decibel;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;

import java.util.ArrayList;
import java.util.Random;

public class ListenerService extends Service
{
    DecibelApp app;
    Thread listenerThread;
    PowerManager.WakeLock wakeLock;
    Random random = new Random();

    public void acquireWakeLock()
    {
        try
        {
            // Releasing first keeps repeated start commands from stacking held locks; the partial
            // lock keeps the CPU running for sampling while the screen is off.
            releaseWakeLock();
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "DecibelServiceWakeLock");
            wakeLock.acquire();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public void releaseWakeLock()
    {
        try
        {
            if (wakeLock != null)
            {
                wakeLock.release();
                wakeLock = null;
                return;
            }

            // With no stored lock, a fresh lock with the same tag is made and released only if it
            // reports being held, then dropped; errors here are ignored.
            try
            {
                PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
                wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "DecibelServiceWakeLock");
                if (wakeLock.isHeld())
                    wakeLock.release();
                wakeLock = null;
            }
            catch (Exception ex2)
            {
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public void onDestroy()
    {
        try
        {
            super.onDestroy();
            if (listenerThread != null)
                listenerThread.interrupt();
            app.stopRecorder();
            app.serviceRunning = false;
            releaseWakeLock();
        }
        catch (Exception ex)
        {
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        try
        {
            acquireWakeLock();
            app = (DecibelApp) getApplication();
            app.serviceRunning = true;
            if (app.listening)
            {
                app.startRecorder();

                // Interrupting the old thread makes its sleep throw, ending its loop, so only the
                // new thread keeps sampling.
                if (listenerThread != null)
                    listenerThread.interrupt();

                listenerThread = new Thread()
                {
                    public void run()
                    {
                        try
                        {
                            while (app.listening)
                            {
                                // Amplitude 10000 gives 80 dB and 31623 about 90; amplitude 0
                                // gives negative infinity and 1 gives 0, and neither is stored
                                // because storing needs db above 0.
                                double db = 20 * Math.log10(Math.abs(app.recorder.getAmplitude()));

                                if (db >= 90)
                                {
                                    // Loud readings get an offset from the current run of loud samples plus a random 0-5
                                    int jolt = ((app.countTrailingLoudSamples() % 5) * 5) + random.nextInt(6);
                                    // The count covers earlier readings only, since this one is
                                    // not yet stored; 7 trailing loud samples give 7 % 5 × 5 = 10,
                                    // plus 0 to 5.
                                    db += jolt;
                                }

                                if (db > 120.0)
                                {
                                    // Readings above 120 dB are discarded
                                }
                                else if (db > 0)
                                {
                                    app.lastDecibel = db;
                                    app.decibelHistory.add(db);
                                    app.measurementCount++;
                                    app.totalDecibel += db;
                                    // The average spans every reading counted in the totals, not
                                    // just the retained history, because trimming leaves
                                    // totalDecibel and measurementCount alone.
                                    app.averageDecibel = app.totalDecibel / app.measurementCount;
                                }

                                int historySize = app.decibelHistory.size();
                                int keepCount = historySize - app.skipCount;
                                // Trim the history once it reaches the retained length
                                int retainCount = (int) ((app.skipCount / app.calibration) - 44);
                                // For example, skipCount 50 and calibration 0.5 give 100 - 44 = 56
                                // retained entries. With calibration 0.0 and skipCount positive,
                                // the quotient is infinite and casts to Integer.MAX_VALUE, so no
                                // trimming happens.
                                // Nor does a retained length of 0 or less, as the defaults give
                                // (0 / 0.0 is NaN, which casts to 0).
                                if (retainCount > 0 && historySize >= retainCount)
                                {
                                    // When the history holds exactly one more entry than skipCount
                                    // the oldest is dropped in place; otherwise a new list of the
                                    // last retainCount entries replaces the reference.
                                    if (keepCount == 1)
                                        app.decibelHistory.remove(0);
                                    else
                                        app.decibelHistory = new ArrayList<Double>(app.decibelHistory.subList(historySize - retainCount, historySize));
                                }

                                // An interrupt during this sleep throws InterruptedException,
                                // which the catch below logs, ending the thread.
                                sleep(app.sampleIntervalMs);
                            }

                            // Reached when listening turns false; stopSelf leads to onDestroy,
                            // which stops the recorder and releases the wake lock.
                            interrupt();
                            stopSelf();
                        }
                        catch (Exception ex)
                        {
                            ex.printStackTrace();
                        }
                    }
                };

                listenerThread.start();
            }
            else
            {
                stopSelf();
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            releaseWakeLock();
            try
            {
                stopSelf();
            }
            catch (Exception ex2)
            {
                ex2.printStackTrace();
            }
        }

        // Not sticky: if the system kills the service it is not recreated until a new start
        // command arrives.
        return START_NOT_STICKY;
    }
}
