/*
 * Keeps a per-user disk cache of cloud files in front of the QingApi calls. Downloads land in a
 * temporary download entry, then are renamed into a new group directory of the complete cache and
 * recorded in its config table. Uploads first copy the local file into an upload entry, send it in
 * blocks, commit it, and then move that copy into the complete cache the same way. Partly done
 * transfers save their offset or upload state in the entry configs, so a later call continues from
 * there. A usage counter kept through VersionStore grows after each stored file, and once it
 * passes 1.2 times the configured limit clearCacheToLimit rescans the cache and deletes files in
 * ascending key order until the total fits.
 */
package cn.norvavio.qing.api;

import android.text.TextUtils;

import cn.norvavio.qing.auth.Session;
import cn.norvavio.qing.cache.CacheDirManager;
import cn.norvavio.qing.cache.CacheDirectory;
import cn.norvavio.qing.cache.DownloadConfigItem;
import cn.norvavio.qing.cache.DownloadEntry;
import cn.norvavio.qing.cache.DownloadEntryLoader;
import cn.norvavio.qing.cache.FileUtils;
import cn.norvavio.qing.cache.FinishConfigTable;
import cn.norvavio.qing.cache.FinishEntryLoader;
import cn.norvavio.qing.cache.FinishItem;
import cn.norvavio.qing.cache.UlConfigItem;
import cn.norvavio.qing.cache.UlEntry;
import cn.norvavio.qing.cache.UlEntryHelper;
import cn.norvavio.qing.cache.VersionStore;
import cn.norvavio.qing.g.exception.AbortException;
import cn.norvavio.qing.g.exception.ApiException;
import cn.norvavio.qing.g.exception.NetworkException;
import cn.norvavio.qing.g.exception.NetworkTimeoutException;
import cn.norvavio.qing.g.exception.QingException;
import cn.norvavio.qing.g.exception.StateException;
import cn.norvavio.qing.http.request.ApiResult;
import cn.norvavio.qing.log.QingLog;
import cn.norvavio.qing.net.HttpUtils;
import cn.norvavio.qing.sync.model.BlockManifest;
import cn.norvavio.qing.sync.model.DownloadTask;
import cn.norvavio.qing.sync.model.FileItem;
import cn.norvavio.qing.sync.model.UploadPlan;
import cn.norvavio.qing.sync.model.UploadTask;
import cn.norvavio.qing.transfer.ChunkedUploader;
import cn.norvavio.qing.transfer.ResumableUploader;
import cn.norvavio.qing.transfer.UploadState;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.RandomAccessFile;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * All members are static. The only state they share is on disk, under the cache root: the c, d and
 * u trees for the complete, download and upload caches, each split by user id, plus the usage
 * counter.
 */
public class CloudFileCache {
    /**
     * Download and cache a cloud file to local storage.
     */
    public static File openCloudFile(Session session, String fileId,
                                     Throttle throttle, int type) throws QingException {
        QingLog.verbose("openCloudFile() ready try to open the cloud file, fileid: %s", fileId);

        File cacheFile = null;
        // A null session or empty id fails before any cache directory or server call is touched.
        if (session == null || TextUtils.isEmpty(fileId)) {
            throw new IllegalArgumentException();
        }

        // A type of 1 reads only the complete cache and never calls the server, so a miss returns
        // null. Any other value fetches current metadata and may download.
        if(type == 1) {
            // open from the local cache only
            QingLog.verbose("try to open the cloud file in the local cache only, fileid: %s", fileId);
            // This only loads an existing entry and does not create one, so a file id that was
            // never cached yields null here.
            CacheDirManager entry = FinishEntryLoader.loadFinishEntry(session, fileId);
            if(entry != null) {
                QingLog.verbose("finsih cache file hit!");
                cacheFile = getCachedFile(session, fileId, entry);
            }
            else {
                QingLog.verbose("no file in the cache.");
            }
        }
        else {
            // caches file
            // query the info from server
            ApiResult<FileItem> result = QingApi.getFileMetadata(session, fileId);
            // A metadata failure is thrown with the server's result code and message, before any
            // cache directory is created.
            if (!result.isOk()) {
                throw new ApiException(result.result, result.msg);
            }

            final FileItem item = result.data;
            // The entry is created on first use, so resolveCloudFile always has a config table to
            // compare against.
            CacheDirManager entry = getOrCreateCacheConfig(session, fileId);
            cacheFile = resolveCloudFile(session, entry, item, throttle);
        }

        return cacheFile;
    }

    /**
     * Get the cached file or download it.
     */
    private static File resolveCloudFile(Session session, CacheDirManager entry,
                                         FileItem item, Throttle throttle) throws QingException {
        File dataFile = null;
        FinishConfigTable config = entry.getConfig();

        boolean cacheHit = false;

        // A cached copy counts as current only when the server's taskId equals the task id saved
        // as latest by saveCloudConfig and the server name equals that item's stored path. After a
        // rename on the server, for example, the names differ and the file is fetched again even
        // though the task id is unchanged.
        if (item.taskId == config.getLastUpdateTime()) {
            if (item.name.equals(config.getLatestByTaskId(
                    config.getLastUpdateTime()).getPath())) {
                // This is still a miss if the recorded file is gone from disk, for example after
                // eviction, so the file's existence is checked rather than trusting the config
                // alone.
                File file = getCachedFile(session, item.fileId, entry);
                if (file != null) {
                    QingLog.verbose("can get the cloud file %s in the cache!", item.name);
                    dataFile = file;
                    cacheHit = true;
                }
            }
        }

        if (!cacheHit) {
            dataFile = downloadCloudFile(session, item, throttle);
        }

        return dataFile;
    }

    /**
     * Get the file from the cached file based on fileid.
     */
    private static File getCachedFile(Session session, String fileid,
                                      CacheDirManager entry) {
        File cacheFile = null;
        FinishConfigTable config = entry.getConfig();

        // lastUpdateTime holds the task id of the newest non-history item. clearCacheToLimit sets
        // it to -1 when it evicts that item, and the positive check below turns that into a miss.
        long taskId = config.getLastUpdateTime();

        if (taskId > 0) {
            FinishItem item = config.getLatestByTaskId(taskId);
            // Files live in one directory per group id, so each new version gets its own
            // subdirectory next to older ones.
            File file = entry.fileAt(item.getGroupId(), item.getPath());
            if (file.exists()) {
                cacheFile = file;
            }
        }

        return cacheFile;
    }

