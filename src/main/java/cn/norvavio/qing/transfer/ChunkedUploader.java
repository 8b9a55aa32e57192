/*
 * Uploads a stream to a storage node in 4 MiB blocks. Each block is sent as 64 KiB chunks that are
 * RC4-encrypted in place, checksummed with CRC32 and sent through BinaryUploadRequest to the first
 * node URL. Progress lives in an UploadState holding the global offset, the current upload id and
 * one commit meta per finished block; a restored state lets upload skip input already sent and
 * continue from the chunk holding the saved offset. The input is only read forward, so it must
 * start at the beginning of the data when upload is called.
 */
package cn.norvavio.qing.transfer;

import cn.norvavio.qing.api.OffsetThrottle;
import cn.norvavio.qing.api.Throttle;
import cn.norvavio.qing.g.event.EventBus;
import cn.norvavio.qing.g.exception.InvalidArgumentException;
import cn.norvavio.qing.g.exception.NetworkException;
import cn.norvavio.qing.g.exception.QingException;
import cn.norvavio.qing.g.exception.StateException;
import cn.norvavio.qing.g.exception.StorageException;
import cn.norvavio.qing.http.request.RequestExecutor;
import cn.norvavio.qing.sync.model.BlockMeta;
import cn.norvavio.qing.sync.model.UploadTask;
import cn.norvavio.qing.net.HttpUtils;
import cn.norvavio.qing.net.Rc4Cipher;
import cn.norvavio.qing.net.UrlBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.util.zip.CRC32;

import org.json.JSONException;
import org.json.JSONObject;

public class ChunkedUploader
{
    private RequestExecutor client;
    private InputStream input;
    private long totalSize;
    private UploadTask blockList;
    private UploadState state;
    // chunks are 64 KiB
    private byte[] buffer = new byte[65536];
    /**
     * Cleared only when a chunk reply carries a final failing status; exceptions from the request
     * itself leave it true.
     */
    private boolean healthy = true;

    public ChunkedUploader(RequestExecutor client, InputStream input, long totalSize, UploadTask blockList)
    {
        this.client = client;
        this.input = input;
        this.totalSize = totalSize;
        this.blockList = blockList;
        this.state = new UploadState();
    }

    /**
     * The state is validated against totalSize before it replaces the current one, so an invalid
     * state leaves the uploader unchanged.
     */
    public void restoreState(UploadState state)
    {
        validateState(state);
        this.state = state;
    }

    public void validateState(UploadState state)
    {
        if (null == state)
        {
            throw new IllegalArgumentException("state can not be null!");
        }
        long offset = state.getOffset();
        if (offset < 0 || offset > totalSize)
        {
            throw new IllegalArgumentException("invalid offset: " + offset);
        }

        // blocks are 4 MiB
        int blockIndex = (int) (offset / 4194304L);
        // One meta is expected per whole block before offset, plus one when the upload ended on a
        // partial last block. With totalSize 9 MiB, offset 9 MiB gives blockIndex 2 and remainder
        // 1 MiB, so 3 metas, and offset 5 MiB gives 1; with totalSize 8 MiB and offset 8 MiB the
        // remainder is 0, so 2.
        int fixMetaSize = blockIndex;
        if (offset == totalSize && offset % 4194304L > 0)
        {
            fixMetaSize += 1;
        }
        if (state.getCommitMetaCount() != fixMetaSize)
        {
            throw new IllegalArgumentException("not the exact count of metas!");
        }
    }

    public UploadState getState()
    {
        return state;
    }

    public String[] getCommitMetas()
    {
        return state.getCommitMetas();
    }

    public boolean isHealthy()
    {
        return healthy;
    }

    private void setOffset(long offset)
    {
        state.setOffset(offset);
    }

    private long getOffset()
    {
        return state.getOffset();
    }

