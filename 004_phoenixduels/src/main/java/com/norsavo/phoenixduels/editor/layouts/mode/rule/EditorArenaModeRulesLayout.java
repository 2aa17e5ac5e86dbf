/*
 * Builds the editor menu that lists a mode's rules as a paginated inventory, where a viewer can
 * open a rule's settings, remove a rule, or add one through a selector menu. The list reads
 * mode.getRules() directly, so each refresh shows the live list. Every change to that list is
 * followed by save, which registers the mode if it is not registered yet and otherwise saves it.
 * The add slot builds its options on each click from the rule registry plus a fixed table of addon
 * rules. The chosen key becomes an empty rule appended to the mode, and then the menu is reopened.
 */
package com.norsavo.phoenixduels.editor.layouts.mode.rule;

import com.google.common.collect.Lists;
import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.editor.EditorFacade;
import com.norsavo.phoenixduels.internal.ItemUtil;
import com.norsavo.phoenixduels.internal.Key;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.actions.ClickAction;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.actions.ClickActionsFacade;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.data.PagingData;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.basic.list.SimplePaginatedList;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.others.VirtualItem;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.pagination.PaginationSettings;
import com.norsavo.phoenixduels.lib.common.utils.configuration.ConfigurationUtilities;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.lib.common.utils.utility.InventoryUtil;
import com.norsavo.phoenixduels.lib.xseries.XMaterial;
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
import org.bukkit.entity.Player;

/**
 * Editor page for one mode's rule list; the mode reference is shared by the inner list component,
 * its click handlers and save.
 */
public class EditorArenaModeRulesLayout extends EditorFacade.EditorLayout {

    private final Mode mode;

    /**
     * Addon rule keys mapped to display names in insertion order; each key here is offered as a
     * disabled option only while the registry has not registered it and the mode does not already
     * hold it.
     */
    private static final Map<Key, String> ADDON_RULE_NAMES = createAddonRuleNames();

    private static Map<Key, String> createAddonRuleNames() {
        Map<Key, String> names = new LinkedHashMap<>();
        names.put(Rules.BED_FIGHT, "Bed Fight");
        names.put(Rules.BOXING, "Boxing");
        names.put(Rules.BRIDGE, "The Bridge");
        names.put(Rules.PILLAR_OF_FORTUNE, "Pillar of Fortune");
        names.put(Rules.SKY_WARS, "SkyWars");
        names.put(Rules.SPLEEF, "Spleef");
        names.put(Rules.TNT_RUN, "Tnt Run");
        return names;
    }

    /**
     * Paginated list whose items are the mode's rules, each drawn with its registry icon and
     * description; as an inner class it reads mode and calls save of the enclosing layout.
     */
    public class RulesListComponent extends SimplePaginatedList<Rule> {

