package com.norsavo.phoenixduels.registry.sound;

import com.norsavo.phoenixduels.lib.common.utils.configuration.annotations.ConfigField;
import com.norsavo.phoenixduels.lib.common.utils.configuration.annotations.Serializable;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * One sound of a sequence: an XSound name (or a raw namespaced sound), its volume and pitch.
 */
@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
@Serializable
public class CustomSound {
    @ConfigField private String name = "none";
    @ConfigField private float volume = 1;
    @ConfigField private float pitch = 1;
}
