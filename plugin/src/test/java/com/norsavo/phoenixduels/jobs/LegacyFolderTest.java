package com.norsavo.phoenixduels.jobs;

import static com.norsavo.phoenixduels.jobs.IntegrationJobsTest.player;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norsavo.phoenixduels.PluginTestBase;

import java.io.File;
import java.nio.file.Files;

import org.bukkit.craftbukkit.v1_8_R3.entity.CraftPlayer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.BeforeAllCallback;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.extension.ExtensionContext;

/** The legacy folder: the first start copies a sibling plugins/PhoenixDuels/ into the new data folder. */
@ExtendWith(LegacyFolderTest.LegacyFolder.class)
class LegacyFolderTest extends PluginTestBase {

    /** The folder of the plugin's former name, with its own party chat format, there before the start. */
    static class LegacyFolder implements BeforeAllCallback {
        @Override
        public void beforeAll(ExtensionContext context) throws Exception {
            File legacy = new File(folder.toFile(), "plugins/PhoenixDuels");
            legacy.mkdirs();
            Files.writeString(new File(legacy, "config.yml").toPath(), "party:\n  chat-format: '&7[OldParty] &f%player%&7: &f%message%'\n");
        }
    }

    @Test
    void theCopiedSettingsHoldOnTheStartThatCopiesThem() {
        assertTrue(AdminJobsTest.file("config.yml").contains("[OldParty]"), AdminJobsTest.file("config.yml"));
        CraftPlayer otto = player("Otto"), pia = player("Pia");
        otto.chat("/party create");
        otto.chat("/party invite Pia");
        pia.chat("/party accept Otto");
        otto.chat("/party chat hi all");
        assertTrue(messages(pia).endsWith("§7[OldParty] §fOtto§7: §fhi all"), messages(pia));
    }
}