    /**
     * Download a file and save it to the cache.
     */
    private static File downloadCloudFile(Session session, FileItem item,
                                          Throttle throttle) throws QingException {
        QingLog.verbose("begin download the cloud file %s", item.name);

        // The server name becomes a file name inside the cache directory, so a name with a
        // separator, or '.' or '..', is refused before any entry is created.
        if (!isPlainFileName(item.name)) {
            throw new QingException("invalid cloud file name");
        }

        File cacheFile = null;

        DownloadEntry entry = checkDownloadFile(session, item);
        // The byte count recorded in the entry is reconciled with the temp file on disk, so the
        // transfer starts from an offset that matches what is really there.
        checkDownloadEntry(entry, item);

        ApiResult<Void> downloadResult = performDownload(session, item, entry, throttle);

        if (!downloadResult.isOk()) {
            QingLog.verbose("fail to download the cloud file %s", item.name);
            throw new ApiException(downloadResult.result, downloadResult.msg);
        }
        else {
            QingLog.verbose("success to download the cloud file %s", item.name);
            // Records the full size as the byte count written, matching the finished temp file.
            updateDownloadMeta(item, item.size, entry);
            CacheDirManager cacheEntry = getOrCreateCacheConfig(session, item.fileId);
            // incrementVersion yields a fresh group id, so the new copy goes into a new
            // subdirectory instead of overwriting an older one.
            String groupId = String.valueOf(cacheEntry.incrementVersion());
            File tempFile = entry.getDataFile();
            File targetFile = cacheEntry.fileAt(groupId, item.name);
            // The temp file is moved, not copied. Its whole download entry directory is then
            // removed, since the finished file now lives in the complete cache.
            tempFile.renameTo(targetFile);
            FileUtils.deleteRecursively(tempFile.getParent());
            // Makes this copy the latest item by setting lastUpdateTime to item.taskId. If the
            // write fails, saveCloudConfig deletes the group directory and rethrows.
            saveCloudConfig(cacheEntry, item, groupId, false);

            // Usage is a running total updated here. It is corrected from disk only inside
            // clearCacheToLimit.
            long usage = getCacheUsage(session);
            setCacheUsage(session, usage + targetFile.length());

            /* Clear the cache if over the limit. */
            if (isOverQuota(session)) {
                clearCacheToLimit(session, QingSdk.getConfig().getCacheLimit());
            }
            // The file is looked up through the config again instead of returning targetFile, so
            // the caller gets null if it is not on disk.
            cacheFile = getCachedFile(session, item.fileId, cacheEntry);
            return cacheFile;
        }
    }

    /**
     * The config's create-time field holds the number of bytes already written, as set by
     * updateDownloadMeta. A missing temp file with a nonzero count resets the count to 0. A temp
     * file shorter than the count (say 1024 bytes against 4096 recorded) is deleted and the count
     * reset, so the download restarts at byte 0. Otherwise the temp file is kept and the download
     * continues after its last byte.
     */
    private static void checkDownloadEntry(DownloadEntry entry, FileItem fileItem) throws NetworkTimeoutException {
        long fileSize = entry.getConfigItem().getCreateTime();
        File tempFile = entry.getDataFile();
        if (!tempFile.exists() && (fileSize != 0)) {
            updateDownloadMeta(fileItem, 0, entry);
        } else if (tempFile.exists() && (tempFile.length() < fileSize)) {
            FileUtils.deleteRecursively(tempFile.getPath());
            updateDownloadMeta(fileItem, 0, entry);
        }
    }

    /**
     * Fetches the download plan first. On failure that status is returned without data and the
     * temp file is left as it is; on success the plan drives a ResumableUploader writing into the
     * temp file.
     */
    private static ApiResult<Void> performDownload(Session session, FileItem item, DownloadEntry entry, Throttle throttle) throws QingException {
        ResumableUploader uploader = null;
        ApiResult<UploadPlan> downloadResult = QingApi.getFileDownload(session, item.fileId);
        if (!downloadResult.isOk()) {
            return ApiResult.withData(downloadResult, null);
        }

        UploadPlan plan = downloadResult.data;
        File tempFile = entry.getDataFile();
        RandomAccessFile tempFileAccess = null;
        try {
            // The temp file is opened read-write without truncation, so bytes from an earlier
            // partial run stay in place.
            tempFileAccess = new RandomAccessFile(tempFile, "rw");
            uploader = new ResumableUploader(QingApi.getClient(), tempFileAccess, plan);

            // The transfer starts at the current temp file length; a 3000-byte leftover, for
            // example, makes it begin at byte 3000.
            long offset = tempFile.length();
            uploader.setOffset(offset);
            uploader.upload(throttle);
        } catch (FileNotFoundException ex) {
            // A temp file that cannot be opened is reported as a NetworkTimeoutException.
            throw new NetworkTimeoutException();
        } finally {
            // This runs even when the transfer throws. It stores the offset reached so far, with a
            // fresh last access time, for the next attempt to continue from.
            if (uploader != null) {
                updateDownloadMeta(item, uploader.getOffset(), entry);
            }
            HttpUtils.closeQuietly(tempFileAccess);
        }

        // The plan result is returned without its data. The caller checks only isOk and the status
        // fields.
        return ApiResult.withData(downloadResult, null);
    }

    /**
     * Upload the file.
     */
    public static FileItem saveCloudFile(Session session, String groupId,
                                         String parentId, File localFile, Throttle throttle) throws QingException {
        FileItem item = null;

        // check arguments
        if (session == null || TextUtils.isEmpty(groupId)
                || TextUtils.isEmpty(parentId) || localFile == null) {
            // A null session or file, or an empty group or parent id, fails with
            // IllegalArgumentException before any upload entry is touched.
            throw new IllegalArgumentException();
        }
        QingLog.verbose("saveCloudFile(),ready to upload file %s", localFile.getName());

        // groupId and parentId are passed on as the userid and groupId parameters of
        // uploadCloudFile.
        item = uploadCloudFile(session, groupId, parentId, localFile, throttle);

        return item;
    }