    public void upload(Throttle throttle) throws QingException
    {
        // The saved offset is split into the block to resume and the byte position inside it;
        // block sizes come from totalSize, not from the metas.
        long globalOffset = getOffset();
        int blockIndex = (int) (globalOffset / 4194304L);
        int blockOffset = (int) (globalOffset % 4194304L);
        long offsetOfTotal = 0;
        int blockCount = blockList.getBlockMetaCount();
        for (int index = 0; index < blockCount; index++)
        {
            BlockMeta block = blockList.getBlockMeta(index);
            long offsetLeft = totalSize - offsetOfTotal;
            // Every block is 4 MiB except possibly the last; totalSize 9 MiB gives 4, 4 and 1 MiB.
            int blockSize = (int) Math.min(4194304L, offsetLeft);

            Throttle perBlockThrottle = null;
            if (throttle != null)
            {
                perBlockThrottle = new OffsetThrottle(throttle, offsetOfTotal, totalSize);
            }
            if (index < blockIndex)
            {
                // Blocks before the resume point already have their metas in state, so their input
                // is only skipped and their progress reported as complete.
                skipInput(blockSize);
                checkCancelled(perBlockThrottle, blockSize, blockSize);
                offsetOfTotal += blockSize;
            }
            else
            {
                // A block already on the server is skipped and its stored commit meta used, with
                // no chunk sent.
                if (block.isExisted())
                {
                    skipInput(blockSize);
                    addCommitMeta(block.commitMeta);
                    checkCancelled(perBlockThrottle, blockSize, blockSize);
                }
                else if (blockOffset < blockSize)
                {
                    // Sends the block from blockOffset on. The branch is skipped when the saved
                    // offset is the end of a partial last block: totalSize 9 MiB and offset 9 MiB
                    // give block 2 with blockOffset 1 MiB equal to its size, and its meta was
                    // already counted by validateState.
                    String commitMeta = uploadBlock(index, blockSize, blockOffset, perBlockThrottle);
                    addCommitMeta(commitMeta);
                }

                // Only the first block handled can resume mid-way; the offset saved here is this
                // block's end, replacing the per-chunk offsets uploadBlock stored.
                blockOffset = 0;
                offsetOfTotal += blockSize;
                setOffset(offsetOfTotal);
            }
        }
    }

    /**
     * When skip makes no progress a single byte is read instead; end of input stops the loop
     * quietly, so a short stream is not reported here.
     */
    private void skipInput(long length) throws NetworkException
    {
        try
        {
            long left = length;
            while (left > 0)
            {
                long skipped = input.skip(left);
                if (skipped <= 0)
                {
                    if (input.read() < 0)
                    {
                        break;
                    }
                    skipped = 1;
                }
                left -= skipped;
            }
        }
        catch (IOException e)
        {
            throw new NetworkException(e);
        }
    }

    /**
     * A refused Throttle aborts the whole upload; with no throttle nothing is checked.
     */
    private void checkCancelled(Throttle perBlockThrottle, long offset, long length) throws InvalidArgumentException
    {
        if (perBlockThrottle != null && !perBlockThrottle.allow(offset, length))
        {
            throw new InvalidArgumentException("upload request is cancelled.");
        }
    }

    private void addCommitMeta(String commitMeta)
    {
        state.addCommitMeta(commitMeta);
    }

    private String getUploadId()
    {
        return state.getUploadId();
    }

    private void setUploadId(String uploadId)
    {
        state.setUploadId(uploadId);
    }

