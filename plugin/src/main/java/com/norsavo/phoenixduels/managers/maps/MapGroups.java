package com.norsavo.phoenixduels.managers.maps;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.concurrent.Executor;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.regex.Pattern;

import org.bukkit.configuration.file.YamlConfiguration;

/**
 * The registry of named map groups. Each group's membership is derived
 * (every {@link Map} whose {@code group} field names it); this class
 * persists the group NAMES to {@code groups.yml} and offers helpers to
 * create / rename / delete a group and to reassign maps, each
 * write-through to the owning {@link Map} via the injected
 * {@code saver}.
 *
 * <p>The maps list and the per-map persist come in as
 * suppliers/consumers, and the file write is off-loaded to the
 * injected {@link java.util.concurrent.Executor}. {@code write()} is
 * {@code synchronized} so two writes can't interleave.
 *
 * <p>The name list lets an empty group exist. Group names are
 * normalised (lower-case + trim) so {@code "PvP"} and {@code "pvp"}
 * are one group; an unassigned map's group is the empty string
 * (ungrouped).
 */
public class MapGroups {

    /** Name of the group registry file. */
    public static final String FILE = "groups.yml";
    private static final String KEY = "groups";
    /**
     * 1 to 32 of lower-case letters, digits, underscore and hyphen. The empty ungrouped name can
     * never be registered, and "PvP Arena" normalises to "pvp arena", which fails on the space.
     */
    private static final Pattern VALID = Pattern.compile("[a-z0-9_-]{1,32}");

    private final File file;
    private final Executor writer;
    private final Supplier<List<Map>> maps;
    private final Consumer<Map> saver;
    private final Consumer<String> log;

    /** In-memory group-name cache, ordered + de-duplicated. */
    private final Set<String> names = new ConcurrentSkipListSet<>();

    public MapGroups(File file, Executor writer, Supplier<List<Map>> maps,
                     Consumer<Map> saver, Consumer<String> log) {
        this.file = file;
        this.writer = writer;
        this.maps = maps;
        this.saver = saver;
        this.log = log;
    }

    /** (Re)load the name list from {@code groups.yml}. A missing file
     *  means no explicit groups yet. Names are normalised + validated
     *  on read. */
    public void load() {
        // Cleared first, so a missing or unreadable file leaves no names.
        names.clear();
        if (!file.isFile()) return;
        for (String name : YamlConfiguration.loadConfiguration(file)
                .getStringList(KEY)) {
            String g = normalize(name);
            if (isValid(g)) names.add(g);
        }
    }

    /** Seed this registry from the group names the maps already
     *  carry. Returns the count adopted; persists only when something
     *  was added. */
    public int adoptFromMaps() {
        List<String> used = new ArrayList<>();
        // Ungrouped maps contribute "", which isValid rejects.
        for (Map m : maps.get()) used.add(m.getGroup());
        return adopt(used);
    }

    /** Import {@code groups} into the registry, skipping invalid and
     *  already-known names (order + de-duplication is the set's).
     *  Persists - and logs - only when it added something. */
    public int adopt(Collection<String> groups) {
        int added = 0;
        for (String name : groups) {
            String g = normalize(name);
            // names.add is false for known names, so those are not counted or saved.
            if (isValid(g) && names.add(g)) added++;
        }
        if (added > 0) {
            log.accept("Added " + added + " map group(s) used by map files to "
                    + FILE);
            save();
        }
        return added;
    }

    /** Snapshot of the known group names. */
    public List<String> all() {
        return new ArrayList<>(names);
    }

    public boolean exists(String group) {
        return names.contains(normalize(group));
    }

    /** Create an (initially empty) group. False if it already exists
     *  or the name is invalid. */
    public boolean create(String group) {
        String g = normalize(group);
        if (!isValid(g) || !names.add(g)) return false;
        save();
        return true;
    }

    /**
     * Rename a group, rewriting {@code group} on every map in it.
     * Returns the number of maps rewritten, or {@code -1} if
     * {@code from} doesn't exist / {@code to} is invalid or already
     * taken.
     */
    public int rename(String from, String to) {
        String f = normalize(from);
        String t = normalize(to);
        // Only the target is validated. The source just has to be known, and a rename to the same
        // normalised name returns -1.
        if (!isValid(t) || !names.contains(f) || names.contains(t)) return -1;
        names.remove(f);
        names.add(t);
        save();
        int changed = 0;
        // Members are found by the old name because their group field still holds it.
        for (Map m : members(f)) {
            m.setGroup(t);
            saver.accept(m);
            changed++;
        }
        return changed;
    }

    /**
     * Delete a group: drops the name and clears {@code group} on every
     * map in it (-> ungrouped). Returns the number of maps cleared, or
     * {@code -1} if the group didn't exist.
     */
    public int delete(String group) {
        String g = normalize(group);
        // The name list is saved before any map is cleared.
        if (!names.remove(g)) return -1;
        save();
        int cleared = 0;
        for (Map m : members(g)) {
            m.setGroup("");
            saver.accept(m);
            cleared++;
        }
        return cleared;
    }

    /** Maps currently in {@code group} (derived from the {@code group}
     *  field). */
    public List<Map> members(String group) {
        String g = normalize(group);
        List<Map> out = new ArrayList<>();
        // The empty name has no members, so ungrouped maps are never listed as a group.
        if (g.isEmpty()) return out;
        for (Map m : maps.get()) {
            if (g.equals(normalize(m.getGroup()))) out.add(m);
        }
        return out;
    }

    /** Number of enabled maps in {@code group}. */
    public int countEnabled(String group) {
        int n = 0;
        for (Map m : members(group)) if (m.isEnabled()) n++;
        return n;
    }

    /** Set the enabled flag on every map in {@code group} (write-through
     *  skips maps already in the requested state). Returns the number
     *  of maps actually changed. */
    public int setEnabled(String group, boolean enabled) {
        int changed = 0;
        for (Map m : members(group)) {
            if (m.isEnabled() == enabled) continue;
            m.setEnabled(enabled);
            saver.accept(m);
            changed++;
        }
        return changed;
    }

    /**
     * Set a map's group (normalised) and persist the map.
     */
    public void assign(Map map, String group) {
        // The name is neither validated nor registered. An empty or null group makes the map
        // ungrouped.
        map.setGroup(normalize(group));
        saver.accept(map);
    }

    private void save() {
        // Only names + groups.yml are touched by the executor; the
        // map writes run on the caller's thread.
        writer.execute(this::write);
    }

    private synchronized void write() {
        YamlConfiguration yaml = new YamlConfiguration();
        yaml.set(KEY, new ArrayList<>(names));
        try {
            File parent = file.getParentFile();
            // A failed save is only logged, and the in-memory names stay as they are.
            if (parent != null && !parent.isDirectory()) parent.mkdirs();
            yaml.save(file);
        } catch (IOException e) {
            log.accept("Could not save " + FILE + ": " + e.getMessage());
        }
    }

    /** Lower-case + trim a group name (the canonical form). Null ->
     *  the empty (ungrouped) name. */
    public static String normalize(String group) {
        // Locale.ROOT keeps lower-casing independent of the server locale.
        return group == null ? "" : group.trim().toLowerCase(Locale.ROOT);
    }

    /** {@code [a-z0-9_-]{1,32}} -- a valid group name. Applied to names
     *  read from {@code groups.yml} and from map files, not just ours. */
    public static boolean isValid(String group) {
        return group != null && VALID.matcher(group).matches();
    }
}
