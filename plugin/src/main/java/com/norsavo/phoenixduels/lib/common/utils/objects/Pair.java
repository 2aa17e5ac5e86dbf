/*
 * A mutable pair; Lombok generates accessors, equals, hashCode and toString.
 */
package com.norsavo.phoenixduels.lib.common.utils.objects;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class Pair<A, B> {

    private A first;
    private B second;
}
