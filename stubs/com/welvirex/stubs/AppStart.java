package com.welvirex.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.FileOutputStream;
import java.util.List;

/**
 * The start (no test; the normal test run leaves it out): with the stand-in devices "Welvirex_0"
 * and "Welvirex_1" in range, it starts each launcher entry of the manifest as the launcher does,
 * or only the one named by -Dscreen=NAME, lets it run a few seconds of its own time and prints
 * what the screen shows and what each device received. Where Robolectric's native graphics load
 * (x86_64), it also writes the screen to target/NAME.png.
 */
@RunWith(AppStart.Runner.class)
public class AppStart {
    static final boolean NATIVE_GRAPHICS = "amd64".equals(System.getProperty("os.arch"));

    public static class Runner extends RobolectricTestRunner {
        static {
            if (NATIVE_GRAPHICS) System.setProperty("robolectric.graphicsMode", "NATIVE");
        }

        public Runner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }
    }

    @Test
    public void start() throws Exception {
        Phone.boot();
        WelvirexDevice[] devices = {new WelvirexDevice("Welvirex_0", "C4:4F:33:00:00:10"),
                new WelvirexDevice("Welvirex_1", "C4:4F:33:00:00:11")};
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> entries = app.getPackageManager().queryIntentActivities(launcher, 0);
        for (ResolveInfo entry : entries) {
            String screen = entry.activityInfo.name.substring(entry.activityInfo.name.lastIndexOf('.') + 1);
            if (!System.getProperty("screen", screen).equals(screen)) continue;
            ActivityController<? extends Activity> controller =
                    Phone.launch(Class.forName(entry.activityInfo.name).asSubclass(Activity.class));
            Phone.run(3000);
            Activity activity = controller.get();
            System.out.println("== " + screen + " \"" + activity.getTitle() + "\"" + (activity.isFinishing() ? " (finished)" : ""));
            show(activity.getWindow().getDecorView());
            // Both devices are made once for all screens, so each listing also holds writes from
            // the screens started earlier.
            for (WelvirexDevice device : devices) {
                System.out.println("   " + device.name + " " + device.address + " received " + device.received());
            }
            if (NATIVE_GRAPHICS) {
                View root = activity.getWindow().getDecorView();
                Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(bitmap));
                try (FileOutputStream out = new FileOutputStream("target/" + screen + ".png")) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("   picture: target/" + screen + ".png");
            } else {
                System.out.println("   no picture: Robolectric's native graphics don't load on " + System.getProperty("os.arch"));
            }
            controller.pause().stop().destroy();
        }
    }

    /** Each view with an id: its text, or the drawable it shows. */
    static void show(View view) {
        if (view.getId() != View.NO_ID && view.getId() > 0x7f000000 && view.getVisibility() == View.VISIBLE) {
            String what = view instanceof TextView ? "\"" + ((TextView) view).getText() + "\" " : "";
            Drawable drawable = view instanceof ImageView && ((ImageView) view).getDrawable() != null
                    ? ((ImageView) view).getDrawable() : view.getBackground();
            if (drawable != null && shadowOf(drawable).getCreatedFromResId() > 0) {
                what += "[" + view.getResources().getResourceEntryName(shadowOf(drawable).getCreatedFromResId()) + "]";
            }
            if (!what.isEmpty()) System.out.println("   " + view.getResources().getResourceEntryName(view.getId()) + ": " + what);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) show(((ViewGroup) view).getChildAt(i));
        }
    }
}
