/*
 * Checks SDK behaviour on the JVM with Robolectric, where the SDK's native calls read records kept
 * by NativeLibraryStandIn. A test plants a result with record(), which returns the record's
 * handle. It then either builds a result object on that handle directly or hands the handle out
 * through a Leser's getResults. The cases cover LeserResultFactory's type-name mapping, meter
 * result fields, filtering of handed-out results, enum and signal codes, CameraFrame sizing and
 * padding, and the enclosing-bracket marker.
 */
package io.belvofen.sdk

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import io.belvofen.sdk.barcodeleser.BarcodeLeserConfig
import io.belvofen.sdk.barcodeleser.BarcodeLeserResult
import io.belvofen.sdk.meterleser.DisplayType
import io.belvofen.sdk.meterleser.MeterLeserConfig
import io.belvofen.sdk.meterleser.MeterLeserResult
import io.belvofen.sdk.meterleser.MeterLeserSignals
import io.belvofen.sdk.meterleser.PhysicalMedium
import io.belvofen.sdk.meterleser.Tariff
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.nio.ByteBuffer

@RunWith(RobolectricTestRunner::class)
class SdkRulesTest {
  /**
   * Builds a record of the given type name, whose name field starts out equal to that type name,
   * lets fill set its other fields, stores it and returns its handle.
   */
  private fun record(type: String, fill: NativeLibraryStandIn.ResultRecord.() -> Unit = {}) =
    NativeLibraryStandIn.putResult(NativeLibraryStandIn.ResultRecord(type).apply(fill))

  @Test
  fun resultFactoryMapsTheModuleTypeNamesAndFallsBackToTheBasicResult() {
    MeterLeserConfig()
    BarcodeLeserConfig()

    assertEquals(MeterLeserResult::class.java, LeserResultFactory.create(NativeLibraryStandIn.METER, record(NativeLibraryStandIn.METER)).javaClass)
    val barcode = LeserResultFactory.create(NativeLibraryStandIn.BARCODE, record(NativeLibraryStandIn.BARCODE) { barcodeFormat = "EAN_13" })
    assertEquals(io.belvofen.sdk.barcodeleser.BarcodeFormat.EAN_13, (barcode as BarcodeLeserResult).barcodeFormat)
    // A type name that no module maps falls back to the plain LeserResult class.
    assertEquals(LeserResult::class.java, LeserResultFactory.create("TextLeser", record("TextLeser")).javaClass)
  }

  @Test
  fun meterResultReadsItsRecordAndOnlyObisTariffsCarryObisData() {
    // Tariff 4, display 1 and medium 3 decode to OBIS, DIGITAL and WATER; obisResult holds the
    // handle of a second planted record, so it is nonzero.
    val obis = MeterLeserResult(0, record(NativeLibraryStandIn.METER) {
      tariff = 4; display = 1; physicalMedium = 3; obisCode = "8-0:1.0.0"; obisResult = record(NativeLibraryStandIn.METER)
      cleanValue = "123.45"; value = "00123.45"; integerDigits = 5; fractionDigits = 2; x = 5f; width = 90f
    })
    assertEquals(
      listOf<Any?>(Tariff.OBIS, DisplayType.DIGITAL, PhysicalMedium.WATER, "8-0:1.0.0", "123.45", "00123.45", 5, 2, 5f, 90f),
      listOf(obis.tariff, obis.display, obis.physicalMedium, obis.obis, obis.cleanValue, obis.value,
        obis.integerDigits, obis.fractionDigits, obis.x, obis.width)
    )
    assertNotNull(obis.obisResult)

    // Tariff 1 is not OBIS, so obis stays null even though the record has an obisCode; its
    // obisResult handle is left at 0.
    val single = MeterLeserResult(0, record(NativeLibraryStandIn.METER) { tariff = 1; obisCode = "ignored" })
    assertNull(single.obis)
    assertNull(single.obisResult)
  }

