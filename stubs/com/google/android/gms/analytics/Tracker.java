// Stand-in for the Play services analytics tracker: it keeps its id and its three switches, and sends nothing.
package com.google.android.gms.analytics;

public class Tracker
{
    public final String trackingId;
    /**
     * These readable switch fields exist only in this stub; the real Tracker has none.
     */
    public boolean exceptionReporting, advertisingIdCollection, autoActivityTracking;

    Tracker(String trackingId)
    {
        this.trackingId = trackingId;
    }

    public void enableExceptionReporting(boolean on)
    {
        exceptionReporting = on;
    }

    public void enableAdvertisingIdCollection(boolean on)
    {
        advertisingIdCollection = on;
    }

    public void enableAutoActivityTracking(boolean on)
    {
        autoActivityTracking = on;
    }
}
