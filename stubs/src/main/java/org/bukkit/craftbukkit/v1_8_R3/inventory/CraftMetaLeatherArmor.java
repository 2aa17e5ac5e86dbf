// Stand-in for CraftBukkit's CraftMetaLeatherArmor (v1_8_R3): the meta of leather armour, holding its colour
// (serialised as its RGB number; a Color object is read too).
package org.bukkit.craftbukkit.v1_8_R3.inventory;

import java.util.Map;

import org.bukkit.Color;
import org.bukkit.Material;
import org.bukkit.configuration.serialization.DelegateDeserialization;
import org.bukkit.inventory.meta.LeatherArmorMeta;

@DelegateDeserialization(CraftMetaItem.SerializableMeta.class)
class CraftMetaLeatherArmor extends CraftMetaItem implements LeatherArmorMeta {

    private Color color = CraftItemFactory.DEFAULT_LEATHER_COLOR;

    CraftMetaLeatherArmor(CraftMetaItem meta) {
        super(meta);
        if (meta instanceof CraftMetaLeatherArmor armor) color = armor.color;
    }

    @Override
    String type() {
        return "LEATHER_ARMOR";
    }

    @Override
    boolean applicableTo(Material material) {
        return material == Material.LEATHER_HELMET || material == Material.LEATHER_CHESTPLATE
                || material == Material.LEATHER_LEGGINGS || material == Material.LEATHER_BOOTS;
    }

    @Override
    public Color getColor() {
        return color;
    }

    @Override
    public void setColor(Color color) {
        this.color = color == null ? CraftItemFactory.DEFAULT_LEATHER_COLOR : color;
    }

    @Override
    public CraftMetaLeatherArmor clone() {
        return (CraftMetaLeatherArmor) super.clone();
    }

    @Override
    void serialize(Map<String, Object> map) {
        super.serialize(map);
        // The stub writes the colour as its RGB int, while CraftBukkit's CraftMetaLeatherArmor
        // stores the Color object itself under this key.
        if (!CraftItemFactory.DEFAULT_LEATHER_COLOR.equals(color)) map.put("color", color.asRGB());
    }

    @Override
    void deserialize(Map<String, Object> map) {
        super.deserialize(map);
        if (map.get("color") instanceof Color value) color = value;
        else if (map.get("color") instanceof Number rgb) color = Color.fromRGB(rgb.intValue());
    }
}
