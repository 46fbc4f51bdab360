/*
 * Lists ribots in a RecyclerView, taking data from an injected MainPresenter that it attaches to
 * on create and detaches from on destroy. On create it also starts SyncService unless the intent's
 * sync flag extra is set to false.
 */
package com.melrimex.mvp.ui.main;

import android.os.Bundle;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.melrimex.mvp.R;
import com.melrimex.mvp.base.BaseActivity;
import com.melrimex.mvp.data.SyncService;
import com.melrimex.mvp.data.model.Ribot;

import java.util.Collections;
import java.util.List;

public class MainActivity extends BaseActivity implements MainView {

    MainPresenter presenter;
    private final RibotsAdapter ribotsAdapter = new RibotsAdapter();

    @BindView(R.id.recycler_view) RecyclerView mRecyclerView;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Injection fills presenter before it is used below; ButterKnife.bind must follow
        // setContentView because it looks views up in the inflated layout.
        getActivityComponent().inject(this);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(ribotsAdapter);

        presenter.attachView(this);
        presenter.loadRibots();

        // The flag defaults to true, so an intent without this extra still triggers a sync.
        boolean shouldTriggerSync = getIntent().getBooleanExtra(
                "uk.co.ribot.androidboilerplate.ui.main.MainActivity.EXTRA_TRIGGER_SYNC_FLAG", true);
        if (shouldTriggerSync) {
            startService(SyncService.createIntent(this));
        }
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        // Detaching also cancels the presenter's pending load, so no results arrive after the
        // activity is destroyed.
        presenter.detachView();
    }

    @Override public void showRibots(List<Ribot> ribots) {
        ribotsAdapter.setRibots(ribots);
    }

    @Override public void showError() {
    }

    /**
     * Replaces the rows with an empty list before showing the toast, so stale entries don't stay
     * visible.
     */
    @Override public void showEmptyState() {
        ribotsAdapter.setRibots(Collections.emptyList());
        Toast.makeText(this, R.string.empty, Toast.LENGTH_LONG).show();
    }
}
