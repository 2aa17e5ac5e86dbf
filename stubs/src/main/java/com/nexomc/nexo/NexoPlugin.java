// Stand-in for the Nexo plugin (main class com.nexomc.nexo.NexoPlugin, plugin name "Nexo"): its items and custom
// blocks are kept in memory (standin.CustomContent). Console: /nexo item|block|give|list ...
package com.nexomc.nexo;

import org.bukkit.plugin.java.JavaPlugin;

import standin.CustomContent;

public class NexoPlugin extends JavaPlugin {
    private static final CustomContent CONTENT = new CustomContent();

    /** The defined items and blocks; NexoItems and NexoBlocks read them. */
    public static CustomContent content() {
        return CONTENT;
    }

    @Override
    public void onEnable() {
        CONTENT.registerCommands(this, "nexo");
    }
}
