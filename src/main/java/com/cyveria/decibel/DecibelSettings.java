/*
 * Reads adsRemoved from the private DecibelSettings preferences once, in the constructor, so later
 * writes need a new instance; a missing value gives 0.
 */
package com.cyveria.decibel;

import android.content.Context;

public class DecibelSettings
{
    // 1 once the remove-ads purchase is stored; nothing in the app stores it.
    public int adsRemoved;

    public DecibelSettings(Context context)
    {
        adsRemoved = context.getSharedPreferences("DecibelSettings", Context.MODE_PRIVATE).getInt("adsRemoved", 0);
    }
}
