/*
 * Static helpers for Estimote cloud calls: one opens the private "estimote" preferences file, and
 * the others build the User-Agent string from the app label, the device name and the Android
 * release.
 */
package com.estimote.sdk.cloud.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

public class CloudHelper
{
  public static SharedPreferences getEstimotePreferences(Context context)
  {
    return context.getSharedPreferences("estimote", Context.MODE_PRIVATE);
  }

  private static String getDeviceName()
  {
    // Avoids repeating the maker: MANUFACTURER "Maker" with MODEL "Maker X1" gives "Maker X1",
    // while MODEL "X1" gives "Maker X1".
    if (Build.MODEL.startsWith(Build.MANUFACTURER)) return Build.MODEL;
    return Build.MANUFACTURER + " " + Build.MODEL;
  }

  public static String getUserAgent(Context context)
  {
    Object[] formatArgs = new Object[4];
    formatArgs[0] = getAppName(context);
    formatArgs[1] = getDeviceName();
    formatArgs[2] = Build.VERSION.RELEASE;
    formatArgs[3] = "0.13.0";
    // Produces, for example, "MyApp (Maker X1; Android 8.0) EstimoteAndroidSDK/0.13.0 like
    // EstimoteSDK/4.9.0".
    return String.format("%s (%s; Android %s) EstimoteAndroidSDK/%s like EstimoteSDK/4.9.0", formatArgs);
  }

  private static String getAppName(Context context)
  {
    // labelRes is 0 when the app declares no label resource, so the package name is used instead.
    if (context.getApplicationInfo().labelRes != 0) return context.getString(context.getApplicationInfo().labelRes);
    return context.getPackageName();
  }
}
