/*
 * Adds settable text and text styling to a packet-only display entity, on top of its billboard and
 * scale.
 */
package com.norsavo.phoenixduels.lib.common.nms.interfaces.entity;

import java.awt.Color;

/**
 * A display entity that shows legacy-coloured text.
 */
public interface FakeTextDisplayEntity extends FakeDisplayEntity {

    void setText(String text);

    void setTextOpacity(byte opacity);

    void setSeeThrough(boolean seeThrough);

    void setShadowed(boolean shadowed);

    void setBackgroundColor(Color color);
}
