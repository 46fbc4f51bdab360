/*
 * Wires five click targets of the sign-in layout to SignInActivity's handlers and detaches them on
 * unbind. Each view is looked up by id and kept in a field so unbind can clear its listener. Its
 * listener passes the clicked view to the matching activity method. The Google button is wired
 * separately, in updateGoogleButton.
 */
package com.melrimex.mvp.ui.sign_in;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melrimex.mvp.R;

public class SignInActivity_ViewBinding implements Unbinder {
  private SignInActivity target;

  private View logoutView;

  private View shareAccountView;

  private View signUpView;

  private View forgotPasswordView;

  private View logInEmailView;

  public SignInActivity_ViewBinding(final SignInActivity target, View source) {
    this.target = target;

    View view;
    // Fails if the layout lacks this id; the string names the handler for the error message.
    view = Utils.findRequiredView(source, R.id.logout_button, "method 'logout'");
    logoutView = view;
    // A debouncing listener drops further clicks until the main thread has handled the first one,
    // so one tap starts one request.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.logout(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.shareAccount, "method 'shareAccount'");
    shareAccountView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.shareAccount(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.sign_up, "method 'signUp'");
    signUpView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.signUp(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.forgot_password, "method 'forgotPassword'");
    forgotPasswordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.forgotPassword(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.login_button_email, "method 'logInEmail'");
    logInEmailView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.logInEmail(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    // Throws on a second call because the first one nulls target. After this, taps on these views
    // no longer reach the activity.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    logoutView.setOnClickListener(null);
    logoutView = null;
    shareAccountView.setOnClickListener(null);
    shareAccountView = null;
    signUpView.setOnClickListener(null);
    signUpView = null;
    forgotPasswordView.setOnClickListener(null);
    forgotPasswordView = null;
    logInEmailView.setOnClickListener(null);
    logInEmailView = null;
  }
}
