/*
 * Connects the notifications switch to SettingsActivity.switchNotifications and removes that link
 * again on unbind.
 */
package com.melrimex.mvp.ui.settings;

import android.view.View;
import android.widget.CompoundButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melrimex.mvp.R;

public class SettingsActivity_ViewBinding implements Unbinder {
  private SettingsActivity target;

  private View switchNotificationsView;

  public SettingsActivity_ViewBinding(final SettingsActivity target, View source) {
    this.target = target;

    View view;
    // The lookup fails if the layout has no view with this id; the string names the bound method
    // for the error text.
    view = Utils.findRequiredView(source, R.id.switchNotifications, "method 'switchNotifications'");
    switchNotificationsView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        target.switchNotifications(buttonView, isChecked);
      }
    });
  }

  @Override
  public void unbind() {
    // A second unbind throws because the first one nulls target. Removing the listener stops the
    // switch from calling into the activity.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    ((CompoundButton) switchNotificationsView).setOnCheckedChangeListener(null);
    switchNotificationsView = null;

  }
}
