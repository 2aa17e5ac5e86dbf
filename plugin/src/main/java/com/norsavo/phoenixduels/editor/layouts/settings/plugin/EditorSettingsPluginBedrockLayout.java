/*
 * Shows four toggles for Bedrock-related settings: forms, opt-out, resized menus and icons. Each
 * EditableBoolean starts from the current value in SettingsConfiguration. On change it writes the
 * new value to that same configuration object and then queues a save through the configuration
 * worker.
 */
package com.norsavo.phoenixduels.editor.layouts.settings.plugin;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.PhoenixDuels;
import com.norsavo.phoenixduels.configurations.SettingsConfiguration;
import com.norsavo.phoenixduels.editor.EditorFacade;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.primitive.EditableBoolean;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.sdk.api.locales.translatable.Translatable;

import org.bukkit.Material;

public class EditorSettingsPluginBedrockLayout extends EditorFacade.EditorLayout {
    public EditorSettingsPluginBedrockLayout(EditorFacade.EditorLayout backTo) {
        super(Translatable.key("editor.titles.settings.plugin.bedrock"), backTo);
    }

    @Override
    public void onPrepare(ContainerView containerView) {
        // The configuration is fetched once per prepare, and all four callbacks capture and write
        // to this one instance.
        SettingsConfiguration config = Duels.getConfiguration();

        addComponent(containerView, new EditableBoolean(SlotCompound.from(3, 2),
                createData(Material.WRITABLE_BOOK,
                        Translatable.key("editor.settings.plugin.bedrock.forms.title"),
                        Translatable.key("editor.settings.plugin.bedrock.forms.description")),
                label("enabled"), config.isBedrockForms())
                .setOnValueChange(value -> {
                    // The setter runs before queueSave so the queued save sees the new value. The
                    // other three toggles follow the same order.
                    config.setBedrockForms(value);
                    PhoenixDuels.getInstance().getConfigurationWorker().queueSave();
                }));
        addComponent(containerView, new EditableBoolean(SlotCompound.from(4, 2),
                createData(Material.SHIELD,
                        Translatable.key("editor.settings.plugin.bedrock.opt-out.title"),
                        Translatable.key("editor.settings.plugin.bedrock.opt-out.description")),
                label("enabled"), config.isBedrockOptOut())
                .setOnValueChange(value -> {
                    config.setBedrockOptOut(value);
                    PhoenixDuels.getInstance().getConfigurationWorker().queueSave();
                }));
        addComponent(containerView, new EditableBoolean(SlotCompound.from(6, 2),
                createData(Material.CHEST,
                        Translatable.key("editor.settings.plugin.bedrock.resize.title"),
                        Translatable.key("editor.settings.plugin.bedrock.resize.description")),
                label("enabled"), config.isBedrockResizeMenus())
                .setOnValueChange(value -> {
                    config.setBedrockResizeMenus(value);
                    PhoenixDuels.getInstance().getConfigurationWorker().queueSave();
                }));
        addComponent(containerView, new EditableBoolean(SlotCompound.from(7, 2),
                createData(Material.PAINTING,
                        Translatable.key("editor.settings.plugin.bedrock.icons.title"),
                        Translatable.key("editor.settings.plugin.bedrock.icons.description")),
                label("enabled"), config.isBedrockIcons())
                .setOnValueChange(value -> {
                    config.setBedrockIcons(value);
                    PhoenixDuels.getInstance().getConfigurationWorker().queueSave();
                }));
    }
}
