/*
 * Parses a version string into numbers once and orders versions by them. Only the part before the
 * first '-' is split on dots, and each piece keeps just its digits. So "2.4.1-beta" gives [2, 4,
 * 1], and a piece with no digits counts as 0.
 */
package com.norsavo.phoenixduels.lib.common.utils.api;

import java.util.Arrays;

import lombok.EqualsAndHashCode;

/**
 * A release version such as "2.4.1". Versions compare number by number; text after a '-' is
 * kept in the name but not compared.
 */
@EqualsAndHashCode
public class ProductVersion implements Comparable<ProductVersion> {

    private final String version;
    /**
     * Equality uses only the trimmed text, so "2.4" and "2.4.0" compare as 0 yet are not equal.
     */
    @EqualsAndHashCode.Exclude
    private final int[] numbers;

    public ProductVersion(String version) {
        this.version = version.trim();
        this.numbers = Arrays.stream(this.version.split("-")[0].split("\\."))
                .mapToInt(part -> part.replaceAll("\\D", "").isEmpty() ? 0 : Integer.parseInt(part.replaceAll("\\D", "")))
                .toArray();
    }

    public String get() {
        return version;
    }

    public boolean isNewerThan(ProductVersion other) {
        return compareTo(other) > 0;
    }

    @Override
    public int compareTo(ProductVersion other) {
        // Missing positions count as zero. Comparing [2, 4] with [2, 4, 1] reads 0 against 1 at
        // the third position and returns a negative result.
        for (int i = 0; i < Math.max(numbers.length, other.numbers.length); i++) {
            int a = i < numbers.length ? numbers[i] : 0, b = i < other.numbers.length ? other.numbers[i] : 0;
            if (a != b) return Integer.compare(a, b);
        }
        return 0;
    }

    @Override
    public String toString() {
        return version;
    }
}