        public RulesListComponent() {
            // The item supplier returns mode.getRules() itself, so edits made to that list show on
            // the next view update.
            super(
                    SlotCompound.fromGrid(10, 3, 7),
                    new PagingData(
                            PaginationSettings.ItemsAlign.LEFT,
                            InventoryUtil.getPositionRaw(1, 3),
                            InventoryUtil.getPositionRaw(9, 3)
                    ),
                    (v) -> mode.getRules()
            );
            this.setOnItemRender((ctx, i, dsp, value) -> {
                RuleRegistry.RuleDetails details = RuleRegistry.getRuleDetails(value.getKey());
                // The display name is the registry name in green followed by Rule, so a rule named
                // Spleef shows as Spleef Rule.
                String name = String.format("§a%s Rule", details.getName());
                dsp.withItem(details.getIcon())
                        .withDisplayName(name)
                        .withLore(ClickActionsFacade.applyActions(EditorArenaModeRulesLayout.this, details.getDescription().stream().map(s -> String.format("§7%s", s)).collect(Collectors.toList()), getItemClickActions(value)));
            }).setOnItemClick((click, integer, value) -> {
                // Left click opens the rule's own editor only when its class has configuration
                // fields; a left click on a rule without them does nothing, which matches
                // getItemClickActions offering only removal in that case.
                if(click.isLeftClick() && ConfigurationUtilities.containsConfigFields(value.getClass())) {
                    new EditorArenaModeRuleLayout(mode, value, EditorArenaModeRulesLayout.this)
                            .open(click.getViewer());
                } else if(click.isRightClick()) {
                    // Removal edits the mode's list directly, then persists the mode and redraws
                    // the view so the removed item disappears.
                    mode.getRules().remove(value);
                    save(click.getContainerView());
                    click.getContainerView().updateView();
                }
            }).setAddItemSlot(v -> {
                // The add button turns into air, which hides it, once noMoreAvailableRules holds.
                if(noMoreAvailableRules()) return VirtualItem.from(XMaterial.AIR);
                return VirtualItem.from(XMaterial.LIME_STAINED_GLASS_PANE)
                        .withDisplayName("§aAdd Rule")
                        .withLore(ClickActionsFacade.applyActions(EditorArenaModeRulesLayout.this, Lists.newArrayList("§7By clicking here you will be", "§7able to add a rule."), Lists.newArrayList(ClickAction.legacy(ClickAction.ClickType.LEFT, "Add rule"))))
                        .whenClick(ctx -> {
                            // Only a left click opens the selector; other clicks are ignored.
                            if (!ctx.isLeftClick()) return;

                            Player context = ctx.getViewer();
                            
                            // Options are rebuilt on every click, so they reflect the rules the
                            // list holds at that moment.
                            List<SelectOptionMenu.OptionItem<Key>> options = new ArrayList<>();
                            for (Key type : RuleRegistry.getRegisteredRuleKeys()) {
                                // Skips rule keys the mode already has and keys whose details
                                // report them as unavailable.
                                if (containsRule(type)) continue;
                                RuleRegistry.RuleDetails details = RuleRegistry.getRuleDetails(type);
                                if (!details.isAvailable()) continue;

                                // In the LITE edition a premium rule is still listed, but it is
                                // shown as an orange pane, disabled, with two upgrade error lines
                                // in its lore.
                                boolean lockedForLite = Duels.getEdition() == Edition.LITE && details.isPremium();
                                List<String> lore = LoreBuilder.builder(EditorArenaModeRulesLayout.this)
                                        .description(details.getDescription().stream()
                                                .map(line -> "§7" + line)
                                                .toArray(String[]::new))
                                        .error(() -> lockedForLite, Translatable.key("plans.unlock-premium"))
                                        .error(() -> lockedForLite, Translatable.key("plans.upgrade-at"))
                                        .actions(ClickAction.legacy(ClickAction.ClickType.LEFT, "Create rule"))
                                        .build();

                                SelectOptionMenu.OptionItem<Key> option = new SelectOptionMenu.OptionItem<>(
                                        type,
                                        lockedForLite
                                                ? ItemUtil.noflags(XMaterial.ORANGE_STAINED_GLASS_PANE)
                                                : ItemUtil.noflags(details.getIcon()),
                                        Translations.r("&a" + details.getName()),
                                        lore
                                );

                                option.setDisabled(lockedForLite);
                                options.add(option);
                            }

                            // Addon rules that are not registered are listed as disabled options
                            for (Map.Entry<Key, String> entry : ADDON_RULE_NAMES.entrySet()) {
                                Key type = entry.getKey();
                                // Registered addon keys were already handled by the first loop,
                                // and keys the mode already has are skipped, so no key is listed
                                // twice.
                                if (RuleRegistry.getRegisteredRuleKeys().contains(type) || containsRule(type)) continue;

                                String addonName = entry.getValue();
                                List<String> lore = LoreBuilder.builder(EditorArenaModeRulesLayout.this)
                                        .description("§7This addon-provided rule isn't", "§7currently available.")
                                        .error(() -> true, Translatable.key("editor.modes.rules.requires-addon", "%addon%", addonName))
                                        .build();

                                SelectOptionMenu.OptionItem<Key> option = new SelectOptionMenu.OptionItem<>(
                                        type,
                                        XMaterial.RED_STAINED_GLASS_PANE,
                                        Translations.r("&#FFD700" + addonName + " &e[Addon]"),
                                        lore
                                );
                                option.setDisabled(true);
                                options.add(option);
                            }

                            // Sorts all options by display name with color codes removed and case
                            // ignored, so addon and registry options interleave alphabetically
                            // instead of keeping either loop's order.
                            options.sort(Comparator.comparing(option -> ChatColor.stripColor(option.getDisplayName()), String.CASE_INSENSITIVE_ORDER));

                            // On selection the key becomes an empty rule appended to the mode, the
                            // mode is saved, and this layout is reopened so the list rebuilds with
                            // the new rule.
                            SelectOptionMenu<Key> selector = new SelectOptionMenu<>(EditorArenaModeRulesLayout.this.plugin, "Rule Creator", options, 5, type -> {
                                Rule rule = RuleRegistry.createEmptyRule(type);
                                mode.getRules().add(rule);
                                save(ctx.getContainerView());
                                EditorArenaModeRulesLayout.this.open(context);
                            });
                            // Going back reopens this layout without changing the mode.
                            selector.setBackConsumer(__ -> EditorArenaModeRulesLayout.this.open(context));
                            selector.open(context);
                        });
            });
        }

        @Deprecated
        private boolean noMoreAvailableRules() {
            for (Key type : RuleRegistry.getRegisteredRuleKeys()) {
                if (!containsRule(type)) return false;
            }
            for (Key type : ADDON_RULE_NAMES.keySet()) {
                if (!RuleRegistry.getRegisteredRuleKeys().contains(type)) return false;
            }
            return true;
        }

        @Deprecated
        private boolean containsRule(Key type) {
            for (Rule rule : getCachedItems()) {
                if (rule.getKey().equals(type)) return true;
            }
            return false;
        }

        /**
         * Lore actions for a rule item; edit is offered only for rules with configuration fields,
         * the same test the click handler uses.
         */
        private List<ClickAction> getItemClickActions(Rule rule) {
            if(ConfigurationUtilities.containsConfigFields(rule.getClass()))
                return Lists.newArrayList(
                        ClickAction.legacy(ClickAction.ClickType.LEFT, "Edit rule"),
                        ClickAction.legacy(ClickAction.ClickType.RIGHT, "Remove rule")
                );
            else
                return Lists.newArrayList(ClickAction.legacy(ClickAction.ClickType.RIGHT, "Remove rule"));
        }

    }

    public EditorArenaModeRulesLayout(Mode mode, EditorFacade.EditorLayout parent) {
        // The title embeds the mode identifier, so an identifier sumo gives Editor > Edit sumo
        // Mode.
        super(String.format("Editor > Edit %s Mode", mode.getIdentifier()), parent);
        this.mode = mode;
    }

    @Override
    public void onPrepare(ContainerView view) {
        // A new list component is added each time the view is prepared.
        this.addComponent(view, new RulesListComponent());
    }

    /**
     * An unregistered mode is registered with true as the second argument, and a registered one is
     * saved. Any exception is shown to the viewer instead of propagating, so the in-memory change
     * stays in the mode even when saving fails.
     */
    private void save(ContainerView view) {
        try {
            ModesManager modesManager = Duels.getModesManager();
            if(!mode.isRegistered()) {
                modesManager.registerMode(mode, true);
            } else {
                modesManager.saveMode(mode);
            }
        } catch (Exception e) {
            Translations.error(view.getViewer(), e);
        }
    }

}
