/*
 * Stand-in for the app's server (test and development use only): file bytes kept as 4 MiB blocks
 * under a temporary folder, the block upload protocol (request, 64 KiB RC4 chunks with CRC32,
 * commit metas) and ranged, RC4-encrypted block downloads.
 */
package stubs.server;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.SequenceInputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.zip.CRC32;

final class BlockStore {

    static final long BLOCK_SIZE = 4L * 1024 * 1024;

    /** One stored file body: its blocks in order. Its id is the storid the client sees. */
    static final class Stored {
        final String id;
        final String sha1;
        final long size;
        final List<String> blockSha1s;
        final List<Long> blockSizes;

        Stored(String id, String sha1, long size, List<String> blockSha1s, List<Long> blockSizes) {
            this.id = id;
            this.sha1 = sha1;
            this.size = size;
            this.blockSha1s = blockSha1s;
            this.blockSizes = blockSizes;
        }
    }

    /** One entry of requestUpload's blockinfos. */
    static final class BlockSpec {
        final String sha1;
        final String md5;
        final long size;

        BlockSpec(String sha1, String md5, long size) {
            this.sha1 = sha1.toLowerCase();
            this.md5 = md5 == null ? null : md5.toLowerCase();
            this.size = size;
        }
    }

    /** A requested upload, named by its file_meta. owner* record who asked and where to. */
    static final class Upload {
        final String fileMeta;
        final String secureKey;
        final List<BlockSpec> blocks;
        final String ownerUserId;
        final String groupId;
        final long size;

        Upload(String fileMeta, String secureKey, List<BlockSpec> blocks, String ownerUserId,
               String groupId, long size) {
            this.fileMeta = fileMeta;
            this.secureKey = secureKey;
            this.blocks = blocks;
            this.ownerUserId = ownerUserId;
            this.groupId = groupId;
            this.size = size;
        }
    }

    /** A block being received chunk by chunk, named by its upload_id. */
    private static final class Receiving {
        final Upload upload;
        final int index;
        final File part;
        long received;

        Receiving(Upload upload, int index, File part) {
            this.upload = upload;
            this.index = index;
            this.part = part;
        }
    }

    private final File root;
    private final File blockDir;
    private final File partDir;
    private final Map<String, Stored> stored = new HashMap<String, Stored>();
    private final Map<String, String> storedByLayout = new HashMap<String, String>();
    private final Map<String, Upload> uploads = new HashMap<String, Upload>();
    private final Map<String, Object[]> blockMetas = new HashMap<String, Object[]>(); // token -> {Upload, index}
    private final Map<String, Receiving> receiving = new HashMap<String, Receiving>();
    private final Map<String, String> commitMetas = new HashMap<String, String>(); // token -> block sha1
    private final Map<String, String[]> tickets = new HashMap<String, String[]>(); // token -> {key, storid}

    BlockStore(File root) {
        this.root = root;
        this.blockDir = new File(root, "blocks");
        this.partDir = new File(root, "partial");
        blockDir.mkdirs();
        partDir.mkdirs();
    }

    File root() {
        return root;
    }

    private File blockFile(String sha1) {
        return new File(blockDir, sha1);
    }

    private boolean hasBlock(String sha1, long size) {
        File f = blockFile(sha1);
        return f.isFile() && f.length() == size;
    }

