/*
 * Holds the settings of one duel mode: its display data, the player modes it allows, its loadout,
 * rules, timings, round count, permission and the command lists for each match phase. Fields
 * marked @ConfigField carry their config path and any legacy paths. Most getters come from Lombok,
 * but several values are derived: the finishing time and the inventory flags depend on the loadout
 * type and on whether the KEEP_INVENTORY rule is present. Identifiers are normalized on every
 * explicit assignment, and clone builds a new Mode through the full constructor and then copies
 * the fields that constructor does not take.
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
import com.norsavo.phoenixduels.lib.xseries.XMaterial;
import com.norsavo.phoenixduels.managers.ModesManager;
import com.norsavo.phoenixduels.registry.loadout.Loadout;
import com.norsavo.phoenixduels.registry.loadout.buitin.PlayerInventoryLoadout;
import com.norsavo.phoenixduels.registry.loadout.buitin.PremadeKitLoadout;
import com.norsavo.phoenixduels.registry.rule.Rule;
import com.norsavo.phoenixduels.registry.rule.Rules;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.stream.Collectors;

import lombok.Getter;
import lombok.Setter;

import org.bukkit.ChatColor;
import org.bukkit.inventory.ItemStack;

@Getter
@Setter
public class Mode extends Configuration implements com.norsavo.phoenixduels.api.match.Mode {
    private final ModesManager manager;
    private boolean registered;
    @ConfigField
    private int sortOrder = 1000;
    @ConfigField
    private boolean enabled = true;
    @ConfigField
    private String identifier = String.format("identifier_%s", System.currentTimeMillis());
    @ConfigField
    private String displayName = "&aCustom Arena Mode";
    @ConfigField
    private List<String> displayDescription = Lists.newArrayList("&7This is a custom description");
    @ConfigField(path = "display", legacyPaths = {"display-icon"})
    private ItemStack displayIcon = ItemBuilder.of(XMaterial.DIAMOND_SWORD)
            .addItemFlags(Constants.ITEM_FLAGS)
            .build();

    @ConfigField
    private EnumSet<PlayerMode> allowedPlayerType;
    {
        allowedPlayerType = PlayerMode.all();
        allowedPlayerType.remove(PlayerMode.PARTY_MULTI_TEAM_FIGHT);
    }

    @ConfigField(legacyPaths = {"inventory-type", "kit-type"})
    private Loadout loadout = new PremadeKitLoadout();
    @ConfigField
    private ArenaScoreboard scoreboard = new ArenaScoreboard();
    @ConfigField
    private List<Rule> rules = new ArrayList<>();
    @ConfigField(path = "permission.required")
    private boolean permissionRequired = false;
    @ConfigField(path = "permission.permission")
    private String permission = "phoenixduels.mode.example";
    @ConfigField(legacyPaths = {"rounds"})
    private int roundsToWin = 1;
    @ConfigField
    private int preFightDelaySeconds = 10;
    @ConfigField
    private int durationSeconds = 300;
    
    @ConfigField
    private int cooldownSeconds = 0;
    @ConfigField
    private boolean publicBroadcast = true;

    @ConfigField(path = "commands.when-starting")
    private List<String> startCommands = new ArrayList<>();
    @ConfigField(path = "commands.when-ending")
    private List<String> endCommands = new ArrayList<>();
    @ConfigField(path = "commands.when-winning")
    private List<String> winCommands = new ArrayList<>();
    @ConfigField(path = "commands.when-losing")
    private List<String> loseCommands = new ArrayList<>();

    public Mode(ModesManager manager) {
        this.manager = manager;
    }

    public Mode(ModesManager manager, boolean registered, boolean enabled, String identifier, String displayName, List<String> displayDescription,
                XMaterial displayIcon, EnumSet<PlayerMode> allowedPlayerType, Loadout loadout, ArenaScoreboard scoreboard,
                List<Rule> rules, int roundsToWin, int preFightDelaySeconds, int durationSeconds, int cooldownSeconds, boolean publicBroadcast, List<String> startCommands, List<String> endCommands, List<String> winCommands, List<String> loseCommands) {
        this.manager = manager;
        this.registered = registered;
        this.enabled = enabled;
        // The identifier is normalized here just as in setIdentifier; a null identifier throws
        // NullPointerException inside formatIdentifier.
        this.identifier = formatIdentifier(identifier);
        this.displayName = displayName;
        this.displayDescription = displayDescription;
        // Only the material is used, so the icon gets no custom name or lore; clone relies on this
        // and overwrites the icon afterwards.
        this.displayIcon = ItemBuilder.of(displayIcon).addItemFlags(Constants.ITEM_FLAGS).build();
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

    /**
     * Because this setter is written by hand, Lombok does not generate one, so every later
     * identifier change is normalized.
     */
    public void setIdentifier(String newIdentifier) {
        this.identifier = formatIdentifier(newIdentifier);
    }

    /**
     * Spaces become underscores, the text is lowercased and colour codes are stripped, for example
     * "My Mode" becomes "my_mode".
     */
    private String formatIdentifier(String identifier) {
        return ChatColor.stripColor(identifier.replace(" ", "_").toLowerCase());
    }

    /**
     * Builds a new list with '&' codes turned into Bukkit colour codes, so "&7text" becomes
     * "§7text"; the stored list keeps its raw '&' form.
     */
    public List<String> getDisplayDescription() {
        return displayDescription.stream()
                .map(l -> ChatColor.translateAlternateColorCodes('&', l))
                .collect(Collectors.toList());
    }

    @Override
    public EnumSet<PlayerMode> getAllowedPlayerType() {
        return allowedPlayerType;
    }

    public int getFinishingSeconds() {
        // Uses the same condition as isInventoryDropOnDeath: a player-inventory loadout without
        // KEEP_INVENTORY gets the extended finishing time from the global configuration, and every
        // other case gets the default.
        if(isPlayerInventoryLoadout() && !containsRule(Rules.KEEP_INVENTORY)) {
            return com.norsavo.phoenixduels.Duels.getConfiguration().getMatchExtendedFinishingSeconds();
        }

        return com.norsavo.phoenixduels.Duels.getConfiguration().getMatchDefaultFinishingSeconds();
    }

    public int getRoundsToWin() {
        // Clamps the configured value so that 0 or a negative value such as -3 still requires one
        // round.
        return Math.max(1, roundsToWin);
    }

    public void markRegistered() {
        this.registered = true;
    }

    public Rule getRuleByType(Key key) {
        // Compares each rule's key with equals and returns the first match, or null if none match;
        // when keys repeat, the earliest rule in the list wins.
        return rules.stream().filter(r -> r.getKey().equals(key)).findFirst().orElse(null);
    }

    public boolean containsRule(Key type) {
        return getRuleByType(type) != null;
    }

    public boolean isFFAAllowed() {
        // FFA needs every rule to allow it and PARTY_FFA to be in the allowed set; an empty rule
        // list passes the first check because 0 equals 0.
        if(rules.stream().filter(Rule::isFFAAllowed).count() != rules.size()) return false;
        return allowedPlayerType.contains(PlayerMode.PARTY_FFA);
    }

    public boolean isPremadeKitLoadout() {
        return loadout instanceof PremadeKitLoadout;
    }

    public boolean isPlayerInventoryLoadout() {
        return loadout instanceof PlayerInventoryLoadout;
    }

    public boolean isInventorySavingRequired() {
        // Inventory saving is needed either when a player-inventory loadout keeps its items or
        // when the loadout itself asks for its inventory to be restored.
        return (isPlayerInventoryLoadout() && containsRule(Rules.KEEP_INVENTORY)) || loadout.shouldRestoreInventory();
    }

    public boolean isInventoryDropOnDeath() {
        return isPlayerInventoryLoadout() && !containsRule(Rules.KEEP_INVENTORY);
    }

    public boolean isKeepInventoryEnabled() {
        return isPlayerInventoryLoadout() && containsRule(Rules.KEEP_INVENTORY);
    }

    @Override
    public Mode clone() {
        // Description, command lists, rules and the player-mode set are copied into new
        // containers, but their elements and the loadout are the same instances as in this mode;
        // the scoreboard is rebuilt from copies of its header frames and lines.
        Mode clone = new Mode(
                manager,
                registered,
                enabled,
                identifier,
                displayName,
                new ArrayList<>(displayDescription),
                XMaterial.DIAMOND_SWORD,
                allowedPlayerType.clone(),
                loadout, // TODO: Not clone in all cases
                new ArenaScoreboard(scoreboard.isEnabled(), new ArrayList<>(scoreboard.getHeaderFrames()), new ArrayList<>(scoreboard.getLines())),
                new ArrayList<>(rules),
                roundsToWin,
                preFightDelaySeconds,
                durationSeconds,
                cooldownSeconds,
                publicBroadcast,
                new ArrayList<>(startCommands),
                new ArrayList<>(endCommands),
                new ArrayList<>(winCommands),
                new ArrayList<>(loseCommands)
        );
        // Replaces the plain sword that the constructor built with a copy of this mode's real
        // icon; sortOrder and the two permission fields are not constructor parameters, so they
        // are copied here.
        clone.displayIcon = displayIcon.clone();
        clone.sortOrder = sortOrder;
        clone.permissionRequired = permissionRequired;
        clone.permission = permission;
        return clone;
    }
}
