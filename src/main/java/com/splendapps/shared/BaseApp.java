/*
 * Application base that calls the subclass's configure right after super.onCreate, so the app
 * code, store link, ad ids and removal SKU are filled before any activity or service is created.
 */
package com.splendapps.shared;

import android.app.Application;
import android.content.pm.PackageManager;

public abstract class BaseApp extends Application
{
    public int appCode;
    public String marketUrl;
    public String removeAdsSku;
    public String adMobAppId;

    public abstract void configure();

    @Override
    public void onCreate()
    {
        super.onCreate();
        configure();
    }

    public boolean adsEnabled()
    {
        // Always true here; a subclass must override to turn ads off.
        return true;
    }

    public String getResourceString(int resId)
    {
        return getResources().getString(resId);
    }

    public boolean hasPermissions(String[] permissions)
    {
        // Every permission must be granted; the first refused one returns false, and an empty
        // array returns true.
        for (String permission : permissions)
        {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED)
                return false;
        }
        return true;
    }
}
