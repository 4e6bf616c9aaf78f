/*
 * Checks how BarcodeLeserConfig drops repeated formats and passes the rest to the native side as
 * string values, which NativeLibraryStandIn.barcodeFormats reads back, and checks BarcodeFormat's
 * name parsing and its Parcelable form.
 */
package io.belvofen.sdk.barcodeleser

import android.os.Bundle
import android.os.Parcel
import io.belvofen.sdk.NativeLibraryStandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BarcodeTest {
  @Test
  fun setFormatsKeepsEachKnownFormatOnceAndHandsThemToTheEngineByName() {
    val config = BarcodeLeserConfig()
    // QR_CODE is given twice but kept once, so two formats remain.
    config.setBarcodeFormats(listOf(BarcodeFormat.QR_CODE, BarcodeFormat.EAN_13, BarcodeFormat.QR_CODE))

    assertEquals(setOf(BarcodeFormat.QR_CODE, BarcodeFormat.EAN_13), config.barcodeFormats.toSet())
    assertEquals(2, config.barcodeFormats.size)
    // The engine receives each format's string value, lower case here, not the enum constant's
    // name.
    assertEquals(setOf("qr_code", "ean_13"), NativeLibraryStandIn.barcodeFormats(config.nativePointer).toSet())
  }

  @Test
  fun formatsParseInAnyCaseRejectUnknownNamesAndParcelByOrdinal() {
    // A string value can differ from the constant name: "PDF_417" parses to PDF417.
    assertEquals(BarcodeFormat.PDF417, BarcodeFormat.barcodeFormatFromString("PDF_417"))
    assertEquals(BarcodeFormat.UPC_A, BarcodeFormat.barcodeFormatFromString("upc_a"))
    // An unknown name throws EnumConstantNotPresentException, unlike the meter enums, which throw
    // IllegalArgumentException.
    assertThrows(EnumConstantNotPresentException::class.java) { BarcodeFormat.barcodeFormatFromString("maxicode") }

    val parcel = Parcel.obtain()
    BarcodeFormat.CODE_93.writeToParcel(parcel, 0)
    parcel.setDataPosition(0)
    // The parcel form is just the ordinal as one int, so reordering the constants changes what a
    // stored parcel decodes to.
    assertEquals(BarcodeFormat.CODE_93.ordinal, parcel.readInt())
    parcel.setDataPosition(0)
    assertEquals(BarcodeFormat.CODE_93, BarcodeFormat.CREATOR.createFromParcel(parcel))

    // In a bundle a format claims no file descriptors, and a parcel finds its creator by name.
    assertFalse(Bundle().apply { putParcelable("format", BarcodeFormat.CODABAR) }.hasFileDescriptors())
    val named = Parcel.obtain()
    named.writeParcelable(BarcodeFormat.CODABAR, 0)
    named.setDataPosition(0)
    assertEquals(BarcodeFormat.CODABAR, named.readParcelable(javaClass.classLoader, BarcodeFormat::class.java))
  }
}
