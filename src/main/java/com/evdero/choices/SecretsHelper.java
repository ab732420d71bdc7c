/*
 * Loads the choicesapp native library when the class is first used; initialize hands the app's
 * AssetManager to native code and get forwards each key lookup to it.
 */
package com.evdero.choices;

import android.content.Context;
import android.content.res.AssetManager;

public class SecretsHelper
{
  private static native void initializeNative(AssetManager assetManager);
  
  private static native String getNative(String key);
  
  static
  {
    System.loadLibrary("choicesapp");
  }
  
  public static void initialize(Context context)
  {
    initializeNative(context.getAssets());
  }
  
  public static String get(String key)
  {
    return getNative(key);
  }
}
