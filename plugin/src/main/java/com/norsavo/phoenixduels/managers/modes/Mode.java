/*
 * Holds one configurable duel mode. The @ConfigField fields are bound to YAML paths through the
 * Configuration base, and some also carry older legacy paths. The hand-written getters keep stored
 * values within ranges: rounds and duration are at least 1, and FFA-queue sizes stay between 2 and
 * FFA_QUEUE_PLAYER_LIMIT. Inventory behaviour comes from the loadout class combined with whether
 * the KEEP_INVENTORY rule is present. clone builds a copy by passing fresh lists to the full
 * constructor, then setting the fields that constructor does not take.
 */
package com.norsavo.phoenixduels.managers.modes;

import com.google.common.collect.Lists;
import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.api.enums.PlayerMode;
import com.norsavo.phoenixduels.internal.Constants;
import com.norsavo.phoenixduels.internal.Key;
import com.norsavo.phoenixduels.lib.common.utils.configuration.Configuration;
import com.norsavo.phoenixduels.lib.common.utils.configuration.annotations.ConfigField;
import com.norsavo.phoenixduels.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixduels.limbo.Edition;
import com.norsavo.phoenixduels.managers.ModesManager;
import com.norsavo.phoenixduels.registry.loadout.Loadout;
import com.norsavo.phoenixduels.registry.loadout.buitin.PlayerInventoryLoadout;
import com.norsavo.phoenixduels.registry.loadout.buitin.PremadeKitLoadout;
import com.norsavo.phoenixduels.registry.rule.Rule;
import com.norsavo.phoenixduels.registry.rule.Rules;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;
import java.util.stream.Collectors;

import lombok.Getter;
import lombok.Setter;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

public class Mode extends Configuration implements com.norsavo.phoenixduels.api.match.Mode {

    /**
     * Upper bound used by both FFA-queue size getters; configured values above it are cut down to
     * it.
     */
    public static final int FFA_QUEUE_PLAYER_LIMIT = 18;

    @Getter private final ModesManager manager;
    @Getter @Setter
    private boolean registered;

    @Getter @Setter
    @ConfigField private int sortOrder = 1000;
    @Getter @Setter @ConfigField private boolean enabled = true;
    /**
     * The default is built from the current time in milliseconds, so default modes created in
     * different milliseconds get different identifiers; this initializer does not go through
     * formatIdentifier.
     */
    @Getter @Setter @ConfigField private String identifier = String.format("identifier_%s", System.currentTimeMillis());
    @Getter @Setter @ConfigField private String displayName = "&aCustom Arena Mode";
    @Getter @Setter @ConfigField private List<String> displayDescription = Lists.newArrayList(
            "&7This is a custom description"
    );
    @Getter @Setter @ConfigField(path = "display", legacyPaths = "display-icon") private ItemStack displayIcon = ItemBuilder.of(Material.DIAMOND_SWORD)
            .addItemFlags(Constants.ITEM_FLAGS)
            .build();
    @Getter @Setter @ConfigField private EnumSet<PlayerMode> allowedPlayerType = PlayerMode.all();
    @Getter @Setter @ConfigField(legacyPaths = {"inventory-type", "kit-type"}) private Loadout loadout = new PremadeKitLoadout();
    @Getter @Setter @ConfigField private ArenaScoreboard scoreboard = new ArenaScoreboard();
    @Getter @Setter @ConfigField private List<Rule> rules = new ArrayList<>();
    @Getter @Setter @ConfigField(path = "permission.required") private boolean permissionRequired = false;
    @Getter @Setter @ConfigField(path = "permission.permission") private String permission = "phoenixduels.mode.example";
    @Getter @Setter @ConfigField(legacyPaths = "rounds") private int roundsToWin = 1;
    @Getter @Setter @ConfigField private int preFightDelaySeconds = 10;
    /**
     * No Lombok getter here, because getDurationSeconds below returns the value clamped to at
     * least 1.
     */
    @Setter @ConfigField private int durationSeconds = 300;

    @Getter @Setter @ConfigField private int cooldownSeconds = 0;
    @Getter @Setter @ConfigField private boolean publicBroadcast = true;

    @Getter @Setter
    @ConfigField(path = "commands.when-starting") private List<String> startCommands = new ArrayList<>();

    @Getter @Setter
    @ConfigField(path = "commands.when-ending") private List<String> endCommands = new ArrayList<>();

    @Getter @Setter
    @ConfigField(path = "commands.when-winning") private List<String> winCommands = new ArrayList<>();

