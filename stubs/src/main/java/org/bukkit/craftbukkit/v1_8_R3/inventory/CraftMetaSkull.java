// Stand-in for CraftBukkit's CraftMetaSkull (v1_8_R3): the meta of a player head, holding its owner.
package org.bukkit.craftbukkit.v1_8_R3.inventory;

import java.util.Map;
import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.configuration.serialization.DelegateDeserialization;
import org.bukkit.inventory.meta.SkullMeta;

@DelegateDeserialization(CraftMetaItem.SerializableMeta.class)
class CraftMetaSkull extends CraftMetaItem implements SkullMeta {

    private String owner;
    private UUID ownerId;

    CraftMetaSkull(CraftMetaItem meta) {
        super(meta);
        if (meta instanceof CraftMetaSkull skull) {
            owner = skull.owner;
            ownerId = skull.ownerId;
        }
    }

    @Override
    String type() {
        return "SKULL";
    }

    @Override
    boolean applicableTo(Material material) {
        return material == Material.SKULL_ITEM;
    }

    @Override
    public String getOwner() {
        return owner;
    }

    @Override
    public boolean hasOwner() {
        return owner != null && !owner.isEmpty();
    }

    @Override
    public boolean setOwner(String owner) {
        if (owner != null && owner.length() > 16) return false;
        // Only the name is kept. CraftBukkit also looks the name up in the server's profile cache
        // to build a profile, which this stub never does.
        this.owner = owner;
        ownerId = null;
        return true;
    }

    @Override
    public boolean setOwningPlayer(OfflinePlayer player) {
        owner = player == null ? null : player.getName();
        ownerId = player == null ? null : player.getUniqueId();
        return true;
    }

    @Override
    public CraftMetaSkull clone() {
        return (CraftMetaSkull) super.clone();
    }

    @Override
    void serialize(Map<String, Object> map) {
        super.serialize(map);
        if (hasOwner()) map.put("skull-owner", owner);
    }

    @Override
    void deserialize(Map<String, Object> map) {
        super.deserialize(map);
        if (map.get("skull-owner") instanceof String name) owner = name;
    }
}
