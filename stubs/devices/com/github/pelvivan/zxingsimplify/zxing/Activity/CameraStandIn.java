/*
 * Stand-in for the phone's back camera (a device): it shows a text as a QR code to the camera
 * that CaptureActivity opened, as one NV21 preview frame handed to that camera's preview callback
 * through Robolectric's ShadowCamera.
 */
package com.github.pelvivan.zxingsimplify.zxing.Activity;

import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

public class CameraStandIn {
    /** Shows the text as a QR code of side size pixels, its top left at (left, top) of the frame. */
    public static void show(CaptureActivity activity, String text, int left, int top, int size)
            throws WriterException {
        Camera camera = ReflectionHelpers.getField(activity, "mCamera");
        Camera.Size preview = camera.getParameters().getPreviewSize();
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
        // Luminance plane first, then the interleaved chroma plane, neutral here.
        byte[] frame = new byte[preview.width * preview.height * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < preview.height; y++) {
            for (int x = 0; x < preview.width; x++) {
                boolean dark = x >= left && x < left + code.getWidth() && y >= top && y < top + code.getHeight()
                        && code.get(x - left, y - top);
                frame[y * preview.width + x] = (byte) (dark ? 16 : 235);
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);
    }
}
