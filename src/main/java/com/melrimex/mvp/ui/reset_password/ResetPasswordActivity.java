/*
 * Screen for the password reset flow, with three panels: email entry, a code notice and new
 * password entry. Button taps and new intents go to ResetPasswordPresenter, which picks the
 * visible panel through hideAllLayouts and the show methods. onCreate attaches the view before
 * restoreState because the presenter reads its view there.
 */
package com.melrimex.mvp.ui.reset_password;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.melrimex.mvp.R;
import com.melrimex.mvp.base.BaseActivity;
import com.melrimex.mvp.base.MvpView;
import com.melrimex.mvp.ui.sign_in.SignInActivity;

public class ResetPasswordActivity extends BaseActivity implements MvpView {

    /**
     * Package-private so ResetPasswordActivityInjector can assign it, and it must be set before
     * onCreate attaches it.
     */
    ResetPasswordPresenter presenter;

    @OnClick(R.id.reset)
    public void email(View view) {
        EditText text = findViewById(R.id.email);
        presenter.requestReset(text.getText().toString());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        getActivityComponent().injectResetPassword(this);

        setContentView(R.layout.activity_reset_password);
        ButterKnife.bind(this);

        setupActionBar(this);

        presenter.attachView(this);
        // Shows the panel for the stored step and also processes the launch intent, so a token in
        // it can move straight to the password panel.
        presenter.restoreState();
    }

    @Override
    protected void onNewIntent(Intent intent) {

        super.onNewIntent(intent);

        // setIntent keeps getIntent current, and then the presenter checks the new extras for a
        // token.
        setIntent(intent);
        presenter.handleIntent(intent);
    }

    /**
     * Each caller in the presenter follows this with one show call, so one panel is visible at a
     * time.
     */
    void hideAllLayouts() {

        View emailLayout = findViewById(R.id.emailLayout);
        View codeLayout = findViewById(R.id.codeLayout);
        View passwordLayout = findViewById(R.id.passwordLayout);

        emailLayout.setVisibility(View.GONE);
        codeLayout.setVisibility(View.GONE);
        passwordLayout.setVisibility(View.GONE);
    }

    @OnClick(R.id.save)
    public void save(View v) {
        EditText passwordText = findViewById(R.id.password);
        presenter.submitNewPassword(passwordText.getText().toString());
    }

    void showCodeLayout() {
        findViewById(R.id.codeLayout).setVisibility(View.VISIBLE);
    }

    void showEmailLayout() {
        findViewById(R.id.emailLayout).setVisibility(View.VISIBLE);
    }

    void showPasswordLayout() {
        findViewById(R.id.passwordLayout).setVisibility(View.VISIBLE);
    }

    /**
     * Reports success and opens the sign-in screen, but this activity is not finished here.
     */
    public void onPasswordReset() {
        showMessage(getString(R.string.password_reset));
        startActivity(new Intent(this, SignInActivity.class));
    }
}
