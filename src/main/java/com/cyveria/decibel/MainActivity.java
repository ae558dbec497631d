/*
 * Starts listening only once RECORD_AUDIO is held. onCreate either starts ListenerService at once
 * or asks for the permission. The permission callback re-checks the grant itself and ignores
 * grantResults. The shared DecibelApp.listening flag is set before the service starts and cleared
 * when the activity is destroyed.
 */
package com.cyveria.decibel;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class MainActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (((DecibelApp) getApplication()).hasRecordPermission())
            startListening();
        else
            requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 0);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        if (((DecibelApp) getApplication()).hasRecordPermission())
            startListening();
    }

    void startListening()
    {
        ((DecibelApp) getApplication()).listening = true;
        startService(new Intent(this, ListenerService.class));
    }

    @Override
    protected void onDestroy()
    {
        ((DecibelApp) getApplication()).listening = false;
        super.onDestroy();
    }
}
