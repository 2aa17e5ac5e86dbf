package com.norsavo.phoenixduels.sdk.api.config;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Set;

/**
 * A YAML document or one of its sections. Paths use dots.
 */
public interface YamlConfiguration {

    /** The section at the path; an empty one when there is none. */
    YamlConfiguration getSection(String path);

    Set<String> getKeys(boolean deep);

    boolean isSection(String path);

    String getString(String path);

    /** The strings of a list, or an empty list when the value is not a list. */
    List<String> getStringList(String path);

    /** Sets a value; an array is stored as a list. */
    void set(String path, Object value);

    void save(File file) throws IOException;
}
