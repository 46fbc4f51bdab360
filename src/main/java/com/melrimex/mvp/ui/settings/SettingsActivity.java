/*
 * Shows one notifications switch and passes user changes to the injected presenter. onCreate
 * injects the presenter and binds views, then attaches itself and asks the presenter to load the
 * stored setting, which calls back into setNotificationsChecked.
 */
package com.melrimex.mvp.ui.settings;

import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.Switch;

import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;

import com.melrimex.mvp.R;
import com.melrimex.mvp.base.BaseActivity;
import com.melrimex.mvp.base.MvpView;

public class SettingsActivity extends BaseActivity implements MvpView {

    SettingsPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection has to come before attachView below, or presenter is still null.
        getActivityComponent().inject(this);
        setContentView(R.layout.activity_settings);
        ButterKnife.bind(this);

        setupActionBar(this);

        presenter.attachView(this);
        presenter.loadNotificationSetting();
    }

    /**
     * Called by the presenter. This programmatic change also fires the checked listener, and the
     * isPressed guard filters it out.
     */
    void setNotificationsChecked(boolean checked) {
        Switch sw = findViewById(R.id.switchNotifications);
        sw.setChecked(checked);
    }

    @OnCheckedChanged(R.id.switchNotifications)
    public void switchNotifications(CompoundButton view, boolean checked) {
        // only react to user taps, not to programmatic changes
        if(view.isPressed()) {
            presenter.updateNotifications(checked);
        }
    }
}
