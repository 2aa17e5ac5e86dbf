package com.norsavo.phoenixduels.managers.maps;

/**
 * How a map's arenas are laid out: placed one by one (free mode) or generated as a grid.
 */
public enum MapType {
    FREE_MODE,
    GRID_MODE
}
