/*
 * Maps the integer display kind from native code to a constant; values are counted up from 0 in
 * declaration order, so UNKNOWN is 0, DIGITAL 1 and MECHANICAL 2.
 */
package io.belvofen.sdk.meterleser;

public enum DisplayType {
    UNKNOWN,
    DIGITAL,
    MECHANICAL;

    /**
     * Holds the counter outside the enum because an enum constructor may not read the enum's own
     * non-constant static fields.
     */
    public static abstract class DisplayTypeCounter {
        private static int counter = 0;

        public static int get() {
            return counter;
        }

        public static void set(int value) {
            counter = value;
        }
    }

    private final int value;

    private DisplayType() {
        value = DisplayTypeCounter.get();
        DisplayTypeCounter.set(value + 1);
    }

    /**
     * Tries the constant at index value first and falls back to a scan; e.g. 1 gives DIGITAL at
     * once, while 3 or -1 throw IllegalArgumentException.
     */
    public static DisplayType fromValue(int value) {
        DisplayType[] enumConstants = DisplayType.class.getEnumConstants();
        if (enumConstants == null) {
            throw new ClassCastException(DisplayType.class + " is not an enum!");
        }

        if (value < enumConstants.length && value >= 0) {
            DisplayType enumConstant = enumConstants[value];
            if (enumConstant.value == value) {
                return enumConstant;
            }
        }
        for (DisplayType e: enumConstants) {
            if (e.value == value) {
                return e;
            }
        }
        throw new IllegalArgumentException("No enum " + DisplayType.class + " with value " + value);
    }
}
