// Stand-in for the Nexo plug-in (main class com.nexomc.nexo.NexoPlugin, plug-in name "Nexo"): its items and custom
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