    /**
     * Upload a file and cache it if the file does not exist.
     */
    private static FileItem uploadCloudFile(Session session, String userid,
                                            String groupId, File localFile, Throttle throttle)
            throws QingException {
        if (!localFile.exists()) {
            // A missing local file is reported as a NetworkException, before an upload entry is
            // created for it.
            throw new NetworkException("file is not exists");
        }
        // The entry is found or created per local file. Its config carries the manifest, task and
        // state from earlier attempts.
        final UlEntry entry = getUploadEntry(session, localFile, userid, groupId);
        final UlConfigItem config = entry.getItem();

        // tagB holds the cloud file id stored by finishUploadCache after an earlier successful
        // upload, and is null before that.
        String fileId = config.getTagB();

        if (fileId != null) {
            ApiResult<FileItem> result = QingApi.getFileMetadata(session, fileId);
            // If the server's taskId for that id still equals the version kept in the upload
            // config, the server item is returned at once and nothing is copied or sent.
            if (result.isOk()
                    && result.data.taskId == config.getVersion()) {
                return result.data;
            }
        }

        // The upload works on a copy inside the entry. Block hashes, offsets and the later move
        // into the complete cache then all refer to the same bytes, even if the local file changes
        // meanwhile.
        FileUtils.copyFile(localFile, entry.getDataFile());
        ApiResult<FileItem> uploadResult = null;

        try {
            uploadResult = uploadWithRetry(session, userid, groupId, entry, throttle);
        } catch (QingException e) {
            QingLog.verbose("fail to upload file %s by exception %s", localFile.getName(), e.getMessage());
            // On any QingException the copy is deleted and the same exception rethrown.
            FileUtils.deleteRecursively(entry.getDataFile().getPath());
            throw e;
        }

        // A result of "exist" counts as success just like isOk, so it also goes through
        // finishUploadCache. Any other failure deletes the copy and throws.
        if (!uploadResult.isOk() && !uploadResult.result.equalsIgnoreCase("exist")) {
            QingLog.verbose("fail to upload cloud file %s", localFile.getName());
            FileUtils.deleteRecursively(entry.getDataFile().getPath());
            throw new ApiException(uploadResult.result, uploadResult.msg);
        } else {
            QingLog.verbose("success to upload cloud file %s", localFile.getName());
            // Moves the copy into the complete cache under the returned file id.
            finishUploadCache(session, localFile, entry, uploadResult);

            /* Increase the usage. */
            long usage = getCacheUsage(session);
            // Usage grows by the local file's length, and then the quota check below may trim the
            // cache.
            setCacheUsage(session, usage + localFile.length());

            // exceed the limit
            if (isOverQuota(session)) {
                clearCacheToLimit(session, QingSdk.getConfig().getCacheLimit());
            }
        }

        return uploadResult.data;
    }

    private static ApiResult<FileItem> uploadWithRetry(Session session, String userid, String groupId, UlEntry entry, Throttle throttle) throws QingException {
        // This entry point allows one retry after a storage commit error.
        return uploadWithRetry(session, userid, groupId, entry, throttle, true);
    }

    /**
     * The retry flag caps the recursion. A commit answered with ERR_STORAGE_COMMIT_ERROR clears
     * the saved manifest, task and state, persists that, and calls again with retry false, so
     * there are at most two attempts. There are three paths: continue with a saved UploadTask,
     * request a new one, or commit at once when the request is answered with "exist".
     */
    private static ApiResult<FileItem> uploadWithRetry(Session session, String userid, String groupId, UlEntry entry, Throttle throttle, boolean retry) throws QingException {
        ApiResult<FileItem> result = null;
        final File localFile = entry.getDataFile();
        final UlConfigItem config = entry.getItem();
        BlockManifest blockManifest = config.getExtraInfo();

        // The block manifest is computed from the entry's copy only when none is saved, and is
        // written to the config so later attempts reuse it instead of hashing the file again.
        if (blockManifest == null) {  //recompute block infos
            blockManifest = BlockManifest.fromFile(localFile);
            if (blockManifest == null) {
                throw new NetworkException("compute block infos fail!");
            }
            config.setExtraInfo(blockManifest);
            entry.setItem(config);
            entry.writeConfig();
        }

        UploadTask uploadTask = config.getExtra();
        // A stored UploadTask means an earlier attempt already got an upload grant, so streaming
        // resumes with it and no new request is sent.
        if (uploadTask != null) {   //continue upload stream
            ChunkedUploader chunkedUploader = startUploadStream(entry, config, localFile, throttle, uploadTask, blockManifest);
            result = commitUpload(session, userid, groupId, localFile, blockManifest, uploadTask,
                    chunkedUploader);
            // The constant is on the left, so a null result code simply does not match. Other
            // failures go back to the caller unchanged.
            if (retry && "ERR_STORAGE_COMMIT_ERROR".equalsIgnoreCase(result.result)) {
                // Clearing all three fields makes the next call compute a new manifest, request a
                // new task and stream from an empty state.
                config.setExtraInfo(null);
                config.setJson(null);
                config.setFileInfo(null);
                entry.setItem(config);
                entry.writeConfig();
                result = uploadWithRetry(session, userid, groupId, entry, throttle, false);
            }
        } else {
            // Asks the server for an upload grant for this length, name and manifest.
            ApiResult<UploadTask> requestResult = QingApi.requestUpload(session, userid, groupId, localFile.length(), localFile.getName(), blockManifest);
            // The data is read before the status check because the "exist" branch below also uses
            // its stoid.
            uploadTask = requestResult.data;
            if (requestResult.isOk()) {
                ChunkedUploader chunkedUploader = startUploadStream(entry, config, localFile, throttle, uploadTask, blockManifest);
                result = commitUpload(session, userid, groupId, localFile, blockManifest, uploadTask, chunkedUploader);
                if (retry && "ERR_STORAGE_COMMIT_ERROR".equalsIgnoreCase(result.result)) {
                    config.setExtraInfo(null);
                    config.setJson(null);
                    config.setFileInfo(null);
                    entry.setItem(config);
                    entry.writeConfig();
                    result = uploadWithRetry(session, userid, groupId, entry, throttle, false);
                }
            } else if ("exist".equalsIgnoreCase(requestResult.result)) {
                // On "exist", streaming is skipped: the file is committed directly with the
                // granted stoid, and the file meta and block metas are passed as null because no
                // block was sent.
                result = QingApi.commitBlockedFile(session, userid, groupId, localFile.getName(),
                        localFile.length(), blockManifest.getSha1(), uploadTask.stoid, null, null);
                if (retry && "ERR_STORAGE_COMMIT_ERROR".equalsIgnoreCase(result.result)) {
                    config.setExtraInfo(null);
                    config.setJson(null);
                    config.setFileInfo(null);
                    entry.setItem(config);
                    entry.writeConfig();
                    result = uploadWithRetry(session, userid, groupId, entry, throttle, false);
                }
            } else {
                // Any other refusal is thrown with the server's code and message, and no saved
                // state is cleared.
                throw new ApiException(requestResult.result, requestResult.msg);
            }
        }
        return result;
    }

