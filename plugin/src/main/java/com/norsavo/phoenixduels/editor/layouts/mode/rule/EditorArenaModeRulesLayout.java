/*
 * Builds the editor page that lists one mode's rules in a paginated grid and lets the viewer edit,
 * remove or add rules. The list's item supplier reads mode.getRules() on each call, and every
 * handler changes that same list in place. Left click opens the per-rule layout for configurable
 * rules, and right click removes a rule. The add slot opens a SelectOptionMenu of registered rules
 * the mode lacks, plus disabled entries for addon keys that aren't registered. Each add or remove
 * changes the list first and then calls save, which registers the mode the first time and saves it
 * after that.
 */
package com.norsavo.phoenixduels.editor.layouts.mode.rule;

import com.google.common.collect.Lists;
import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.editor.EditorFacade;
import com.norsavo.phoenixduels.internal.ItemUtil;
import com.norsavo.phoenixduels.internal.Key;
import com.norsavo.phoenixduels.internal.PremiumTeasers;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.actions.ClickAction;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.actions.ClickActionsFacade;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.data.PagingData;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.basic.list.SimplePaginatedList;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.others.VirtualItem;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.pagination.PaginationSettings;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.lib.common.utils.utility.InventoryUtil;
import com.norsavo.phoenixduels.limbo.Edition;
import com.norsavo.phoenixduels.limbo.LoreBuilder;
import com.norsavo.phoenixduels.managers.ModesManager;
import com.norsavo.phoenixduels.managers.modes.Mode;
import com.norsavo.phoenixduels.registry.RuleRegistry;
import com.norsavo.phoenixduels.registry.menus.selector.SelectOptionMenu;
import com.norsavo.phoenixduels.registry.rule.Rule;
import com.norsavo.phoenixduels.registry.rule.Rules;
import com.norsavo.phoenixduels.sdk.api.locales.translatable.Translatable;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;

public class EditorArenaModeRulesLayout extends EditorFacade.EditorLayout {
    /**
     * Display names for the addon-provided rule keys. Any of them that is not
     * registered is still listed in the rule creator, disabled, so the user
     * can see that it exists.
     */
    private static final Map<Key, String> ADDON_RULE_NAMES = createAddonRuleNames();

    /**
     * The mode whose rule list is read and changed in place by the list component, the selector
     * callback and save.
     */
    private final Mode mode;

    public EditorArenaModeRulesLayout(Mode mode, EditorFacade.EditorLayout backTo) {
        super(String.format("Editor > Edit %s Mode", mode.getIdentifier()), backTo);

        this.mode = mode;
    }

    @Override
    public void onPrepare(ContainerView containerView) {
        this.addComponent(containerView, new RulesListComponent());
    }

    /**
     * Insertion order here only sets the loop order in the selector; the options are re-sorted by
     * name before the menu is built, so the final order is alphabetical either way.
     */
    private static Map<Key, String> createAddonRuleNames() {
        Map<Key, String> names = new LinkedHashMap<Key, String>();
        names.put(Rules.BED_FIGHT, "Bed Fight");
        names.put(Rules.BOXING, "Boxing");
        names.put(Rules.BRIDGE, "The Bridge");
        names.put(Rules.PILLAR_OF_FORTUNE, "Pillar of Fortune");
        names.put(Rules.SKY_WARS, "SkyWars");
        names.put(Rules.SPLEEF, "Spleef");
        names.put(Rules.TNT_RUN, "Tnt Run");
        return names;
    }

