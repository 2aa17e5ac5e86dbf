/*
 * Reads a slot set from YAML in any of three shapes and writes it back in a shape that reads
 * again. A number becomes a one-slot compound, a string goes through SlotCompound.parse, and a
 * list is combined element by element with with(). A NumberFormatException from any of these paths
 * becomes a warning that quotes the whole raw value.
 */
package com.norsavo.phoenixduels.lib.common.utils.configuration.adapter.defaults;

import com.norsavo.phoenixduels.lib.common.utils.configuration.adapter.ConfigAdapter;
import com.norsavo.phoenixduels.lib.common.utils.configuration.exceptions.WarningException;
import com.norsavo.phoenixduels.lib.common.utils.configuration.handlers.ConfigurationReader;
import com.norsavo.phoenixduels.lib.common.utils.configuration.handlers.ConfigurationWriter;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Slots as a number (one slot), a list of numbers and ranges, or text such as "10-16, 19-25".
 * One slot is written as a number, more as text.
 */
public class SlotCompoundAdapter extends ConfigAdapter<SlotCompound, Object> {

    @Override
    public SlotCompound deserialize(ConfigurationReader reader, Type type, Object object) throws WarningException {
        try {
            if (object instanceof Number) return new SlotCompound(((Number) object).intValue());
            if (object instanceof String) return SlotCompound.parse((String) object);
            if (object instanceof List) {
                SlotCompound compound = new SlotCompound();
                // Each element is turned into text first, so a YAML number such as 5 and a range
                // such as "10-12" go through the same parser; the compound is replaced by with()'s
                // result at every step.
                for (Object part : (List<?>) object) compound = compound.with(SlotCompound.parse(String.valueOf(part)));
                return compound;
            }
        } catch (NumberFormatException e) {
            throw new WarningException("Invalid slots \"" + object + "\"");
        }
        // Reached when the raw value is none of the three shapes, such as a section or a boolean.
        throw new WarningException("Expected \"Integer\", \"String\" or \"List\", founded \"" + object.getClass().getSimpleName() + "\"");
    }

    @Override
    public Object serialize(ConfigurationWriter writer, SlotCompound value) {
        // A single slot is written as a bare number so it comes back through the Number branch;
        // any other set uses the text form that parse accepts.
        return value.length() == 1 ? value.getFirst() : value.toString();
    }
}
