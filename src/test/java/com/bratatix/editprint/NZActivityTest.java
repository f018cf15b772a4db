/*
 * Checks what launch leaves on screen and how onNewIntent treats a later intent.
 */
package com.bratatix.editprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NZActivityTest {
    @Test
    public void launchShowsSplash() throws Exception {
        NZActivity activity = AppStart.launch();
        ImageView splash = (ImageView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // Compares the resource id the drawable was loaded from, so the splash must come from
        // R.drawable.icon.
        assertEquals(R.drawable.icon, shadowOf(splash.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void newIntentIsWhatGetIntentReturns() throws Exception {
        NZActivity activity = AppStart.launch();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("content://files/label.txt"));
        activity.onNewIntent(intent);
        // assertSame needs the very Intent object passed in, not an equal copy, to come back from
        // getIntent.
        assertSame(intent, activity.getIntent());
    }
}
