/*
 * Maps the integer medium code from native code to a constant, numbered from 0 in declaration
 * order: UNKNOWN 0, ELECTRICITY 1, GAS 2, WATER 3, HEAT 4.
 */
package io.belvofen.sdk.meterleser;

public enum PhysicalMedium {
    UNKNOWN,
    ELECTRICITY,
    GAS,
    WATER,
    HEAT;

    public static abstract class PhysicalMediumCounter {
        private static int counter = 0;

        public static int get() {
            return counter;
        }

        public static void set(int value) {
            counter = value;
        }
    }

    private final int value;

    /**
     * Each constructor call takes the current counter and advances it, so adding a constant in the
     * middle renumbers the ones after it.
     */
    private PhysicalMedium() {
        value = PhysicalMediumCounter.get();
        PhysicalMediumCounter.set(value + 1);
    }

    /**
     * The index lookup covers 0 to 4 directly; any other value, e.g. 7, also misses the scan and
     * throws IllegalArgumentException.
     */
    public static PhysicalMedium fromValue(int value) {
        PhysicalMedium[] enumConstants = PhysicalMedium.class.getEnumConstants();
        if (enumConstants == null) {
            throw new ClassCastException(PhysicalMedium.class + " is not an enum!");
        }

        if (value < enumConstants.length && value >= 0) {
            PhysicalMedium enumConstant = enumConstants[value];
            if (enumConstant.value == value) {
                return enumConstant;
            }
        }
        for (PhysicalMedium e: enumConstants) {
            if (e.value == value) {
                return e;
            }
        }
        throw new IllegalArgumentException("No enum " + PhysicalMedium.class + " with value " + value);
    }
}
