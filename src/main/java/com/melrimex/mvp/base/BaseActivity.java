/*
 * Base activity that applies the saved app language, builds a dependency component per activity
 * that survives configuration changes, and offers shared helpers for errors, toasts, progress and
 * the action bar. In onCreate an id keys a static cache of ConfigPersistentComponent, and that id
 * comes either from saved state or from a process-wide counter. onSaveInstanceState writes the id
 * back so a recreated instance finds the same component, and onDestroy drops the entry unless the
 * destroy is a configuration change. Presenter errors reach showError, which shows a toast or a
 * sign-in dialog, and onPause cancels the last toast and dismisses the dialog.
 */
package com.melrimex.mvp.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.melrimex.mvp.BoilerplateApplication;
import com.melrimex.mvp.R;
import com.melrimex.mvp.locale.LocaleManager;
import com.melrimex.mvp.injection.component.ActivityComponent;
import com.melrimex.mvp.injection.component.ConfigPersistentComponent;
import com.melrimex.mvp.injection.component.DaggerConfigPersistentComponent;
import com.melrimex.mvp.injection.module.ActivityModule;
import com.melrimex.mvp.ui.sign_in.SignInActivity;
import com.melrimex.mvp.util.ToastUtils;

import timber.log.Timber;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Hands out ids for fresh activities starting at 0. It is shared by every instance in the
     * process, and getAndIncrement is atomic, so two activities created at once still get
     * different ids.
     */
    private static final AtomicLong activityIdCounter = new AtomicLong(0);

    /**
     * Maps an activity id to its ConfigPersistentComponent. An entry outlives the activity
     * instance across a rotation and is removed in onDestroy once the activity really finishes.
     */
    @SuppressLint("UseSparseArrays")
    private static final Map<Long, ConfigPersistentComponent> componentCache = new HashMap<>();

    private ActivityComponent activityComponent;
    private long activityId;
    private Toast toast;
    protected AlertDialog alertDialog;
    /**
     * Guards against stacking a second sign-in dialog. The dismiss listener clears it, including
     * when onPause dismisses the dialog.
     */
    protected boolean dialogShowing = false;

    /**
     * Builds the sign-in prompt from the dialog_list layout, with the positive button opening
     * SignInActivity and the negative button only dismissing.
     */
    private void showDialog(int title, int msg) {
        // A second error arriving while the prompt is up is ignored rather than opening another
        // dialog.
        if (dialogShowing) return;
        dialogShowing = true;

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        // inflate the dialog layout
        LayoutInflater inflater = this.getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.dialog_list, null, false);
        TextView dialogTitle = dialogView.findViewById(R.id.dialogTitle);
        dialogTitle.setText(title);
        // Resource ids are positive, so 0 means no body text, as showError(3) passes; the text
        // view is then left as the layout defines it.
        if (msg > 0) {
            TextView dialogText = dialogView.findViewById(R.id.dialogText);
            dialogText.setText(msg);
            dialogText.setVisibility(View.VISIBLE);
        }

        alertDialogBuilder.setView(dialogView);

        alertDialogBuilder.setPositiveButton(getString(R.string.sign_in), (dialog, id) -> {
            Intent intent = new Intent(this, SignInActivity.class);
            this.startActivity(intent);
        });
        alertDialogBuilder.setNegativeButton(R.string.cancel, (dialog, id) -> dialog.dismiss());
        // Every way of closing the dialog (either button, back, or onPause) resets the flag, so
        // the next sign-in error can show it again.
        alertDialogBuilder.setOnDismissListener(dialog -> dialogShowing = false);

        // create alert dialog
        alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context before the activity's resources are created, so every screen
        // inflates its strings in the saved language.
        super.attachBaseContext(LocaleManager.wrapContext(newBase));
    }

    /**
     * Code 1 shows the internet error toast, code 2 the sign-in dialog with explanation text, and
     * code 3 the sign-in dialog with only a title. Any other code does nothing, and only code 1
     * sets errorString, so the toast branch runs for that code alone.
     */
    public void showError(int errorId) {
        String errorString= null;
        switch (errorId) {
            case 1:
                errorString = getString(R.string.message_internet_error);
                break;
            case 2:
                showDialog(R.string.message_sign_in_error, R.string.message_sign_in_error_text);
                break;
            case 3:
                showDialog(R.string.you_need_to_sign_in_to_accept_cars, 0);
                break;
        }
        if (errorString != null) {
            // The reference is kept so onPause can cancel a toast that is still visible.
            toast = ToastUtils.showToast(this, errorString);
            toast.show();
        }
    }

    /**
     * Holds null until onCreate has run, so subclasses must call super.onCreate before injecting
     * through it.
     */
    protected ActivityComponent getActivityComponent() {
        return activityComponent;
    }

    protected void hideActionBar(AppCompatActivity activity) {
        // A theme without a support action bar gives null here, and the method then does nothing.
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
    }

    public void hideProgress() {
        // The subclass layout must contain a view with id progressBar2, otherwise findViewById
        // returns null and setVisibility throws.
        findViewById(R.id.progressBar2).setVisibility(View.GONE);
    }

    protected void setTitleFromManifest() {
        try {
            ActivityInfo info = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA);
            // labelRes is 0 when the manifest entry has no label resource, and the activity then
            // keeps its default title.
            if (info.labelRes != 0) {
                setTitle(info.labelRes);
            }
        } catch (PackageManager.NameNotFoundException ex) {
            ex.printStackTrace();
        }
    }

    protected void setupActionBar(AppCompatActivity activity) {
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.action_bar_bg));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A fresh launch takes the next counter value (0, 1, 2 ...). After a rotation the saved
        // value comes back, so an activity created with id 5 is recreated with id 5 and reuses its
        // cached component.
        activityId = savedInstanceState != null ? savedInstanceState.getLong("KEY_ACTIVITY_ID"): activityIdCounter.getAndIncrement();
        ConfigPersistentComponent configPersistentComponent;
        // On a miss, a new component is built on top of the application component and cached under
        // this id.
        if (!componentCache.containsKey(activityId)) {
            Timber.d("Creating new ConfigPersistentComponent id=%d", activityId);
            DaggerConfigPersistentComponent.ConfigPersistentComponentBuilder builder = DaggerConfigPersistentComponent.builder();
            builder.applicationComponent( BoilerplateApplication.get(this).getComponent());
            configPersistentComponent = builder.build();

            componentCache.put(activityId, configPersistentComponent);
        } else {
            Timber.d("Reusing ConfigPersistentComponent id=%d", activityId);
            configPersistentComponent = componentCache.get(activityId);
        }
        // The ActivityModule wraps this particular instance, so the activity component is rebuilt
        // every time; only the config-persistent part is shared across recreations.
        if (configPersistentComponent != null) {
            activityComponent =  configPersistentComponent.activityComponent(new ActivityModule(this));
        }
        setTitleFromManifest();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // During a rotation the entry must stay so the recreated instance with the same saved id
        // can reuse it; a real finish removes it.
        if (!isChangingConfigurations()) {
            Timber.d("Clearing ConfigPersistentComponent id=%d", activityId);
            componentCache.remove(activityId);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Keeps a toast or sign-in dialog from lingering over the next screen once this activity
        // loses focus.
        if (toast != null) {
            toast.cancel();
        }
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // onCreate reads the same key; without it every recreation would allocate a fresh id and a
        // fresh component.
        outState.putLong("KEY_ACTIVITY_ID", activityId);
    }

    public void showMessage(String message) {
        // No toast is shown while the activity is finishing.
        if (!isFinishing()) {
            toast = ToastUtils.showToast(this, message);
            toast.show();
        }
    }

    public void showProgress() {
        findViewById(R.id.progressBar2).setVisibility(View.VISIBLE);
    }
}
