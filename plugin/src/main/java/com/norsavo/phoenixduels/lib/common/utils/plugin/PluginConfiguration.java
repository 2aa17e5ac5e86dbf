package com.norsavo.phoenixduels.lib.common.utils.plugin;

import com.norsavo.phoenixduels.lib.common.utils.configuration.Configuration;
import com.norsavo.phoenixduels.lib.common.utils.configuration.annotations.ConfigField;
import com.norsavo.phoenixduels.sdk.api.locales.Language;

import lombok.Getter;
import lombok.Setter;

/**
 * The settings every plugin has: its license key (null where no license is used) and its
 * language.
 */
@Getter
@Setter
public abstract class PluginConfiguration extends Configuration {

    @ConfigField protected String productLicense;
    @ConfigField protected Language language = Language.ENGLISH;
}
