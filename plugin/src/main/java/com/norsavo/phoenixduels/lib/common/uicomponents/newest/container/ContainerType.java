package com.norsavo.phoenixduels.lib.common.uicomponents.newest.container;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * The chest sizes a container can have, one to six rows of nine slots.
 */
@Getter
@AllArgsConstructor
public enum ContainerType {
    CONTAINER_9X1(1),
    CONTAINER_9X2(2),
    CONTAINER_9X3(3),
    CONTAINER_9X4(4),
    CONTAINER_9X5(5),
    CONTAINER_9X6(6);

    private final int rows;

    public int getSize() {
        return rows * 9;
    }

    /**
     * The type with that many rows; values outside 1..6 are clamped.
     */
    public static ContainerType fromRows(int rows) {
        return values()[Math.max(1, Math.min(6, rows)) - 1];
    }
}
