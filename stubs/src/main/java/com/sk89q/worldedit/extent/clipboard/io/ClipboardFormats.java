// Stand-in for WorldEdit 7's com.sk89q.worldedit.extent.clipboard.io.ClipboardFormats: finds a file's format.
package com.sk89q.worldedit.extent.clipboard.io;

import java.io.File;

public final class ClipboardFormats {

    private ClipboardFormats() {
    }

    /** Null when no format knows the file. */
    public static ClipboardFormat findByFile(File file) {
        for (BuiltInClipboardFormat format : BuiltInClipboardFormat.values()) {
            if (format.isFormat(file)) {
                return format;
            }
        }
        return null;
    }
}
