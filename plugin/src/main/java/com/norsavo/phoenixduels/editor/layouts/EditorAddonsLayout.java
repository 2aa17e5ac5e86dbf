/*
 * Renders one button per KnownAddon entry on the editor's second row, starting at column 2. Each
 * button gets a "not installed" error when Duels reports that add-on disabled. A click calls
 * openAddon, which checks the add-on again and looks up its editor page in EditorRegistry with
 * this layout as parent. If there is no page, the viewer gets the Lite teaser or a no-editor
 * message.
 */
package com.norsavo.phoenixduels.editor.layouts;

import com.google.common.collect.Lists;
import com.norsavo.phoenixduels.Addons;
import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.editor.EditorFacade;
import com.norsavo.phoenixduels.internal.Key;
import com.norsavo.phoenixduels.internal.PremiumTeasers;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.actions.ClickAction;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.registry.EditorRegistry;
import com.norsavo.phoenixduels.sdk.api.locales.translatable.Translatable;

import org.bukkit.Material;
import org.bukkit.entity.Player;

/**
 * The add-ons the editor knows, each with its state. An enabled add-on that registered an editor
 * page opens it; a missing one shows the upgrade teaser in Lite, where add-ons come with Premium.
 */
public class EditorAddonsLayout extends EditorFacade.EditorLayout {

    /**
     * Each entry pairs the name Duels checks and shows, an icon, and the EditorRegistry key of its
     * page. Adding an entry adds a button in the next column.
     */
    private enum KnownAddon {
        ELO_RANKS("EloRanks", Material.NETHER_STAR, Addons.ELO_RANKS),
        PLAYER_KITS("PlayerKits", Material.CHEST, Key.of("PLAYER_KIT_CATEGORIES"));

        private final String name;
        private final Material icon;
        private final Key editor;

        KnownAddon(String name, Material icon, Key editor) {
            this.name = name;
            this.icon = icon;
            this.editor = editor;
        }
    }

    public EditorAddonsLayout(EditorFacade.EditorLayout parent) {
        super(Translatable.key("editor.titles.addons"), parent);
    }

    @Override
    public void onPrepare(ContainerView view) {
        int index = 0;
        for (KnownAddon addon : KnownAddon.values()) {
            // Captured when the page is built, so the error mark reflects the state at render
            // time.
            boolean enabled = Duels.isAddonEnabled(addon.name);
            // The translation id comes from the constant, not the display name: ELO_RANKS becomes
            // elo-ranks, giving editor.addons.elo-ranks.description.
            String id = addon.name().toLowerCase().replace('_', '-');
            // index++ yields the current value: the first entry sits in column 2, the second in
            // column 3.
            addComponent(view, createComponent(SlotCompound.from(2 + index++, 2),
                    createData(addon.icon, Translatable.literal(addon.name), Translatable.key("editor.addons." + id + ".description")),
                    Lists.newArrayList(ClickAction.NAVIGATE), context -> openAddon(context.getViewer(), addon))
                    .addError(() -> !enabled, Translatable.key("editor.addons.not-installed")));
        }
    }

    private void openAddon(Player player, KnownAddon addon) {
        // Checked again at click time, so an add-on whose state changed after render is still
        // handled correctly. A null page, from a disabled add-on or from no page being registered
        // under the key, falls through to the branches below.
        EditorFacade.EditorLayout page = Duels.isAddonEnabled(addon.name) ? EditorRegistry.get(addon.editor, this) : null;
        if (page != null) page.open(player);
        else if (PremiumTeasers.isLite()) PremiumTeasers.open(player, "addons");
        else Translations.send(player, t("editor.addons.no-editor", "%addon%", addon.name));
    }
}
