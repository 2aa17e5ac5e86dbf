package com.norsavo.phoenixduels.lib.common.uicomponents.newest.configuration;

import com.norsavo.phoenixduels.lib.common.utils.configuration.Configuration;
import com.norsavo.phoenixduels.lib.common.utils.configuration.annotations.ConfigField;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;

/**
 * A menu file: its settings and its items, each drawn in its slots and running its actions when
 * clicked.
 * <pre>
 * settings: {type, title, rows, refresh-enabled, refresh-rate, on-open-actions}
 * items: {&lt;key&gt;: {slot, material, amount, display-name, lore, actions, ...}}
 * </pre>
 */
@Getter
public class ContainerConfiguration extends Configuration {

    @ConfigField
    protected Settings settings = new Settings();
    @ConfigField
    protected Map<String, ContainerItemsConfiguration.ItemConfiguration> items = new LinkedHashMap<>();

    public ContainerConfiguration() {
    }

    @Override
    public ContainerConfiguration clone() {
        return new ContainerConfiguration();
    }

    @Getter @Setter
    public static class Settings {
        /** What kind of menu the file is for. */
        @ConfigField
        protected String type = "DEFAULT";
        @ConfigField
        protected String title = "Menu";
        @ConfigField
        protected int rows = 3;
        /** Whether open views are drawn again every refresh-rate ticks. */
        @ConfigField
        protected boolean refreshEnabled;
        @ConfigField
        protected int refreshRate = 20;
        @ConfigField
        protected List<String> onOpenActions = new ArrayList<>();
    }
}
