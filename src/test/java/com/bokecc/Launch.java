package com.bokecc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bokecc.stubs.StubServers;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the program (README "Start the program"): the stand-in servers on 127.0.0.1, then the manifest's LAUNCHER
 * activity under Robolectric with the app's own Application; lets the splash's 3 s pass, follows the activity it
 * starts, prints the screen it lands on (views with ids and texts) and writes target/screen.png. With -Dschool=CODE
 * it types it on the school screen and enters, landing on the main page.
 */
public class Launch {

    /** A school code to type on the school screen (mvn ... -Dschool=CODE), so the run goes on to the main page. */
    static final String SCHOOL_CODE = "school";

    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result r = new JUnitCore().run(Screen.class);
        r.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(r.wasSuccessful() ? 0 : 1); // Robolectric's main thread is not a daemon
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real text measuring and drawing for the PNG
    public static class Screen {
        @Test
        public void show() throws Exception {
            System.out.println("stand-in servers: " + StubServers.start());
            Context ctx = RuntimeEnvironment.getApplication();
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(ctx.getPackageName());
            ResolveInfo ri = ctx.getPackageManager().resolveActivity(main, 0);
            Activity activity = Robolectric.buildActivity(Class.forName(ri.activityInfo.name).asSubclass(Activity.class), main)
                    .setup().get();
            System.out.println("=== started " + activity.getClass().getName());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            activity = follow(activity);
            String code = System.getProperty(SCHOOL_CODE);
            View codeField = find(activity, "edit_orgid");
            if (code != null && codeField != null) {
                System.out.println("=== types the school code " + code + " and enters");
                ((TextView) codeField).setText(code);
                find(activity, "enter_school").performClick();
                settle();
                activity = follow(activity);
            }
            System.out.println("=== lands on " + activity.getClass().getName() + " (" + activity.getTitle() + ")");
            View root = activity.getWindow().getDecorView();
            dump(root, "");
            android.graphics.Bitmap bmp = android.graphics.Bitmap.createBitmap(root.getWidth(), root.getHeight(),
                    android.graphics.Bitmap.Config.ARGB_8888);
            root.draw(new android.graphics.Canvas(bmp));
            try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
                bmp.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screenshot: target/screen.png");
        }

        /** Opens the activities the given one started, one after the other, and returns the last. */
        private static Activity follow(Activity activity) throws Exception {
            Intent next;
            while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
                System.out.println("=== " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " finished, " : ", ")
                        + "opened " + next.getComponent().getClassName());
                activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                        .setup().get();
                settle();
            }
            return activity;
        }

        private static View find(Activity activity, String idName) {
            int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
            return id == 0 ? null : activity.findViewById(id);
        }

        /** Lets the screen's first requests to the stand-in servers answer (they call back on the main looper). */
        private static void settle() throws InterruptedException {
            for (int i = 0; i < 20; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }

        static void dump(View v, String indent) {
            if (v.getVisibility() != View.VISIBLE) {
                return;
            }
            String id = "";
            try {
                id = v.getId() > 0 ? " #" + v.getResources().getResourceEntryName(v.getId()) : "";
            } catch (android.content.res.Resources.NotFoundException e) {
                id = " #" + v.getId();
            }
            String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
            String hint = v instanceof TextView && ((TextView) v).getHint() != null ? " hint \"" + ((TextView) v).getHint() + "\"" : "";
            System.out.println(indent + v.getClass().getSimpleName() + id + text + hint
                    + " [" + v.getLeft() + "," + v.getTop() + " " + v.getWidth() + "x" + v.getHeight() + "]");
            if (v instanceof ViewGroup) {
                ViewGroup g = (ViewGroup) v;
                for (int i = 0; i < g.getChildCount(); i++) {
                    dump(g.getChildAt(i), indent + "  ");
                }
            }
        }
    }
}
