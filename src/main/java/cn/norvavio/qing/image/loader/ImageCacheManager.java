/*
 * Loads images for callers through memory, disk and network, with one process-wide instance.
 * loadImage answers from the memory cache at once, or queues a LoadTask on a five-thread pool,
 * merging requests for the same image and size into one task through pendingLoads. A task tries
 * memory, then the disk cache, then downloads to a temporary file, and posts the result to the
 * main thread, where CallbackNotifier tells each registered callback which of its load ids were
 * served. The loader's reference to the bitmap is released after notification.
 */
package cn.norvavio.qing.image.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import cn.norvavio.qing.api.QingApi;
import cn.norvavio.qing.net.HttpUtils;
import cn.norvavio.qing.transfer.FileDownloadRequest;
import cn.norvavio.qing.journal.SyncQueue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class ImageCacheManager {

  private static final ThreadFactory threadFactory = new CacheThreadFactory();
  private static final ThreadPoolExecutor executor = new ThreadPoolExecutor(5, 5, 0, TimeUnit.MILLISECONDS, new SyncQueue(), threadFactory);
  private static final Object instanceLock = new Object();
  private static ImageCacheManager instance = null;

  final DiskCache diskCache;
  final HashMap callbacks = new HashMap();
  private final Context appContext;
  private final android.os.Handler mainHandler;
  private final AtomicLong callbackIdCounter = new AtomicLong(0);
  private final AtomicLong loadIdCounter = new AtomicLong(0);
  private final MemoryCache memoryCache;

  /**
   * Maps a full cache key to the LoadTask serving it, from queueLoad until deliverResult;
   * synchronized on the map itself.
   */
  private final HashMap pendingLoads = new HashMap();

  private ImageCacheManager(Context context) {
    this.mainHandler = new android.os.Handler(context.getMainLooper());
    this.appContext = context.getApplicationContext();
    // One eighth of the maximum heap: with a 64 MiB heap the memory cache holds 8388608 bytes of
    // bitmap data.
    this.memoryCache = new MemoryCache(MemoryCache.calculateMemoryCacheSize(0.125f));
    DiskCacheConfig config = new DiskCacheConfig(context, "image");
    this.diskCache = new DiskCache(config);
    // The journal opens on its own thread so construction does not block on disk; disk reads and
    // writes wait for it.
    new Thread(new DiskInitTask(this)).start();
  }

  public static ImageCacheManager getInstance(Context context) {
    synchronized (instanceLock) {
      // Only the first call's context is used; later calls get the same instance whatever context
      // they pass.
      if (null == instance) {
        instance = new ImageCacheManager(context);
      }
      return instance;
    }
  }

  public void clear() {
    diskCache.clear();
    memoryCache.clear();
  }

  public Long registerCallback(final ImageCallback callback) {
    synchronized (callbacks) {
      // Ids start at 1, since the counter starts at 0 and is incremented before use.
      long callbackId = callbackIdCounter.incrementAndGet();
      callbacks.put(callbackId, callback);
      return callbackId;
    }
  }

  public void unregisterCallback(final Long callbackId) {
    synchronized (callbacks) {
      callbacks.remove(callbackId);
    }
  }

  /**
   * On a memory hit the bitmap already carries a reference acquired for the caller, who must
   * release it; otherwise loadId names the queued load and the result arrives through the callback
   * registered under callbackId.
   */
  public LoadResult loadImage(ImageRequest request, long callbackId) {
    LoadResult result = new LoadResult();
    RefCountedBitmap value = memoryCache.get(buildCacheKey(request));
    if (null != value) {
      result.bitmap = value;
    } else {
      result.loadId = queueLoad(request, callbackId);
    }
    return result;
  }

  private long queueLoad(ImageRequest request, long callbackId) {
    synchronized (pendingLoads) {
      long loadId = loadIdCounter.incrementAndGet();
      String key = buildCacheKey(request);
      LoadTask task = (LoadTask) pendingLoads.get(key);
      // A load for the same key is already pending, so the new id joins that task instead of
      // starting a second download.
      if (null != task) {
        task.registerLoadId(callbackId, loadId);
        resubmitTask(task);
      } else {
        task = new LoadTask(this, request);
        task.registerLoadId(callbackId, loadId);
        pendingLoads.put(key, task);
        submitTask(task);
      }
      return loadId;
    }
  }

  public static String buildCacheKey(ImageRequest request) {
    // The requested size is part of the key, so memory entries and pending loads are kept per
    // size: namespace "a" at 200 by 100 gives "a_" plus the digest plus "_200_100".
    return String.format(Locale.US, "%s_%s_%d_%d", request.namespace, md5Hex(request.url), request.width, request.height);
  }

  public static String buildBaseKey(ImageRequest request) {
    // Leaves out the size so one disk entry serves every requested size, each decoded with its own
    // sampling.
    return request.namespace + "_" + md5Hex(request.url);
  }

  private static String md5Hex(String key) {
    String cacheKey;
    try {
      final MessageDigest digest = MessageDigest.getInstance("MD5");
      digest.update(key.getBytes());
      cacheKey = HttpUtils.toHex(digest.digest());
    } catch (NoSuchAlgorithmException e) {
      cacheKey = String.valueOf(key.hashCode());
    }
    return cacheKey;
  }

  private void submitTask(LoadTask task) {
    executor.execute(task);
  }

  private void resubmitTask(LoadTask task) {
    // Re-queue the task only if it has not started yet
    if (executor.remove(task)) {
      executor.execute(task);
    }
  }

  private void onLoadStart(LoadTask loadTask) {
  }

  private RefCountedBitmap loadBitmap(LoadTask loadTask) {
    RefCountedBitmap value = null;
    String key = buildCacheKey(loadTask.request);
    // Checked again because another task may have filled the entry since loadImage missed it; a
    // hit acquires a reference that CallbackNotifier later releases.
    value = memoryCache.get(key);
    if (null == value) {
      Bitmap bitmap;
      bitmap = loadFromDiskCache(loadTask.request);
      if (null == bitmap) {
        try {
          // A download or decode failure is logged and leaves bitmap null, which reaches callers
          // through the no-bitmap callback.
          bitmap = downloadAndDecode(loadTask.request);
        } catch (Exception e) {
          Log.d("ImageCacheManager", "download image fail, url = " + loadTask.request.url, e);
        }
      }
      if (null != bitmap) {
        // create holds one reference for this loader and put adds one for the cache, so the count
        // is 2 until the notifier releases the loader's.
        value = RefCountedBitmap.create(bitmap);
        memoryCache.put(key, value);
      }
    }
    return value;
  }

  private void deliverResult(LoadTask task, RefCountedBitmap bitmap) {
    synchronized (pendingLoads) {
      // Removed before posting, so a later request for this key queues a fresh task instead of
      // joining one that has finished.
      pendingLoads.remove(buildCacheKey(task.request));
    }
    mainHandler.post(new CallbackNotifier(this, task, bitmap));
  }

  private Bitmap loadFromDiskCache(ImageRequest request) {
    Bitmap bitmap = null;
    String key = buildBaseKey(request);
    bitmap = diskCache.getBitmap(key, request.width, request.height);
    return bitmap;
  }

  private Bitmap decodeCacheFile(File cacheFile, ImageRequest request) {
    return BitmapDecoder.decodeSampledFile(cacheFile.getAbsolutePath(), request.width, request.height);
  }

  private File getCacheFile(ImageRequest request) {
    File cacheFile = null;
    // Temporary downloads go to a ".image" directory under the same cache root, each file named by
    // the full cache key.
    File cacheDir = DiskCache.getDiskCacheDir(appContext, ".image");
    if (null != cacheDir) {
      if (!cacheDir.exists()) {
        cacheDir.mkdirs();
      }
      cacheFile = new File(cacheDir, buildCacheKey(request));
    }
    return cacheFile;
  }

  private Bitmap downloadAndDecode(ImageRequest request) throws IOException {
    File cacheFile = getCacheFile(request);
    if (null != cacheFile) {
      FileOutputStream outputStream = null;
      try {
        outputStream = new FileOutputStream(cacheFile);
        FileDownloadRequest downloadRequest = new FileDownloadRequest(0, request.url, outputStream);
        QingApi.getClient().perform(downloadRequest);
        outputStream.flush();
        // Closed before putImage copies the file and before decoding, so both read the complete
        // download; nulling the reference keeps the finally block from closing it again.
        outputStream.close();
        outputStream = null;
        diskCache.putImage(buildBaseKey(request), cacheFile);
        return decodeCacheFile(cacheFile, request);
      } finally {
        HttpUtils.closeQuietly(outputStream);
        // The temporary file is removed once its bytes have been copied to the disk cache and
        // decoded, or after a failure.
        cacheFile.delete();
      }
    }
    return null;
  }

  static class DiskInitTask implements Runnable {

    final ImageCacheManager manager;

    DiskInitTask(ImageCacheManager manager) {
      this.manager = manager;
    }

    @Override
    public void run() {
      manager.diskCache.openJournal();
    }
  }

  static class LoadTask implements Runnable {

    final ImageCacheManager manager;
    ImageRequest request;
    HashMap callbacksById;

    public LoadTask(ImageCacheManager manager, ImageRequest request) {
      this.manager = manager;
      this.request = request;
      this.callbacksById = new HashMap();
    }

    /**
     * Groups load ids by callback id, so a callback behind several requests for one key receives
     * all its ids in a single call.
     */
    public void registerLoadId(long callbackId, long loadId) {
      HashSet loadIds
        = (HashSet) callbacksById.get(callbackId);
      if (null == loadIds) {
        loadIds = new HashSet();
        loadIds.add(loadId);
        callbacksById.put(callbackId, loadIds);
      } else {
        loadIds.add(loadId);
      }
    }

    @Override
    public void run() {
      notifyStarted();
      notifyFinished(loadBitmap());
    }

    private void notifyStarted() {
      manager.onLoadStart(this);
    }

    private RefCountedBitmap loadBitmap() {
      return manager.loadBitmap(this);
    }

    private void notifyFinished(RefCountedBitmap bitmap) {
      manager.deliverResult(this, bitmap);
    }
  }

  static class CallbackNotifier implements Runnable {

    public final LoadTask task;
    public final RefCountedBitmap bitmap;
    private final ImageCacheManager manager;

    public CallbackNotifier(ImageCacheManager manager, LoadTask task, RefCountedBitmap bitmap) {
      this.manager = manager;

      assert task != null;
      this.task = task;
      this.bitmap = bitmap;
    }

    @Override
    public void run() {
      // Holding the callbacks lock keeps registration and unregistration out during delivery; a
      // callback unregistered before this runs is skipped.
      synchronized (manager.callbacks) {
        Iterator<Map.Entry> iter = task.callbacksById.entrySet().iterator();
        while (iter.hasNext()) {
          Map.Entry p = iter.next();
          ImageCallback callback =
            (ImageCallback) manager.callbacks.get(p.getKey());
          if (null != callback) {
            notifyCallback(callback, (HashSet) p.getValue());
          }
        }
      }
      // Releases the loader's reference after the callbacks have run; a callback that keeps the
      // bitmap must acquire its own, or a count reaching zero recycles it.
      if (null != bitmap) {
        bitmap.release();
      }
    }

    private void notifyCallback(ImageCallback callback, HashSet loadIds) {
      if (null != bitmap) {
        callback.onImageLoaded(task.request, loadIds, bitmap);
      } else {
        callback.onImageLoaded(task.request, loadIds);
      }
    }
  }

  static final class CacheThreadFactory implements ThreadFactory {

    private final AtomicInteger counter = new AtomicInteger(1);

    @Override
    public Thread newThread(Runnable runnable) {
      return new Thread(runnable, "ImageCacheManager #" + counter.getAndIncrement());
    }
  }
}
