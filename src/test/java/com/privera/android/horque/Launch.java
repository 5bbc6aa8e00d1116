/*
 * Starts the app the way a device launcher would and records what it shows. The YunBao backend is
 * started first, then the MAIN/LAUNCHER activity of this package is looked up through the manifest
 * and built through resume. The main looper is then idled so posted work such as dialogs appears.
 * The window's view tree is printed and captured with Screens, and the latest dialog is dumped and
 * captured too when it is still showing.
 */
package com.privera.android.horque;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import java.io.File;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import yunbao.backend.YunBaoBackend;

/**
 * The start, not a test: starts the YunBao backend replacement, lets Robolectric create the app
 * (HorqueApplication) and the launcher activity found through the manifest, runs the main looper,
 * prints what the screen shows (window and dialog) and writes target/launch.png.
 * Run with: mvn -q test -Dtest=Launch (the name matches no surefire include pattern).
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void start() throws Exception {
        YunBaoBackend.start();
        Application app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        // get(0) takes the first launcher activity and throws when the manifest declares none.
        List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(main, 0);
        String name = launchers.get(0).activityInfo.name;
        Class<? extends Activity> cls = Class.forName(name).asSubclass(Activity.class);

        // setClassName makes the MAIN intent explicit, so the activity receives the same intent a
        // launcher tap would deliver.
        Activity activity = Robolectric.buildActivity(cls, main.setClassName(app, name)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("=== on screen: " + activity.getClass().getName()
                + " \"" + activity.getTitle() + "\" ===");
        System.out.print(Screens.dump(activity.getWindow().getDecorView()));
        Screens.capture(activity.getWindow().getDecorView(), new File("target/launch.png"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // getLatestDialog is null when no dialog was ever created, and a dialog that was already
        // dismissed is skipped.
        if (dialog != null && dialog.isShowing()) {
            System.out.println("=== dialog ===");
            System.out.print(Screens.dump(dialog.getWindow().getDecorView()));
            Screens.capture(dialog.getWindow().getDecorView(), new File("target/launch-dialog.png"));
        }
    }
}