    private static ApiResult<FileItem> commitUpload(Session session, String userid,
                                           String groupId, File localFile, BlockManifest blockManifest, UploadTask uploadTask,
                                           ChunkedUploader chunkedUploader) throws StateException {
        // Commits with the file's name, length and manifest SHA-1, the task's stoid and file meta,
        // and the per-block commit metas collected by the uploader.
        return QingApi.commitBlockedFile(session, userid, groupId, localFile.getName(),
                localFile.length(), blockManifest.getSha1(), uploadTask.stoid,
                uploadTask.fileMeta, chunkedUploader.getCommitMetas());
    }

    /**
     * Streams the copy under the given task, starting from the saved UploadState when there is
     * one. The finally block persists the outcome either way. A healthy uploader saves its offset,
     * manifest, task and state for the next attempt. An unhealthy one has all three cleared and
     * saved with size 0, and the entry directory holding the copy is deleted.
     */
    private static ChunkedUploader startUploadStream(UlEntry entry, UlConfigItem config, File localFile, Throttle throttle, UploadTask uploadTask, BlockManifest blockManifest) throws QingException {
        ChunkedUploader chunkedUploader = null;
        FileInputStream fileInputStream = null;
        UploadState fileInfo = config.getFileInfo();
        // No saved state means a first attempt, so a fresh UploadState starts the transfer from
        // the beginning.
        if (fileInfo == null) {
            fileInfo = new UploadState();
        }
        try {
            fileInputStream = new FileInputStream(localFile);
            chunkedUploader = new ChunkedUploader(QingApi.getClient(), fileInputStream, localFile.length(), uploadTask);
            chunkedUploader.restoreState(fileInfo);
            chunkedUploader.upload(throttle);
        } catch (FileNotFoundException e) {
            // A missing copy is reported as a plain QingException rather than as a network error.
            throw new QingException("upload file not found");
        } finally {
            if (chunkedUploader != null) {
                // State is saved even when upload threw, as long as the uploader had been created.
                if (chunkedUploader.isHealthy()) {
                    saveUploadConfig(entry, chunkedUploader.getState().getOffset(),
                            localFile, null, blockManifest, uploadTask,
                            chunkedUploader.getState());
                } else {
                    // These fields are nulled here because saveUploadConfig ignores null arguments
                    // and would otherwise keep the old values.
                    config.setJson(null);
                    config.setExtraInfo(null);
                    config.setFileInfo(null);
                    saveUploadConfig(entry, 0, localFile, null, null, null,
                            null);
                    // The stream is closed before its file's directory is deleted. Closing an
                    // already closed FileInputStream again below has no effect.
                    HttpUtils.closeQuietly(fileInputStream);
                    // localFile is the entry's data file here, so its parent is the whole upload
                    // entry directory.
                    FileUtils.deleteRecursively(localFile.getParent());
                }
            }
            HttpUtils.closeQuietly(fileInputStream);
        }
        return chunkedUploader;
    }

    /**
     * Moves the uploaded copy into the complete cache and records it. Checked failures are logged
     * and end the method instead of being thrown, because the upload itself has already succeeded.
     */
    private static void finishUploadCache(Session session, File localFile, UlEntry entry, ApiResult<FileItem> uploadResult) {
        FileItem item = uploadResult.data;
        CacheDirManager config = null;
        // With no copy there is nothing to cache.
        if(!entry.getDataFile().exists()) {
            QingLog.verbose("upload cache file not found!");
            return;
        }
        // With no server item, or a name unusable as a file name, the copy is discarded instead of
        // cached.
        if (item == null || !isPlainFileName(item.name)) {
            FileUtils.deleteRecursively(entry.getDataFile().getPath());
            QingLog.verbose("invalid upload cache file name!");
            return;
        }
        // Stores the returned file id in tagB, so a later call for the same local file can skip
        // uploading when the server's taskId matches the stored version.
        saveUploadConfig(entry, localFile.length(), localFile, item.fileId, null, null, null);
        try {
            config = getOrCreateCacheConfig(session, uploadResult.data.fileId);
        } catch (AbortException e) {
            FileUtils.deleteRecursively(entry.getDataFile().getPath());
            QingLog.verbose("new upload cache config file fail!");
            return;
        }
        String groupId = null;
        try {
            // A new group id keeps this copy apart from older versions of the same cloud file.
            groupId = String.valueOf(config.incrementVersion());
        } catch (NetworkTimeoutException  e) {
            FileUtils.deleteRecursively(entry.getDataFile().getPath());
            QingLog.verbose("read upload cache config file fail!");
            return;
        }
        if (localFile != null && localFile.exists()) {
            File targetFile = config.fileAt(groupId, item.name);
            // After a successful rename, the delete below finds nothing. If the rename fails, it
            // removes the leftover copy.
            entry.getDataFile().renameTo(targetFile);
            FileUtils.deleteRecursively(entry.getDataFile().getPath());
            try {
                // Makes this copy the latest item for the file id. A write failure removes the
                // group directory and is only logged.
                saveCloudConfig(config, item, groupId, false);
            } catch (NetworkTimeoutException e) {
                QingLog.verbose("save upload cache config file fail!");
            }
        }
    }

    /**
     * Whether the name is a single file name without any directory part.
     */
    private static boolean isPlainFileName(String name) {
        // Rejects empty names, '.', '..' and anything containing '/', a backslash or the platform
        // separator. For example, "a/b.txt" and ".." fail while "b.txt" passes.
        return !TextUtils.isEmpty(name) && !".".equals(name) && !"..".equals(name)
                && name.indexOf('/') < 0 && name.indexOf('\\') < 0
                && name.indexOf(File.separatorChar) < 0;
    }

    /**
     * clearUserCache. Clear the user's cached file.
     */
    public static void clearUserCache(Session session) {
        if (session == null) {
            throw new IllegalArgumentException();
        }
        String root = CacheDirectory.getRootCacheDir().getAbsolutePath();
        // Removes the user's complete (c) and download (d) trees. The upload tree (u) is not
        // touched here.
        FileUtils.deleteRecursively(root + File.separator + "c"
                + File.separator + session.getUser().userId);
        FileUtils.deleteRecursively(root + File.separator + "d"
                + File.separator + session.getUser().userId);

        try {
            // The counter is reset to 0 to match the emptied trees. A failure to save it is only
            // logged.
            setCacheUsage(session, 0);
        } catch (QingException e) {
            QingLog.verbose("can't save config!");
        }

        QingLog.verbose("success to clear user cache!");
    }

