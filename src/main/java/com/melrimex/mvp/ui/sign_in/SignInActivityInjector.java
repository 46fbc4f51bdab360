/*
 * Assigns the injected presenter to the activity's package-private presenter field.
 */
package com.melrimex.mvp.ui.sign_in;

public final class SignInActivityInjector {
  public static void injectPresenter(SignInActivity instance, SignInPresenter value) {
    instance.presenter = value;
  }
}
