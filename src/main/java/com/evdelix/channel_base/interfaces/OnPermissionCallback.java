/*
 * Receives the system's permission answer that PermissionUtils' fragment passes on, with that
 * fragment's request code.
 */
package com.evdelix.channel_base.interfaces;

import android.support.annotation.NonNull;

public interface OnPermissionCallback {

    void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults);
}
