package com.melrimex.mvp.ui.reset_password;

/**
 * Assigns the presenter directly into ResetPasswordActivity's package-private field.
 */
public final class ResetPasswordActivityInjector {

    public static void injectPresenter(ResetPasswordActivity instance, ResetPasswordPresenter presenter) {
        instance.presenter = presenter;
    }
}