    private static String layoutKey(List<String> sha1s, List<Long> sizes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < sha1s.size(); i++) {
            sb.append(sha1s.get(i)).append(':').append(sizes.get(i)).append(',');
        }
        return sb.toString();
    }

    synchronized Stored stored(String storid) {
        return storid == null ? null : stored.get(storid);
    }

    /** The stored body with exactly these blocks, if one exists (instant upload). */
    synchronized Stored findByLayout(List<BlockSpec> blocks) {
        List<String> sha1s = new ArrayList<String>();
        List<Long> sizes = new ArrayList<Long>();
        for (BlockSpec b : blocks) {
            sha1s.add(b.sha1);
            sizes.add(b.size);
        }
        Stored s = stored.get(storedByLayout.get(layoutKey(sha1s, sizes)));
        if (s == null) {
            return null;
        }
        for (int i = 0; i < sha1s.size(); i++) {
            if (!hasBlock(sha1s.get(i), sizes.get(i))) {
                return null;
            }
        }
        return s;
    }

    /**
     * Opens an upload and returns the UploadTask keys: node_urls, file_meta, secure_key and one
     * block_metas entry per block (blocks already held are marked is_existed with a commit_meta).
     */
    synchronized Map<String, Object> openUpload(List<BlockSpec> blocks, String userId, String groupId,
                                                long size, String nodeUrl) {
        Upload up = new Upload(Crypto.randomHex(16), Crypto.randomHex(16), blocks, userId, groupId, size);
        uploads.put(up.fileMeta, up);
        List<Object> metas = new ArrayList<Object>();
        for (int i = 0; i < blocks.size(); i++) {
            BlockSpec b = blocks.get(i);
            Map<String, Object> m = Json.obj();
            if (hasBlock(b.sha1, b.size)) {
                m.put("is_existed", 1);
                m.put("commit_meta", newCommitMeta(b.sha1));
            } else {
                String token = Crypto.randomHex(16);
                blockMetas.put(token, new Object[] {up, i});
                m.put("is_existed", 0);
                m.put("block_meta", token);
            }
            metas.add(m);
        }
        return Json.obj("node_urls", Collections.singletonList(nodeUrl), "file_meta", up.fileMeta,
                "secure_key", up.secureKey, "block_metas", metas);
    }

    private String newCommitMeta(String sha1) {
        String token = Crypto.randomHex(16);
        commitMetas.put(token, sha1);
        return token;
    }

    synchronized Upload upload(String fileMeta) {
        return fileMeta == null ? null : uploads.get(fileMeta);
    }

    /**
     * POST {node_url}/upload_block_chunk: one RC4-encrypted chunk of a block at chunk_pos. Answers
     * the ChunkResponse keys (stat, and commit_meta or next_pos/left_bytes/upload_id).
     */
    synchronized Map<String, Object> receiveChunk(Map<String, String> q, byte[] body) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(body, 0, body.length);
        if (!Integer.toString((int) crc.getValue()).equals(q.get("body_sum"))) {
            return Json.obj("stat", "ERR_CHUNK_CORRUPTED", "msg", "body_sum does not match the chunk");
        }
        long pos;
        try {
            pos = Long.parseLong(q.get("chunk_pos"));
        } catch (RuntimeException e) {
            return Json.obj("stat", "ERR_INVALID_ARGUMENT", "msg", "chunk_pos missing");
        }
        Receiving r;
        String uploadId;
        if (pos == 0) {
            Object[] ref = blockMetas.get(q.get("block_meta"));
            Upload up = uploads.get(q.get("file_meta"));
            if (ref == null || up == null || ref[0] != up) {
                return Json.obj("stat", "ERR_INVALID_BLOCK_META", "msg", "unknown file_meta/block_meta");
            }
            uploadId = Crypto.randomHex(16);
            r = new Receiving(up, (Integer) ref[1], new File(partDir, uploadId));
            receiving.put(uploadId, r);
        } else {
            uploadId = q.get("upload_id");
            r = uploadId == null ? null : receiving.get(uploadId);
            if (r == null) {
                return Json.obj("stat", "ERR_INVALID_UPLOAD_ID", "msg", "unknown upload_id");
            }
            if (pos > r.received) {
                return Json.obj("stat", "ERR_INVALID_CHUNK_POS", "msg", "chunk_pos beyond received bytes");
            }
        }
        BlockSpec spec = r.upload.blocks.get(r.index);
        if (pos + body.length > spec.size || body.length == 0) {
            return Json.obj("stat", "ERR_INVALID_CHUNK_SIZE", "msg", "chunk does not fit the block");
        }
        new Crypto.Rc4(Crypto.unhex(r.upload.secureKey)).process(body, 0, body.length);
        RandomAccessFile f = new RandomAccessFile(r.part, "rw");
        try {
            f.setLength(pos);
            f.seek(pos);
            f.write(body);
        } finally {
            f.close();
        }
        r.received = pos + body.length;
        if (r.received < spec.size) {
            return Json.obj("stat", "CONTINUE_UPLOAD", "next_pos", r.received,
                    "left_bytes", spec.size - r.received, "upload_id", uploadId);
        }
        receiving.remove(uploadId);
        String[] sums = digests(r.part);
        if (!sums[0].equals(spec.sha1) || (spec.md5 != null && !spec.md5.isEmpty() && !sums[1].equals(spec.md5))) {
            r.part.delete();
            return Json.obj("stat", "ERR_BLOCK_CHECKSUM", "msg", "block sha1/md5 does not match blockinfos");
        }
        File target = blockFile(spec.sha1);
        if (!target.isFile() && !r.part.renameTo(target)) {
            throw new IOException("can not store block " + spec.sha1);
        }
        r.part.delete();
        return Json.obj("stat", "BLOCK_COMPLETED", "commit_meta", newCommitMeta(spec.sha1));
    }

    private static String[] digests(File f) throws IOException {
        MessageDigest sha1 = Crypto.digest("SHA-1");
        MessageDigest md5 = Crypto.digest("MD5");
        InputStream in = new FileInputStream(f);
        try {
            byte[] buf = new byte[65536];
            int n;
            while ((n = in.read(buf)) > 0) {
                sha1.update(buf, 0, n);
                md5.update(buf, 0, n);
            }
        } finally {
            in.close();
        }
        return new String[] {Crypto.hex(sha1.digest()), Crypto.hex(md5.digest())};
    }

    /**
     * Turns an upload whose commit metas name every block in order into a stored body. Returns
     * null when the metas or blocks do not add up (the caller answers ERR_STORAGE_COMMIT_ERROR).
     */
    synchronized Stored commit(Upload up, List<String> metas, String newId) throws IOException {
        if (metas.size() != up.blocks.size()) {
            return null;
        }
        List<String> sha1s = new ArrayList<String>();
        List<Long> sizes = new ArrayList<Long>();
        for (int i = 0; i < metas.size(); i++) {
            BlockSpec b = up.blocks.get(i);
            if (!b.sha1.equals(commitMetas.get(metas.get(i))) || !hasBlock(b.sha1, b.size)) {
                return null;
            }
            sha1s.add(b.sha1);
            sizes.add(b.size);
        }
        uploads.remove(up.fileMeta);
        String key = layoutKey(sha1s, sizes);
        Stored s = stored.get(storedByLayout.get(key));
        if (s == null) {
            MessageDigest whole = Crypto.digest("SHA-1");
            byte[] buf = new byte[65536];
            InputStream in = open(sha1s);
            try {
                int n;
                while ((n = in.read(buf)) > 0) {
                    whole.update(buf, 0, n);
                }
            } finally {
                in.close();
            }
            s = new Stored(newId, Crypto.hex(whole.digest()), up.size, sha1s, sizes);
            stored.put(s.id, s);
            storedByLayout.put(key, s.id);
        }
        return s;
    }

    /** The stored body of an empty file (no blocks). */
    synchronized Stored storeEmpty(String newId) {
        Stored s = stored.get(storedByLayout.get(""));
        if (s == null) {
            s = new Stored(newId, Crypto.hex(Crypto.digest("SHA-1").digest()), 0,
                    new ArrayList<String>(), new ArrayList<Long>());
            stored.put(s.id, s);
            storedByLayout.put("", s.id);
        }
        return s;
    }

    /** The plain bytes of a stored body. */
    synchronized InputStream open(Stored s) throws IOException {
        return open(s.blockSha1s);
    }

    private InputStream open(List<String> sha1s) throws IOException {
        Vector<InputStream> parts = new Vector<InputStream>();
        for (String sha1 : sha1s) {
            parts.add(new FileInputStream(blockFile(sha1)));
        }
        return new SequenceInputStream(parts.elements());
    }

    /** The UploadPlan keys for downloading a stored body: secure_key, sha1, blocks. */
    synchronized Map<String, Object> downloadPlan(Stored s, String base) {
        String key = Crypto.randomHex(16);
        String ticket = Crypto.randomHex(16);
        tickets.put(ticket, new String[] {key, s.id});
        List<Object> blocks = new ArrayList<Object>();
        for (int i = 0; i < s.blockSha1s.size(); i++) {
            blocks.add(Json.obj("urls", Collections.singletonList(base + "/storage/block/" + ticket + "/" + i),
                    "sha1", s.blockSha1s.get(i), "size", s.blockSizes.get(i)));
        }
        return Json.obj("secure_key", key, "sha1", s.sha1, "blocks", blocks);
    }

    /** A block to serve: {file, rc4 key hex}, or null for an unknown ticket or index. */
    synchronized Object[] blockForTicket(String ticket, String index) {
        String[] t = tickets.get(ticket);
        Stored s = t == null ? null : stored.get(t[1]);
        if (s == null) {
            return null;
        }
        int i;
        try {
            i = Integer.parseInt(index);
        } catch (NumberFormatException e) {
            return null;
        }
        if (i < 0 || i >= s.blockSha1s.size()) {
            return null;
        }
        return new Object[] {blockFile(s.blockSha1s.get(i)), t[0]};
    }

    /** Writes length bytes of f from start, RC4-encrypted with a keystream starting at start. */
    static void streamEncrypted(File f, String keyHex, long start, long length, OutputStream out) throws IOException {
        Crypto.Rc4 rc4 = new Crypto.Rc4(Crypto.unhex(keyHex));
        RandomAccessFile in = new RandomAccessFile(f, "r");
        try {
            in.seek(start);
            byte[] buf = new byte[65536];
            while (length > 0) {
                int n = in.read(buf, 0, (int) Math.min(buf.length, length));
                if (n <= 0) {
                    break;
                }
                rc4.process(buf, 0, n);
                out.write(buf, 0, n);
                length -= n;
            }
        } finally {
            in.close();
        }
    }

    /** Deletes the temporary folder and everything in it. */
    synchronized void delete() {
        deleteTree(root);
    }

    private static void deleteTree(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                deleteTree(c);
            }
        }
        f.delete();
    }
}
