package com.norsavo.phoenixduels.lib.common.trims;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * An armor trim by its registry keys (e.g. "minecraft:coast" and "minecraft:gold"). Stored as
 * JSON with the keys patternKey and materialKey.
 */
@Data
@AllArgsConstructor
public class KitArmorTrim {

    private final String patternKey;
    private final String materialKey;
}
