package com.norsavo.phoenixduels.lib.common.nms.interfaces.entity;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

/**
 * Kinds of packet-only entities. The network id is the spawn-object id the 1.8 client knows;
 * a text display is shown there as a marker armor stand (object 78) carrying the text as its name.
 */
@Getter
@RequiredArgsConstructor
public enum FakeEntityType {
    TEXT_DISPLAY(78);

    private final int networkId;
}
