package com.norsavo.phoenixduels.managers.maps.arenas;

import com.norsavo.phoenixduels.internal.ArenaLocation;
import com.norsavo.phoenixduels.lib.common.utils.configuration.annotations.ConfigField;
import com.norsavo.phoenixduels.lib.common.utils.configuration.annotations.Serializable;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * One arena copy of a map, stored as its reference block. The reference is null when the stored
 * entry could not be read. Equal references make equal arenas, so a clone finds the same match.
 */
@Getter
@ToString
@EqualsAndHashCode
@Serializable
@AllArgsConstructor
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class VirtualArena implements Cloneable {

    @ConfigField
    private ArenaLocation reference;

    @Override
    public VirtualArena clone() {
        return new VirtualArena(reference);
    }
}
