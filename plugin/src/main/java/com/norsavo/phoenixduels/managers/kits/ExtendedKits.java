package com.norsavo.phoenixduels.managers.kits;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.managers.players.layouts.KitLayoutModelHolder;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;

import org.bukkit.inventory.ItemStack;

/**
 * Entry point for extended kits. The settings page is available in the premium edition; the
 * categories and the extra items need an installed provider.
 */
public final class ExtendedKits {

    @Getter
    @Setter
    private static ExtendedKitProvider provider;

    private ExtendedKits() {
    }

    public static boolean isAvailable() {
        return Duels.isPremium();
    }

    /**
     * The extra items for a player's layout, keyed by 1-based slot, capped at the kit's maximum.
     * Empty when the kit is not extended or no provider is installed.
     */
    public static Map<Integer, ItemStack> resolve(Kit kit, KitLayoutModelHolder layout) {
        ExtendedKitProvider current = provider;
        if (current == null || !kit.isExtended() || layout == null)
            return Collections.emptyMap();

        Map<Integer, ItemStack> resolved = new LinkedHashMap<>();
        for (Map.Entry<Integer, ItemStack> entry : current.resolve(kit, layout).entrySet()) {
            if (resolved.size() >= kit.getExtendedMaxItems())
                break;
            if (entry.getValue() != null)
                resolved.put(entry.getKey(), entry.getValue());
        }
        return resolved;
    }
}
