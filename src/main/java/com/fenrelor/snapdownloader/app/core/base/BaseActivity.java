/*
 * Base activity that applies the dark or light no-action-bar theme from AppSettings when created
 * and keeps the activity in mContext. It also offers helpers for toolbars, vertical RecyclerViews
 * with divider decorations, toasts and starting other activities. The view helpers look views up
 * by id, so subclasses call them after setContentView. makeToast and startActivity(Class) read
 * mContext, which is only set in onCreate.
 */
package com.fenrelor.snapdownloader.app.core.base;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;
import com.fenrelor.snapdownloader.R;
import com.fenrelor.snapdownloader.app.settings.AppSettings;
import com.fenrelor.snapdownloader.app.utils.DimensionUtils;
import com.fenrelor.snapdownloader.app.utils.ToastUtils;

public class BaseActivity extends AppCompatActivity {

    /**
     * Set to this activity in onCreate; null until then.
     */
    public Context mContext;

    /**
     * Builds a divider in the primary divider color that is also drawn after the last item. The dp
     * value is converted to pixels and used as both the left and right margin, e.g. 16 dp at
     * density 2.0 gives 32 px on each side.
     */
    public HorizontalDividerItemDecoration createHorizontalDecoration(int heightDp) {
        return new HorizontalDividerItemDecoration.Builder(this)
                .colorResId(R.color.divider_primary)
                .showLastDivider()
                .margin(DimensionUtils.dpToPx(heightDp), DimensionUtils.dpToPx(heightDp))
                .build();
    }

    /**
     * Same as the single-argument form, but the divider color comes from the caller's color
     * resource.
     */
    public HorizontalDividerItemDecoration createHorizontalDecoration(int colorResId, int heightDp) {
        return new HorizontalDividerItemDecoration.Builder(this)
                .colorResId(colorResId)
                .showLastDivider()
                .margin(DimensionUtils.dpToPx(heightDp), DimensionUtils.dpToPx(heightDp))
                .build();
    }

    /**
     * Looks up the RecyclerView in the current layout and gives it a vertical LinearLayoutManager.
     * setHasFixedSize tells it that adapter changes do not alter its own size.
     */
    public RecyclerView createSimpleRecyclerView(int id) {
        RecyclerView recyclerView = findViewById(id);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        return recyclerView;
    }

    /**
     * Same setup as above plus the given decoration; calling it again on the same view stacks a
     * second decoration.
     */
    public RecyclerView createSimpleRecyclerView(int id, RecyclerView.ItemDecoration itemDecoration) {
        RecyclerView recyclerView = findViewById(id);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(itemDecoration);

        return recyclerView;
    }

    /**
     * False once finish() has been called, or on API 17 and later once the activity is destroyed.
     * Below API 17 only the finishing check applies, because isDestroyed does not exist there.
     */
    public boolean isActive() {
        if (isFinishing()) {
            return false;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (isDestroyed()) {
                return false;
            }
        }
        return true;
    }

    public void makeToast(String toast) {
        ToastUtils.showToast(mContext, toast);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The setting is read each time an activity is created, so a changed theme takes effect
        // for activities created afterwards.
        setTheme(
                AppSettings.isDarkTheme() ? R.style.DarkTheme_NoActionBar
                        : R.style.LightTheme_NoActionBar);

        mContext = this;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // The toolbar's up arrow closes this activity rather than navigating to a declared
            // parent.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setContentView(int layoutResId) {
        super.setContentView(layoutResId);
    }

    /**
     * Needs a Toolbar with id toolbar in the layout already set. The title is applied whether or
     * not the back arrow is shown.
     */
    public void setupActionBar(String title, boolean showBack) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (showBack) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
        }
        actionBar.setTitle(title);
    }

    /**
     * Starts cls with an explicit intent built on mContext, so it must run after onCreate.
     */
    public void startActivity(Class<?> cls) {
        Intent intent = new Intent(mContext, cls);
        startActivity(intent);
    }
}
