package com.norsavo.phoenixduels.lib.common.utils.utility;

public final class FileUtil {

    private FileUtil() {
    }

    /**
     * "a.yml" gives "yml"; a name without a dot gives "".
     */
    public static String getExtensionWithoutName(String fileName) {
        int dot = fileName.lastIndexOf('.');
        return dot == -1 ? "" : fileName.substring(dot + 1);
    }

    /**
     * "a.yml" gives "a"; a name without a dot is returned as it is.
     */
    public static String getNameWithoutExtension(String fileName) {
        int dot = fileName.lastIndexOf('.');
        return dot == -1 ? fileName : fileName.substring(0, dot);
    }
}
