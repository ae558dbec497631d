package com.google.android.gms.b;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;

/**
 * Typed setting holding a key and a fallback value. Subclasses decide how the value is read.
 */
public abstract class on<T> {
   private static final Object c = new Object();
   private static a d = null;
   private static int e = 0;
   private static String f = "com.google.android.providers.gsf.permission.READ_GSERVICES";
   private T g = null;
   protected final String a;
   protected final T b;

   protected on(String key, T defaultValue) {
      this.a = key;
      this.b = defaultValue;
   }

   /**
    * Hands in the reader once: each key is read from the Google services settings provider, and a
    * missing provider, row or value gives the flag's default.
    */
   public static void a(Context context) {
      synchronized (c) {
         if (d == null) {
            final ContentResolver resolver = context.getContentResolver();
            d = new a() {
               private String b(String key) {
                  Cursor cursor = resolver.query(Uri.parse("content://com.google.android.gsf.gservices"), null, null, new String[]{key}, null);
                  if (cursor == null) {
                     return null;
                  }
                  try {
                     return cursor.moveToFirst() ? cursor.getString(1) : null;
                  } finally {
                     cursor.close();
                  }
               }

               @Override
               public Boolean a(String key, Boolean defaultValue) {
                  String value = b(key);
                  return value == null ? defaultValue : Boolean.valueOf(value);
               }

               @Override
               public Float a(String key, Float defaultValue) {
                  String value = b(key);
                  return value == null ? defaultValue : Float.valueOf(value);
               }

               @Override
               public Integer a(String key, Integer defaultValue) {
                  String value = b(key);
                  return value == null ? defaultValue : Integer.valueOf(value);
               }

               @Override
               public Long a(String key, Long defaultValue) {
                  String value = b(key);
                  return value == null ? defaultValue : Long.valueOf(value);
               }

               @Override
               public String a(String key, String defaultValue) {
                  String value = b(key);
                  return value == null ? defaultValue : value;
               }
            };
         }
      }
   }

   public static on<Float> a(String key, Float defaultValue) {
      return new on<Float>(key, defaultValue) {
         @Override
         protected Float a(String name) {
            // Delegates to d with the stored key and default. The name argument is ignored, as in
            // the other factories.
            return d.a(this.a, this.b);
         }
      };
   }

   public static on<Integer> a(String key, Integer defaultValue) {
      return new on<Integer>(key, defaultValue) {
         @Override
         protected Integer a(String name) {
            return d.a(this.a, this.b);
         }
      };
   }

   public static on<Long> a(String key, Long defaultValue) {
      return new on<Long>(key, defaultValue) {
         @Override
         protected Long a(String name) {
            return d.a(this.a, this.b);
         }
      };
   }

   public static on<String> a(String key, String defaultValue) {
      return new on<String>(key, defaultValue) {
         @Override
         protected String a(String name) {
            return d.a(this.a, this.b);
         }
      };
   }

   /**
    * The primitive default is boxed to Boolean.
    */
   public static on<Boolean> a(String key, boolean defaultValue) {
      return new on<Boolean>(key, defaultValue) {
         @Override
         protected Boolean a(String name) {
            return d.a(this.a, this.b);
         }
      };
   }

   /**
    * Reads the value. On SecurityException the read is retried once with the caller's Binder
    * identity cleared. The identity is always restored, even if the retry throws, and a second
    * exception propagates.
    */
   public final T a() {
      try {
         return a(this.a);
      } catch (SecurityException ex) {
         // Retry with the calling identity cleared.
         long identity = Binder.clearCallingIdentity();
         try {
            return a(this.a);
         } finally {
            Binder.restoreCallingIdentity(identity);
         }
      }
   }

   protected abstract T a(String key);

   private interface a {
      Boolean a(String key, Boolean defaultValue);

      Float a(String key, Float defaultValue);

      Integer a(String key, Integer defaultValue);

      Long a(String key, Long defaultValue);

      String a(String key, String defaultValue);
   }
}
