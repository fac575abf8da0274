package com.welvirex.tool;

import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.welvirex.stubs.Phone;

/** What a finger does on a screen, and what the screen shows. */
final class UI {
    private UI() {
    }

    static void touch(View view, int action) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
    }

    /** A press that the system cancels after {@code millis}, as when it takes the touch away. */
    static void cancelled(View view, long millis) {
        touch(view, MotionEvent.ACTION_DOWN);
        Phone.run(millis);
        touch(view, MotionEvent.ACTION_CANCEL);
    }

    /** The resource a view's background was made from. */
    static int shown(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    /** The sheet of that class on screen in the fragment manager, or null. */
    static <T extends Fragment> T sheet(FragmentManager manager, Class<T> type) {
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment) && fragment.isAdded()) return type.cast(fragment);
        }
        return null;
    }
}
