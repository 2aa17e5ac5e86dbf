/*
 * Lists the supported server builds in release order, each with a major version number and
 * optionally a package name. The running build is detected once, when the class loads, by matching
 * VersionUtils.extractNMSVersion to a constant name. getCurrent throws when the running build has
 * no constant, while isValid and MINECRAFT_VERSION let callers check without an exception. Because
 * comparisons use ordinal, constants must stay in ascending order.
 */
package com.norsavo.phoenixduels.lib.common.utils.version;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.RequiredArgsConstructor;

/**
 * Constants given only a number use the required-args constructor, which leaves packageName null.
 */
@RequiredArgsConstructor
@AllArgsConstructor
public enum ServerVersion {
	v1_8_R3(8),
	v1_9_R2(9),
	v1_10_R1(10),
	v1_11_R1(11),
	v1_12_R1(12),
	v1_13_R3(13),
	v1_14_R1(14),
	v1_15_R1(15),
	v1_16_R1(16),
	v1_16_R2(16),
	v1_16_R3(16),
	v1_17_R1(17),
	v1_18_R1(18),
	v1_18_R2(18),
	v1_19_R1(19, "v1_19_R1"),
	v1_19_R2(19, "v1_19_R1"),
	v1_19_R3(19, "v1_19_R1"),
	v1_19_R4(19, "v1_19_R2"),
	v1_19_R5(19, "v1_19_R3"),
	v1_20_R1(20, "v1_20_R1"),
	v1_20_R2(20, "v1_20_R1"),
	v1_20_R3(20, "v1_20_R2"),
	v1_20_R4(20, "v1_20_R3"),
	v1_20_R6(20, "v1_20_R4"),
	v1_21_R1(21, "v1_21_R1"),
	v1_21_R2(21, "v1_21_R2"),
	v1_21_R3(21, "v1_21_R3"),
	v1_21_R4(21, "v1_21_R3"),
	v1_21_R5(21, "v1_21_R4"),
	v1_21_R6(21, "v1_21_R5"),
	v1_21_R7(21, "v1_21_R5"),
	v1_21_R9(21, "v1_21_R6"),
	v1_21_R10(21, "v1_21_R6"),
	v1_21_R11(21, "v1_21_R7"),
	v26_R1(26, "v26_R1"),
	v26_R2(26, "v26_R2"),
	;

	@Getter
	private final int numeric;

	private String packageName;

	/**
	 * When packageName is null, the running server's detected name is returned instead, so the
	 * v1_8 to v1_18 constants report the live server's package.
	 */
	public String getPackageName() {
		return packageName == null ? VersionUtils.extractNMSVersion() : packageName;
	}

	/**
	 * Several constants share one client version; for example, all three v1_16 builds map to
	 * v1_16. Numbers without a case give null.
	 */
	public ClientVersion toClientVersion() {
		return switch (numeric) {
			case 8 -> ClientVersion.v1_8;
			case 9 -> ClientVersion.v1_9;
			case 10 -> ClientVersion.v1_10;
			case 11 -> ClientVersion.v1_11;
			case 12 -> ClientVersion.v1_12;
			case 13 -> ClientVersion.v1_13;
			case 14 -> ClientVersion.v1_14;
			case 15 -> ClientVersion.v1_15;
			case 16 -> ClientVersion.v1_16;
			case 17 -> ClientVersion.v1_17;
			case 18 -> ClientVersion.v1_18;
			case 19 -> ClientVersion.v1_19;
			case 20 -> ClientVersion.v1_20;
			case 21 -> ClientVersion.v1_21;
			case 26 -> ClientVersion.v26_1;
			default -> null;
		};
	}

	public String displayName() {
		// Example: v1_19_R4 becomes "1_19_R4", then "1.19.R4"; "R" sits at index 5, so the result
		// is "1.19". For v26_R2 the result is "26".
		String name = this.name().substring(1).replace("_", ".");
		int index = name.indexOf("R");
		return index != -1 ? name.substring(0, index - 1) : name;
	}

	/**
	 * This is initialized before MINECRAFT_VERSION, which reads it.
	 */
	private static final ServerVersion CURRENT_VERSION = extractCurrentVersion();

	public static final int MINECRAFT_VERSION = CURRENT_VERSION == null ? -1 : CURRENT_VERSION.getNumeric();

	private static ServerVersion extractCurrentVersion() {
		String nmsVersionName = VersionUtils.extractNMSVersion();
		try {
			// valueOf needs an exact constant name; any unlisted build name gives null.
			return valueOf(nmsVersionName);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	public static boolean isValid() {
		return CURRENT_VERSION != null;
	}

	public static ServerVersion getCurrent() {
		if (CURRENT_VERSION == null) {
			throw new IllegalStateException("This plugin does not support " + '"' + VersionUtils.extractNMSVersion() + '"' + " version. Notify plugin author [ExampleDev] about this error.");
		}
		return CURRENT_VERSION;
	}

	public static boolean isGreaterEqualThan(ServerVersion other) {
		// On v1_20_R1, a call with v1_19_R5 returns true; it throws when the running build is
		// unsupported.
		return getCurrent().ordinal() >= other.ordinal();
	}

	public static boolean isBetween(ServerVersion from, ServerVersion to) {
		// Both ends are inclusive; it throws like getCurrent when the running build is
		// unsupported.
		return from.ordinal() <= getCurrent().ordinal() && getCurrent().ordinal() <= to.ordinal();
	}

}
