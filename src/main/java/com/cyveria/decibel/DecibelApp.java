/*
 * Application subclass that holds the decibel meter's shared state: listening flags, the current
 * AudioRecorder, a history of readings and running statistics, which ListenerService writes from
 * its sampling thread. onCreate builds the settings object and an analytics tracker, and configure
 * supplies store and ad identifiers to BaseApp. startRecorder and stopRecorder replace or halt the
 * single recorder instance and swallow any failure.
 */
package com.cyveria.decibel;

import android.Manifest;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.config.GservicesValue;
import com.splendapps.shared.BaseApp;

import java.util.ArrayList;

public class DecibelApp extends BaseApp
{
    public boolean listening = false;
    public boolean calibrating = false;
    public boolean serviceRunning = false;
    public DecibelSettings billing;
    public AudioRecorder recorder;

    /**
     * Readings in arrival order, newest last; ListenerService appends values in (0, 120] and may
     * swap in a trimmed copy, so keep no long-lived reference to this list.
     */
    public ArrayList<Double> decibelHistory = new ArrayList<Double>();
    public int skipCount = 0;
    public int sampleCount = 0;
    public int sampleIntervalMs = 200;

    public double calibration = 0.0;
    public double maxDecibel = 120.0;
    public double lastDecibel = 0.0;
    public double minDecibel = 0.0;
    public double peakDecibel = 0.0;
    public double averageDecibel = 0.0;
    public double totalDecibel = 0.0;
    /**
     * Number of readings summed into totalDecibel; averageDecibel is their quotient.
     */
    public double measurementCount = 0.0;

    public static Tracker tracker;
    public static GoogleAnalytics analytics;

    @Override
    public void configure()
    {
        appCode = 6;
        marketUrl = "market://details?id=com.cyveria.decibel";
        removeAdsSku = "iap_decibel_remove_ads";
        adMobAppId = "ca-app-pub-0000000000000000~0000000000";
    }

    @Override
    public boolean adsEnabled()
    {
        // Ads show unless the stored flag is exactly 1; billing is only assigned in onCreate.
        return !(billing.adsRemoved == 1);
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        billing = new DecibelSettings(this);

        analytics = GoogleAnalytics.getInstance(this);
        analytics.setLocalDispatchPeriod(1800);
        tracker = analytics.newTracker(getResourceString(R.string.GATrackingID));
        tracker.enableExceptionReporting(true);
        tracker.enableAdvertisingIdCollection(true);
        tracker.enableAutoActivityTracking(true);

        GservicesValue.init(this);
    }

    double calibrate(double decibel)
    {
        // With the default calibration of 0.0 the result is 0; for example 50 dB with calibration
        // 0.5 gives 1.2 × 50 × 0.5 = 30.
        return 1.2 * decibel * this.calibration;
    }

    public boolean hasRecordPermission()
    {
        return hasPermissions(new String[]{Manifest.permission.RECORD_AUDIO});
    }

    /**
     * Counts the consecutive readings of at least 90 dB at the end of the history, stopping at the
     * first quieter one; history [80, 95, 92] gives 2, an empty history gives 0, and any exception
     * yields 0.
     */
    public int countTrailingLoudSamples()
    {
        int sum = 0;
        boolean stillLooping = true;
        try
        {
            int i = decibelHistory.size();
            for (i -= 1;
                 i >= 0 && stillLooping;
                 i--)
            {
                double sample = decibelHistory.get(i);
                if (sample >= 90)
                {
                    sum++;
                }
                else
                {
                    stillLooping = false;
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            sum = 0;
        }

        return sum;
    }

    /**
     * Each call builds a new recorder. Failures are swallowed, so recorder may be an unstarted new
     * one or, if construction threw, the previous one.
     * The previous recorder is stopped first.
     */
    public void startRecorder()
    {
        try
        {
            stopRecorder();
            recorder = new AudioRecorder(this);
            recorder.startRecording();
        }
        catch (Exception ex)
        {
        }
    }

    public void stopRecorder()
    {
        // recorder is null until startRecorder first runs; the resulting NullPointerException is
        // swallowed, as is any failure from stopRecording.
        try
        {
            recorder.stopRecording();
        }
        catch (Exception ex)
        {
        }
    }
}
