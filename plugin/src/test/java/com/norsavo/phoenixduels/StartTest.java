package com.norsavo.phoenixduels;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.bukkit.craftbukkit.v1_8_R3.entity.CraftPlayer;
import org.junit.jupiter.api.Test;

class StartTest extends PluginTestBase {

    @Test
    void firstStartEnablesAndWritesItsFiles() {
        assertTrue(platform.isEnabled());
        File data = platform.getDataFolder();
        assertTrue(new File(data, "config.yml").exists() || new File(data, "settings.yml").exists(), String.join(",", data.list()));
    }

    @Test
    void adminCommandAnswersAdminsAndRefusesOthers() {
        CraftPlayer admin = join("Admin", true);
        CraftPlayer player = join("Player", false);
        admin.chat("/phoenixduels");
        player.chat("/phoenixduels");
        assertTrue(messages(admin).contains("/phoenixduels editor"), messages(admin));
        assertTrue(!messages(player).contains("/phoenixduels editor"), messages(player));
    }
}
