/*
 * Maps the integer tariff code from native code to a constant, counted from 0 in declaration
 * order, so OBIS is 4; MeterLeserResult reads OBIS fields only for that constant.
 */
package io.belvofen.sdk.meterleser;

public enum Tariff {
    UNKNOWN,
    SINGLE,
    HT,
    NT,
    OBIS;

    public static abstract class TariffCounter {
        private static int counter = 0;

        public static int get() {
            return counter;
        }

        public static void set(int value) {
            counter = value;
        }
    }

    private final int value;

    private Tariff() {
         value = TariffCounter.get();
         TariffCounter.set(value + 1);
    }

    /**
     * Checks index value first, then scans all constants; e.g. 2 gives HT, and 5 throws
     * IllegalArgumentException.
     */
    public static Tariff fromValue(int value) {
        Tariff[] enumConstants = Tariff.class.getEnumConstants();
        if (enumConstants == null) {
            throw new ClassCastException(Tariff.class + " is not an enum!");
        }

        if (value < enumConstants.length && value >= 0) {
            Tariff enumConstant = enumConstants[value];
            if (enumConstant.value == value) {
                return enumConstant;
            }
        }
        for (Tariff e: enumConstants) {
            if (e.value == value) {
                return e;
            }
        }
        throw new IllegalArgumentException("No enum " + Tariff.class + " with value " + value);
    }
}
