package com.norsavo.phoenixduels.lib.common.utils.version;

import org.bukkit.Bukkit;

public final class VersionUtils {

	private VersionUtils() {
	}

	/**
	 * The ServerVersion constant name of the running server. A versioned CraftBukkit package
	 * (org.bukkit.craftbukkit.v1_8_R3) gives its last segment; an unversioned one is derived from
	 * the Bukkit version, e.g. "1.21.4-R0.1-SNAPSHOT" gives "v1_21_R4" and "26.2" gives "v26_R2".
	 */
	public static String extractNMSVersion() {
		String packageName = Bukkit.getServer().getClass().getPackage().getName();
		String segment = packageName.substring(packageName.lastIndexOf('.') + 1);
		if (segment.startsWith("v") && segment.contains("_R")) return segment;

		String[] numbers = Bukkit.getBukkitVersion().split("-")[0].split("\\.");
		int major = Integer.parseInt(numbers[0]);
		int minor = numbers.length > 1 ? Integer.parseInt(numbers[1]) : 0;
		int patch = numbers.length > 2 ? Integer.parseInt(numbers[2]) : 0;
		if (major >= 26) return "v" + major + "_R" + Math.max(1, minor);
		return "v" + major + "_" + minor + "_R" + Math.max(1, patch);
	}
}
