/*
 * Settings for DiskCache: a 10485760-byte size cap and a directory that may be null.
 */
package cn.norvavio.qing.image.loader;

import android.content.Context;

import java.io.File;

public class DiskCacheConfig {

  public int maxSize = 10 * 1024 * 1024; // bytes
  public File directory;

  public DiskCacheConfig(Context context, String uniqueName) {
    this.directory = DiskCache.getDiskCacheDir(context, uniqueName);
  }
}
