/*
 * Declares a string-keyed bitmap cache: lookup, insertion, removal, clearing and listing keys.
 */
package cache;

import android.graphics.Bitmap;

import java.util.Collection;

public abstract interface BitmapCache {
  public abstract void clear();
  
  public abstract Bitmap get(String key);
  
  public abstract Bitmap remove(String key);
  
  public abstract boolean put(String key, Bitmap result);
  
  public abstract Collection keys();
}