    @Getter @Setter
    @ConfigField(path = "commands.when-losing") private List<String> loseCommands = new ArrayList<>();
    /**
     * Raw configured values; the matching getters below clamp them, so callers never see, for
     * example, a minimum of 0 or a maximum of 50.
     */
    @Getter @Setter @ConfigField(path = "ffa-queue.min-players") private int ffaQueueMinPlayers = 3;
    @Getter @Setter @ConfigField(path = "ffa-queue.max-players") private int ffaQueueMaxPlayers = 8;
    @Getter @Setter @ConfigField(path = "ffa-queue.countdown-seconds") private int ffaQueueCountdownSeconds = 15;

    public Mode(ModesManager manager) {
        // Starts from PlayerMode.all() minus multi-team party fights and the FFA queue, so a new
        // mode allows neither unless configuration or setAllowedPlayerType adds them back.
        this.allowedPlayerType.remove(PlayerMode.PARTY_MULTI_TEAM_FIGHT);
        this.allowedPlayerType.remove(PlayerMode.FFA_QUEUE);
        this.manager = manager;
    }

    public Mode(
            ModesManager manager,
            boolean registered,
            boolean enabled,
            String identifier,
            String displayName,
            List<String> displayDescription,
            Material displayIcon,
            EnumSet<PlayerMode> allowedPlayerType,
            Loadout loadout,
            ArenaScoreboard scoreboard,
            List<Rule> rules,
            int roundsToWin,
            int preFightDelaySeconds,
            int durationSeconds,
            int cooldownSeconds,
            boolean publicBroadcast,
            List<String> startCommands,
            List<String> endCommands,
            List<String> winCommands,
            List<String> loseCommands
    ) {
        // This removal acts on the field's default set, which is then replaced by the caller's
        // set, so the passed allowedPlayerType is kept exactly as given.
        this.allowedPlayerType.remove(PlayerMode.PARTY_MULTI_TEAM_FIGHT);
        this.allowedPlayerType.remove(PlayerMode.FFA_QUEUE);
        this.manager = manager;
        this.registered = registered;
        this.enabled = enabled;
        // Identifiers go through formatIdentifier both here and in setIdentifier, so lookups by
        // identifier compare normalized strings.
        this.identifier = formatIdentifier(identifier);
        this.displayName = displayName;
        this.displayDescription = displayDescription;
        // Only a Material is accepted, so the icon is rebuilt from scratch with ITEM_FLAGS; any
        // name or lore on a source item is lost, which is why clone sets the icon again
        // afterwards.
        this.displayIcon = ItemBuilder.of(displayIcon)
                .addItemFlags(Constants.ITEM_FLAGS)
                .build();
        this.allowedPlayerType = allowedPlayerType;
        this.scoreboard = scoreboard;
        this.loadout = loadout;
        this.rules = rules;
        this.roundsToWin = roundsToWin;
        this.preFightDelaySeconds = preFightDelaySeconds;
        this.durationSeconds = durationSeconds;
        this.cooldownSeconds = cooldownSeconds;
        this.publicBroadcast = publicBroadcast;
        this.startCommands = startCommands;
        this.endCommands = endCommands;
        this.winCommands = winCommands;
        this.loseCommands = loseCommands;
    }

    public void setIdentifier(String identifier) {
        this.identifier = formatIdentifier(identifier);
    }

    private String formatIdentifier(String identifier) {
        // Spaces become underscores and the text is lowercased before colour codes are stripped,
        // e.g. "Sky Wars" becomes "sky_wars"; a null identifier throws NullPointerException at
        // replace.
        return ChatColor.stripColor(identifier.replace(" ", "_").toLowerCase());
    }

    public List<String> getDisplayDescription() {
        // Builds a new list on each call with '&' codes translated; the stored list keeps the raw
        // '&' text.
        return this.displayDescription.stream()
                .map(l -> ChatColor.translateAlternateColorCodes('&', l))
                .collect(Collectors.toList());
    }

    public int getFinishingSeconds() {
        // Uses the extended finishing time exactly when isInventoryDropOnDeath would be true, i.e.
        // a player-inventory loadout without KEEP_INVENTORY; every other case uses the default.
        // Both values come from the global configuration.
        return this.isPlayerInventoryLoadout() &&
                !this.containsRule(Rules.KEEP_INVENTORY) ?
                Duels.getConfiguration().getMatchExtendedFinishingSeconds() :
                Duels.getConfiguration().getMatchDefaultFinishingSeconds();
    }

    /**
     * A configured 0 or negative value becomes 1, so a match always needs at least one round win.
     */
    public int getRoundsToWin() {
        return Math.max(1, this.roundsToWin);
    }

    public int getDurationSeconds() {
        return Math.max(1, this.durationSeconds);
    }

    public void markRegistered() {
        this.registered = true;
    }

    public Rule getRuleByType(Key key) {
        // Linear scan that returns the first rule whose key equals the given key, or null when
        // none matches; with duplicate keys only the first is seen.
        return this.rules.stream()
                .filter(r -> r.getKey().equals(key))
                .findFirst()
                .orElse(null);
    }

