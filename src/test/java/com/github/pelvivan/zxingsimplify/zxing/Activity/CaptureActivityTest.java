/*
 * Runs CaptureActivity against CameraStandIn frames. A code inside the square ends it with its
 * text, one outside is skipped, and backing out cancels. EasyUse's start and result helpers and
 * ScanRectView's square are checked alongside.
 */
package com.github.pelvivan.zxingsimplify.zxing.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;

import com.bratatix.editprint.NZActivity;
import com.github.pelvivan.zxingsimplify.zxing.easyuse.EasyUse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The stand-in camera's preview is 640x480, so the square is (176,96)-(464,384). */
@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {
    /**
     * setup() runs onResume, which opens the camera that CameraStandIn reads from mCamera and
     * registers the preview callback.
     */
    private static CaptureActivity capture(Intent intent) {
        return Robolectric.buildActivity(CaptureActivity.class, intent).setup().get();
    }

    @Test
    public void scanReturnsCodeInsideSquare() throws Exception {
        NZActivity app = Robolectric.buildActivity(NZActivity.class).setup().get();
        EasyUse.StartScanActivity(app, 7);
        ShadowActivity.IntentForResult started = shadowOf(app).getNextStartedActivityForResult();
        // The request code passed in is the one the activity is started with.
        assertEquals(7, started.requestCode);
        assertEquals(CaptureActivity.class.getName(), started.intent.getComponent().getClassName());

        CaptureActivity activity = capture(started.intent);
        CameraStandIn.show(activity, "LABEL-0042", 200, 120, 240);
        assertTrue(activity.isFinishing());
        ShadowActivity result = shadowOf(activity);
        assertEquals("LABEL-0042", EasyUse.GetScanActivityResult(result.getResultCode(), result.getResultIntent()));
    }

    @Test
    public void codeOutsideSquareIsSkippedAndScanningGoesOn() throws Exception {
        CaptureActivity activity = capture(EasyUse.GetStartScanIntent(RuntimeEnvironment.getApplication()));
        // A 170-pixel code at (0,0) ends at x and y 169, left of 176 and above 96, so none of it
        // falls in the cropped square.
        CameraStandIn.show(activity, "OUTSIDE", 0, 0, 170);
        assertFalse(activity.isFinishing());
        // The same activity decodes the next frame, so a failed frame leaves scanning working.
        CameraStandIn.show(activity, "INSIDE", 200, 120, 240);
        assertEquals("INSIDE", shadowOf(activity).getResultIntent().getStringExtra("barCode"));
    }

    @Test
    public void cancelledOrEmptyResultGivesEmptyText() {
        CaptureActivity activity = capture(EasyUse.GetStartScanIntent(RuntimeEnvironment.getApplication()));
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // onBackPressed finishes with the default result, RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        // An empty string comes back when the scan is cancelled even with an extra present, when
        // there is no intent, or when there is no barCode extra.
        assertEquals("", EasyUse.GetScanActivityResult(Activity.RESULT_CANCELED, new Intent().putExtra("barCode", "X")));
        assertEquals("", EasyUse.GetScanActivityResult(Activity.RESULT_OK, null));
        assertEquals("", EasyUse.GetScanActivityResult(Activity.RESULT_OK, new Intent()));
    }

    @Test
    public void squareIsCentredOnShorterSide() {
        ScanRectView view = new ScanRectView(RuntimeEnvironment.getApplication());
        // Side 0.6 × 1080 = 648; (1080 − 648) / 2 = 216 and (1920 − 648) / 2 = 636, ending at 864
        // and 1284; swapping width and height swaps the axes.
        assertEquals(new Rect(216, 636, 864, 1284), view.getCropRect(1080, 1920, 0.6));
        assertEquals(new Rect(636, 216, 1284, 864), view.getCropRect(1920, 1080, 0.6));
    }
}
