/*
 * Lets a player resume the editor where they left off. setLastClosedMenu records, per player UUID,
 * the layout and view closed, the close time and a hold duration. openEditor later reopens that
 * layout if the hold has not run out, and otherwise starts at the main menu. The session map is
 * shared by all players, and an entry is only replaced by the next setLastClosedMenu or removed
 * when openEditor finds it expired. EditorLayout is the base for every editor screen. It binds the
 * plugin instance and the translation provider, opens screens in an EditorLayoutView, and offers
 * createData helpers that turn icons, titles and descriptions into ComponentData.
 */
package com.norsavo.phoenixduels.editor;

import com.norsavo.phoenixduels.PhoenixDuels;
import com.norsavo.phoenixduels.editor.layouts.EditorMainLayout;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.data.ComponentData;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.ContainerLayout;
import com.norsavo.phoenixduels.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixduels.lib.common.utils.utility.InventoryUtil;
import com.norsavo.phoenixduels.lib.xseries.XMaterial;
import com.norsavo.phoenixduels.sdk.api.locales.translatable.Translatable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import lombok.AllArgsConstructor;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class EditorFacade {

    private static final Map<UUID, EditorLastSession> SESSIONS = new HashMap<>();

    public static void openEditor(Player player) {
        // Check for secs and the duration
        EditorLastSession session = SESSIONS.get(player.getUniqueId());
        if (session != null) {
            // The session expires once the current time reaches close time plus hold. Example:
            // closed at 1,000,000 ms with a 30,000 ms hold, an open at 1,030,000 ms or later
            // starts fresh. A hold of 0 expires on the next open.
            if (System.currentTimeMillis() >= session.closedMillis + session.holdDuration) {
                SESSIONS.remove(player.getUniqueId());
                session = null;
            }
        }

        // If session exists, then, just open the last layout
        if (session != null) {
            // Without a stored view, or with one of an earlier login (its viewer is gone), the
            // layout builds a new one for the player. Otherwise the same view is reopened,
            // keeping whatever state it holds.
            if (session.view == null || session.view.getViewer() != player) {
                // The layout's open(Player) always builds a new EditorLayoutView, so the state of
                // the earlier view is not carried over.
                session.layout.open(player);
            } else {
                session.layout.open(session.view);
            }
        } else {
            // Initialize new layout
            try {
                // Errors while building or opening the main menu are sent to the player instead of
                // being thrown to the caller.
                new EditorMainLayout().open(player);
            } catch (Exception exception) {
                Translations.error(player, exception);
            }
        }
    }

    /**
     * @param holdDuration Time in ms to hold the edition
     */
    public static void setLastClosedMenu(Player player, ContainerLayout layout, ContainerView view, long holdDuration) {
        // A negative holdDuration is stored as Integer.MAX_VALUE ms, about 24.8 days, which keeps
        // the session for practically as long as the server runs. Each call replaces that player's
        // previous session.
        SESSIONS.put(player.getUniqueId(), new EditorLastSession(
                System.currentTimeMillis(),
                holdDuration < 0 ? Integer.MAX_VALUE : holdDuration,
                layout,
                view));
    }

    /**
     * Immutable record of one closed editor: the close timestamp and hold in ms, plus the layout
     * and view needed to resume.
     */
    @AllArgsConstructor
    private static class EditorLastSession {
        private final long closedMillis;
        private final long holdDuration;
        private final ContainerLayout layout;
        private final ContainerView view;
    }

    public static class EditorLayoutView extends ContainerView {

        public EditorLayoutView(EditorLayout container, Player viewer) {
            super(container, viewer);
        }

        @Override
        public EditorLayout getContainer() {
            // The constructor only accepts an EditorLayout, so the cast returns the same type that
            // was passed in.
            return (EditorLayout) super.getContainer();
        }
    }

    public static abstract class EditorLayout extends ContainerLayout {

        @Deprecated
        public EditorLayout(String title, ContainerLayout parent) {
            // Plain-string titles are wrapped as literal translatables; both constructors bind the
            // plugin instance and the shared translation provider.
            super(PhoenixDuels.getInstance(),  Translations.getProvider(), Translatable.literal(title), parent);
        }

        public EditorLayout(Translatable title, ContainerLayout parent) {
            super(PhoenixDuels.getInstance(),  Translations.getProvider(), title, parent);
        }

        @Override
        public abstract void onPrepare(ContainerView view);

        @Override
        public void open(Player viewer) {
            // Each call wraps the viewer in a new EditorLayoutView, giving an empty view state;
            // openEditor reuses a stored view by calling open(ContainerView) instead.
            open(new EditorLayoutView(this, viewer));
        }

        @Deprecated
        public boolean shouldEditorLayoutPersist() {
            // The default is false; nothing in these files overrides it or reads it.
            return false;
        }

        @Override
        public PhoenixDuels getPlugin() {
            return PhoenixDuels.getInstance();
        }

        @Deprecated
        protected ComponentData createData(int x, int y, XMaterial icon, Translatable title,
                                        Translatable description)
        {
            // Grid coordinates are turned into a raw inventory slot with
            // InventoryUtil.getPositionRaw.
            return new ComponentData(InventoryUtil.getPositionRaw(x, y), icon, title, description);
        }

        @Deprecated
        protected ComponentData createData(XMaterial icon, Translatable title,
                                        Translatable description)
        {
            return new ComponentData(icon, title, description);
        }

        @Deprecated
        protected ComponentData createData(ItemBuilder icon, Translatable title,
                                        Translatable description)
        {
            // The position is set to 0 here; callers in these files pass the real slot to the
            // component through a SlotCompound.
            return new ComponentData(0, icon.build(), title, description);
        }

        @Deprecated
        protected ComponentData createData(XMaterial icon, String title, String... description) {
            // Delegates with grid coordinates 0, 0 to the XMaterial overload below, which parses
            // the material into an item.
            return createData(0, 0, icon, title, description);
        }

        @Deprecated
        protected ComponentData createData(ItemStack icon, String title, String... description) {
            return createData(0, 0, icon, title, description);
        }

        @Deprecated
        protected ComponentData createData(ItemBuilder icon, String title, String... description) {
            // Builds the item first and then delegates to the ItemStack overload at grid 0, 0.
            return createData(0, 0, icon.build(), title, description);
        }

        @Deprecated
        protected ComponentData createData(int x, int y, ItemStack icon, Translatable title, Translatable description) {
            return new ComponentData(InventoryUtil.getPositionRaw(x, y), icon, title, description);
        }

        @Deprecated
        protected ComponentData createData(int x, int y, ItemBuilder icon, Translatable title, Translatable description) {
            return new ComponentData(InventoryUtil.getPositionRaw(x, y), icon.build(), title, description);
        }

        @Deprecated
        protected ComponentData createData(int x, int y, ItemStack icon, String title, String... description) {
            return new ComponentData(InventoryUtil.getPositionRaw(x, y), icon, Translatable.literal(title), Translatable.literal(description));
        }

        @Deprecated
        protected ComponentData createData(int x, int y, ItemBuilder icon, String title, String... description) {
            return new ComponentData(InventoryUtil.getPositionRaw(x, y), icon.build(), Translatable.literal(title), Translatable.literal(description));
        }

        @Deprecated
        protected ComponentData createData(int x, int y, XMaterial material, String title, String... description) {
            return new ComponentData(InventoryUtil.getPositionRaw(x, y), material.parseItem(), Translatable.literal(title), Translatable.literal(description));
        }

        @Deprecated
        protected ComponentData createData(int x, int y, XMaterial material) {
            // Uses the layout's own title as the text and an empty description.
            return new ComponentData(InventoryUtil.getPositionRaw(x, y), material.parseItem(), Translatable.literal(title), Translatable.literal(new ArrayList<>()));
        }

        @Deprecated
        public Translatable label(String label) {
            // Labels are translation keys under "labels.", for example "enabled" becomes
            // "labels.enabled" and "leave" becomes "labels.leave".
            return Translatable.key("labels." + label);
        }
    }

}
