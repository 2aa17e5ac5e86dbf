// Stand-in for CraftBukkit's CraftMetaFirework (v1_8_R3): the meta of a firework rocket, holding its effects and power.
package org.bukkit.craftbukkit.v1_8_R3.inventory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.FireworkEffect;
import org.bukkit.Material;
import org.bukkit.configuration.serialization.DelegateDeserialization;
import org.bukkit.inventory.meta.FireworkMeta;

@DelegateDeserialization(CraftMetaItem.SerializableMeta.class)
class CraftMetaFirework extends CraftMetaItem implements FireworkMeta {

    private List<FireworkEffect> effects = new ArrayList<>();
    private int power;

    CraftMetaFirework(CraftMetaItem meta) {
        super(meta);
        if (meta instanceof CraftMetaFirework firework) {
            effects = new ArrayList<>(firework.effects);
            power = firework.power;
        }
    }

    @Override
    String type() {
        return "FIREWORK";
    }

    @Override
    boolean applicableTo(Material material) {
        return material == Material.FIREWORK || material == Material.FIREWORK_ROCKET;
    }

    @Override
    public void addEffect(FireworkEffect effect) {
        if (effect == null) throw new IllegalArgumentException("Effect cannot be null");
        effects.add(effect);
    }

    @Override
    public List<FireworkEffect> getEffects() {
        return List.copyOf(effects);
    }

    @Override
    public int getPower() {
        return power;
    }

    @Override
    public void setPower(int power) {
        if (power < 0) throw new IllegalArgumentException("Power cannot be less than zero: " + power);
        if (power >= 0x80) throw new IllegalArgumentException("Power cannot be more than 127: " + power);
        this.power = power;
    }

    @Override
    public CraftMetaFirework clone() {
        CraftMetaFirework clone = (CraftMetaFirework) super.clone();
        clone.effects = new ArrayList<>(effects);
        return clone;
    }

    @Override
    void serialize(Map<String, Object> map) {
        super.serialize(map);
        if (!effects.isEmpty()) map.put("firework-effects", new ArrayList<>(effects));
        if (power != 0) map.put("power", power);
    }

    @Override
    void deserialize(Map<String, Object> map) {
        super.deserialize(map);
        if (map.get("firework-effects") instanceof List<?> list) {
            // Entries that are not FireworkEffects are skipped here, while CraftBukkit throws
            // IllegalArgumentException for them.
            for (Object effect : list) if (effect instanceof FireworkEffect fireworkEffect) effects.add(fireworkEffect);
        }
        if (map.get("power") instanceof Number number) setPower(number.intValue());
    }
}
