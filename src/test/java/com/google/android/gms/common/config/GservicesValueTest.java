/*
 * Checks the typed readers against the stub settings provider registered under the gservices
 * authority. It also checks that get retries a SecurityException exactly once.
 */
package com.google.android.gms.common.config;

import static org.junit.Assert.*;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

import com.google.android.gsf.GservicesProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GservicesValueTest
{
    /**
     * Inserts one key and value row through the resolver; the stub provider keeps it in its map.
     */
    static void put(ContentResolver resolver, String key, String value)
    {
        ContentValues row = new ContentValues();
        row.put("key", key);
        row.put("value", value);
        resolver.insert(Uri.parse("content://com.google.android.gsf.gservices"), row);
    }

    @Test
    public void flagsReadTheServicesSettings()
    {
        // Registering under this authority lets the resolver's queries reach the stub.
        Robolectric.setupContentProvider(GservicesProvider.class, "com.google.android.gsf.gservices");
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        put(resolver, "f", "1.5");
        put(resolver, "i", "7");
        // 8000000000 is beyond int range, so it can only be read through the Long overload that 0L
        // selects.
        put(resolver, "l", "8000000000");
        put(resolver, "s", "text");
        put(resolver, "b", "true");

        // The literal type of each default picks the factory: 0f Float, 0 Integer, 0L Long, false
        // boolean.
        assertEquals(1.5f, GservicesValue.value("f", 0f).get(), 0f);
        assertEquals(Integer.valueOf(7), GservicesValue.value("i", 0).get());
        assertEquals(Long.valueOf(8000000000L), GservicesValue.value("l", 0L).get());
        assertEquals("text", GservicesValue.value("s", "none").get());
        assertTrue(GservicesValue.value("b", false).get());
        // The key was never inserted, so the cursor is empty and the default comes back.
        assertEquals("none", GservicesValue.value("missing", "none").get());
    }

    @Test
    public void securityExceptionIsRetriedOnce()
    {
        // With one failure, the first retrieve throws and the retry inside get returns "v".
        assertEquals("v", failing(1).get());
        try
        {
            // With two failures the retry also throws and that exception propagates; fail runs
            // only if get returned.
            failing(2).get();
            fail();
        }
        catch (SecurityException expected)
        {
        }
    }

    static GservicesValue<String> failing(final int failures)
    {
        return new GservicesValue<String>("k", "d")
        {
            // Counts retrieve calls on this instance; the post-increment compares before counting,
            // so failures n gives exactly n throws.
            int calls;

            @Override
            protected String retrieve(String key)
            {
                if (calls++ < failures)
                    throw new SecurityException();
                return "v";
            }
        };
    }
}
