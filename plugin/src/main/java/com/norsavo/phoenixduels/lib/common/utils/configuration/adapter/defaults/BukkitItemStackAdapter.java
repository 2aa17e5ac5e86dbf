/*
 * Converts configuration values into Bukkit ItemStacks when reading, and passes ItemStacks through
 * unchanged when writing. deserialize checks the input in a fixed order. A Map is first wrapped
 * into a section. A section with a string material is checked and then built through
 * RichItemAdapter. A plain string is matched as a material name, or else as a namespaced hook key.
 * An ItemStack is returned as it is. Any other input, or a name that neither lookup resolves,
 * raises a WarningException.
 */
package com.norsavo.phoenixduels.lib.common.utils.configuration.adapter.defaults;

import com.norsavo.phoenixduels.lib.common.utils.configuration.adapter.ConfigAdapter;
import com.norsavo.phoenixduels.lib.common.utils.configuration.exceptions.ErrorException;
import com.norsavo.phoenixduels.lib.common.utils.configuration.exceptions.WarningException;
import com.norsavo.phoenixduels.lib.common.utils.configuration.handlers.ConfigurationReader;
import com.norsavo.phoenixduels.lib.common.utils.configuration.handlers.ConfigurationWriter;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.ComplexMaterial;
import com.norsavo.phoenixduels.lib.common.utils.inventory.RichItem;
import com.norsavo.phoenixduels.sdk.compat.Materials;

import java.lang.reflect.Type;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.MemoryConfiguration;
import org.bukkit.inventory.ItemStack;

public class BukkitItemStackAdapter extends ConfigAdapter<ItemStack, ItemStack> {

   /**
    * Keys with this namespace prefix (case-insensitive) never reach hook resolution.
    */
   private static final String VANILLA_NAMESPACE = "minecraft";

   private static final RichItemAdapter RICH_ITEMS = new RichItemAdapter();

   @Override
   public ItemStack deserialize(ConfigurationReader reader, Type type, Object object) throws ErrorException, WarningException {
      // Putting the map into a throwaway MemoryConfiguration section lets a raw map follow the
      // same section path as a real section.
      if (object instanceof Map)
         object = new MemoryConfiguration().createSection("item", (Map<?, ?>) object);

      // A section without a string material skips this branch and is then rejected by the type
      // check below.
      if (object instanceof ConfigurationSection && ((ConfigurationSection) object).isString("material"))
         return fromSection(reader, type, (ConfigurationSection) object);

      if (!(object instanceof String || object instanceof ItemStack))
         throw new WarningException("Expected \"String\" or \"ItemStack\", founded \"" + object.getClass().getSimpleName() + "\"");

      if (object instanceof String) {
         final Material xMaterial = Materials.match((String) object).orElse(null);
         if (xMaterial == null) {
            final ItemStack hooked = BukkitItemStackAdapter.fromHook((String) object);
            if (hooked == null)
               throw new WarningException("Material \"" + object.toString() + "\" does not exist.");

            return hooked;
         }

         return new ItemStack(xMaterial);
      }

      return (ItemStack) object;
   }

   private ItemStack fromSection(ConfigurationReader reader, Type type, ConfigurationSection section)
           throws ErrorException, WarningException {
      final String material = section.getString("material");
      /* Stop trying to parse anything with an invalid material */
      if (!Materials.match(material).isPresent() && BukkitItemStackAdapter.fromHook(material) == null)
         throw new WarningException("Material \"" + material + "\" does not exist.");

      final RichItem richItem = RICH_ITEMS.deserialize(new ReaderContext(reader, RichItem.class, section, null));
      return richItem.parseItem();
   }

   private static ItemStack fromHook(String material) {
      final String key = material.trim();
      final int separator = key.indexOf(':');
      // Examples: "abc:gem" has its colon at 3 and is passed on; ":gem" (colon at 0), "abc:"
      // (colon last), "minecraft:stone" and input with no colon (-1) all return null.
      if (separator <= 0 || separator == key.length() - 1 ||
              key.substring(0, separator).equalsIgnoreCase(VANILLA_NAMESPACE))
         return null;

      return ComplexMaterial.resolveHook(key);
   }

   @Override
   public ItemStack serialize(ConfigurationWriter writer, ItemStack item) {
      // Returns the same instance, so the writer decides how the item is stored.
      return item;
   }
}
