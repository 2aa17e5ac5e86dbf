package com.norsavo.phoenixduels.limbo.playerdata;

import lombok.Getter;
import lombok.Setter;

/**
 * A piece of per-player data that an extension (an add-on or the premium module) attaches to a
 * player's data and persists itself. The players manager calls onLoad after the player's data was
 * read and onSave on every flush of it.
 *
 * @param <T> the value the module keeps for its player
 */
@Getter
@Setter
public abstract class DataModule<T> {

    /** The module's value for its player, null until loaded. */
    protected T value;

    public abstract void onLoad();

    public abstract void onSave();
}
