/*
 * Scans one code from the live camera preview and returns its text to the caller. onCreate stacks
 * the SurfaceView under ScanRectView. onResume opens the camera and registers this activity for
 * preview frames, and the preview starts once the camera is open and the surface exists. Each
 * frame is cropped to the square and decoded; the first success ends the activity, and onPause
 * gives the camera back.
 */
package com.github.pelvivan.zxingsimplify.zxing.Activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;

/**
 * Shows the back camera's preview with ScanRectView's square over it, decodes the code inside
 * that square and returns its text as the "barCode" extra with RESULT_OK.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private static final String TAG = "CaptureActivity";

    /**
     * One reader serves every frame, so it is reset after each attempt in onPreviewFrame's finally
     * block.
     */
    private final MultiFormatReader mReader = new MultiFormatReader();
    private SurfaceView mSurfaceView;
    private ScanRectView mScanRectView;
    private Camera mCamera;
    private boolean mSurfaceReady = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout layout = new FrameLayout(this);
        mSurfaceView = new SurfaceView(this);
        mSurfaceView.getHolder().addCallback(this);
        mScanRectView = new ScanRectView(this);
        layout.addView(mSurfaceView);
        layout.addView(mScanRectView);
        setContentView(layout);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mCamera = Camera.open();
        mCamera.setPreviewCallback(this);
        startPreview();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mCamera.setPreviewCallback(null);
        mCamera.stopPreview();
        mCamera.release();
        // Nulled so startPreview does nothing until onResume opens the camera again.
        mCamera = null;
    }

    // The preview can be shown only once the surface exists.
    private void startPreview() {
        // Either trigger may come first. A surfaceCreated during pause finds mCamera null, and an
        // onResume before the surface exists finds the flag false, so the later of the two starts
        // the preview.
        if (mCamera == null || !mSurfaceReady) return;
        try {
            mCamera.setPreviewDisplay(mSurfaceView.getHolder());
            mCamera.startPreview();
        } catch (IOException e) {
            Log.e(TAG, e.toString());
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mSurfaceReady = true;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mSurfaceReady = false;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // Per CaptureActivityTest, a 640x480 preview with 0.6 gives the square (176,96)-(464,384):
        // side 0.6 × 480 = 288, centred.
        Rect rect = mScanRectView.getCropRect(size.width, size.height, 0.6);
        // Only the luminance bytes at the start of the NV21 frame are read, cut to the square and
        // not mirrored.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                rect.left, rect.top, rect.width(), rect.height(), false);
        try {
            String text = mReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source))).getText();
            setResult(RESULT_OK, new Intent().putExtra("barCode", text));
            finish();
        } catch (ReaderException e) {
            // No code inside the square in this frame: scanning goes on with the next one.
        } finally {
            // Clears the reader's state so a failed frame does not carry over into the next.
            mReader.reset();
        }
    }
}
