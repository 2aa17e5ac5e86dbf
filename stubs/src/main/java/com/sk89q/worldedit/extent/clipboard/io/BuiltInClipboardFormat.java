// Stand-in for WorldEdit 7's com.sk89q.worldedit.extent.clipboard.io.BuiltInClipboardFormat. SPONGE_SCHEMATIC writes
// and reads the stand-in's own gzipped text form, not NBT: the region, the origin, a palette of block states and
// the blocks in region order as runs of palette indexes.
package com.sk89q.worldedit.extent.clipboard.io;

import com.sk89q.worldedit.extent.clipboard.BlockArrayClipboard;
import com.sk89q.worldedit.extent.clipboard.Clipboard;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.regions.CuboidRegion;
import com.sk89q.worldedit.world.block.BlockState;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public enum BuiltInClipboardFormat implements ClipboardFormat {
    SPONGE_SCHEMATIC;

    private static final String HEADER = "StandInSchematic 1";

    @Override
    public boolean isFormat(File file) {
        try (BufferedReader in = reader(new FileInputStream(file))) {
            return HEADER.equals(in.readLine());
        } catch (IOException e) {
            return false;
        }
    }

    private static BufferedReader reader(InputStream inputStream) throws IOException {
        return new BufferedReader(new InputStreamReader(new GZIPInputStream(inputStream), StandardCharsets.UTF_8));
    }

    private static BlockVector3 vector(String[] parts, int from) {
        return BlockVector3.at(Integer.parseInt(parts[from]), Integer.parseInt(parts[from + 1]), Integer.parseInt(parts[from + 2]));
    }

    private static String text(BlockVector3 v) {
        return v.getX() + " " + v.getY() + " " + v.getZ();
    }

    @Override
    public ClipboardReader getReader(InputStream inputStream) throws IOException {
        BufferedReader in = reader(inputStream);
        return new ClipboardReader() {
            @Override
            public Clipboard read() throws IOException {
                if (!HEADER.equals(in.readLine())) {
                    throw new IOException("Not a schematic");
                }
                String[] region = in.readLine().split(" ");
                BlockArrayClipboard clipboard = new BlockArrayClipboard(new CuboidRegion(vector(region, 1), vector(region, 4)));
                clipboard.setOrigin(vector(in.readLine().split(" "), 1));
                int size = Integer.parseInt(in.readLine().split(" ")[1]);
                List<BlockState> palette = new ArrayList<>();
                for (int i = 0; i < size; i++) {
                    palette.add(new BlockState(in.readLine()));
                }
                Iterator<BlockVector3> positions = clipboard.getRegion().iterator();
                for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
                    String[] run = line.split(" ");
                    BlockState state = palette.get(Integer.parseInt(run[0]));
                    for (int n = Integer.parseInt(run[1]); n > 0; n--) {
                        clipboard.setBlock(positions.next(), state);
                    }
                }
                return clipboard;
            }

            @Override
            public void close() throws IOException {
                in.close();
            }
        };
    }

    @Override
    public ClipboardWriter getWriter(OutputStream outputStream) throws IOException {
        // A PrintWriter keeps write errors to itself, and nothing here asks it for them, so a
        // failed write or close raises nothing in this stub, while WorldEdit's schematic writers
        // throw IOException when the stream fails.
        PrintWriter out = new PrintWriter(new OutputStreamWriter(new GZIPOutputStream(outputStream), StandardCharsets.UTF_8));
        return new ClipboardWriter() {
            @Override
            public void write(Clipboard clipboard) {
                Map<BlockState, Integer> palette = new LinkedHashMap<>();
                List<int[]> runs = new ArrayList<>();
                for (BlockVector3 position : clipboard.getRegion()) {
                    int index = palette.computeIfAbsent(clipboard.getBlock(position), state -> palette.size());
                    int[] last = runs.isEmpty() ? null : runs.get(runs.size() - 1);
                    if (last != null && last[0] == index) {
                        last[1]++;
                    } else {
                        runs.add(new int[]{index, 1});
                    }
                }
                out.println(HEADER);
                out.println("region " + text(clipboard.getMinimumPoint()) + " " + text(clipboard.getMaximumPoint()));
                out.println("origin " + text(clipboard.getOrigin()));
                out.println("palette " + palette.size());
                palette.keySet().forEach(state -> out.println(state.getAsString()));
                runs.forEach(run -> out.println(run[0] + " " + run[1]));
            }

            @Override
            public void close() {
                out.close();
            }
        };
    }
}
