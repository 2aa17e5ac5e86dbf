/*
 * Represents one category button: an identifier, a display item and the identifiers of the modes
 * it groups. Those three fields are filled through @ConfigField, while registered stays outside
 * the configuration. empty() returns an unregistered instance, and getMembersIn turns the stored
 * identifiers into Mode objects from a list the caller supplies.
 */
package com.norsavo.phoenixduels.managers.modes;

import com.norsavo.phoenixduels.internal.Constants;
import com.norsavo.phoenixduels.lib.common.utils.configuration.annotations.ConfigField;
import com.norsavo.phoenixduels.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixduels.lib.common.utils.utility.MathUtil;

import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

@Setter
@AllArgsConstructor
@NoArgsConstructor
public class ModeCategory {

    @Getter
    private boolean registered = true;

    @Getter
    @ConfigField
    private String identifier = "category_" + MathUtil.random(1000, 9999);

    @ConfigField(path = "display")
    private ItemStack display = defaultDisplay();

    @Getter
    @ConfigField
    private List<String> modeIdentifiers = new ArrayList<>();

    public static ModeCategory empty() {
        ModeCategory category = new ModeCategory();
        category.registered = false;
        return category;
    }

    /**
     * A null display, for example one set through the setter or the all-args constructor, falls
     * back to a new default chest item.
     */
    public ItemStack getDisplay() {
        return display == null ? defaultDisplay() : display;
    }

    /**
     * Keeps the order of candidateModes, not of modeIdentifiers. Stored identifiers with no
     * matching candidate are skipped, and matching is an exact string comparison against Mode's
     * formatted identifier.
     */
    public List<Mode> getMembersIn(List<Mode> candidateModes) {
        List<Mode> members = new ArrayList<>();
        for (Mode mode : candidateModes) {
            if (this.modeIdentifiers.contains(mode.getIdentifier())) {
                members.add(mode);
            }
        }
        return members;
    }

    /**
     * Package-private so the legacy migration in ModeCategoriesConfiguration can use the same
     * fallback; each call builds a new ItemStack.
     */
    static ItemStack defaultDisplay() {
        return ItemBuilder.of(Material.CHEST)
                .addItemFlags(Constants.ITEM_FLAGS)
                .setDisplayName("§aNew Category")
                .build();
    }
}
