// Stand-in for CraftBukkit's CraftMetaPotion (v1_8_R3): the meta of a potion, holding its custom effects.
package org.bukkit.craftbukkit.v1_8_R3.inventory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.configuration.serialization.DelegateDeserialization;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

@DelegateDeserialization(CraftMetaItem.SerializableMeta.class)
class CraftMetaPotion extends CraftMetaItem implements PotionMeta {

    private List<PotionEffect> customEffects = new ArrayList<>();

    CraftMetaPotion(CraftMetaItem meta) {
        super(meta);
        if (meta instanceof CraftMetaPotion potion) customEffects = new ArrayList<>(potion.customEffects);
    }

    @Override
    String type() {
        return "POTION";
    }

    @Override
    boolean applicableTo(Material material) {
        return material == Material.POTION || material == Material.SPLASH_POTION || material == Material.LINGERING_POTION;
    }

    @Override
    public boolean hasCustomEffects() {
        return !customEffects.isEmpty();
    }

    @Override
    public List<PotionEffect> getCustomEffects() {
        return Collections.unmodifiableList(new ArrayList<>(customEffects));
    }

    @Override
    public boolean addCustomEffect(PotionEffect effect, boolean overwrite) {
        // A null effect fails here with a NullPointerException, while CraftBukkit validates first
        // and throws IllegalArgumentException.
        int index = indexOf(effect.getType());
        if (index < 0) return customEffects.add(effect);
        if (!overwrite || customEffects.get(index).equals(effect)) return false;
        customEffects.set(index, effect);
        return true;
    }

    private int indexOf(PotionEffectType type) {
        for (int i = 0; i < customEffects.size(); i++) if (customEffects.get(i).getType().equals(type)) return i;
        return -1;
    }

    @Override
    public CraftMetaPotion clone() {
        CraftMetaPotion clone = (CraftMetaPotion) super.clone();
        clone.customEffects = new ArrayList<>(customEffects);
        return clone;
    }

    @Override
    void serialize(Map<String, Object> map) {
        super.serialize(map);
        if (hasCustomEffects()) map.put("custom-effects", new ArrayList<>(customEffects));
    }

    @Override
    void deserialize(Map<String, Object> map) {
        super.deserialize(map);
        if (map.get("custom-effects") instanceof List<?> effects) {
            for (Object effect : effects) if (effect instanceof PotionEffect potionEffect) customEffects.add(potionEffect);
        }
    }
}
