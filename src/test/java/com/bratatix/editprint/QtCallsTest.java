/*
 * Asserts the effect of each call made on the running activity, each test launching its own
 * NZActivity through AppStart.launch. Permissions are steered through Robolectric's application
 * and package-manager shadows, and started activities are taken from the activity's shadow. File,
 * vibrator and media-player results are read back from disk or from shadows.
 */
package com.bratatix.editprint;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.Settings;

import com.lvrenyang.nzutils.NZAlarmUtils;
import com.lvrenyang.nzutils.NZFileUtils;
import com.lvrenyang.nzutils.NZUriUtils;
import com.lvrenyang.nzutils.NZVibratorUtils;
import com.yanzhenjie.permission.PermissionActivity;
import com.yanzhenjie.permission.easyuse.EasyUse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The calls the Qt side makes on the running NZActivity. */
@RunWith(RobolectricTestRunner.class)
public class QtCallsTest {
    /**
     * Order matters: assertArrayEquals expects this exact sequence in the request.
     */
    private static final String[] EDIT_PRINT = {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA};

    /**
     * Takes the next started intent off the shadow's queue and runs it as PermissionActivity, so
     * later checks see that activity's own requests and starts.
     */
    private static Activity permissionActivity(NZActivity activity) {
        return Robolectric.buildActivity(PermissionActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
    }

    @Test
    public void permissionsAreCheckedAndRequested() throws Exception {
        NZActivity activity = AppStart.launch();
        assertFalse(EasyUse.hasEditPrintPermissions(activity));
        // On a fresh launch nothing is granted and no rationale is flagged, which the check reads
        // as always denied.
        assertTrue(EasyUse.hasEditPrintPermissionsAlwaysDenied(activity));

        EasyUse.requestEditPrintPermissions(activity);
        assertArrayEquals(EDIT_PRINT, shadowOf(permissionActivity(activity)).getLastRequestedPermission().requestedPermissions);

        // With a rationale flagged for each permission, they no longer count as always denied,
        // even though none is granted yet.
        for (String permission : EDIT_PRINT) {
            shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        }
        assertFalse(EasyUse.hasEditPrintPermissionsAlwaysDenied(activity));
        shadowOf(activity.getApplication()).grantPermissions(EDIT_PRINT);
        assertTrue(EasyUse.hasEditPrintPermissions(activity));
    }

    @Test
    public void anyMissingPermissionMeansNotPermitted() throws Exception {
        NZActivity activity = AppStart.launch();
        // Each pass grants all three and then denies one, so exactly one is missing every time.
        for (String missing : EDIT_PRINT) {
            shadowOf(activity.getApplication()).grantPermissions(EDIT_PRINT);
            shadowOf(activity.getApplication()).denyPermissions(missing);
            assertFalse(missing, EasyUse.hasEditPrintPermissions(activity));
        }
    }

    @Test
    public void settingsPageOpens() throws Exception {
        NZActivity activity = AppStart.launch();
        EasyUse.showAppSettings(activity);
        // The settings page is started for result by PermissionActivity, not by NZActivity.
        Intent settings = shadowOf(permissionActivity(activity)).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.bratatix.editprint", settings.getDataString());
    }

    @Test
    public void sharesTextAsFile() throws Exception {
        NZActivity activity = AppStart.launch();
        // Non-ASCII text read back as UTF-8 shows the file is written in UTF-8.
        NZFileUtils.shareFileFromText(activity, "label.txt", "Étiquette 1", "text/plain", "Share label");
        File file = new File(Environment.getExternalStorageDirectory(), "temp/com.bratatix.editprint/label.txt");
        assertEquals("Étiquette 1", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));

        // The chooser wraps an ACTION_SEND whose stream is a file Uri for the written file.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share label", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals(Uri.fromFile(file), share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void readsFileTheAppWasOpenedWith() throws Exception {
        NZActivity activity = AppStart.launch();
        File file = new File(activity.getCacheDir(), "opened.txt");
        Files.write(file.toPath(), "label".getBytes(StandardCharsets.UTF_8));
        activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.fromFile(file)));
        // bGFiZWw= is Base64 for label, and the result also ends in a newline.
        assertEquals("bGFiZWw=\n", NZUriUtils.getUriContentBase64(activity, activity.getIntent().getData()));

        Uri missing = Uri.fromFile(new File(activity.getCacheDir(), "missing.txt"));
        // An unreadable Uri gives an empty string instead of an exception.
        assertEquals("", NZUriUtils.getUriContentBase64(activity, missing));
    }

    @Test
    public void readsFileThatArrivesInPieces() throws Exception {
        NZActivity activity = AppStart.launch();
        File pipe = new File(activity.getCacheDir(), "pipe");
        // Creates a named pipe with the host's mkfifo; exit code 0 means it exists.
        assertEquals(0, new ProcessBuilder("mkfifo", pipe.getPath()).start().waitFor());
        // Opening the pipe for writing blocks until the reader opens it. The writer then sends la,
        // waits 100 ms and sends bel, so a reader that stops after the first chunk gets only la,
        // and only reading to the end of the stream yields the full label.
        new Thread(() -> {
            try (FileOutputStream out = new FileOutputStream(pipe)) {
                out.write("la".getBytes(StandardCharsets.UTF_8));
                Thread.sleep(100);
                out.write("bel".getBytes(StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }).start();
        assertEquals("bGFiZWw=\n", NZUriUtils.getUriContentBase64(activity, Uri.fromFile(pipe)));
    }

    @Test
    public void vibrates() throws Exception {
        NZActivity activity = AppStart.launch();
        NZVibratorUtils.Vibrate(activity, 200);
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).isVibrating());
        assertEquals(200, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void alarmPlaysAndReleases() throws Exception {
        NZActivity activity = AppStart.launch();
        ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
        // Registered before SetAlarm so the listener sees the player it creates.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player[0] = shadow);
        String path = new File(activity.getFilesDir(), "alarm.ogg").getPath();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, Uri.fromFile(new File(path))),
                new ShadowMediaPlayer.MediaInfo(1000, 0));

        NZAlarmUtils alarm = new NZAlarmUtils();
        alarm.SetAlarm(activity, path);
        ShadowLooper.idleMainLooper();
        alarm.Alarm();
        // Alarm() leaves the player STARTED, and Release() takes it to END.
        assertEquals(ShadowMediaPlayer.State.STARTED, player[0].getState());
        alarm.Release();
        assertEquals(ShadowMediaPlayer.State.END, player[0].getState());
    }
}