    private String uploadBlock(int blockIndex, int length, int blockOffset, Throttle throttle) throws QingException
    {
        // Resuming inside a block restarts at the start of the chunk containing blockOffset.
        // blockOffset 200000 gives offsetOfChunk 3392 and offsetRead 196608, three whole chunks
        // skipped in the input, and offsetOfBlock moves 3392 bytes back from the saved global
        // offset.
        int offsetOfChunk = blockOffset % 65536;
        long offsetRead = blockOffset - offsetOfChunk;

        skipInput(offsetRead);
        long offsetOfBlock = getOffset() - offsetOfChunk;
        long lengthLeft = length - offsetRead;
        while (lengthLeft > 0)
        {
            // Chunks are 64 KiB except the block's last; a block of 1 MiB plus 100 bytes ends with
            // a 100-byte chunk.
            int size = (int) Math.min(65536L, lengthLeft);

            Throttle perChunk = null;
            if (throttle != null)
            {
                perChunk = new OffsetThrottle(throttle, offsetRead, length);
            }
            try
            {
                int read = 0;
                // read may return fewer bytes than asked, so the loop fills the chunk; running out
                // of input first fails the upload.
                while (read < size)
                {
                    int n = input.read(buffer, read, size - read);
                    if (n < 0)
                    {
                        throw new NetworkException("can not read a chunk");
                    }
                    read += n;
                }
            }
            catch (IOException e)
            {
                throw new NetworkException("can not read a chunk");
            }

            lengthLeft -= size;
            // The checksum is taken over the encrypted bytes, which are what gets sent.
            encryptChunk(HttpUtils.hexToBytes(blockList.secureKey), buffer, 0, size);
            String bodySum = crc32Hex(buffer, 0, size);

            int retryCount = 0;
            while (true)
            {
                // A retry resends the same encrypted buffer; chunk_pos is the chunk's start inside
                // the block.
                ChunkResponse chunkResponse = sendChunk(blockIndex, buffer, size, bodySum,
                        (int) offsetRead, getUploadId(), perChunk);
                if (chunkResponse.isBlockCompleted())
                {
                    String commitMeta = chunkResponse.commitMeta;
                    offsetOfBlock += size;
                    setOffset(offsetOfBlock);
                    return commitMeta;
                }
                else if (chunkResponse.isContinue())
                {
                    // The id from this reply goes with the next chunk, and the saved offset moves
                    // to the end of the acknowledged chunk so a restored state resumes after it.
                    setUploadId(chunkResponse.uploadId);
                    offsetRead += size;
                    offsetOfBlock += size;
                    setOffset(offsetOfBlock);
                    break;
                }
                else if (chunkResponse.isRetryable() && retryCount < 3)
                {
                    // At most three retries, four sends in all, and only for the corrupted-chunk
                    // and storage-error statuses.
                    retryCount++;
                    continue;
                }

                healthy = false;
                throw new StorageException("upload chunk fail, stat:" + chunkResponse.status);
            }
        }

        return null;
    }

    private ChunkResponse sendChunk(int blockIndex, byte[] buffer, int blockSize, String bodySum,
                                    int chunkPosition, String uploadId, Throttle throttle)
            throws StateException
    {
        boolean success = false;
        UrlBuilder builder = new UrlBuilder((String) blockList.nodeUrls.get(0));
        builder.appendPath("upload_block_chunk");
        builder.appendQueryString("chunk_pos", String.valueOf(chunkPosition));
        builder.appendQueryString("body_sum", bodySum);
        // The first chunk of a block introduces it with file_meta and block_meta; later chunks
        // name the session by upload_id instead.
        if (0 == chunkPosition)
        {
            builder.appendQueryString("file_meta", blockList.fileMeta);
            builder.appendQueryString("block_meta", blockList.getBlockMeta(blockIndex).blockMeta);
        }
        else
        {
            builder.appendQueryString("upload_id", uploadId);
        }
        BinaryUploadRequest request = new BinaryUploadRequest(builder.build(), buffer, blockSize, throttle);

        ChunkResponse chunkResponse = null;
        try
        {
            chunkResponse = executeChunk(request);
            success = chunkResponse.isSuccessful();
        }
        finally
        {
            // Posted in finally, so the event goes out even when the request throws, with success
            // still false.
            EventBus.getInstance().post(success ? 2 : 1, null);
        }
        return chunkResponse;
    }

    private ChunkResponse executeChunk(BinaryUploadRequest request) throws StateException
    {
        JSONObject json = (JSONObject) client.perform(request);
        try
        {
            return new ChunkResponse(json);
        }
        catch (JSONException e)
        {
            throw new StateException(e);
        }
    }

    private String crc32Hex(byte[] buffer, int offset, int length)
    {
        CRC32 crc32 = new CRC32();
        crc32.update(buffer, offset, length);
        // The 32-bit value is cast to int and written as signed decimal, so a CRC of 0xFFFFFFFF
        // becomes "-1".
        return Integer.toString((int) crc32.getValue());
    }

    private void encryptChunk(byte[] secureKey, byte[] buffer, int offset, int length) throws QingException
    {
        // A fresh cipher per call means each chunk is encrypted from the start of the keystream.
        Rc4Cipher rc4Cipher = new Rc4Cipher();
        try
        {
            rc4Cipher.initKey(secureKey);
            rc4Cipher.process(buffer, offset, length, buffer, offset);
        }
        catch (InvalidKeyException e)
        {
            throw new QingException(e);
        }
    }
}
