/*
 * Typed settings read by key with a fallback. init installs one shared reader d under lock c. The
 * value factories build subclasses whose retrieve asks d for the stored key and default. get calls
 * retrieve, retrying once with the Binder identity cleared on SecurityException. init must run
 * before get on any factory-made value, because d stays null until then and retrieve dereferences
 * it.
 */
package com.google.android.gms.common.config;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;

/**
 * Typed setting holding a key and a fallback value. Subclasses decide how the value is read.
 */
public abstract class GservicesValue<T> {
   /**
    * c guards only the one-time install of d in init.
    */
   private static final Object c = new Object();
   /**
    * Shared by every factory-made value; the first init's ContentResolver is the one kept.
    */
   private static a d = null;
   private static int e = 0;
   private static String f = "com.google.android.providers.gsf.permission.READ_GSERVICES";
   private T g = null;
   protected final String key;
   protected final T defaultValue;

   protected GservicesValue(String key, T defaultValue) {
      this.key = key;
      this.defaultValue = defaultValue;
   }

   /**
    * Hands in the reader once: each key is read from the Google services settings provider, and a
    * missing provider, row or value gives the flag's default.
    */
   public static void init(Context context) {
      synchronized (c) {
         // Later init calls, even with another Context, leave the first reader in place.
         if (d == null) {
            final ContentResolver resolver = context.getContentResolver();
            d = new a() {
               private String query(String key) {
                  // The key is passed as the only selection argument, and column index 1 of the
                  // first row is taken as the value, so the provider must put the value second, as
                  // GservicesProvider's key,value cursor does.
                  Cursor cursor = resolver.query(Uri.parse("content://com.google.android.gsf.gservices"), null, null, new String[]{key}, null);
                  if (cursor == null) {
                     return null;
                  }
                  try {
                     // An empty cursor gives null and so the default; finally closes the cursor on
                     // every path, including a throwing getString.
                     return cursor.moveToFirst() ? cursor.getString(1) : null;
                  } finally {
                     cursor.close();
                  }
               }

               @Override
               public Boolean a(String key, Boolean defaultValue) {
                  String value = query(key);
                  // Boolean.valueOf gives true only for "true" in any case; stored text such as
                  // "1" gives false, not the default.
                  return value == null ? defaultValue : Boolean.valueOf(value);
               }

               @Override
               public Float a(String key, Float defaultValue) {
                  String value = query(key);
                  // Only a missing value gives the default; text that does not parse, such as
                  // "abc", throws NumberFormatException out of get.
                  return value == null ? defaultValue : Float.valueOf(value);
               }

               @Override
               public Integer a(String key, Integer defaultValue) {
                  String value = query(key);
                  // Integer.valueOf throws for "8000000000", which is beyond int range, while the
                  // Long reader accepts it.
                  return value == null ? defaultValue : Integer.valueOf(value);
               }

               @Override
               public Long a(String key, Long defaultValue) {
                  String value = query(key);
                  return value == null ? defaultValue : Long.valueOf(value);
               }

               @Override
               public String a(String key, String defaultValue) {
                  String value = query(key);
                  return value == null ? defaultValue : value;
               }
            };
         }
      }
   }

   /**
    * d is looked up when get runs, not here, so values may be built before init as long as init
    * runs before the first get.
    */
   public static GservicesValue<Float> value(String key, Float defaultValue) {
      return new GservicesValue<Float>(key, defaultValue) {
         @Override
         protected Float retrieve(String name) {
            // Delegates to d with the stored key and default. The name argument is ignored, as in
            // the other factories.
            return d.a(this.key, this.defaultValue);
         }
      };
   }

   public static GservicesValue<Integer> value(String key, Integer defaultValue) {
      return new GservicesValue<Integer>(key, defaultValue) {
         @Override
         protected Integer retrieve(String name) {
            return d.a(this.key, this.defaultValue);
         }
      };
   }

   public static GservicesValue<Long> value(String key, Long defaultValue) {
      return new GservicesValue<Long>(key, defaultValue) {
         @Override
         protected Long retrieve(String name) {
            return d.a(this.key, this.defaultValue);
         }
      };
   }

   public static GservicesValue<String> value(String key, String defaultValue) {
      return new GservicesValue<String>(key, defaultValue) {
         @Override
         protected String retrieve(String name) {
            return d.a(this.key, this.defaultValue);
         }
      };
   }

   /**
    * The primitive default is boxed to Boolean.
    */
   public static GservicesValue<Boolean> value(String key, boolean defaultValue) {
      return new GservicesValue<Boolean>(key, defaultValue) {
         @Override
         protected Boolean retrieve(String name) {
            return d.a(this.key, this.defaultValue);
         }
      };
   }

   /**
    * Reads the value. On SecurityException the read is retried once with the caller's Binder
    * identity cleared. The identity is always restored, even if the retry throws, and a second
    * exception propagates.
    */
   public final T get() {
      try {
         return retrieve(this.key);
      } catch (SecurityException ex) {
         // Retry with the calling identity cleared.
         long identity = Binder.clearCallingIdentity();
         try {
            return retrieve(this.key);
         } finally {
            Binder.restoreCallingIdentity(identity);
         }
      }
   }

   /**
    * A SecurityException thrown from here makes get try once more; any other exception passes
    * straight out.
    */
   protected abstract T retrieve(String key);

   /**
    * One overload per supported type; the compiler picks it by the static type of defaultValue, so
    * a Float default selects a(String, Float).
    */
   private interface a {
      Boolean a(String key, Boolean defaultValue);

      Float a(String key, Float defaultValue);

      Integer a(String key, Integer defaultValue);

      Long a(String key, Long defaultValue);

      String a(String key, String defaultValue);
   }
}
