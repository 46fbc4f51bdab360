package com.melrimex.mvp.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Builds the app's toasts. The caller shows the toast and keeps it, so it can cancel it later.
 */
public final class ToastUtils {

    private ToastUtils() {
    }

    public static Toast showToast(Context context, String message) {
        return Toast.makeText(context, message, Toast.LENGTH_LONG);
    }
}
