package com.norsavo.phoenixduels.managers.maps.template;

import com.norsavo.phoenixduels.lib.common.utils.configuration.annotations.ConfigField;
import com.norsavo.phoenixduels.lib.common.utils.configuration.annotations.Serializable;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.NoArgsConstructor;

import org.bukkit.util.Vector;

/**
 * A box of a map template, its corners relative to the arena reference. Either corner may be
 * missing in a broken file.
 */
@Getter
@Serializable
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class TemplateRegion {

    @ConfigField(path = "minimum")
    private Vector minimumPosition;
    @ConfigField(path = "maximum")
    private Vector maximumPosition;

    public TemplateRegion(Vector min, Vector max) {
        this.minimumPosition = Vector.getMinimum(min, max);
        this.maximumPosition = Vector.getMaximum(min, max);
    }

    /**
     * Size of the box along X, in blocks (both corner blocks included).
     */
    public double getX() {
        return Math.floor(maximumPosition.getX()) - Math.floor(minimumPosition.getX()) + 1;
    }

    /**
     * Size of the box along Z, in blocks (both corner blocks included).
     */
    public double getZ() {
        return Math.floor(maximumPosition.getZ()) - Math.floor(minimumPosition.getZ()) + 1;
    }
}
