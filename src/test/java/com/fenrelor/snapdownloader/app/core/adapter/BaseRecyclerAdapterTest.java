package com.fenrelor.snapdownloader.app.core.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseRecyclerAdapterTest {

    static final class Rows extends BaseRecyclerAdapter<RecyclerView.ViewHolder, String> {
        Rows(Activity activity, List<String> data) {
            super(activity, data);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            TextView view = new TextView(getContext());
            view.setLayoutParams(new RecyclerView.LayoutParams(100, 40));
            return new BaseViewHolder(getContext(), view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView).setText(getData(position));
        }
    }

    @Test
    public void rowClicksReportTheRowPositionAndRemovedRowsGo() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        activity.setContentView(list);
        Rows adapter = new Rows(activity, new ArrayList<>(Arrays.asList("a", "b", "c")));
        List<Integer> clicks = new ArrayList<>();
        List<Integer> longClicks = new ArrayList<>();
        adapter.setOnItemClickedListener(clicks::add);
        adapter.setOnItemLongClickedListener(longClicks::add);
        list.setAdapter(adapter);
        list.layout(0, 0, 100, 400);
        shadowOf(Looper.getMainLooper()).idle();

        list.getChildAt(1).performClick();
        assertTrue(list.getChildAt(2).performLongClick());
        assertEquals(Arrays.asList(1), clicks);
        assertEquals(Arrays.asList(2), longClicks);

        // A row deleted from a long-press menu leaves the list at once.
        adapter.removeItem(0);
        list.layout(0, 0, 100, 400);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, list.getChildCount());
        assertEquals("b", ((TextView) list.getChildAt(0)).getText().toString());
        list.getChildAt(0).performClick();
        assertEquals(Arrays.asList(1, 0), clicks);
    }
}