    /**
     * Get the hisotry document from the cloud.
     */
    public static File openHistoryFile(Session session, DownloadTask task,
                                       String path, Throttle throttle) throws QingException {

        QingLog.verbose("openHistoryFile() entry, ready try to download history file historyid: %s", task.historyId);
        if (session == null || task == null) {
            throw new IllegalArgumentException();
        }

        // The complete-cache config is created if needed, so the history lookup always has a
        // table. History copies share it with normal copies of the same file id.
        CacheDirManager config = getOrCreateCacheConfig(session, task.fileId);
        return resolveHistoryFile(session, config, task, path, throttle);
    }

    /**
     * Get the history file from the cache or download it.
     */
    private static File resolveHistoryFile(Session session,
                                           CacheDirManager config, DownloadTask task, String path, Throttle throttle)
            throws QingException {
        File dataFile = null;
        // A hit needs both a recorded item for the history id and its file on disk.
        final File cacheFile = getHistoryCacheFile(config, task);
        if (cacheFile != null) {
            dataFile = cacheFile;
            QingLog.verbose("history file %s in the cache!", cacheFile.getName());
        } else {
            dataFile = downloadHistoryFile(session, task, path, throttle);
        }

        return dataFile;
    }

    /**
     * downloadHistoryFile.
     */
    private static File downloadHistoryFile(Session session, DownloadTask task,
                                           String path, Throttle throttle) throws QingException {
        File cacheFile = null;
        QingLog.verbose("begin download histroy file, historyid: %s", task.historyId);

        /* Read the metadata config. */
        DownloadEntry entry = getHistoryDownloadCache(session, task, path);
        // Reconciles the recorded byte count with the temp file, as checkDownloadEntry does, but
        // records the path and task fields.
        checkHistoryDownloadEntry(entry, task, path);

        ApiResult<Void> result = runHistoryDownload(session, task, path, entry, throttle);
        if (!result.isOk()) {
            QingLog.verbose("fail to download the history file %s", path);
            throw new ApiException(result.result, result.msg);
        } else {
            QingLog.verbose("success to download the history file %s", path);

            // Marks the whole task size as written.
            updateHistoryMeta(task, path, task.size, entry);
            CacheDirManager config = getOrCreateCacheConfig(session, task.fileId);
            String groupId = String.valueOf(config.incrementVersion());
            File tempFile = entry.getDataFile();
            // path, not a server name, becomes the file name inside the new group directory.
            File targetFile = config.fileAt(groupId, path);
            tempFile.renameTo(targetFile);
            FileUtils.deleteRecursively(tempFile.getParent());
            // Recorded under the history id without changing lastUpdateTime, so it never becomes
            // the item that getCachedFile serves for the current file.
            saveHistoryConfig(config, task, path, groupId);

            long usage = getCacheUsage(session);
            setCacheUsage(session, usage + targetFile.length());

            /* Clear the cache if over the limit. */
            if (isOverQuota(session)) {
                clearCacheToLimit(session, QingSdk.getConfig().getCacheLimit());
            }

            // Looked up by history id again, which returns null if the file is not on disk.
            cacheFile = getHistoryCacheFile(config, task);
        }
        return cacheFile;
    }

    /**
     * The create-time field holds the written byte count. A nonzero count with no file resets the
     * count to 0. A file shorter than the count (500 bytes against 2000 recorded, for example) is
     * deleted and the count reset, so the transfer restarts at byte 0.
     */
    private static void checkHistoryDownloadEntry(DownloadEntry entry, DownloadTask task, String path) throws NetworkTimeoutException {
        DownloadConfigItem downloadConfigItem = entry.getConfigItem();
        long createTime = downloadConfigItem.getCreateTime();
        File dataFile = entry.getDataFile();
        if (!dataFile.exists() && createTime != 0) {
            updateHistoryMeta(task, path, 0, entry);
        } else if (dataFile.exists() && (dataFile.length() < createTime)) { /* Not finished */
            FileUtils.deleteRecursively(dataFile.getPath());
            updateHistoryMeta(task, path, 0, entry);
        }
    }

    private static ApiResult<Void> runHistoryDownload(Session session, DownloadTask task, String path, DownloadEntry entry, Throttle throttle) throws QingException {
        ResumableUploader uploader = null;
        // The plan comes from the history download call for task.historyId. The transfer itself
        // follows the same steps as performDownload.
        ApiResult<UploadPlan> result = QingApi.getHistoryDownload(session,
                task.historyId);
        if (!result.isOk()) {
            return ApiResult.withData(result, null);
        }

        UploadPlan uploadPlan = result.data;
        File tempFile = entry.getDataFile();
        RandomAccessFile tempFileAccess = null;
        try {
            tempFileAccess = new RandomAccessFile(tempFile, "rw");
            uploader = new ResumableUploader(QingApi.getClient(), tempFileAccess, uploadPlan);

            // The transfer continues after the bytes already in the temp file.
            long offset = tempFile.length();
            uploader.setOffset(offset);
            uploader.upload(throttle);
        } catch (FileNotFoundException ex) {
            throw new NetworkTimeoutException("create download file fail!");
        } finally {
            if (uploader != null) {
                // The offset is saved even on failure, so a later call continues from it.
                updateHistoryMeta(task, path, uploader.getOffset(), entry);
            }
            HttpUtils.closeQuietly(tempFileAccess);
        }

        return ApiResult.withData(result, null);
    }

    /**
     * Get the hisotry document from the cache file.
     *
     */
    private static File getHistoryCacheFile(CacheDirManager config,
                                            DownloadTask task) {
        File cacheFile = null;
        FinishConfigTable finishConfig = config.getConfig();
        // History copies are looked up by history id, the key saveHistoryConfig stores, and not by
        // the latest task id.
        FinishItem item = finishConfig.getLatestByKey(task.historyId);
        if (item != null) {
            File file = config.fileAt(item.getGroupId(), item.getPath());
            if (file.exists()) {
                cacheFile = file;
            }
        }
        return cacheFile;
    }

    /**
     * isOverQuota.
     */
    private static boolean isOverQuota(Session session)
            throws NetworkTimeoutException, AbortException {
        final long limit = QingSdk.getConfig().getCacheLimit();

        // A limit of -1 disables the quota. Otherwise clearing triggers only above 1.2 times the
        // limit: with a limit of 1000, a usage of 1200 does not trigger it but 1201 does.
        return (limit != -1 && getCacheUsage(session) > (limit * 1.2f)) ? true
                : false;
    }

    /**
     * getCacheUsage.
     */
    private static long getCacheUsage(Session session)
            throws NetworkTimeoutException, AbortException {
        final VersionStore vStore = new VersionStore(session);
        // The value is read fresh from the store on every call, so it reflects any setCacheUsage
        // done just before.
        vStore.load();
        return vStore.getValue();
    }

