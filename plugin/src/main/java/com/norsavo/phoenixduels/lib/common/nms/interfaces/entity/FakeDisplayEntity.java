package com.norsavo.phoenixduels.lib.common.nms.interfaces.entity;

/**
 * A display entity: turns toward the viewer as its billboard says, at the given scale.
 */
public interface FakeDisplayEntity extends FakeEntity {

    enum Billboard {
        FIXED, VERTICAL, HORIZONTAL, CENTER
    }

    void setBillboard(Billboard billboard);

    void setScale(float scale);
}
