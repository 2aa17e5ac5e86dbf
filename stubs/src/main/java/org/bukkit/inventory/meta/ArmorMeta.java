// Stand-in for Bukkit's org.bukkit.inventory.meta.ArmorMeta (1.20+): armour meta with a trim. No item of this
// 1.8.8 server has it (trims do not exist here); it is present so that trim code compiles.
package org.bukkit.inventory.meta;

import org.bukkit.inventory.meta.trim.ArmorTrim;

public interface ArmorMeta extends ItemMeta {

    boolean hasTrim();

    ArmorTrim getTrim();

    void setTrim(ArmorTrim trim);

    @Override
    ArmorMeta clone();
}
