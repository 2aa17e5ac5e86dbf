/*
 * Registry keys that identify the player-inventory and premade-kit loadout types.
 */
package com.norsavo.phoenixduels.registry.loadout;

import com.norsavo.phoenixduels.internal.Key;

public class Loadouts {
    public static final Key PLAYER_INVENTORY = Key.of("PLAYER_INVENTORY");
    public static final Key PREMADE_KIT = Key.of("PREMADE_KIT");
}
