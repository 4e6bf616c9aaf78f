/*
 * Loads packaged resources through two independent static helpers that share no state: one reads a
 * raw resource as text, the other decodes an image resource into a Bitmap.
 */
package io.belvofen.sdk;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.LinkedList;

abstract class ResourceLoader {
  private static final String logTag = ResourceLoader.class.getName();

  /**
   * Reads the stream line by line and rejoins the lines with "\n", so line endings become "\n" and
   * a trailing newline is dropped: "a\r\nb\n" yields "a\nb". If reading fails, it logs the error
   * and returns null.
   */
  public static String readRawResource(Resources res, int resId) {
    try {
      try (InputStream stream = res.openRawResource(resId)) {
        LinkedList<String> fileLines = new LinkedList<>();

        try (BufferedReader b = new BufferedReader(new InputStreamReader(stream))) {
          String line = b.readLine();
          while (line != null) {
            fileLines.add(line);
            line = b.readLine();
          }
        }

        return TextUtils.join("\n", fileLines);
      }
    } catch (IOException e) {
      Log.e(logTag, "Exception while reading resource", e);
    }

    return null;
  }

  /**
   * Decodes a resource id without any pixel-density scaling to a Bitmap
   * object.
   */
  public static Bitmap decodeBitmap(Resources res, int bitmapResource) {
    // Id 0 (NO_ID) names no resource, so return null instead.
    if (bitmapResource == 0) {
      return null;
    }

    BitmapFactory.Options options = new BitmapFactory.Options();
    // Without this, the decoder would scale the image to the screen density; with it, the Bitmap
    // keeps its stored pixel size.
    options.inScaled = false;
    return BitmapFactory.decodeResource(res, bitmapResource, options);
  }
}