    /**
     * setCacheUsage.
     */
    private static void setCacheUsage(Session session, long value)
            throws NetworkTimeoutException, AbortException {
        // Each call loads the store, replaces the value and saves it, so callers pass the complete
        // new total rather than a delta.
        VersionStore vStore = new VersionStore(session);
        vStore.load();
        vStore.setValue(value);
        vStore.save();
    }

    /**
     * Clear the cache files to the given size.
     */
    public static void clearCacheToLimit(Session session, long limit)
            throws NetworkTimeoutException, AbortException {
        QingLog.verbose("clearCacheByUserid() enter.");
        if (session == null) {
            throw new IllegalArgumentException();
        }

        // A limit of 0 or less clears everything through clearUserCache, which leaves the upload
        // tree in place.
        if (limit <= 0) {
            QingLog.verbose("limit = %d, clear all cache.", limit);
            clearUserCache(session);
        }
        else {
            // Files from all three trees share one TreeMap keyed by Long, so iteration runs from
            // the smallest key up; for download and upload entries that key is the last access
            // time. Equal keys collapse because a later putAll replaces the earlier file, so the
            // replaced file is neither counted nor evicted in this pass.
            TreeMap allFiles = new TreeMap();
            String userid = session.getUser().userId;

            // These collect methods also delete stray files, and entries that cannot be loaded,
            // while they scan.
            allFiles.putAll(collectCompleteCacheFiles(userid));
            allFiles.putAll(collectDownloadCacheFiles(userid));
            allFiles.putAll(collectUploadCacheFiles(userid));

            long size_total = 0;
            Iterator<Map.Entry<Long, File>> iterFiles = allFiles.entrySet()
                    .iterator();
            Map.Entry<Long, File> entryFiles;

            while (iterFiles.hasNext()) {
                entryFiles = iterFiles.next();
                File file = entryFiles.getValue();
                size_total += file.length();
            }

            // The counter is reset to the measured total, correcting any drift in the running
            // updates.
            setCacheUsage(session, size_total);

            // Nothing is evicted once the measured total fits.
            if (size_total <= limit) {
                QingLog.verbose("total = %d,limit = %d, clear all cache.", size_total, limit);
                return;
            }

            File root = CacheDirectory.getRootCacheDir();
            // Each file's path is matched against these three roots to choose how it is removed.
            String completePath = root.getPath() + File.separator + "c";
            String downloadPath = root.getPath() + File.separator + "d";
            String uploadPath = root.getPath() + File.separator + "u";

            iterFiles = allFiles.entrySet().iterator();

            // Eviction stops as soon as the running total drops to the limit. With a limit of 1000
            // and three 400-byte files (1200 in all), only the first in key order is removed,
            // leaving 800.
            while (iterFiles.hasNext() && size_total > limit) {
                entryFiles = iterFiles.next();
                File file = entryFiles.getValue();
                long key = entryFiles.getKey();
                // The size is taken before any delete, because a deleted file reports a length of
                // 0.
                long fileSize = file.length();
                if (size_total > limit) {
                    if (file.getPath().contains(completePath)) {
                        // A complete-cache file sits in a group directory inside its entry
                        // directory, so the grandparent is the directory whose config records it.
                        CacheDirManager cacheDir = FinishEntryLoader
                                .loadFinishEntryFromFile(file.getParentFile()
                                        .getParentFile());
                        if (cacheDir == null) {
                            // If that config cannot be loaded, the file is skipped without
                            // lowering size_total.
                            continue;
                        }
                        setCacheUsage(session, getCacheUsage(session)
                                - file.length());
                        // The whole group directory is removed, matching one directory per
                        // version.
                        FileUtils.deleteRecursively(file.getParent());
                        FinishConfigTable finishConfig = cacheDir.getConfig();

                        // The map key is the item's update time, which identifies the record to
                        // drop.
                        FinishItem item = finishConfig.findItemByUpdateTime(key);
                        // Evicting the latest item sets lastUpdateTime to -1, so getCachedFile
                        // treats the file as uncached instead of pointing at a deleted path.
                        if (item.getTaskId() == finishConfig.getLastUpdateTime()) {
                            finishConfig.setLastUpdateTime(-1);
                        }

                        finishConfig.removeItem(item);
                        // The table name field carries the serialized item list, so it is rebuilt
                        // after the removal and before the write.
                        finishConfig.setTableName(finishConfig.serializeItems());
                        cacheDir.setConfig(finishConfig);

                        try {
                            cacheDir.writeConfig();
                        } catch (Exception ee) {
                            // Any write failure is wrapped in NetworkTimeoutException and ends the
                            // pass. Deletions already made stay done.
                            throw new NetworkTimeoutException(ee);
                        }
                    }
                    else if (file.getPath().contains(downloadPath)) {
                        setCacheUsage(session, getCacheUsage(session)
                                - file.length());
                        // A download entry directory is removed whole, config and partial data
                        // together.
                        FileUtils.deleteRecursively(file.getParent());
                    }
                    else if (file.getPath().contains(uploadPath)) {
                        UlEntry entry = UlEntryHelper.loadEntry(file.getParentFile());
                        UlConfigItem configItem = entry.getItem();
                        // When tagA names a file that still exists, only the data copy is deleted
                        // and the entry config is kept. Otherwise the whole entry directory is
                        // removed.
                        if (configItem != null && configItem.getTagA() != null
                                && new File(configItem.getTagA()).exists()) {
                            file.delete();
                        }
                        else {
                            FileUtils.deleteRecursively(file.getParent());
                        }
                        // Uses the fileSize taken earlier, because the file is already gone at
                        // this point.
                        setCacheUsage(session, getCacheUsage(session)
                                - fileSize);
                    }
                    // Lowered by the size taken before deletion; this value drives the loop
                    // condition.
                    size_total -= fileSize;
                }
            }

            QingLog.verbose("finish to clear user cache!");
        }
    }

    /**
     * Get all the complete cache files.
     */
    private static TreeMap collectCompleteCacheFiles(String userid) {
        // Scans c/<userid>, where each subdirectory is one cached entry. Loose files other than
        // .config are deleted.
        TreeMap ret = new TreeMap();
        File root = CacheDirectory.getRootCacheDir();
        File userRoot = new File(root.getAbsolutePath() + File.separator + "c"
                + File.separator + userid);
        if (userRoot.exists() && userRoot.isDirectory()) {
            for (File file : userRoot.listFiles()) {
                if (file.isDirectory()) {
                    ret.putAll(collectCompleteFilesIn(file));
                } else {
                    if (!".config".equals(file.getName()))
                        file.delete();
                }
            }
        }
        QingLog.verbose("get all complete cache file");
        return ret;
    }

