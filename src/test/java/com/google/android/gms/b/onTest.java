package com.google.android.gms.b;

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
public class onTest
{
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
        Robolectric.setupContentProvider(GservicesProvider.class, "com.google.android.gsf.gservices");
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        put(resolver, "f", "1.5");
        put(resolver, "i", "7");
        put(resolver, "l", "8000000000");
        put(resolver, "s", "text");
        put(resolver, "b", "true");

        assertEquals(1.5f, on.a("f", 0f).a(), 0f);
        assertEquals(Integer.valueOf(7), on.a("i", 0).a());
        assertEquals(Long.valueOf(8000000000L), on.a("l", 0L).a());
        assertEquals("text", on.a("s", "none").a());
        assertTrue(on.a("b", false).a());
        assertEquals("none", on.a("missing", "none").a());
    }

    @Test
    public void securityExceptionIsRetriedOnce()
    {
        assertEquals("v", failing(1).a());
        try
        {
            failing(2).a();
            fail();
        }
        catch (SecurityException expected)
        {
        }
    }

    static on<String> failing(final int failures)
    {
        return new on<String>("k", "d")
        {
            int calls;

            @Override
            protected String a(String key)
            {
                if (calls++ < failures)
                    throw new SecurityException();
                return "v";
            }
        };
    }
}
