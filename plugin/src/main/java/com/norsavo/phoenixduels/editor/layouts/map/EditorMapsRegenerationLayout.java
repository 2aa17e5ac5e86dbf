/*
 * Builds the regeneration settings screen for one map, where each control writes to the Map object
 * and then saves it through the maps manager. The main toggle and the engine selector first check
 * whether stored regeneration data exists for the map's blob key, and generate it when it is
 * missing. On failure they report the error to the viewer and do not keep the change. Whether
 * WorldEdit is absent is worked out once in onPrepare; while it is absent, enabling regeneration
 * is refused and the toggle shows warnings. A separate button rebuilds the stored data on demand
 * through the scheduler.
 */
package com.norsavo.phoenixduels.editor.layouts.map;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.PhoenixDuels;
import com.norsavo.phoenixduels.editor.EditorFacade;
import com.norsavo.phoenixduels.internal.Constants;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.actions.ClickAction;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.list.EditableListSingleOption;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.primitive.EditableBoolean;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixduels.lib.common.utils.utility.StringUtil;
import com.norsavo.phoenixduels.lib.xseries.XMaterial;
import com.norsavo.phoenixduels.limbo.Edition;
import com.norsavo.phoenixduels.managers.maps.Map;
import com.norsavo.phoenixduels.managers.maps.schematic.RegenEngine;
import com.norsavo.phoenixduels.sdk.api.locales.translatable.Translatable;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class EditorMapsRegenerationLayout extends EditorFacade.EditorLayout {

    private final Map map;

    public EditorMapsRegenerationLayout(Map map, EditorFacade.EditorLayout parent) {
        super(Translatable.key("editor.titles.maps.regeneration", "%map%", map.getIdentifier()), parent);
        this.map = map;
    }

    @Override
    public void onPrepare(ContainerView view) {
        // Computed once when the view is prepared: true only when the map's engine is WORLDEDIT
        // and the plugin reports WorldEdit absent. Changing the engine later in this view does not
        // recompute it.
        boolean worldEditMissing = map.getRegenEngine() == RegenEngine.WORLDEDIT && !PhoenixDuels.getLegacyInstance().isWorldEditInstalled();
        // The icon reflects the state at prepare time: a lime dye when regeneration is enabled, a
        // grey dye otherwise.
        EditableBoolean regenerationEnabledToggle = new EditableBoolean(SlotCompound.from(3, 4), createData(map.isRegenerationEnabled() ? XMaterial.LIME_DYE : XMaterial.GRAY_DYE, Translatable.key("editor.maps.regeneration.enabled.title"), Translatable.key("editor.maps.regeneration.enabled.description")), label("enabled"), map.isRegenerationEnabled());
        regenerationEnabledToggle.setOnValueChange(value -> {
            // Only enabling is blocked, so turning regeneration off still goes through; updateView
            // redraws the toggle against the unchanged map value.
            if (value && worldEditMissing) {
                view.getViewer().sendMessage("§cCannot enable regeneration: WorldEdit/FAWE plugin is not installed.");
                view.updateView();
                return;
            }
            try {
                // Checks for saved data under the blob key: INTERNAL asks the regen state manager,
                // and any other engine waits up to 3 seconds on the clipboard future. A timeout or
                // any other failure lands in the catch, so the map flag stays unchanged.
                boolean missing = map.getRegenEngine() == RegenEngine.INTERNAL
                        ? Duels.getRegenStateManager().getStateOrNull(map.getBlobKey()) == null
                        : Duels.getBlobManager().getClipboardOrNull(map.getBlobKey()).get(3, TimeUnit.SECONDS) == null;
                if (missing) {
                    view.getViewer().sendMessage(t("editor.messages.schematic.not-found"));
                    // The data is regenerated before the flag is set and saved, so enabling a map
                    // that has no stored data rebuilds it first.
                    Duels.getMapsManager().generateBlobFile(map);
                }
                map.setRegenerationEnabled(value);
                Duels.getMapsManager().saveMap(map);
            } catch (Exception e) {
                e.printStackTrace();
                view.getViewer().sendMessage(t("error-processing", "%message%", e.getMessage()));
            }
        });
        regenerationEnabledToggle.setFixedPosition(true);
        if (worldEditMissing) {
            // Both warnings use a supplier that always returns true, so they stay visible for as
            // long as this view, prepared while WorldEdit was absent, is open.
            regenerationEnabledToggle.addWarning(() -> true, "§cWorldEdit/FAWE plugin is not installed.");
            regenerationEnabledToggle.addWarning(() -> true, "§cRegeneration cannot be enabled until it is.");
        }
        addComponent(view, regenerationEnabledToggle);
        // Plain grey panes used as filler at two fixed positions.
        addComponent(view, createComponent(createData(2, 2, XMaterial.GRAY_STAINED_GLASS_PANE, "§a")));
        addComponent(view, createComponent(createData(3, 2, XMaterial.GRAY_STAINED_GLASS_PANE, "§a")));
        // The post-round and pre-match toggles write straight to the map and save on every change,
        // without any data check.
        addComponent(view, new EditableBoolean(SlotCompound.from(7, 2), createData(XMaterial.FIRE_CHARGE, Translatable.key("editor.maps.regeneration.post-round.title"), Translatable.key("editor.maps.regeneration.post-round.description")), label("enabled"), map.isPostRoundRegeneration()).setOnValueChange(value -> {
            map.setPostRoundRegeneration(value);
            Duels.getMapsManager().saveMap(map);
        }));
        addComponent(view, new EditableBoolean(SlotCompound.from(8, 2), createData(XMaterial.MAGMA_CREAM, Translatable.key("editor.maps.regeneration.pre-match.title"), Translatable.key("editor.maps.regeneration.pre-match.description")), label("enabled"), map.isPreMatchRegeneration()).setOnValueChange(value -> {
            map.setPreMatchRegeneration(value);
            Duels.getMapsManager().saveMap(map);
        }));
        // The LITE edition offers only WORLDEDIT; other editions list every RegenEngine value in
        // declaration order.
        List<RegenEngine> availableEngines = Duels.getEdition() == Edition.LITE ? Collections.singletonList(RegenEngine.WORLDEDIT) : Arrays.asList(RegenEngine.values());
        // WORLDEDIT is displayed as WorldEdit; the other constants go through StringUtil.humanize.
        addComponent(view, new EditableListSingleOption<>(SlotCompound.from(5, 2), createData(XMaterial.NETHER_STAR, Translatable.key("editor.maps.regeneration.engine.title"), Translatable.key("editor.maps.regeneration.engine.description")), availableEngines, map.getRegenEngine()).setItemFormatter(engine -> Translatable.literal(engine == RegenEngine.WORLDEDIT ? "WorldEdit" : StringUtil.humanize(engine))).setOnOptionChange(value -> {
            // Kept so the catch block can roll the map back if the check, the generation or the
            // save throws.
            RegenEngine previousEngine = map.getRegenEngine();
            try {
                // Unlike the toggle, this checks data for the newly chosen engine rather than the
                // current one.
                boolean missing = value == RegenEngine.INTERNAL
                        ? Duels.getRegenStateManager().getStateOrNull(map.getBlobKey()) == null
                        : Duels.getBlobManager().getClipboardOrNull(map.getBlobKey()).get(3, TimeUnit.SECONDS) == null;
                // Set before generateBlobFile so that the map passed to it already carries the
                // chosen engine.
                map.setRegenEngine(value);
                if (missing) {
                    view.getViewer().sendMessage(t("editor.messages.schematic.not-found"));
                    Duels.getMapsManager().generateBlobFile(map);
                }
                Duels.getMapsManager().saveMap(map);
            } catch (Exception e) {
                // Restores the map's previous engine so that a failed switch is not kept on the
                // object.
                map.setRegenEngine(previousEngine);
                e.printStackTrace();
                view.getViewer().sendMessage(t("error-processing", "%message%", e.getMessage()));
            }
        }));
        addComponent(view, createComponent(SlotCompound.from(7, 4), createData(ItemBuilder.of(XMaterial.WOODEN_AXE).addItemFlags(Constants.ITEM_FLAGS), Translatable.key("editor.maps.regeneration.schematic.title"), Translatable.key("editor.maps.regeneration.schematic.description"))).setClickAction(ClickAction.legacy(ClickAction.ClickType.LEFT, "Regenerate schematic"), click -> {
            // Tells the viewer that work has started, then runs the generation through runSync
            // with a delay argument of 1L, so the click handler returns before the blob file is
            // built; the outcome arrives as a second message.
            view.getViewer().sendMessage(t("editor.messages.schematic.generating"));
            Duels.getScheduler().runSync(() -> {
                try {
                    Duels.getMapsManager().generateBlobFile(map);
                    view.getViewer().sendMessage(t("editor.messages.schematic.generated"));
                } catch (Exception e) {
                    e.printStackTrace();
                    view.getViewer().sendMessage(t("error-processing", "%message%", e.getMessage()));
                }
            }, 1L);
        }).setFixedPosition(true));
    }
}
