/*
 * Describes a category that groups modes by listing their identifiers and stores its icon as a
 * Base64 string of a one-item ItemStack list. Lombok accessors are switched off for that string,
 * so getDisplay and setDisplay convert between the string and the item. When the string is
 * missing, empty, decodes to nothing or fails with IllegalStateException, getDisplay falls back to
 * a named chest icon.
 */
package com.norsavo.phoenixduels.managers.modes;

import com.norsavo.phoenixduels.internal.Constants;
import com.norsavo.phoenixduels.lib.common.utils.configuration.annotations.ConfigField;
import com.norsavo.phoenixduels.lib.common.utils.configuration.annotations.Serializable;
import com.norsavo.phoenixduels.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixduels.lib.common.utils.utility.BukkitSerialization;
import com.norsavo.phoenixduels.lib.common.utils.utility.MathUtil;
import com.norsavo.phoenixduels.lib.xseries.XMaterial;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import org.bukkit.inventory.ItemStack;

@Serializable
@Setter
@Getter
@AllArgsConstructor
@NoArgsConstructor
public class ModeCategory {

    private boolean registered = true;
    @ConfigField
    private String identifier = "category_" + MathUtil.random(1000, 9999);
    @ConfigField(path = "display", legacyPaths = {"display-icon"})
    @Getter(AccessLevel.NONE)
    @Setter(AccessLevel.NONE)
    private String displayBase64 = BukkitSerialization.serializeListToBase64(Collections.singletonList(defaultDisplay()));
    @ConfigField
    private List<String> modeIdentifiers = new ArrayList<>();

    public static ModeCategory empty() {
        // The result differs from a plain new instance only in having registered set to false.
        ModeCategory category = new ModeCategory();
        category.registered = false;
        return category;
    }

    /**
     * The display icon of this category
     *
     * @return display icon of this category
     */
    @Deprecated
    public ItemStack getDisplay() {
        if(displayBase64 == null || displayBase64.isEmpty()) {
            return defaultDisplay();
        }

        try {
            List<ItemStack> items = BukkitSerialization.deserializeListFromBase64(displayBase64);
            // Treats an empty decoded list or a null first element as missing and shows the
            // default chest instead.
            if(items.isEmpty() || items.get(0) == null) {
                return defaultDisplay();
            }

            return items.get(0);
        } catch (IllegalStateException e) {
            return defaultDisplay();
        }
    }
    /**
     * Sets the icon of this category
     *
     * @param display display icon of this category
     */
    @Deprecated
    public void setDisplay(ItemStack display) {
        // Wraps the item in a one-element list, which is the same shape getDisplay reads back with
        // items.get(0).
        displayBase64 = BukkitSerialization.serializeListToBase64(Collections.singletonList(display));
    }

    @Deprecated
    private static ItemStack defaultDisplay() {
        return ItemBuilder.of(XMaterial.CHEST)
                .addItemFlags(Constants.ITEM_FLAGS)
                .setDisplayName("§aNew Category")
                .build();
    }
}