    public class RulesListComponent extends SimplePaginatedList<Rule> {
        public RulesListComponent() {
            // The items supplier calls mode.getRules() each time it runs instead of capturing a
            // list at construction, so removals and additions made below are what the next render
            // sees.
            super(SlotCompound.fromGrid(10, 3, 7),
                    new PagingData(PaginationSettings.ItemsAlign.LEFT, InventoryUtil.getPositionRaw(1, 3), InventoryUtil.getPositionRaw(9, 3)),
                    view -> mode.getRules());

            this.setOnItemRender((view, i, itemComponent, rule) -> {
                // Name, icon and description come from the registry by the rule's key. Each
                // description line gets a grey prefix, and applyActions appends the click hints
                // from getItemClickActions.
                RuleRegistry.RuleDetails ruleDetails = RuleRegistry.getRuleDetails(rule.getKey());
                String displayName = String.format("§a%s Rule", ruleDetails.getName());

                itemComponent
                        .withItem(ruleDetails.getIcon())
                        .withDisplayName(displayName)
                        .withLore(ClickActionsFacade.applyActions(EditorArenaModeRulesLayout.this, ruleDetails.getDescription().stream().map(s -> String.format("§7%s", s)).collect(Collectors.toList()), getItemClickActions(rule)));
            }).setOnItemClick((view, i, rule) -> {
                // A left click on a non-configurable rule matches neither branch, because the
                // else-if only accepts right clicks, so it does nothing.
                if (view.isLeftClick() && rule.isConfigurable()) {
                    new EditorArenaModeRuleLayout(mode, rule, EditorArenaModeRulesLayout.this).open(view.getViewer());
                } else if (view.isRightClick()) {
                    // The rule is taken out of the list before save runs, so the persisted mode no
                    // longer has it. updateView then re-renders from the shortened list.
                    mode.getRules().remove(rule);
                    save(view.getContainerView());
                    view.getContainerView().updateView();
                }
            }).setAddItemSlot(context -> {
                // The add slot is hidden only when both tests pass. Example: the mode holds every
                // registered rule, but Spleef isn't registered, so the second test fails; the pane
                // stays visible and the selector can still show Spleef as a disabled addon entry.
                if (mode.containsAllRules(RuleRegistry.getRegisteredRuleKeys()) && RuleRegistry.getRegisteredRuleKeys().containsAll(ADDON_RULE_NAMES.keySet())) {
                    return VirtualItem.from(Material.AIR);
                }

                return VirtualItem.from(Material.LIME_STAINED_GLASS_PANE)
                        .withDisplayName("§aAdd Rule")
                        .withLore(ClickActionsFacade.applyActions(EditorArenaModeRulesLayout.this, Lists.newArrayList("§7By clicking here you will be", "§7able to add a rule."), Lists.newArrayList(ClickAction.legacy(ClickAction.ClickType.LEFT, "Add rule"))))
                        .whenClick(clickContext -> {
                            // Only a left click opens the selector; other click types are ignored.
                            if (!clickContext.isLeftClick()) return;
                            Player player = clickContext.getViewer();
                            List<SelectOptionMenu.OptionItem<Key>> options = new ArrayList<>();
                            for (Key type : RuleRegistry.getRegisteredRuleKeys()) {
                                // Rules already in the mode and rules whose details report them
                                // unavailable are skipped, so each registered key appears at most
                                // once and never twice in the mode.
                                if (mode.containsRule(type)) continue;
                                RuleRegistry.RuleDetails ruleDetails = RuleRegistry.getRuleDetails(type);
                                if (!ruleDetails.isAvailable()) continue;

                                // Locking applies only on the LITE edition and only to premium
                                // rules. A locked rule is still listed, but it is disabled, uses a
                                // glowing icon and a locked title, and carries the two teaser
                                // error lines.
                                boolean locked = Duels.getEdition() == Edition.LITE && ruleDetails.isPremium();

                                List<String> lore = LoreBuilder.builder(EditorArenaModeRulesLayout.this)
                                        .description(ruleDetails.getDescription().stream().map(s -> "§7" + s).toArray(String[]::new))
                                        .actions(ClickAction.legacy(ClickAction.ClickType.LEFT, "Create rule"))
                                        .error(() -> locked, PremiumTeasers.upgradeLine())
                                        .error(() -> locked, PremiumTeasers.lore())
                                        .build();

                                SelectOptionMenu.OptionItem<Key> option = new SelectOptionMenu.OptionItem<>(type, locked ? PremiumTeasers.glowing(ItemUtil.noflags(ruleDetails.getIcon())) : ItemUtil.noflags(ruleDetails.getIcon()), Translations.r(locked ? PremiumTeasers.lockedTitle("&a" + ruleDetails.getName()) : "&a" + ruleDetails.getName()), lore);
                                option.setDisabled(locked);
                                if (locked) {
                                    // Only locked options get a disabled-click handler; it opens
                                    // the teaser for this rule's feature key.
                                    option.setDisabledClick(PremiumTeasers.opener(PremiumTeasers.ruleFeatureKey(type), PremiumTeasers.plainName(ruleDetails.getName())));
                                }
                                options.add(option);
                            }

                            // Addon-provided rules that aren't registered are
                            // listed as disabled options, unless the mode
                            // already contains them.
                            for (Map.Entry<Key, String> addonRule : ADDON_RULE_NAMES.entrySet()) {
                                Key type = addonRule.getKey();
                                // Registered addon keys were already handled by the first loop, so
                                // skipping them here prevents duplicate entries. Keys the mode
                                // already holds are skipped as well.
                                if (RuleRegistry.getRegisteredRuleKeys().contains(type) || mode.containsRule(type)) continue;

                                String name = addonRule.getValue();
                                List<String> lore = LoreBuilder.builder(EditorArenaModeRulesLayout.this)
                                        .description("§7This addon-provided rule isn't", "§7currently available.")
                                        .error(() -> true, Translatable.key("editor.modes.rules.requires-addon", "%addon%", name))
                                        .build();

                                // Gold title.
                                SelectOptionMenu.OptionItem<Key> option = new SelectOptionMenu.OptionItem<>(type, Material.RED_STAINED_GLASS_PANE, Translations.r("&#FFD700" + name + " &e[Addon]"), lore);
                                // Unregistered addon entries are always disabled, and unlike
                                // locked rules they get no disabled-click handler.
                                option.setDisabled(true);
                                options.add(option);
                            }

                            // Colour codes are stripped and case is ignored, so entries from both
                            // loops are ordered by their visible text alone; for example "SkyWars"
                            // sorts before "Spleef".
                            options.sort(Comparator.comparing(item -> ChatColor.stripColor(item.getDisplayName()), String.CASE_INSENSITIVE_ORDER));

                            // On selection an empty rule of the chosen type is appended, the mode
                            // is saved, and this layout is reopened so the list renders the new
                            // rule.
                            SelectOptionMenu<Key> selector = new SelectOptionMenu<>(plugin, "Rule Creator", options, 5, type -> {
                                Rule rule = RuleRegistry.createEmptyRule(type);

                                mode.getRules().add(rule);
                                save(clickContext.getContainerView());
                                EditorArenaModeRulesLayout.this.open(player);
                            });
                            // Going back returns to this layout without adding anything.
                            selector.setBackConsumer((__) -> EditorArenaModeRulesLayout.this.open(player));
                            selector.open(player);
                        });
            });
        }

        /**
         * The hints match the click handler: configurable rules list both edit and remove, and the
         * others list only remove, because a left click does nothing for them.
         */
        private List<ClickAction> getItemClickActions(Rule rule) {
            if (rule.isConfigurable()) {
                return Lists.newArrayList(ClickAction.legacy(ClickAction.ClickType.LEFT, "Edit rule"), ClickAction.legacy(ClickAction.ClickType.RIGHT, "Remove rule"));
            } else {
                return Lists.newArrayList(ClickAction.legacy(ClickAction.ClickType.RIGHT, "Remove rule"));
            }
        }
    }

    /**
     * Call this after the rule list has been changed. An unregistered mode is registered through
     * registerMode(mode, true), and a registered one goes through saveMode. Any exception is
     * reported to the viewer and swallowed, so the in-memory change stays even when persisting
     * fails.
     */
    private void save(ContainerView containerView) {
        try {
            ModesManager modesManager = Duels.getModesManager();
            if (!mode.isRegistered()) {
                modesManager.registerMode(mode, true);
            } else {
                modesManager.saveMode(mode);
            }
        } catch (Exception e) {
            Translations.error(containerView.getViewer(), e);
        }
    }
}
