// Stand-in for the Google Analytics service of Play services, which Maven Central does not serve.
// It hands out trackers and sends nothing.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics
{
    public static GoogleAnalytics getInstance(Context context)
    {
        // This stub returns a new object on every call, unlike Play services, which hands back one
        // shared instance.
        return new GoogleAnalytics();
    }

    public void setLocalDispatchPeriod(int seconds)
    {
    }

    public Tracker newTracker(String trackingId)
    {
        return new Tracker(trackingId);
    }
}
