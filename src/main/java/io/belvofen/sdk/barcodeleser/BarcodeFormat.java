/*
 * Maps each barcode symbology to the lowercase string the native side uses and back, and lets a
 * format travel in an Android Parcel as its ordinal. barcodeFormatFromString is the inverse of
 * getStringValue, and the creator reads back what writeToParcel wrote, so reordering the constants
 * changes what a given parceled int means.
 */
package io.belvofen.sdk.barcodeleser;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Locale;

public enum BarcodeFormat implements Parcelable {
    AZTEC("aztec"),
    CODABAR("codabar"),
    CODE_39("code_39"),
    CODE_93("code_93"),
    CODE_128("code_128"),
    DATABAR("databar"),
    DATABAR_EXP("databar_exp"),
    DATA_MATRIX("data_matrix"),
    EAN_8("ean_8"),
    EAN_13("ean_13"),
    ITF("itf"),
    PDF417("pdf_417"),
    QR_CODE("qr_code"),
    UPC_E("upc_e"),
    UPC_A("upc_a");

    private final String stringValue;

    BarcodeFormat(String stringValue) {
        this.stringValue = stringValue;
    }

    /**
     * Matching ignores case through the root locale, so "QR_CODE" and "qr_code" both give QR_CODE;
     * any other string, such as "qr", throws EnumConstantNotPresentException, and a null argument
     * fails at toLowerCase.
     */
    public static BarcodeFormat barcodeFormatFromString(String barcodeFormat) {
        switch (barcodeFormat.toLowerCase(Locale.ROOT)) {
            case "aztec":
                return AZTEC;
            case "codabar":
                return CODABAR;
            case "code_39":
                return CODE_39;
            case "code_93":
                return CODE_93;
            case "code_128":
                return CODE_128;
            case "databar":
                return DATABAR;
            case "databar_exp":
                return DATABAR_EXP;
            case "data_matrix":
                return DATA_MATRIX;
            case "ean_8":
                return EAN_8;
            case "ean_13":
                return EAN_13;
            case "itf":
                return ITF;
            // The string form is "pdf_417" with an underscore, unlike the constant name PDF417.
            case "pdf_417":
                return PDF417;
            case "qr_code":
                return QR_CODE;
            case "upc_e":
                return UPC_E;
            case "upc_a":
                return UPC_A;
            default:
                throw new EnumConstantNotPresentException(BarcodeFormat.class, barcodeFormat);
        }
    }

    public String getStringValue() {
        return stringValue;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the ordinal.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(ordinal());
    }

    public static final Parcelable.Creator<BarcodeFormat> CREATOR
            = new Parcelable.Creator<BarcodeFormat>() {
        @Override
        public BarcodeFormat createFromParcel(Parcel in) {
            if (in == null) {
                throw new NullPointerException("Parcel is null");
            }
            // The int is an ordinal, so 14 gives UPC_A, the last constant; a negative value is
            // rejected before indexing.
            int i = in.readInt();
            if (i < 0 || i > values().length) {
                throw new ArrayIndexOutOfBoundsException("Parceled barcode format is invalid");
            }
            return BarcodeFormat.values()[i];
        }

        @Override
        public BarcodeFormat[] newArray(int size) {
            return new BarcodeFormat[size];
        }
    };
}
