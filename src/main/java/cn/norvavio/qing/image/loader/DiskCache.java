/*
 * Stores downloaded images in a journal-backed disk cache and decodes them back at a requested
 * size. openJournal must run once before reads or writes proceed: getBitmap and putImage wait on
 * the shared lock until it clears initializing. Every journal access goes through that one lock,
 * so reads, writes, clearing and flushing never overlap. Each entry keeps the image bytes at index
 * 0 and a "width:height" text at index 1. If the directory is missing, short of space or fails to
 * open, journal stays null, reads return null and writes are skipped.
 */
package cn.norvavio.qing.image.loader;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import cn.norvavio.qing.journal.DeviceCompat;
import cn.norvavio.qing.journal.DiskLruCache;
import cn.norvavio.qing.journal.Editor;
import cn.norvavio.qing.journal.Snapshot;
import cn.norvavio.qing.net.HttpUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

public class DiskCache {

  final private Object lock = new Object();
  private DiskLruCache journal;
  private DiskCacheConfig config;
  /**
   * Starts true so callers arriving before openJournal finishes wait in waitUntilReady.
   */
  private boolean initializing = true;

  public DiskCache(DiskCacheConfig config) {
    super();
    assert config != null;
    this.config = config;
  }

  public void openJournal() {
    synchronized (lock) {
      // An open journal is kept; a new one is opened only when none exists or the old one was
      // closed.
      if (null == journal || journal.isClosed()) {
        journal = null;
        if (null != config.directory) {
          config.directory.mkdirs();
          // Opens only when free space exceeds maxSize; with the default 10485760 bytes, a volume
          // with 8 MiB free leaves the cache disabled.
          if (getUsableSpace(config.directory) > config.maxSize) {
            try {
              journal = DiskLruCache.open(config.directory, 1, 2, config.maxSize);
            } catch (IOException e) {
              // Clearing directory makes later openJournal calls skip opening, so a failed open is
              // not retried.
              config.directory = null;
              Log.e("ImageDiskCache", "init - " + e);
            }
          }
        }
      }
      // Reached whether or not a journal was opened, so waiting callers wake up in both cases.
      initializing = false;
      lock.notifyAll();
    }
  }

  public Bitmap getBitmap(String key, int width, int height) {
    synchronized (lock) {
      waitUntilReady();
      Bitmap bitmap = null;
      if (null != journal) {
        Snapshot snapshot = null;
        try {
          snapshot = journal.get(key);
          if (null != snapshot) {
            InputStream inputStream = snapshot.getInputStream(0);
            if (null != inputStream) {
              // The stream is cast to FileInputStream to decode by descriptor, sampled down toward
              // the requested width and height.
              bitmap = BitmapDecoder.decodeSampledFileDescriptor(((FileInputStream) inputStream).getFD(), width, height);
            }
          }
        } catch (IOException e) {
          Log.e("ImageDiskCache", "getBitmap - " + e);
        } finally {
          if (snapshot != null) {
            snapshot.close();
          }
        }
      }
      return bitmap;
    }
  }

  public void putImage(String key, File file) {
    synchronized (lock) {
      waitUntilReady();
      if (null != journal) {
        try {
          Snapshot snapshot = journal.get(key);
          // Images are written only under keys not yet stored; an existing entry is left as it is.
          if (null == snapshot) {
            Editor editor = journal.edit(key);
            if (editor != null) {
              boolean copied = false;
              InputStream inputStream = null;
              try {
                // Index 1 records the original dimensions, read from the file header without
                // decoding pixels.
                editor.write(1, formatSize(BitmapDecoder.getImageSize(file.getAbsolutePath())));
                inputStream = new FileInputStream(file);
                copied = copyStream(inputStream, editor.newOutputStream(0));
              } catch (IOException e) {
                Log.e("ImageDiskCache", "putImage - " + e);
                HttpUtils.closeQuietly(inputStream);
              }
              // Commit publishes the entry only after a complete copy; any failure aborts the edit
              // so no partial image stays under the key.
              if (copied) {
                editor.commit();
              } else {
                editor.abort();
              }
            }
          } else {
            snapshot.close();
          }
        } catch (IOException e) {
          Log.e("ImageDiskCache", "putImage - " + e);
        }
      }
    }
    // Runs after leaving the synchronized block; flush takes the lock itself.
    flush();
  }

