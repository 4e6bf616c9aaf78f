package io.belvofen.sdk;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.util.Log;

import java.nio.ByteBuffer;

/**
 * Holds one YV12 frame in a ByteBuffer with its size and a clockwise rotation that only toBitmap
 * applies.
 */
class CameraFrame {
    private static final String TAG = CameraFrame.class.getName();

    private final ByteBuffer buffer;
    private final int width;
    private final int height;
    /**
     * Frame rotation in degrees clockwise.
     */
    private final int rotation;

    /**
     * Create a CameraFrame from a ByteBuffer containing a YV12 frame.
     * YV12 structure: 1 channel Y plane, then 1 channel V plane at quarter resolution,
     * then 1 channel U plane like V at quarter resolution
     *
     * @param buffer The ByteBuffer containing a YV12 frame.
     * @param width  Width of the frame in pixels. Must be a multiple of 32.
     * @param height Height of the frame in pixels. Must be even.
     * @param rotation Rotation in degrees clockwise.
     */
    public CameraFrame(ByteBuffer buffer, int width, int height, int rotation) {
        this.width = width;
        this.height = height;
        // A bad size throws here, while a buffer of the wrong size below is only logged.
        if (width % 32 != 0 || height % 2 != 0) {
            String message = String.format("Image dimensions are invalid. Width must be a multiple of 32, height must be even. Actual dimensions were (%d x %d)",
                    width, height);
            throw new IllegalArgumentException(message);
        }
        this.buffer = buffer;
        this.rotation = rotation;
        // YV12 is a full Y plane plus two quarter-size planes, e.g. 640x480 needs 307200 + 2*76800
        // = 460800 bytes.
        final int expectedBufferSize = width * height * 3 / 2;
        if (buffer.capacity() != expectedBufferSize) {
            Log.e(TAG, "buffer length mismatch! Expected: " + expectedBufferSize + " got: " + buffer.capacity());
        }
    }

    /**
     * Create a CameraFrame from a bitmap.
     *
     * @param bitmap   Bitmap with single-byte color channels.
     * @param rotation Rotation in degrees clockwise.
     */
    public CameraFrame(Bitmap bitmap, int rotation) {
        // Only ARGB_8888 bitmaps are supported
        if (bitmap.getConfig() != Bitmap.Config.ARGB_8888) {
            throw new IllegalArgumentException("Bitmap has to have Config.ARGB_8888");
        }

        int origW = bitmap.getWidth();
        int origH = bitmap.getHeight();
        // Rounds up to the next valid size, e.g. 100x75 becomes 128x76.
        int paddedW = ((origW + 31) / 32) * 32;
        int paddedH = ((origH + 1) / 2) * 2;

        if (origW % 32 != 0 || origH % 2 != 0) {
            Log.w(TAG, "Bitmap dimensions are invalid. Width must be a multiple of 32, height must be even. -> expanding width to next multiple of 32 and/or height to next even number to reach valid dimensions");
            Bitmap paddedBitmap = Bitmap.createBitmap(paddedW, paddedH, Bitmap.Config.ARGB_8888);
            paddedBitmap.eraseColor(Color.BLACK); // Black background
            Canvas canvas = new Canvas(paddedBitmap);
            // Original pixels stay at the top-left, and the added right and bottom margins stay
            // black.
            canvas.drawBitmap(bitmap, 0, 0, null);
            bitmap = paddedBitmap;
        }

        // Dimensions come from the padded bitmap, so they always meet the checks in the buffer
        // constructor.
        this.width = bitmap.getWidth();
        this.height = bitmap.getHeight();
        this.rotation = rotation;

        final int bytesPerPixelRgba = 4;
        // ARGB_8888 holds four bytes per pixel, which matches this buffer size.
        ByteBuffer rgbaPixelBuffer = ByteBuffer.allocateDirect(width * height * bytesPerPixelRgba);
        bitmap.copyPixelsToBuffer(rgbaPixelBuffer);
        this.buffer = ByteBuffer.allocateDirect(width * height * 3 / 2);
        // Without the native library only the Y plane is filled, from each pixel's luma, and the
        // chroma planes stay neutral, giving a grayscale frame.
        if (NativeLibraryHelper.available) {
            rgbaToYv12(rgbaPixelBuffer, width, height, buffer);
        } else {
            for (int i = 0; i < width * height; i++) {
                int r = rgbaPixelBuffer.get(i * 4) & 0xff;
                int g = rgbaPixelBuffer.get(i * 4 + 1) & 0xff;
                int b = rgbaPixelBuffer.get(i * 4 + 2) & 0xff;
                buffer.put(i, (byte) ((299 * r + 587 * g + 114 * b) / 1000));
            }
            for (int i = width * height; i < buffer.capacity(); i++) {
                buffer.put(i, (byte) 128);
            }
        }
    }

    public ByteBuffer getBuffer() {
        return buffer;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getRotation() {
        return rotation;
    }

    /**
     * Return a Bitmap equivalent to the frame.
     */
    public Bitmap toBitmap() {
        final int bytesPerPixel = 4;
        ByteBuffer rgbaBuffer = ByteBuffer.allocateDirect(width * height * bytesPerPixel);
        // Without the native library only the Y plane is used, giving a grayscale image with full
        // alpha.
        if (NativeLibraryHelper.available) {
            yv12ToRgba(this.buffer, width, height, rgbaBuffer);
        } else {
            // Grayscale fallback from the Y plane
            for (int row = 0; row < height; row++) {
                for (int col = 0; col < width; col++) {
                    byte y = this.buffer.get(row * width + col);
                    rgbaBuffer.put(y);
                    rgbaBuffer.put(y);
                    rgbaBuffer.put(y);
                    rgbaBuffer.put((byte) 255);
                }
            }
            // copyPixelsFromBuffer reads from the current position, so the buffer is rewound after
            // the relative puts.
            rgbaBuffer.position(0);
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(rgbaBuffer);

        final Matrix matrix = new Matrix();
        // The rotation is applied only to the returned bitmap; the frame buffer itself stays
        // unrotated.
        matrix.postRotate(rotation);

        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    private static native void yv12ToRgba(ByteBuffer in, int width, int height, ByteBuffer out);

    private static native void rgbaToYv12(ByteBuffer in, int width, int height, ByteBuffer out);
}
