/* Stand-in for Bukkit's org.bukkit.entity.EntityType (1.8.8 names, plus the 1.19.4 display types the plugin spawns).
   Only types with a stand-in interface carry their entity class. */
package org.bukkit.entity;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps 1.8 network ids to types through ID_MAP; unlike Bukkit's EntityType there is no lookup by
 * name.
 */
public enum EntityType {
    DROPPED_ITEM("Item", Item.class, 1, false), EXPERIENCE_ORB("XPOrb", 2), LEASH_HITCH("LeashKnot", 8), PAINTING("Painting", 9),
    ARROW("Arrow", Arrow.class, 10, true), SNOWBALL("Snowball", 11), FIREBALL("Fireball", 12), SMALL_FIREBALL("SmallFireball", 13),
    ENDER_PEARL("ThrownEnderpearl", EnderPearl.class, 14, true), ENDER_SIGNAL("EyeOfEnderSignal", 15),
    THROWN_EXP_BOTTLE("ThrownExpBottle", 17), ITEM_FRAME("ItemFrame", 18), WITHER_SKULL("WitherSkull", 19),
    PRIMED_TNT("PrimedTnt", 20), FALLING_BLOCK("FallingSand", 21), FIREWORK("FireworksRocketEntity", Firework.class, 22, true),
    ARMOR_STAND("ArmorStand", 30), MINECART_COMMAND("MinecartCommandBlock", 40), BOAT("Boat", 41), MINECART("MinecartRideable", 42),
    MINECART_CHEST("MinecartChest", 43), MINECART_FURNACE("MinecartFurnace", 44), MINECART_TNT("MinecartTNT", 45),
    MINECART_HOPPER("MinecartHopper", 46), MINECART_MOB_SPAWNER("MinecartMobSpawner", 47), CREEPER("Creeper", 50),
    SKELETON("Skeleton", 51), SPIDER("Spider", 52), GIANT("Giant", 53), ZOMBIE("Zombie", 54), SLIME("Slime", 55),
    GHAST("Ghast", 56), PIG_ZOMBIE("PigZombie", 57), ENDERMAN("Enderman", 58), CAVE_SPIDER("CaveSpider", 59),
    SILVERFISH("Silverfish", 60), BLAZE("Blaze", 61), MAGMA_CUBE("LavaSlime", 62), ENDER_DRAGON("EnderDragon", 63),
    WITHER("WitherBoss", 64), BAT("Bat", 65), WITCH("Witch", 66), ENDERMITE("Endermite", 67), GUARDIAN("Guardian", 68),
    PIG("Pig", 90), SHEEP("Sheep", 91), COW("Cow", 92), CHICKEN("Chicken", 93), SQUID("Squid", 94), WOLF("Wolf", 95),
    MUSHROOM_COW("MushroomCow", 96), SNOWMAN("SnowMan", 97), OCELOT("Ozelot", 98), IRON_GOLEM("VillagerGolem", 99),
    HORSE("EntityHorse", 100), RABBIT("Rabbit", 101), VILLAGER("Villager", 120), ENDER_CRYSTAL("EnderCrystal", 200),
    SPLASH_POTION(null, -1), EGG(null, -1), FISHING_HOOK(null, -1), LIGHTNING(null, -1), WEATHER(null, -1),
    PLAYER(null, Player.class, -1, false), COMPLEX_PART(null, -1),
    ITEM_DISPLAY("item_display", ItemDisplay.class, -1, true), BLOCK_DISPLAY("block_display", BlockDisplay.class, -1, true),
    UNKNOWN(null, -1);

    private static final Map<Short, EntityType> ID_MAP = new HashMap<>();

    static {
        for (EntityType type : values()) {
            if (type.typeId > 0) ID_MAP.put(type.typeId, type);
        }
    }

    private final String name;
    private final Class<? extends Entity> clazz;
    private final short typeId;
    private final boolean spawnable;

    EntityType(String name, int typeId) { this(name, null, typeId, false); }

    EntityType(String name, Class<? extends Entity> clazz, int typeId, boolean spawnable) {
        this.name = name; this.clazz = clazz; this.typeId = (short) typeId; this.spawnable = spawnable;
    }

    public String getName() { return name; }
    public Class<? extends Entity> getEntityClass() { return clazz; }
    /**
     * Mobs such as CREEPER carry no class here, so this is false for them, while Bukkit reports
     * them alive; in this stub only PLAYER counts as alive.
     */
    public boolean isAlive() { return clazz != null && LivingEntity.class.isAssignableFrom(clazz); }

    public static EntityType fromId(int id) { return id > Short.MAX_VALUE ? null : ID_MAP.get((short) id); }
}