  private String formatSize(Point size) {
    return String.format(Locale.US, "%d:%d", size.x, size.y);
  }

  /**
   * Must be called with lock held, since wait releases and retakes that monitor; interrupts are
   * ignored and the loop keeps waiting until initializing is false.
   */
  private void waitUntilReady() {
    while (initializing) {
      try {
        lock.wait();
      } catch (InterruptedException e) {
      }
    }
  }

  /**
   * Deletes the whole journal and opens an empty one in its place; nothing happens when no journal
   * is open. The nested openJournal call works because the monitor is reentrant.
   */
  public void clear() {
    synchronized (lock) {
      if (journal != null && !journal.isClosed()) {
        initializing = true;
        try {
          journal.delete();
        } catch (IOException e) {
          Log.e("ImageDiskCache", "clear - " + e);
        }
        journal = null;
        openJournal();
      }
    }
  }

  public void flush() {
    synchronized (lock) {
      if (null != journal) {
        try {
          journal.flush();
        } catch (IOException e) {
          Log.e("ImageDiskCache", "flush - " + e);
        }
      }
    }
  }

  private boolean copyStream(InputStream inputStream, OutputStream outputStream) {
    boolean result = false;
    BufferedInputStream bis = null;
    BufferedOutputStream bos = null;
    try {
      bis = new BufferedInputStream(inputStream);
      bos = new BufferedOutputStream(outputStream);
      // Copies in 32 KiB chunks; the result is true only after every byte has been written and
      // flushed, and both streams are closed on every path.
      byte[] b = new byte[1024 * 32];
      int data;
      while ((data = bis.read(b)) != -1) {
        bos.write(b, 0, data);
      }
      bos.flush();
      result = true;
    } catch (IOException e) {
      Log.e("ImageDiskCache", "Error in copyStream - " + e);
    } finally {
      if (bis != null) {
        try {
          bis.close();
        } catch (IOException e) {
        }
      }
      if (bos != null) {
        try {
          bos.close();
        } catch (IOException e) {
        }
      }
    }
    return result;
  }

  /**
   * Uses the external cache root when external storage is mounted or built in, and the internal
   * cache directory if that root is null; with uniqueName "image" the result is that root plus
   * "/image".
   */
  public static File getDiskCacheDir(Context context, String uniqueName) {
    File cachePath = null;
    if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
      || !isExternalStorageRemovable()) {
      cachePath = getDiskCacheRoot(context);
    }
    if (null == cachePath) {
      cachePath = context.getCacheDir();
    }
    return cachePath != null ? new File(cachePath, uniqueName) : null;
  }

  @SuppressLint("NewApi")
  public static boolean isExternalStorageRemovable() {
    if (DeviceCompat.hasGingerbread()) {
      return Environment.isExternalStorageRemovable();
    }
    // Before Gingerbread the storage counts as removable, so only mounted media selects the
    // external root.
    return true;
  }

  @SuppressLint("NewApi")
  public static File getDiskCacheRoot(Context context) {
    final File externalCacheDir;
    if (DeviceCompat.hasFroyo()) {
      externalCacheDir = context.getExternalCacheDir();
    } else {
      final String cacheDir = "/Android/data/" + context.getPackageName() + "/cache/";
      externalCacheDir = new File(Environment.getExternalStorageDirectory().getPath() + cacheDir);
    }
    return externalCacheDir;
  }

  /**
   * Get the amount of usable space available for a given directory. Note that this is not the same as
   * {@link File#getFreeSpace()}, which includes reserved space (doesn't factor in low disk space conditions).
   */
  @SuppressLint("NewApi")
  public static long getUsableSpace(File path) {

    if (DeviceCompat.hasGingerbread()) {
      return path.getUsableSpace();
    }

    StatFs stats = new StatFs(path.getPath());
    // Multiplying as long keeps the product exact: 4096-byte blocks times 1,000,000 available
    // blocks gives 4,096,000,000, beyond Integer.MAX_VALUE.
    return (long) stats.getBlockSize() * stats.getAvailableBlocks();
  }

}
