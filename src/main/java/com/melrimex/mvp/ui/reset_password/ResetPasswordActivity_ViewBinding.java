/*
 * Wires the reset and save buttons to ResetPasswordActivity.email and save through ButterKnife's
 * debouncing click listener. unbind removes both listeners and drops the references so the views
 * no longer call into the activity.
 */
package com.melrimex.mvp.ui.reset_password;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melrimex.mvp.R;

public class ResetPasswordActivity_ViewBinding implements Unbinder {

    private ResetPasswordActivity target;

    private View resetView;
    private View saveView;

    public ResetPasswordActivity_ViewBinding(ResetPasswordActivity target, View source) {

        this.target = target;

        View view;
        // findRequiredView throws if the id is missing from the layout, and this text names the
        // bound method in that error.
        view = Utils.findRequiredView(source, R.id.reset, "method 'email'");
        resetView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
                                    @Override
                                    public void doClick(View v) {
                                        target.email(v);
                                    }
                                });
        view = Utils.findRequiredView(source, R.id.save, "method 'save'");
        saveView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
                                    @Override
                                    public void doClick(View v) {
                                        target.save(v);
                                    }
                                });
    }

    @Override
    public void unbind() {

        // A second unbind throws, because target was cleared by the first call.
        if (target == null) {

            throw new IllegalStateException("Bindings already cleared.");
        }

        target = null;

        resetView.setOnClickListener(null);
        resetView = null;
        saveView.setOnClickListener(null);
        saveView = null;
    }

}
