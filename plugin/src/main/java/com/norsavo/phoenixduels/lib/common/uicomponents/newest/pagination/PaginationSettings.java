package com.norsavo.phoenixduels.lib.common.uicomponents.newest.pagination;

/**
 * Settings shared by paged lists.
 */
public final class PaginationSettings {

    private PaginationSettings() {
    }

    /**
     * Where the entries of a page go inside the list's slots: LEFT fills them in order; CENTER and
     * RIGHT move the entries of a row that is not full to the middle or the end of that row.
     */
    public enum ItemsAlign {
        LEFT,
        CENTER,
        RIGHT
    }
}
