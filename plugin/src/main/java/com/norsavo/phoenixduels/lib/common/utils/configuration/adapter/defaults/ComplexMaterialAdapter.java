/*
 * Converts a YAML string into a ComplexMaterial through ComplexMaterial.parse and writes it back
 * with toString, so the written text is the same one-string form the parser reads. Any bad input
 * reaches the reader as a WarningException, which it logs with the path while the field keeps its
 * current value.
 */
package com.norsavo.phoenixduels.lib.common.utils.configuration.adapter.defaults;

import com.norsavo.phoenixduels.lib.common.utils.configuration.adapter.ConfigAdapter;
import com.norsavo.phoenixduels.lib.common.utils.configuration.exceptions.WarningException;
import com.norsavo.phoenixduels.lib.common.utils.configuration.handlers.ConfigurationReader;
import com.norsavo.phoenixduels.lib.common.utils.configuration.handlers.ConfigurationWriter;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.ComplexMaterial;

import java.lang.reflect.Type;

/**
 * A ComplexMaterial as its one-string form ("DIAMOND", "PLAYER_HEAD;texture", "nexo:ruby").
 */
public class ComplexMaterialAdapter extends ConfigAdapter<ComplexMaterial, String> {

    @Override
    public ComplexMaterial deserialize(ConfigurationReader reader, Type type, Object object) throws WarningException {
        // Only a string is handed to the parser; a number, list or section is rejected here with
        // its class name.
        if (!(object instanceof String))
            throw new WarningException("Expected \"String\", founded \"" + object.getClass().getSimpleName() + "\"");
        try {
            return ComplexMaterial.parse((String) object);
        } catch (IllegalArgumentException e) {
            // The parser's own message becomes the warning text, so the logged line says what the
            // string got wrong.
            throw new WarningException(e.getMessage());
        }
    }

    @Override
    public String serialize(ConfigurationWriter writer, ComplexMaterial value) {
        return value.toString();
    }
}
