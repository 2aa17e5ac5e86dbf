package com.norsavo.phoenixduels.lib.common.utils.configuration.objects;

import com.norsavo.phoenixduels.lib.common.utils.Utilities;
import com.norsavo.phoenixduels.lib.xseries.XMaterial;

import java.util.function.Function;

import lombok.EqualsAndHashCode;
import lombok.Getter;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

/**
 * The material of a configured item: a vanilla material, a player head with a base64 texture, or
 * an item of another plugin named "namespace:id". In files it is one string: "DIAMOND",
 * "PLAYER_HEAD;eyJ0ZXh0dXJl...", "nexo:ruby".
 */
@Getter
@EqualsAndHashCode
public class ComplexMaterial {

    private static Function<String, ItemStack> hookResolver;

    private final XMaterial material;
    /** The base64 "textures" value of a head, or null. */
    private final String texture;
    /** The "namespace:id" of a hooked item, or null. */
    private final String hook;

    public ComplexMaterial(XMaterial material) {
        this(material, null);
    }

    public ComplexMaterial(Material material) {
        this(XMaterial.matchXMaterial(material), null);
    }

    public ComplexMaterial(XMaterial material, String texture) {
        this.material = material;
        this.texture = texture;
        this.hook = null;
    }

    private ComplexMaterial(String hook) {
        this.material = null;
        this.texture = null;
        this.hook = hook;
    }

    /**
     * Sets what turns a "namespace:id" into an item; the plugin registers its hook registry here.
     */
    public static void registerHookResolver(Function<String, ItemStack> resolver) {
        hookResolver = resolver;
    }

    /**
     * The item a hooked plugin gives for the key, or null when none does.
     */
    public static ItemStack resolveHook(String namespacedKey) {
        Function<String, ItemStack> resolver = hookResolver;
        return resolver == null ? null : resolver.apply(namespacedKey);
    }

    /**
     * Reads the string form. A known material name wins over a hook id; an unknown name without
     * ':' gives IllegalArgumentException.
     */
    public static ComplexMaterial parse(String text) {
        String value = text.trim();
        int separator = value.indexOf(';');
        if (separator != -1) {
            return new ComplexMaterial(XMaterial.matchXMaterial(value.substring(0, separator).trim())
                    .orElseThrow(() -> new IllegalArgumentException("Unknown material \"" + text + "\"")),
                    value.substring(separator + 1).trim());
        }
        XMaterial material = XMaterial.matchXMaterial(value).orElse(null);
        if (material != null) return new ComplexMaterial(material);
        if (value.indexOf(':') > 0) return new ComplexMaterial(value);
        throw new IllegalArgumentException("Unknown material \"" + text + "\"");
    }

    /**
     * A new item each call: the textured head, the hooked item (a barrier while its plugin does
     * not resolve it) or the plain material.
     */
    public ItemStack parseItem() {
        if (hook != null) {
            ItemStack hooked = resolveHook(hook);
            return hooked != null ? hooked.clone() : XMaterial.BARRIER.parseItem();
        }
        if (texture != null && !texture.isEmpty()) return Utilities.getNMSFactory().createTexturedSkullFromBase64(texture);
        ItemStack item = material.parseItem();
        return item != null ? item : XMaterial.STONE.parseItem();
    }

    @Override
    public String toString() {
        if (hook != null) return hook;
        return texture == null || texture.isEmpty() ? material.name() : material.name() + ";" + texture;
    }
}
