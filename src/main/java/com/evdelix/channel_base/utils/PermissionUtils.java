/*
 * requestPermissions attaches a new PermissionFragment to the Activity and asks the system through
 * it. The fragment then removes itself and passes the system's answer on to the
 * OnPermissionCallback.
 */
package com.evdelix.channel_base.utils;

import android.app.Activity;
import android.app.Fragment;

import com.evdelix.channel_base.interfaces.OnPermissionCallback;

/**
 * Asks the system for permissions through a headless Fragment, so the game's Activity needs to
 * forward nothing.
 */
public class PermissionUtils {

    private static final String TAG = "union_permission";

    /**
     * A fixed code, so every answer reaches the callback with 1001.
     */
    private static final int REQUEST_CODE = 1001;

    public static void requestPermissions(Activity activity, String[] permissions, OnPermissionCallback callback) {
        PermissionFragment fragment = new PermissionFragment();
        fragment.mCallback = callback;
        // commitNow attaches the fragment at once; asking through a fragment that is not yet
        // attached would throw.
        activity.getFragmentManager().beginTransaction().add(fragment, TAG).commitNow();
        fragment.requestPermissions(permissions, REQUEST_CODE);
    }

    public static class PermissionFragment extends Fragment {

        /**
         * Set directly rather than through arguments, so a fragment that the system recreates has
         * no callback; hence the null check below.
         */
        private OnPermissionCallback mCallback;

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // Removes itself first, with commitAllowingStateLoss because the answer may come after
            // the Activity has saved its state.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (mCallback != null) {
                mCallback.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }
}
