/*
 * Android resource ID constants for the view's attributes and for the raw acknowledgements text.
 */
package io.belvofen.sdk;

public final class ResourceIds {
    private ResourceIds() {
    }

    public static final class attr {
        private attr() {
        }
        public static int imageResource = 0x7f0301de;
        public static int licenseString = 0x7f030257;
        public static int videoAssetName = 0x7f030427;
    }

    public static final class raw {
        private raw() {
        }
        public static int acknowledgements = 0x7f0f0000;
    }

    public static final class styleable {
        private styleable() {
        }
        /**
         * Attribute IDs in the order the index constants below expect: each LeserView_ index
         * selects its ID from this array, so index 1 gives the licenseString ID.
         */
        public static int[] LeserView = { 0x7f0301de, 0x7f030257, 0x7f030427 };
        public static int LeserView_imageResource = 0;
        public static int LeserView_licenseString = 1;
        public static int LeserView_videoAssetName = 2;
    }
}
