/*
 * Consumes one ranged response for a block. Each buffer read is run through RC4 keyed with the
 * plan's secureKey, written at the owner's current file position, synced, fed to the block's SHA-1
 * digest and counted into the owner's offset. ResumableUploader.uploadBlock creates it, primes the
 * digest with the block bytes already on disk and compares the final hash after the request
 * returns. The owner's file, blockList and offset are the shared state.
 */
package cn.norvavio.qing.transfer;

import android.os.SystemClock;

import cn.norvavio.qing.api.Throttle;
import cn.norvavio.qing.g.exception.CancelledException;
import cn.norvavio.qing.g.exception.NetworkException;
import cn.norvavio.qing.g.exception.QingException;
import cn.norvavio.qing.net.HttpUtils;
import cn.norvavio.qing.net.Rc4Cipher;

import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.MessageDigest;

class BlockWriter implements StreamListener
{
    final ResumableUploader owner;
    private final long blockLength;
    private final MessageDigest digest;
    private final Throttle progressListener;

    public BlockWriter(ResumableUploader owner, final long blockLength, MessageDigest digest,
                       Throttle progressListener)
    {
        this.owner = owner;
        this.blockLength = blockLength;
        this.digest = digest;
        this.progressListener = progressListener;
    }

    @Override
    public void onStream(InputStream stream) throws QingException
    {
        // blockOffset counts bytes of this response only; offsetListener continues from the
        // owner's global offset.
        long blockOffset = 0;
        long offsetListener = owner.getOffset();
        try
        {
            Rc4Cipher rc4Cipher = new Rc4Cipher();
            rc4Cipher.initKey(HttpUtils.hexToBytes(owner.blockList.secureKey));

            long lastCallback = 0;
            byte[] buffer = new byte[8192];
            while (true)
            {
                int read = stream.read(buffer);
                if (-1 == read)
                {
                    break;
                }
                // Processed in place, so the digest below covers the bytes as written to the file,
                // not as received.
                rc4Cipher.process(buffer, 0, read, buffer, 0);
                owner.file.write(buffer, 0, read);
                owner.syncFile();
                digest.update(buffer, 0, read);
                blockOffset += read;
                offsetListener += read;
                // The offset advances only after the write and sync calls have returned.
                owner.updateOffset(offsetListener);

                if (null != progressListener)
                {
                    long current = SystemClock.elapsedRealtime();
                    if (current - lastCallback > progressListener.getIntervalMillis())
                    {
                        lastCallback = current;
                        // Checked at most once per listener interval; bytes of this response are
                        // reported against the full block length, and a refusal throws out of
                        // onStream.
                        owner.checkCancelled(progressListener, blockOffset, blockLength);
                    }
                }
            }
        }
        catch (IOException e)
        {
            if (HttpUtils.isNoSpaceError(e))
            {
                // A full disk is reported as cancellation rather than as a network failure.
                throw new CancelledException();
            }
            throw new NetworkException(e);
        }
        catch (InvalidKeyException e)
        {
            throw new QingException(e);
        }
    }
}
