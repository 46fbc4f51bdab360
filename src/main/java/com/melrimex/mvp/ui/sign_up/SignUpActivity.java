package com.melrimex.mvp.ui.sign_up;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.melrimex.mvp.R;
import com.melrimex.mvp.base.BaseActivity;
import com.melrimex.mvp.base.MvpView;
import com.melrimex.mvp.ui.map.MapActivity;

/**
 * Sign-up screen: a new account from an email and a password, then the map with a welcome.
 */
public class SignUpActivity extends BaseActivity implements MvpView {

    SignUpPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivityComponent().inject(this);
        setContentView(R.layout.activity_sign_up);
        setupActionBar(this);

        presenter.attachView(this);
        findViewById(R.id.sign_up_button).setOnClickListener(v -> {
            EditText emailEdit = findViewById(R.id.email);
            EditText passEdit = findViewById(R.id.password);
            presenter.signUp(emailEdit.getText().toString(), passEdit.getText().toString());
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.detachView();
    }

    /**
     * Opens the map the way email sign-in does: b_type 2 shows the welcome there.
     */
    void openMapScreen() {
        Intent intent = new Intent(this, MapActivity.class);
        Bundle data = new Bundle();
        data.putInt("b_type", 2);
        data.putString("fb_name", "");
        intent.putExtras(data);
        startActivity(intent);
        finish();
    }
}
