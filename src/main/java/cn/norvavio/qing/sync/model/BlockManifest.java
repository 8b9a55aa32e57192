/*
 * Computes a content manifest for a file or stream: the SHA-1 of all bytes plus, for each 4 MiB
 * block, that block's own SHA-1, MD5 and size. fromFile and fromStream read the data once and feed
 * each chunk to three digests side by side. The manifest can be written to a JSON string with
 * toJson and read back with fromJson. Instances are created only inside this class, through these
 * factory methods.
 */
package cn.norvavio.qing.sync.model;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cn.norvavio.qing.log.QingLog;
import cn.norvavio.qing.net.HttpUtils;

public class BlockManifest extends BaseEntity {
    private String sha1;
    /**
     * Each entry is an object with a hex "sha1", a hex "md5" and an integer "size", appended in
     * file order.
     */
    private JSONArray blocks = new JSONArray();

    private BlockManifest() {

    }

    public String getSha1() {
        return sha1;
    }

    public JSONArray getBlocks() {
        return blocks;
    }

    /**
     * On a JSONException the error is logged, and whatever was put so far is still serialized.
     */
    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("sha1", sha1);
            json.put("blocks", blocks);
        } catch (JSONException e) {
            QingLog.errorWithCause(e, "can not convert to json.");
        }
        return json.toString();
    }

    /**
     * Both "blocks" and "sha1" are required; the parsed array is used as is, without checking its
     * entries.
     */
    public static BlockManifest fromJson(String json) throws JSONException {
        BlockManifest blockManifest = new BlockManifest();

        JSONObject obj = new JSONObject(json);
        blockManifest.blocks = obj.getJSONArray("blocks");
        blockManifest.sha1 = obj.getString("sha1");
        return blockManifest;
    }

    private void addBlock(byte[] sha1, byte[] md5, int size) {
        try {
            JSONObject entry = new JSONObject();
            entry.put("sha1", HttpUtils.toHex(sha1));
            entry.put("md5", HttpUtils.toHex(md5));
            entry.put("size", size);
            blocks.put(entry);
        } catch (JSONException e) {
            // ignored
        }
    }

    private void setSha1(byte[] sha1) {
        this.sha1 = HttpUtils.toHex(sha1);
    }

    /**
     * Returns null when the file cannot be opened or when reading or hashing fails; the finally
     * block closes the stream on every path.
     */
    public static BlockManifest fromFile(File f) {
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(f);
            return fromStream(fis, f.length());
        } catch (FileNotFoundException e) {
            return null;
        } finally {
            HttpUtils.closeQuietly(fis);
        }
    }

    /**
     * A negative count means the length is unknown, so the stream is read to its end; otherwise at
     * most count bytes are read.
     */
    public static BlockManifest fromStream(InputStream stream, long count) {
        return count < 0 ? readUnsizedStream(stream) : readSizedStream(stream, count);
    }

    private static BlockManifest readUnsizedStream(InputStream stream) {
        try {

            BlockManifest blockManifest = new BlockManifest();

            MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
            MessageDigest blockSha1 = MessageDigest.getInstance("SHA-1");
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            int blockSize = 0;

            byte[] block = new byte[8192];
            int n;
            // The read length is capped so a chunk never crosses a 4 MiB boundary; for example,
            // with 4194000 bytes already in the block, at most 304 bytes are read.
            while ((n = stream.read(block, 0, Math.min(block.length, 4194304 - blockSize))) != -1) {
                sha1.update(block, 0, n);
                blockSha1.update(block, 0, n);
                md5.update(block, 0, n);

                blockSize += n;
                // blocks are cut every 4 MiB
                if (4194304 == blockSize) {
                    // MessageDigest.digest() resets the digest, so the block SHA-1 and MD5 start
                    // fresh for the next block while the whole-file SHA-1 keeps accumulating.
                    blockManifest.addBlock(blockSha1.digest(), md5.digest(), blockSize);
                    blockSize = 0;
                }
            }

            // The last partial block is added here; a 10 MiB input gives blocks of 4, 4 and 2 MiB,
            // and an empty input gives no blocks at all.
            if (blockSize != 0) {
                blockManifest.addBlock(blockSha1.digest(), md5.digest(), blockSize);
            }

            blockManifest.setSha1(sha1.digest());

            return blockManifest;
        } catch (NoSuchAlgorithmException | IOException e) {
            return null;
        }
    }

    private static BlockManifest readSizedStream(InputStream stream, long count) {
        try {
            BlockManifest blockManifest = new BlockManifest();

            MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
            MessageDigest blockSha1 = MessageDigest.getInstance("SHA-1");
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            int blockSize = 0;

            long remaining = count;
            int n;
            byte[] block = new byte[8192];
            // Stops once count bytes are consumed or the stream ends early, whichever comes first;
            // bytes beyond count are left unread.
            while (remaining > 0 && (n = stream.read(block, 0, (int) Math.min(Math.min(remaining, block.length), 4194304 - blockSize))) != -1) {
                remaining -= n;
                sha1.update(block, 0, n);
                blockSha1.update(block, 0, n);
                md5.update(block, 0, n);

                blockSize += n;
                // blocks are cut every 4 MiB
                if (4194304 == blockSize) {
                    blockManifest.addBlock(blockSha1.digest(), md5.digest(), blockSize);
                    blockSize = 0;
                }
            }

            if (blockSize != 0) {
                blockManifest.addBlock(blockSha1.digest(), md5.digest(), blockSize);
            }

            blockManifest.setSha1(sha1.digest());

            return blockManifest;
        } catch (NoSuchAlgorithmException | IOException e) {
            return null;
        }
    }
}
