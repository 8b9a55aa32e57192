/*
 * Fills a local RandomAccessFile block by block from the URLs in an UploadPlan, resuming from a
 * saved byte offset. Each block is fetched with a RangeDownloadRequest whose BlockWriter decrypts
 * the body, writes it at the file's current pointer and feeds a SHA-1 digest that uploadBlock then
 * compares with the block's sha1. The file pointer is the write cursor throughout, so blocks are
 * handled strictly in order; the file, plan and offset are shared with BlockWriter.
 */
package cn.norvavio.qing.transfer;

import cn.norvavio.qing.api.OffsetThrottle;
import cn.norvavio.qing.api.Throttle;
import cn.norvavio.qing.g.event.EventBus;
import cn.norvavio.qing.g.exception.InvalidArgumentException;
import cn.norvavio.qing.g.exception.NetworkException;
import cn.norvavio.qing.g.exception.NetworkTimeoutException;
import cn.norvavio.qing.g.exception.QingException;
import cn.norvavio.qing.http.request.RequestExecutor;
import cn.norvavio.qing.log.QingLog;
import cn.norvavio.qing.sync.model.BlockInfo;
import cn.norvavio.qing.sync.model.UploadPlan;
import cn.norvavio.qing.net.HttpUtils;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.SyncFailedException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ResumableUploader
{
    private RequestExecutor client;
    RandomAccessFile file;
    UploadPlan blockList;
    /**
     * Global count of bytes completed; BlockWriter advances it as data is written.
     */
    private long offset = 0;
    private long fileSize;

    public ResumableUploader(RequestExecutor client, RandomAccessFile file, UploadPlan blockList)
    {
        this.client = client;
        this.file = file;
        this.blockList = blockList;
        this.fileSize = blockList.getTotalSize();
    }

    public void setOffset(long offset)
    {
        // The public setter rejects offsets outside 0 to the plan's total size; updateOffset skips
        // the check for internal progress updates.
        if(offset < 0 || offset > fileSize)
        {
            throw new IllegalArgumentException("invalid offset: " + offset);
        }

        this.offset = offset;
    }

    public long getOffset()
    {
        return offset;
    }

    final void updateOffset(long offset)
    {
        this.offset = offset;
    }

    public void upload(Throttle throttle) throws QingException
    {
        long globalOffset = getOffset();
        // blocks are 4 MiB
        int blockIndex = (int) (globalOffset / 4194304L);
        int blockOffset = (int) (globalOffset % 4194304L);
        long offsetOfTotal = 0;
        int blockCount = blockList.getBlockCount();
        for (int index = 0; index < blockCount; index++)
        {
            BlockInfo block = blockList.getBlock(index);
            int blockSize = (int) block.size;

            Throttle perBlockThrottle = null;
            if (throttle != null)
            {
                perBlockThrottle = new OffsetThrottle(throttle, offsetOfTotal, fileSize);
            }

            skip:
            {
                // Taken as this block's start; for block 0 that requires the caller to leave the
                // pointer at the file's start.
                long position = currentFilePointer();
                if (index < blockIndex)
                {
                    // Blocks before the resume point are re-hashed from disk; a match counts them
                    // as done without fetching.
                    if (verifyBlock(block))
                    {
                        checkCancelled(perBlockThrottle, blockSize, blockSize);
                        offsetOfTotal += blockSize;
                        break skip;
                    }
                    else
                    {
                        // A mismatch rewinds to this block's start and makes it the new resume
                        // point, fetched from byte 0.
                        seekFile(position);
                        blockOffset = 0;
                        blockIndex = index;
                    }
                }

                // After a mid-block resume a mismatch is retried once with the whole block; a
                // mismatch on a full-block fetch fails the upload.
                boolean succeed = uploadBlock(block, blockOffset, perBlockThrottle);
                if (!succeed && blockOffset != 0)
                {
                    seekFile(position);
                    succeed = uploadBlock(block, 0, perBlockThrottle);
                }
                if (!succeed)
                {
                    throw new NetworkException("block sha1 mismatch!");
                }
                blockOffset = 0;
                offsetOfTotal += blockSize;
                updateOffset(offsetOfTotal);
            }
        }
    }

    private long currentFilePointer() throws NetworkTimeoutException
    {
        try
        {
            return file.getFilePointer();
        }
        catch (IOException e)
        {
            throw new NetworkTimeoutException(e);
        }
    }

    private void seekFile(long pos) throws NetworkTimeoutException
    {
        try
        {
            file.seek(pos);
        }
        catch (IOException e)
        {
            throw new NetworkTimeoutException(e);
        }
    }

    void checkCancelled(Throttle perBlockThrottle, long offset, long length) throws InvalidArgumentException
    {
        if (perBlockThrottle != null && !perBlockThrottle.allow(offset, length))
        {
            throw new InvalidArgumentException("download request is cancelled.");
        }
    }

    /**
     * Any failure while hashing counts as a mismatch; reading moves the pointer forward by up to
     * block.size bytes.
     */
    private boolean verifyBlock(BlockInfo block)
    {
        boolean right = false;
        try
        {
            MessageDigest digest = computeSha1(file, block.size);
            right = HttpUtils.toHex(digest.digest()).equalsIgnoreCase(block.sha1);
        }
        catch (Exception e)
        {
        }
        return right;
    }

    private MessageDigest computeSha1(RandomAccessFile file, long length) throws QingException
    {
        try
        {
            MessageDigest sha1Stream = MessageDigest.getInstance("SHA-1");
            byte[] buffer = new byte[8192];

            // Hashes up to length bytes from the current pointer and stops early at end of file; a
            // length of 0 returns an unfed digest.
            while (length > 0)
            {
                int read = file.read(buffer, 0, (int) Math.min(length, buffer.length));
                if (-1 == read)
                {
                    break;
                }
                length -= read;
                sha1Stream.update(buffer, 0, read);
            }
            return sha1Stream;
        }
        catch (NoSuchAlgorithmException e)
        {
            QingLog.error("getSha1 throws NoSuchAlgorithmException");
            throw new QingException(e);
        }
        catch (IOException e)
        {
            throw new NetworkTimeoutException(e);
        }
    }

    private boolean uploadBlock(BlockInfo block, int blockOffset, Throttle listener) throws QingException
    {
        // Priming the digest with the first blockOffset bytes on disk also moves the pointer to
        // where the ranged body will be written.
        MessageDigest sha1Stream = computeSha1(file, blockOffset);
        boolean succeed = false;
        RangeDownloadRequest request = new RangeDownloadRequest((String) block.urls.get(0));
        // -1 leaves the range open, so the body runs from blockOffset to the end of the block's
        // resource.
        request.setRange(blockOffset, -1);
        request.setListener(new BlockWriter(this, block.size, sha1Stream, listener));
        try
        {
            client.perform(request);
            succeed = HttpUtils.toHex(sha1Stream.digest()).equalsIgnoreCase(block.sha1);
        }
        catch (Throwable e) //throw exception after send event
        {
            // Every thrown failure posts the same event as a hash mismatch before being rethrown.
            EventBus.getInstance().post(3, null);
            throw e;
        }

        // send event
        EventBus.getInstance().post(succeed ? 4 : 3, null);

        return succeed;
    }

    final void syncFile() throws IOException
    {
        try
        {
            // Failed syncs are ignored; other IOExceptions from getFD propagate to BlockWriter,
            // which maps them to network or cancel errors.
            file.getFD().sync();
        }
        catch (SyncFailedException e)
        {
        }
    }
}
