package com.norsavo.phoenixduels.lib.common.utils.configuration.adapter.defaults;

import com.norsavo.phoenixduels.lib.common.utils.configuration.exceptions.WarningException;
import com.norsavo.phoenixduels.lib.common.utils.inventory.RichItem;

import org.bukkit.configuration.ConfigurationSection;

/**
 * Reads a rich item section into a RichItem through the context's reader; keys that are absent
 * keep RichItem's defaults.
 */
public class RichItemAdapter {

    public RichItem deserialize(ReaderContext context) throws WarningException {
        if (!(context.getObject() instanceof ConfigurationSection))
            throw new WarningException("Expected a section, founded \"" + context.getObject() + "\"");
        return context.getReader().injectYamlSection((ConfigurationSection) context.getObject(), new RichItem());
    }
}