  @Test
  fun resultsWithAZeroHandleOrNoTypeNameAreDropped() {
    MeterLeserConfig()
    val leser = Leser(RuntimeEnvironment.getApplication(), "")
    val meter = record(NativeLibraryStandIn.METER) { value = "42" }
    // Of the three handles, 0 is dropped for being zero. 987654321 has no record, so getResults
    // reports no type name for it, and it is dropped too; only the meter result survives.
    NativeLibraryStandIn.handOut(NativeBridge.getCPtr(leser), longArrayOf(0, meter, 987654321), LongArray(0), LongArray(0))

    assertEquals(listOf("42"), leser.getResults().map { (it as LeserResult).value })
  }

  @Test
  fun enumsComeFromTheirNativeValuesAndRejectUnknownOnes() {
    assertEquals(Tariff.OBIS, Tariff.fromValue(4))
    assertEquals(DisplayType.MECHANICAL, DisplayType.fromValue(2))
    assertEquals(PhysicalMedium.HEAT, PhysicalMedium.fromValue(4))
    assertThrows(IllegalArgumentException::class.java) { Tariff.fromValue(5) }
    assertThrows(IllegalArgumentException::class.java) { DisplayType.fromValue(-1) }
    assertThrows(IllegalArgumentException::class.java) { PhysicalMedium.fromValue(5) }
  }

  @Test
  fun signalsCarryTheirCodes() {
    assertEquals(listOf(0, 1, 300), listOf(LeserSignals.Pause.asInt(), LeserSignals.Resume.asInt(), MeterLeserSignals.ManualCapture.asInt()))
  }

  @Test
  fun cameraFrameRejectsBadSizesAndPadsBitmapsWithBlack() {
    // Each buffer is exactly width*height*3/2 bytes, the YV12 size, so only the dimensions
    // themselves are refused.
    assertThrows(IllegalArgumentException::class.java) { CameraFrame(ByteBuffer.allocateDirect(48 * 2 * 3 / 2), 48, 2, 0) }
    assertThrows(IllegalArgumentException::class.java) { CameraFrame(ByteBuffer.allocateDirect(32 * 3 * 3 / 2), 32, 3, 0) }
    assertThrows(IllegalArgumentException::class.java) { CameraFrame(Bitmap.createBitmap(32, 2, Bitmap.Config.RGB_565), 0) }

    val red = Bitmap.createBitmap(16, 15, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
    val frame = CameraFrame(red, 0)
    // A 16x15 bitmap becomes a 32x16 frame: both sides are enlarged, and the added area is black,
    // as the pixel at x 28, past the original width of 16, shows.
    assertEquals(listOf(32, 16), listOf(frame.width, frame.height))
    val back = frame.toBitmap()
    assertEquals(listOf(32, 16), listOf(back.width, back.height))
    // The pixel goes from RGBA to YV12 and back through BT.601 and 2x2 chroma averaging, so red is
    // checked with margins, not exactly.
    val pixel = back.getPixel(4, 4)
    assertTrue("red stays red", Color.red(pixel) > 200 && Color.green(pixel) < 60 && Color.blue(pixel) < 60)
    assertEquals(Color.BLACK, back.getPixel(28, 4))

    // Rotation 90 swaps the sides of the 32x16 frame in the returned bitmap.
    val turned = CameraFrame(red, 90).toBitmap()
    assertEquals(listOf(16, 32), listOf(turned.width, turned.height))
  }

  @Test
  fun enclosingBracketsSitOutsideTheMarkedRect() {
    val marker = VisualizationView.Marker()
    marker.update(Rect(20, 20, 80, 60), 0f, 1f, "", 0f)
    val bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)
    val pen = Paint().apply { style = Paint.Style.STROKE; strokeWidth = 2f; color = Color.RED }
    marker.draw(Canvas(bitmap), pen, VisualizationMode.EnclosingBrackets, 1.0, Paint())

    // 15% of the height plus half the stroke, 7 px, above and below the rect.
    assertEquals(Color.RED, bitmap.getPixel(27, 13))
    // 67 is the rect's bottom, 60, plus 7, mirroring 13 = 20 - 7 above.
    assertEquals(Color.RED, bitmap.getPixel(27, 67))
    // (27, 53) lies inside the rect, where this mode draws nothing, so it keeps the new bitmap's
    // initial 0.
    assertEquals(0, bitmap.getPixel(27, 53))
  }
}
