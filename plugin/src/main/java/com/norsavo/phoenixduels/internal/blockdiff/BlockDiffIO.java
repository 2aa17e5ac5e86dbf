package com.norsavo.phoenixduels.internal.blockdiff;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

/**
 * Reads/writes {@link BlockDiffState} to a single deflate-compressed binary file.
 * <p>
 * On-disk layout (deflated):
 * <pre>
 *   int   magic      = 0x50444246  ("PDBF")
 *   int   version    = 1
 *   UTF   worldName
 *   int   width, height, depth
 *   int   paletteSize
 *   UTF[] paletteSize block-state strings
 *   int   chunkCount
 *   repeated chunkCount times:
 *       long  chunkKey   (per ChunkOffsetKey - chunk offsets relative to region min corner)
 *       int   blockCount
 *       int[blockCount]  packed blocks  (see BlockDiffState.pack)
 * </pre>
 * All ints/longs are big-endian (DataOutputStream default). The entire body is wrapped in a
 * {@link DeflaterOutputStream}/{@link InflaterInputStream} layer.
 */
public final class BlockDiffIO {

    /**
     * Checked first on read to reject files that are not state files.
     */
    private static final int MAGIC = 0x50444246; // "PDBF"
    private static final int VERSION = 1;

    private BlockDiffIO() {
    }

    /**
     * Writes the diff to {@code file}. The file is created (and its parent dir ensured) as needed.
     */
    public static void write(File file, BlockDiffState diff) throws IOException {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            // If the directory could not be created, the FileOutputStream below throws
            // FileNotFoundException.
            parent.mkdirs();
        }
        // Level 1 (BEST_SPEED) compression.
        Deflater deflater = new Deflater(Deflater.BEST_SPEED);
        try (DataOutputStream out = new DataOutputStream(
                new BufferedOutputStream(new DeflaterOutputStream(new FileOutputStream(file), deflater)))) {
            out.writeInt(MAGIC);
            out.writeInt(VERSION);
            // writeUTF uses a two-byte length prefix, so a world name or palette entry over 65535
            // encoded bytes throws UTFDataFormatException.
            out.writeUTF(diff.getWorldName());
            out.writeInt(diff.getWidth());
            out.writeInt(diff.getHeight());
            out.writeInt(diff.getDepth());

            List<String> palette = diff.getPalette();
            // Written in list order because read assigns palette id i to the i-th string.
            out.writeInt(palette.size());
            for (String key : palette) out.writeUTF(key);

            Map<Long, int[]> chunkPacked = diff.getChunkPacked();
            out.writeInt(chunkPacked.size());
            // Chunk order follows map iteration. read rebuilds the map, so order is not
            // significant.
            for (Map.Entry<Long, int[]> e : chunkPacked.entrySet()) {
                out.writeLong(e.getKey());
                int[] packed = e.getValue();
                out.writeInt(packed.length);
                for (int v : packed) out.writeInt(v);
            }
        } finally {
            deflater.end();
        }
    }

    /**
     * Reads a previously-written {@link BlockDiffState} from {@code file}.
     */
    public static BlockDiffState read(File file) throws IOException {
        try (DataInputStream in = new DataInputStream(
                new BufferedInputStream(new InflaterInputStream(new FileInputStream(file))))) {
            // Inflation runs before this check, so data that is not deflate-compressed fails
            // earlier with a ZipException, which is an IOException.
            int magic = in.readInt();
            if (magic != MAGIC) {
                throw new IOException("Invalid INTERNAL state file (bad magic): " + file.getName());
            }
            int version = in.readInt();
            // Only the current layout is accepted. Changing the layout means bumping VERSION, and
            // files in the old layout then fail here.
            if (version != VERSION) {
                throw new IOException("Unsupported INTERNAL state version " + version + " in " + file.getName());
            }
            String worldName = in.readUTF();
            int width = in.readInt();
            int height = in.readInt();
            int depth = in.readInt();

            int paletteSize = in.readInt();
            List<String> palette = new ArrayList<>(paletteSize);
            for (int i = 0; i < paletteSize; i++) palette.add(in.readUTF());

            int chunkCount = in.readInt();
            Map<Long, int[]> chunkPacked = new HashMap<>(chunkCount);
            for (int i = 0; i < chunkCount; i++) {
                long key = in.readLong();
                int n = in.readInt();
                int[] packed = new int[n];
                // A file cut short ends in an EOFException from readInt.
                for (int k = 0; k < n; k++) packed[k] = in.readInt();
                chunkPacked.put(key, packed);
            }

            return new BlockDiffState(palette, chunkPacked, worldName, width, height, depth);
        }
    }
}
