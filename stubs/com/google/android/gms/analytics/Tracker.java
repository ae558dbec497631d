// Stand-in for the Play services analytics tracker: it keeps its id and its three switches, and sends nothing.
package com.google.android.gms.analytics;

public class Tracker
{
    public final String trackingId;
    public boolean a, b, c;

    Tracker(String trackingId)
    {
        this.trackingId = trackingId;
    }

    public void a(boolean on)
    {
        a = on;
    }

    public void b(boolean on)
    {
        b = on;
    }

    public void c(boolean on)
    {
        c = on;
    }
}
