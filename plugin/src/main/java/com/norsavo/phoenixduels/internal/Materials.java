/*
 * Builds, once at class load, the list of XMaterials that can become items and whose Bukkit name
 * contains no prohibited keyword. available() returns that list.
 */
package com.norsavo.phoenixduels.internal;

import com.norsavo.phoenixduels.lib.xseries.XMaterial;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.Material;

public class Materials {

    private static List<XMaterial> AVAILABLE_MATERIALS = new ArrayList<>();

    static {
        // Keywords match as substrings, so STAIR excludes every stairs block and SLAB excludes
        // every slab.
        List<String> prohibitedKeywords = Arrays.asList(
                "AIR", "CAKE", "SIGN", "FAN", "BUTTON", "DRIPSTONE", "BUD", "CAMPFIRE", "LANTERN", "BELL",
                "GATE", "CONDUIT", "ROD", "STAND", "PISTON", "CLUSTER", "WATER_CAULDRON", "LAVA_CAULDRON",
                "POWDER_SNOW_CAULDRON", "FROSTED_ICE", "STAIR", "SLAB"
        );
        // Keeps the order of Material.values() while dropping XMaterials that several Bukkit
        // materials map to.
        Set<XMaterial> materials = new LinkedHashSet<>();
        for (Material material : Material.values()) {
            try {
                XMaterial displayMaterial = XMaterial.matchXMaterial(material);
                if(displayMaterial == null) {
                    continue;
                }
                try {
                    // A material that throws when turned into an item is skipped.
                    displayMaterial.parseItem();
                } catch(Exception ex) {
                    continue;
                }
                if(materials.contains(displayMaterial)) {
                    continue;
                }
                // The test uses the Bukkit name, not the XMaterial name.
                if(prohibitedKeywords.stream().anyMatch(material.name()::contains)) {
                    continue;
                }
                materials.add(displayMaterial);
            } catch (IllegalArgumentException ex) {
                // Ignore invalid materials
            }
        }
        AVAILABLE_MATERIALS = new ArrayList<>(materials);
    }

    public static List<XMaterial> available() {
        return AVAILABLE_MATERIALS;
    }
}
