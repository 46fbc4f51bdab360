/*
 * Writes the given presenter straight into the sign-up screen's package-private presenter field.
 */
package com.melrimex.mvp.ui.sign_up;

public final class SignUpActivityInjector {

    public static void injectPresenter(SignUpActivity instance, SignUpPresenter presenter) {
        instance.presenter = presenter;
    }
}