    public boolean containsRule(Key type) {
        return this.getRuleByType(type) != null;
    }

    /**
     * True for an empty collection, because allMatch on an empty stream is true.
     */
    public boolean containsAllRules(Collection<Key> types) {
        return types.stream().allMatch(this::containsRule);
    }
    
    public boolean isFFAAllowed() {
        // Counting FFA-allowed rules and comparing with the list size means every rule must allow
        // FFA; an empty rule list passes, and then PARTY_FFA must be in the allowed set.
        if (this.rules.stream().filter(Rule::isFFAAllowed).count() != this.rules.size()) {
            return false;
        }

        return this.allowedPlayerType.contains(PlayerMode.PARTY_FFA);
    }

    public boolean isFfaQueueAllowed() {
        // The FFA queue needs the PREMIUM edition and FFA_QUEUE in the allowed set, which both
        // constructors remove by default.
        if (Duels.getEdition() != Edition.PREMIUM || !this.allowedPlayerType.contains(PlayerMode.FFA_QUEUE)) {
            return false;
        }

        return this.rules.stream().allMatch(Rule::isFFAAllowed);
    }

    public int getFfaQueueMinPlayers() {
        // Clamped to [2, FFA_QUEUE_PLAYER_LIMIT]: a configured 1 gives 2, and 25 gives 18.
        return Math.max(2, Math.min(FFA_QUEUE_PLAYER_LIMIT, ffaQueueMinPlayers));
    }

    public int getFfaQueueMaxPlayers() {
        // First capped at the limit, then raised to at least the clamped minimum. For example,
        // with min 10 and max 5 the result is 10; with min 3 and max 30 it is 18.
        return Math.max(getFfaQueueMinPlayers(), Math.min(FFA_QUEUE_PLAYER_LIMIT, ffaQueueMaxPlayers));
    }

    public int getFfaQueueCountdownSeconds() {
        // A negative countdown is treated as 0.
        return Math.max(0, ffaQueueCountdownSeconds);
    }

    public boolean isPremadeKitLoadout() {
        return this.loadout instanceof PremadeKitLoadout;
    }

    public boolean isPlayerInventoryLoadout() {
        return loadout instanceof PlayerInventoryLoadout;
    }

    public boolean isInventorySavingRequired() {
        // && binds tighter than ||, so this is (player-inventory loadout with KEEP_INVENTORY) or
        // loadout.shouldRestoreInventory(); any loadout type can require saving through the second
        // part.
        return this.isPlayerInventoryLoadout() &&
                this.containsRule(Rules.KEEP_INVENTORY) || loadout.shouldRestoreInventory();
    }

    public boolean isInventoryDropOnDeath() {
        // Only player-inventory loadouts drop items; this and isKeepInventoryEnabled are both
        // false for every other loadout.
        return this.isPlayerInventoryLoadout() && !this.containsRule(Rules.KEEP_INVENTORY);
    }

    public boolean isKeepInventoryEnabled() {
        return this.isPlayerInventoryLoadout() && this.containsRule(Rules.KEEP_INVENTORY);
    }

    @Override
    public Mode clone() {
        // Lists, the allowed-set EnumSet and the scoreboard's header frames and lines are copied,
        // but the Loadout object and the individual Rule objects are shared with the original.
        Mode clone = new Mode(
                this.manager,
                this.registered,
                this.enabled,
                this.identifier,
                this.displayName,
                new ArrayList<>(this.displayDescription),
                Material.DIAMOND_SWORD,
                this.allowedPlayerType.clone(),
                this.loadout,
                new ArenaScoreboard(this.scoreboard.isEnabled(), new ArrayList<>(this.scoreboard.getHeaderFrames()), new ArrayList<>(this.scoreboard.getLines())),
                new ArrayList<>(this.rules),
                this.roundsToWin,
                this.preFightDelaySeconds,
                this.durationSeconds,
                this.cooldownSeconds,
                this.publicBroadcast,
                new ArrayList<>(this.startCommands),
                new ArrayList<>(this.endCommands),
                new ArrayList<>(this.winCommands),
                new ArrayList<>(this.loseCommands)
        );
        // These fields have no constructor parameter, so they are copied through setters using the
        // raw stored values, not the clamped getter results.
        clone.setFfaQueueMinPlayers(this.ffaQueueMinPlayers);
        clone.setFfaQueueMaxPlayers(this.ffaQueueMaxPlayers);
        clone.setFfaQueueCountdownSeconds(this.ffaQueueCountdownSeconds);
        // The constructor only takes a Material, so the real icon is replaced here with an
        // ItemStack.clone of this mode's icon.
        clone.setDisplayIcon(this.displayIcon.clone());
        clone.setPermissionRequired(this.permissionRequired);
        clone.setPermission(this.permission);
        clone.setSortOrder(this.sortOrder);
        return clone;
    }

}
