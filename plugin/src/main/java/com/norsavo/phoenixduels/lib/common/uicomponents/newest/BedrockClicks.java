package com.norsavo.phoenixduels.lib.common.uicomponents.newest;

import com.norsavo.phoenixduels.lib.common.uicomponents.newest.actions.ClickAction;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.AbstractContainer;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.ClickViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.IntConsumer;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Menus for Bedrock players, who can only tap. Items drawn for them have their click hints
 * ("Left-Click: ...") rewritten as tap hints; a tap on an item that offers several clicks asks,
 * through the installed picker, which one is meant, and a single non-left click is played as that
 * click. The picker also asks for the values the editors would read from chat.
 */
public final class BedrockClicks {

    private static final String ACTIONS_KEY = "bedrock.click-actions";
    private static volatile Picker picker;

    private BedrockClicks() {
    }

    /**
     * What the plugin provides: who plays on Bedrock, and the forms.
     */
    public interface Picker {
        boolean isBedrock(Player player);

        /** Offers the choices; chosen gets the index, dismissed runs when none is taken. */
        void pick(Player player, String title, List<String> choices, IntConsumer chosen, Runnable dismissed);

        /** Asks for one text; false when no form could be sent. */
        boolean ask(Player player, String title, String field, String prompt, String initial, Consumer<String> answer);

        boolean askInputs(Player player, String title, String prompt, List<String> labels, List<String> initial, Consumer<List<String>> answers);

        boolean askList(Player player, String title, String field, String prompt, List<String> initial, Consumer<List<String>> answer);
    }

    public static void setPicker(Picker newPicker) {
        picker = newPicker;
    }

    public static boolean isBedrock(Player player) {
        Picker current = picker;
        return current != null && player != null && current.isBedrock(player);
    }

    /**
     * Asks a Bedrock player for a text through a form; false for other players or when no form
     * could be sent, so the caller asks in chat instead.
     */
    public static boolean ask(Player player, String title, String field, String prompt, String initial, Consumer<String> answer) {
        return isBedrock(player) && picker.ask(player, title, field, prompt, initial, answer);
    }

    /**
     * The item as a Bedrock player should see it; for other players the item itself.
     */
    public static ItemStack relabel(Player viewer, ContainerView view, int slot, ItemStack item) {
        if (item == null || !isBedrock(viewer)) return item;
        ItemMeta meta = item.getItemMeta();
        if (meta == null || !meta.hasLore()) return item;
        List<String> lore = new ArrayList<>();
        List<Hint> hints = new ArrayList<>();
        for (String line : meta.getLore()) {
            Hint hint = Hint.parse(line);
            if (hint == null) lore.add(line);
            else hints.add(hint);
        }
        if (hints.isEmpty()) return item;
        if (hints.size() == 1) lore.add("§6Tap: §e" + hints.get(0).label);
        else {
            lore.add("§6Tap: §echoose an action");
            for (Hint hint : hints) lore.add(" §8- §7" + hint.label);
        }
        actions(view).put(slot, hints);
        ItemStack copy = item.clone();
        meta.setLore(lore);
        copy.setItemMeta(meta);
        return copy;
    }

    /** Forgets the hints of the previous render of the view. */
    public static void reset(ContainerView view) {
        if (view.containsMetadata(ACTIONS_KEY)) actions(view).clear();
    }

    /**
     * Handles a Bedrock player's tap on an item with hints; true when the click was taken over.
     */
    public static boolean intercept(AbstractContainer container, ClickViewContext context) {
        Player player = context.getViewer();
        if (!isBedrock(player) || !context.getContainerView().containsMetadata(ACTIONS_KEY)) return false;
        List<Hint> hints = actions(context.getContainerView()).get(context.getRawSlot());
        if (hints == null || hints.size() == 1 && hints.get(0).type == context.getClick()) return false;
        ContainerView view = context.getContainerView();
        int raw = context.getRawSlot();
        if (hints.size() == 1) {
            replay(container, view, raw, hints.get(0).type);
            return true;
        }
        List<String> labels = new ArrayList<>();
        for (Hint hint : hints) labels.add(hint.label);
        ItemStack item = context.getCurrentItem();
        String title = item != null && item.getItemMeta() != null && item.getItemMeta().hasDisplayName() ? item.getItemMeta().getDisplayName() : "";
        picker.pick(player, ChatColor.stripColor(title), labels,
                index -> container.getPlugin().getScheduler().runSync(player, () -> replay(container, view, raw, hints.get(index).type)),
                () -> { });
        return true;
    }

    private static void replay(AbstractContainer container, ContainerView view, int raw, org.bukkit.event.inventory.ClickType type) {
        Player player = view.getViewer();
        if (player.getOpenInventory().getTopInventory() != view.getInventory()) return;
        InventoryClickEvent event = new InventoryClickEvent(player.getOpenInventory(), InventoryType.SlotType.CONTAINER, raw, type, InventoryAction.NOTHING);
        UiComponents.dispatch(container, new ClickViewContext(view, event, true));
    }

    @SuppressWarnings("unchecked")
    private static Map<Integer, List<Hint>> actions(ContainerView view) {
        return view.computeMetadataIfAbsent(ACTIONS_KEY, HashMap::new);
    }

    /** A click hint read back from a lore line written by ClickActionsFacade or a configuration. */
    private static final class Hint {
        private final org.bukkit.event.inventory.ClickType type;
        private final String label;

        private Hint(org.bukkit.event.inventory.ClickType type, String label) {
            this.type = type;
            this.label = label;
        }

        static Hint parse(String line) {
            String plain = Ui.fromSmallCaps(ChatColor.stripColor(line)).trim();
            int colon = plain.indexOf(':');
            if (colon <= 0) return null;
            ClickAction.ClickType type = ClickAction.ClickType.fromDisplay(plain.substring(0, colon).trim());
            if (type == null) return null;
            String label = plain.substring(colon + 1).trim();
            if (label.endsWith(".")) label = label.substring(0, label.length() - 1);
            return new Hint(type.toBukkit(), label);
        }
    }
}
