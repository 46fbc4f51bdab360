package com.melrimex.mvp.util;

import android.content.Context;

import com.melrimex.mvp.R;

import java.io.IOException;

import retrofit2.HttpException;

/**
 * Turns an error of a server call into text a user can read: the server's own message for a
 * refused request, a fixed text for network and server failures.
 */
public final class ErrorMessages {
    private ErrorMessages() {}

    public static String getErrorMessage(Context context, Throwable error) {
        Throwable cause = AppUtils.rootCause(error);
        if (cause instanceof HttpException) {
            return context.getString(R.string.error_server, ((HttpException) cause).code());
        }
        if (cause instanceof IOException) {
            return context.getString(R.string.error_network);
        }
        String message = cause.getMessage();
        return message == null || message.isEmpty() ? context.getString(R.string.error_unknown) : message;
    }
}
