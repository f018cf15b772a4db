/*
 * Drives the whole app once in Robolectric and prints what each step yields instead of asserting
 * it. launch, which the other tests share, builds the activity named by the package's launcher
 * intent. start then walks through permissions, sharing, opening a file, vibration, the alarm, a
 * scan and a printer session in turn. Started activities are read with getNextStartedActivity,
 * which takes each one off the shadow's queue, so every print shows the intent from the call just
 * before it.
 */
package com.bratatix.editprint;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;

import com.github.pelvivan.zxingsimplify.zxing.Activity.CameraStandIn;
import com.github.pelvivan.zxingsimplify.zxing.Activity.CaptureActivity;
import com.lvrenyang.nzio.NZBleIO;
import com.lvrenyang.nzio.PrinterStandIn;
import com.lvrenyang.nzutils.NZAlarmUtils;
import com.lvrenyang.nzutils.NZFileUtils;
import com.lvrenyang.nzutils.NZUriUtils;
import com.lvrenyang.nzutils.NZVibratorUtils;
import com.yanzhenjie.permission.easyuse.EasyUse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.charset.StandardCharsets;

/**
 * The start: launches the app as Android does, from the launcher intent of its package, and
 * prints its label and the views on its screen; then plays the Qt side's part once for every job,
 * printing what each call returns. Run with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    /**
     * Throws ClassCastException if the launcher component is not an NZActivity; setup() takes the
     * activity through create, start and resume before it is returned.
     */
    static NZActivity launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends NZActivity> activity =
                Class.forName(intent.getComponent().getClassName()).asSubclass(NZActivity.class);
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    @Test
    public void start() throws Exception {
        NZActivity activity = launch();
        System.out.println("Label: " + activity.getPackageManager().getApplicationLabel(activity.getApplicationInfo()));
        printViews(activity.findViewById(android.R.id.content), "");

        System.out.println("Permitted: " + EasyUse.hasEditPrintPermissions(activity));
        System.out.println("Always denied: " + EasyUse.hasEditPrintPermissionsAlwaysDenied(activity));
        EasyUse.requestEditPrintPermissions(activity);
        System.out.println("Permission request: " + shadowOf(activity).getNextStartedActivity());
        EasyUse.showAppSettings(activity);
        System.out.println("App settings: " + shadowOf(activity).getNextStartedActivity());

        NZFileUtils.shareFileFromText(activity, "label.txt", "Label 1", "text/plain", "Share label");
        System.out.println("Share: " + shadowOf(activity).getNextStartedActivity());

        // shareFileFromText writes its text to temp/<package>/<name> under external storage, as
        // QtCallsTest checks, and that file is then opened as if Android handed it over.
        File shared = new File(Environment.getExternalStorageDirectory(), "temp/" + activity.getPackageName() + "/label.txt");
        activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.fromFile(shared)));
        // trim drops the trailing newline that ends the encoded text, as in QtCallsTest's expected
        // value.
        System.out.println("Opened file, Base64: " + NZUriUtils.getUriContentBase64(activity, activity.getIntent().getData()).trim());

        NZVibratorUtils.Vibrate(activity, 200);
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        System.out.println("Vibrating for ms: " + shadowOf(vibrator).getMilliseconds());

        // Robolectric's media player plays the sound file.
        String sound = new File(activity.getFilesDir(), "alarm.ogg").getPath();
        // The media info registered for this path, 1000 ms long with no preparation delay, is what
        // the player created in SetAlarm will find.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, Uri.fromFile(new File(sound))),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
        // Records the shadow of the player created later inside SetAlarm; a one-slot array lets
        // the lambda assign it.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player[0] = shadow);
        NZAlarmUtils alarm = new NZAlarmUtils();
        alarm.SetAlarm(activity, sound);
        // Runs any work SetAlarm queued on the main looper before Alarm() is called.
        ShadowLooper.idleMainLooper();
        alarm.Alarm();
        System.out.println("Alarm: " + player[0].getState());
        alarm.Release();
        System.out.println("Alarm after Release: " + player[0].getState());

        com.github.pelvivan.zxingsimplify.zxing.easyuse.EasyUse.StartScanActivity(activity, 1);
        // The intent that StartScanActivity started for result, with request code 1, builds
        // CaptureActivity, so the scan runs as the app launched it.
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class,
                shadowOf(activity).getNextStartedActivityForResult().intent).setup().get();
        // A 240-pixel code at (200,120) covers x 200–439 and y 120–359, inside the square
        // (176,96)-(464,384) of the 640x480 preview, so it decodes.
        CameraStandIn.show(capture, "LABEL-0042", 200, 120, 240);
        System.out.println("Scanned: " + com.github.pelvivan.zxingsimplify.zxing.easyuse.EasyUse.GetScanActivityResult(
                shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent()));

        // Created before Open so its connection interceptor is in place for that address.
        PrinterStandIn printer = new PrinterStandIn("00:11:22:33:44:55", true);
        NZBleIO io = new NZBleIO();
        System.out.println("Printer opened: " + io.Open("00:11:22:33:44:55"));
        byte[] label = "Label 1\n".getBytes(StandardCharsets.UTF_8);
        System.out.println("Bytes written: " + io.Write(label, 0, label.length));
        printer.send(new byte[] {0x12});
        byte[] status = new byte[8];
        // As NZBleIOTest shows, Read can return fewer bytes than asked for, namely what has
        // arrived within the timeout.
        System.out.println("Bytes read: " + io.Read(status, 0, status.length, 100));
        io.Close();
        System.out.println("Printer opened after Close: " + io.IsOpened());
    }

    /**
     * Walks depth first, adding two spaces of indent per level of nesting.
     */
    private static void printViews(View view, String indent) {
        System.out.println(indent + view.getClass().getName());
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printViews(group.getChildAt(i), indent + "  ");
        }
    }
}
