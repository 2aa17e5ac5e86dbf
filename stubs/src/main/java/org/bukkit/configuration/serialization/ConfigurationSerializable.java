// Stand-in for Bukkit's org.bukkit.configuration.serialization.ConfigurationSerializable: an object that can be
// stored in a configuration as a map (and rebuilt by ConfigurationSerialization).
package org.bukkit.configuration.serialization;

import java.util.Map;

public interface ConfigurationSerializable {

    Map<String, Object> serialize();
}