    /**
     * Get the complete cache files in the given directory.
     */
    private static TreeMap collectCompleteFilesIn(File fileid) {
        // A directory without a loadable finish entry is deleted. Otherwise all the files its
        // config records are added under their keys.
        TreeMap ret = new TreeMap();

        CacheDirManager CompleteDocEntry = null;
        CompleteDocEntry = FinishEntryLoader.loadFinishEntryFromFile(fileid);

        if (CompleteDocEntry == null) {
            FileUtils.deleteRecursively(fileid.getPath());
        } else {
            ret.putAll(FinishEntryLoader.loadFinishEntryFromFile(fileid)
                    .getAllFiles());
        }
        return ret;
    }

    /**
     * Get all the complete download cache files.
     */
    @SuppressWarnings("unchecked")
    private static TreeMap collectDownloadCacheFiles(String userid)
            throws NetworkTimeoutException {
        // Scans d/<userid>. Loose files are deleted, and each subdirectory is handed to
        // collectDownloadFilesIn.
        TreeMap ret = new TreeMap();
        File root = CacheDirectory.getRootCacheDir();
        File userRoot = new File(root.getAbsolutePath() + File.separator + "d"
                + File.separator + userid);

        if (userRoot.exists() && userRoot.isDirectory()) {
            for (File file : userRoot.listFiles()) {
                if (file.isDirectory()) {
                    ret.putAll(collectDownloadFilesIn(file));
                } else {
                    file.delete();
                }
            }
        }
        QingLog.verbose("get all download cache file");
        return ret;
    }

    /**
     * Get all the download files by the document id.
     */
    private static Map collectDownloadFilesIn(File fileid)
            throws NetworkTimeoutException {
        // A directory named h is scanned again by this same method. Any other subdirectory holds
        // download entry directories, each checked on its own, and loose files are deleted.
        TreeMap ret = new TreeMap();
        File[] files = fileid.listFiles();

        for (File file : files) {
            if ("h".equals(file.getName()) && file.isDirectory()) {
                ret.putAll(collectDownloadFilesIn(file));
            } else if (file.isDirectory()) {
                File[] subFiles = file.listFiles();
                for (File subFile : subFiles) {
                    // Entries whose config cannot be loaded, or whose data file is missing, are
                    // deleted as they are found.
                    DownloadEntry dlEntry = DownloadEntryLoader.loadEntryFromFile(subFile);
                    if (dlEntry == null) {
                        FileUtils.deleteRecursively(subFile.getPath());
                    } else {
                        File dataFile = dlEntry.getDataFile();
                        if (dataFile == null || !dataFile.exists()) {
                            FileUtils.deleteRecursively(subFile.getPath());
                        } else {
                            // Keyed by last access time, which updateDownloadMeta and
                            // updateHistoryMeta refresh on each write, so recently used entries
                            // are evicted last.
                            ret.put(dlEntry.getConfigItem().getLastAccessTime(),
                                    dlEntry.getDataFile());
                        }
                    }
                }
            } else {
                file.delete();
            }
        }

        return ret;
    }

    /**
     * Get the upload cache files.
     */
    @SuppressWarnings("unchecked")
    private static TreeMap collectUploadCacheFiles(String userid) {
        // Scans u/<userid> the same way: loose files are deleted and each subdirectory is treated
        // as one upload entry.
        TreeMap ret = new TreeMap();
        File root = CacheDirectory.getRootCacheDir();
        File userRoot = new File(root.getAbsolutePath() + File.separator + "u"
                + File.separator + userid);

        if (userRoot.exists() && userRoot.isDirectory()) {
            for (File file : userRoot.listFiles()) {
                if (file.isDirectory()) {
                    ret.putAll(collectUploadFileIn(file));
                } else {
                    file.delete();
                }
            }
        }
        QingLog.verbose("get all upload cache file");
        return ret;
    }

    /**
     * collectUploadFileIn.
     */
    private static Map collectUploadFileIn(File pathDir) {
        TreeMap ret = new TreeMap();
        // An entry that cannot be loaded is deleted. An entry without a data file is kept but not
        // counted.
        UlEntry ulEntry = UlEntryHelper.loadEntry(pathDir);

        if (ulEntry == null) {
            FileUtils.deleteRecursively(pathDir.getPath());
        } else {
            File dataFile = ulEntry.getDataFile();
            if (dataFile != null && dataFile.exists()) {
                ret.put(ulEntry.getItem().getLastAccessTime(),
                        ulEntry.getDataFile());
            }
        }

        return ret;
    }

    /**
     * Get or create the metadata of the cache file.
     */
    private static CacheDirManager getOrCreateCacheConfig(Session session,
                                                          String fileid) throws AbortException {
        // Loads an existing entry first and creates one only if none exists. If both return null
        // the method throws AbortException, so callers never receive null.
        CacheDirManager config = FinishEntryLoader
                .loadFinishEntry(session, fileid);
        if (config == null) {
            QingLog.verbose(
                    "new the config for complete cache for fileid: %s",
                    fileid);
            config = FinishEntryLoader.openOrCreateFinishEntry(session, fileid);
        }
        if (config == null) {
            throw new AbortException();
        }

        return config;
    }

    /**
     * Get the metadata cache.
     */
    private static DownloadEntry checkDownloadFile(Session session, FileItem item)
            throws NetworkTimeoutException, AbortException {
        // Reuses the download entry of an earlier partial download, so its byte count and temp
        // file can be continued. A null from both lookups ends in AbortException.
        DownloadEntry entry = DownloadEntryLoader.loadEntry(session, item);
        if (entry != null) {
            QingLog.verbose("dlcache hit for fileid: %s", item.fileId);
        } else {
            entry = DownloadEntryLoader.openOrCreateEntry(session, item);
        }

        if (entry == null) {
            throw new AbortException();
        }

        return entry;
    }

    /**
     *
     * Get the metadata of the downloaded file.
     */
    private static DownloadEntry getHistoryDownloadCache(Session session,
                                                         DownloadTask task, String path) throws NetworkTimeoutException,
            AbortException {
        // Uses the same load-or-create pattern, keyed by the task. path is needed only when a new
        // entry is created.
        DownloadEntry downloadEntry = DownloadEntryLoader
                .loadEntryForTask(session, task);

        if (null != downloadEntry) {
            QingLog.verbose("dlcache hit for fileid: %s", task.fileId);
        } else {
            downloadEntry = DownloadEntryLoader.openOrCreateEntryForTask(
                    session, task, path);
        }

        if (downloadEntry == null) {
            throw new AbortException();
        }

        return downloadEntry;
    }

