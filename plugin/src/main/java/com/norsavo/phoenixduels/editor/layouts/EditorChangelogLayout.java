/*
 * Shows one book button per changelog version, reading the bundled changelog.yml once into a
 * static map that later pages reuse. onPrepare walks that map in the order the YAML loader
 * produced. It compares each key with the running version string, and the match gets a blank line,
 * the translated "current" marker and an enchanted book. When the map has no entries, a single
 * barrier button with the empty message is shown instead.
 */
package com.norsavo.phoenixduels.editor.layouts;

import com.norsavo.phoenixduels.PhoenixDuels;
import com.norsavo.phoenixduels.editor.EditorFacade;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.sdk.api.locales.translatable.Translatable;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.yaml.snakeyaml.Yaml;

/**
 * What changed in each version, newest first, read from the bundled changelog.yml (version to
 * lines). The running version is marked. Up to 21 versions are shown.
 */
public class EditorChangelogLayout extends EditorFacade.EditorLayout {

    /**
     * Three full rows of seven, which is the grid the slot formula fills.
     */
    private static final int MAX_VERSIONS = 21;
    /**
     * Static and filled lazily by changelog(); nothing here clears it, so the first read lasts for
     * the life of the class.
     */
    private static Map<String, List<String>> changelog;

    public EditorChangelogLayout(EditorFacade.EditorLayout parent) {
        super(Translatable.key("editor.titles.changelog"), parent);
    }

    @Override
    public void onPrepare(ContainerView view) {
        // Keys are compared as plain strings, so "1.0" and "1.0.0" do not match.
        String current = PhoenixDuels.getInstance().getCurrentVersion().get();
        int index = 0;
        for (Map.Entry<String, List<String>> entry : changelog().entrySet()) {
            if (index == MAX_VERSIONS) break;
            boolean running = entry.getKey().equals(current);
            // A copy, so appending the marker leaves the cached list unchanged.
            List<String> lines = new ArrayList<>(entry.getValue());
            if (running) {
                lines.add("");
                lines.add(t("editor.changelog.current")[0]);
            }
            // Seven per row from the second row, inside the border columns.
            SlotCompound slot = SlotCompound.from(2 + index % 7, 2 + index / 7);
            addComponent(view, createComponent(slot, createData(running ? Material.ENCHANTED_BOOK : Material.BOOK,
                    Translatable.literal("v" + entry.getKey()), Translatable.literal(lines))));
            // Counts the versions shown so far; for example, index 8 lands in column 3 of row 3,
            // and index 20 in column 8 of row 4.
            index++;
        }
        // This holds only when the map has no entries, since every entry before the cap increments
        // index.
        if (index == 0)
            addComponent(view, createComponent(SlotCompound.from(5, 2), createData(Material.BARRIER,
                    Translatable.key("editor.changelog.empty"), Translatable.literal(new ArrayList<>()))));
    }

    /**
     * Read once; a missing or broken file gives an empty changelog.
     */
    @SuppressWarnings("unchecked")
    private static synchronized Map<String, List<String>> changelog() {
        // The cached map is returned even when it is empty, so a failed read is never retried.
        if (changelog != null) return changelog;
        // Assigned before reading, so an exception still leaves an empty or partly filled map
        // cached.
        changelog = new LinkedHashMap<>();
        try (InputStream input = PhoenixDuels.getInstance().getResource("changelog.yml")) {
            // A missing resource gives a null stream, nothing is loaded, and the map stays empty.
            Object loaded = input == null ? null : new Yaml().load(input);
            if (loaded instanceof Map)
                ((Map<Object, Object>) loaded).forEach((version, lines) -> {
                    List<String> text = new ArrayList<>();
                    // A version whose value is not a list gets no lines; each item becomes text
                    // through String.valueOf.
                    if (lines instanceof List) ((List<Object>) lines).forEach(line -> text.add(String.valueOf(line)));
                    // SnakeYAML loads an unquoted key such as 1.10 as a number, which becomes
                    // "1.1" here and then fails to match the running version.
                    changelog.put(String.valueOf(version), text);
                });
        } catch (Exception e) {
            // Logged and not rethrown, so the page still opens.
            PhoenixDuels.getInstance().getLogger().error("Could not read the changelog", e);
        }
        return changelog;
    }
}
