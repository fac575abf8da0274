package com.welvirex.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.ixlero.ble.BTManager;
import com.ixlero.ble.BluetoothLeService;
import com.ixlero.ble.BluetoothLeService2;
import com.ixlero.ble.BluetoothLoiterManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.List;

/**
 * Stand-in for the phone's part, which Robolectric leaves undone: what Android does for this app
 * before and while it runs. Bluetooth LE is present and the adapter is on; the manifest's
 * permissions are granted, as the platform grants them at install for this target; the app's
 * bound services are created and handed to its bindService calls; a screen is started from the
 * launcher, or from the screen that asked for it; time passes on the main looper.
 */
public final class Phone {
    public static final String ADDRESS = "00:11:22:AA:BB:CC";

    private Phone() {
    }

    public static BluetoothAdapter adapter() {
        Context app = RuntimeEnvironment.getApplication();
        return ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    /** Turns the phone on with the app installed, as a new process of it finds the phone. */
    public static void boot() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(adapter()).setEnabled(true);
        shadowOf(adapter()).setAddress(ADDRESS);
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        for (Class<? extends Service> service : List.of(BluetoothLeService.class, BluetoothLeService2.class)) {
            Intent intent = new Intent(app, service);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                    new ComponentName(app, service), Robolectric.setupService(service).onBind(intent));
        }
        // Robolectric keeps one class loader for all tests; a new process starts without these.
        for (Class<?> singleton : List.of(BTManager.class, BluetoothLoiterManager.class)) {
            for (Field field : singleton.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == singleton) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    /** Starts a screen as the launcher does, with its MAIN / LAUNCHER intent. */
    public static <T extends Activity> ActivityController<T> launch(Class<T> screen) {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), screen);
        return Robolectric.buildActivity(screen, intent).setup();
    }

    /** Starts the screen that {@code from} asked for, in its task (so not the task's root). */
    public static Activity follow(Activity from) throws ClassNotFoundException {
        Intent intent = shadowOf(from).getNextStartedActivity();
        ActivityController<? extends Activity> next = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        shadowOf(next.get()).setIsTaskRoot(false);
        return next.setup().get();
    }

    /** Lets {@code millis} of the app's own time pass. */
    public static void run(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
