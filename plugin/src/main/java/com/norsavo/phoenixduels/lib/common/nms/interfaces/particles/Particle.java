package com.norsavo.phoenixduels.lib.common.nms.interfaces.particles;

/**
 * Particles by a name that does not change between versions. The server's own particle type
 * renamed some of them (VILLAGER_HAPPY became HAPPY_VILLAGER in 1.20.5); toBukkit finds the
 * constant the running server has.
 */
public enum Particle {
    VILLAGER_HAPPY("VILLAGER_HAPPY", "HAPPY_VILLAGER");

    private final String[] names;

    Particle(String... names) {
        this.names = names;
    }

    /**
     * @param type the server's particle enum, such as org.bukkit.Particle on 1.9 and later
     * @return its constant for this particle, or null when it has none
     */
    public <E extends Enum<E>> E toBukkit(Class<E> type) {
        for (String name : this.names) {
            for (E constant : type.getEnumConstants())
                if (constant.name().equals(name)) return constant;
        }
        return null;
    }
}