    /**
     * getUploadEntry.
     */
    private static UlEntry getUploadEntry(final Session session,
                                          final File localFile, final String groupId, final String parentId)
            throws AbortException {

        // Finds the entry for this local file or creates one, and throws AbortException if neither
        // works.
        UlEntry uploadEntry = UlEntryHelper.findEntry(session,
                localFile, groupId, parentId);
        if (uploadEntry != null) {
            QingLog.verbose("ulcache hit for file: %s",
                    localFile.getPath());
        } else {
            uploadEntry = UlEntryHelper.getOrCreateEntry(session,
                    localFile, groupId, parentId);
        }

        if (uploadEntry == null) {
            throw new AbortException();
        }

        return uploadEntry;
    }

    /**
     * saveCloudConfig.
     */
    private static void saveCloudConfig(CacheDirManager config, FileItem item,
                                        String groupId, boolean ishistory) throws NetworkTimeoutException {

        File targetFile = config.fileAt(groupId, item.name);
        FinishConfigTable finishConfig = config.getConfig();

        // Builds the finish record for a normal download or upload. It holds the current time, the
        // copy's last-modified time, the group id, and "0" in the slot where saveHistoryConfig
        // puts the history id.
        FinishItem finishItem = new FinishItem(item.taskId, System.currentTimeMillis(),
                item.tag, item.fileKey, item.source, item.name, targetFile
                .lastModified(), groupId, "0", item.fileId, ishistory);
        // Setting lastUpdateTime to the item's taskId makes this the latest item, the one
        // getCachedFile returns and resolveCloudFile compares against.
        finishConfig.setLastUpdateTime(item.taskId);
        finishConfig.setStatus(finishConfig.getStatus());
        finishConfig.setRevision(finishConfig.getRevision());
        finishConfig.addItem(finishItem);
        // The item list is serialized into the table name field before the write.
        finishConfig.setTableName(finishConfig.serializeItems());
        config.setConfig(finishConfig);

        try {
            config.writeConfig();
        } catch (NetworkTimeoutException ee) {
            // On a write failure the group directory is deleted, so no file is left without a
            // record, and the error is rethrown.
            FileUtils.deleteRecursively(targetFile.getParent());
            throw ee;
        }
    }

    /**
     * saveHistoryConfig.
     */
    private static void saveHistoryConfig(CacheDirManager config,
                                          DownloadTask task, String path, String groupId) throws NetworkTimeoutException {

        File targetFile = config.fileAt(groupId, path);
        FinishConfigTable finishConfig = config.getConfig();

        // A history record has tag "0", the history id as its key, and the history flag set.
        FinishItem finishItem = new FinishItem(task.taskId, System.currentTimeMillis(),
                "0", task.fileKey, task.source, path, targetFile.lastModified(),
                groupId, task.historyId, task.fileId, true);

        // lastUpdateTime keeps its value, so a history copy never replaces the current file's
        // latest item.
        finishConfig.setLastUpdateTime(finishConfig.getLastUpdateTime());
        finishConfig.setStatus(finishConfig.getStatus());
        finishConfig.setRevision(finishConfig.getRevision());
        finishConfig.addItem(finishItem);
        finishConfig.setTableName(finishConfig.serializeItems());
        config.setConfig(finishConfig);

        try {
            config.writeConfig();
        } catch (NetworkTimeoutException ee) {
            // As in saveCloudConfig, a failed write removes the group directory before rethrowing.
            FileUtils.deleteRecursively(targetFile.getParent());
            throw ee;
        }
    }

    /**
     * updateDownloadMeta.
     */
    private static void updateDownloadMeta(FileItem item, long size,
                                           DownloadEntry entry) throws NetworkTimeoutException {

        // Stores size in the create-time field as the byte count written so far, and the total
        // size in its own field. The last access time is refreshed, and it later serves as the
        // eviction key.
        DownloadConfigItem downloadInfo = entry.getConfigItem();
        downloadInfo.setCreateTime(size);
        downloadInfo.setCheckTime(entry.getDataFile().lastModified());
        downloadInfo.setSize(item.size);
        downloadInfo.setFileName(item.name);
        downloadInfo.setSource(item.source);
        downloadInfo.setLastAccessTime(System.currentTimeMillis());

        try {
            entry.writeConfig();
        } catch (NetworkTimeoutException ee) {
            // A config that cannot be written takes the whole entry directory with it, and the
            // error is then rethrown.
            FileUtils.deleteRecursively(entry.getDataFile().getParent());
            throw  ee;
        }
    }

    private static void updateHistoryMeta(DownloadTask task, String path, long size,
                                          DownloadEntry entry) throws NetworkTimeoutException {
        // Sets the same fields as updateDownloadMeta, taken from the task and path.
        DownloadConfigItem info = entry.getConfigItem();
        info.setCreateTime(size);
        info.setCheckTime(entry.getDataFile().lastModified());
        info.setSize(task.size);
        info.setFileName(path);
        info.setSource(task.source);
        info.setLastAccessTime(System.currentTimeMillis());

        try {
            entry.writeConfig();
        } catch (NetworkTimeoutException ee) {
            FileUtils.deleteRecursively(entry.getDataFile().getParent());
            throw ee;
        }
    }

    /*
    * Save the upload file's info to config.
    * */

    private static void saveUploadConfig(UlEntry entry, long size,
                                         File localFile, String fileId, BlockManifest b, UploadTask t, UploadState s) {
        // Access time, name and size are always refreshed. The field names are used as they stand:
        // the local length goes into the modified-time field and the last-modified time into the
        // expire-time field.
        UlConfigItem configure = entry.getItem();
        configure.setLastAccessTime(System.currentTimeMillis());
        configure.setName(localFile.getName());
        configure.setSize(size);
        configure.setModifiedTime(localFile.length());
        configure.setExpireTime(localFile.lastModified());

        // Null arguments leave the stored fields unchanged. To clear one, a caller must null it on
        // the item first, as startUploadStream does.
        if (fileId != null) {
            configure.setTagB(fileId);
        }

        if (b != null) {
            configure.setExtraInfo(b);
        }

        if (t != null) {
            configure.setJson(t);
        }

        if (s != null) {
            configure.setFileInfo(s);
        }
        entry.setItem(configure);
        try {
            entry.writeConfig();
        } catch (NetworkTimeoutException e) {
            // A failed write deletes the entry's data file and is only logged, never thrown.
            FileUtils.deleteRecursively(entry.getDataFile().getPath());
            QingLog.verbose("upload", "save upload config file fail!");
        }
    }
}
