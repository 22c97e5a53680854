/*
 * Lists saved speed-test records with the last one read at the top, and lets the user delete one
 * by swiping its row to reveal a delete button. Records are read from SpeedyDataBase on a
 * background thread through SpeedUtil.execute. The handler then brings control back to the main
 * thread, where the list view, swipe menu and ReportAdapter are set up. The records list is shared
 * by the activity and the adapter. A delete first removes the database row off the main thread,
 * then removes the same object from that list and tells the adapter which position went away.
 */
package com.pelsavio.speedy.ui.act;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelsavio.speed.bucket.SpeedUtil;
import com.pelsavio.speedy.R;
import com.pelsavio.speedy.model2.SpeedRecord;
import com.pelsavio.speedy.db.SpeedyDataBase;
import com.pelsavio.speedy.ui.adapter.ReportAdapter;
import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.util.Collections;
import java.util.List;

public class ReportActivity extends BaseActivity {

    private ImageView backButton;
    /**
     * The same list instance is given to ReportAdapter, so removing an entry here changes what the
     * adapter shows once it is notified.
     */
    private List<SpeedRecord> records;
    private SwipeMenuRecyclerView reportView;
    private ReportAdapter adapter;
    /**
     * Created on the main thread while the activity is constructed, so runnables posted to it run
     * on the main thread; background work uses it to get back to the views.
     */
    private Handler handler = new Handler();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_report);

        loadRecords();
    }

    class BackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            finish();
        }
    }


    /**
     * Wires the back button, then reads off the main thread. Reversing puts the last record the
     * database returns at the top of the list.
     */
    private void loadRecords() {
        backButton = findViewById(R.id.report_back);
        backButton.setOnClickListener(new BackClickListener());
        SpeedUtil.execute(new Runnable() {
            @Override
            public void run() {
                records = SpeedyDataBase.readAllSpeedRecord();
                Collections.reverse(records);
                // Finding views and setting up the adapter must happen on the main thread, so this
                // part is posted back through handler.
                handler.post(() -> {
                    reportView = findViewById(R.id.reportview);
                    if (records == null) {
                        return;
                    }
                    setupRecyclerView();
                });
            }
        });
    }

    /**
     * Needs records loaded and reportView found, since it hands both to the adapter and the list
     * view; it is only reached from the posted runnable in loadRecords.
     */
    public void setupRecyclerView() {
        SwipeMenuCreator mSwipeMenuCreator;
        mSwipeMenuCreator = new SwipeMenuCreator() {
            @Override
            public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int position) {
                SwipeMenuItem item = new SwipeMenuItem(getApplicationContext());
                item.setText(getResources().getString(R.string.tv_delete));
                item.setTextColor(getResources().getColor(R.color.white));
                item.setWidth(200);
                item.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
                item.setBackgroundColorResource(R.color.RED);
                rightMenu.addMenuItem(item);
            }
        };
        reportView.setSwipeMenuCreator(mSwipeMenuCreator);
        SwipeMenuItemClickListener mMenuItemClickListener = new SwipeMenuItemClickListener() {
            @Override
            public void onItemClick(final SwipeMenuBridge bridge) {
                // Closes the open swipe menu before the row's data goes away.
                bridge.closeMenu();
                // The record is taken before the background delete and found again on the main
                // thread, where earlier deletes may have moved it, so the database row goes first
                // and the list entry second.
                final SpeedRecord record = records.get(bridge.getAdapterPosition());
                SpeedUtil.execute(new Runnable() {
                    @Override
                    public void run() {
                        SpeedyDataBase.deleteSpeedRecord(record.getRecordId());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                int position = records.indexOf(record);
                                records.remove(position);
                                // notifyItemRemoved animates the row out; notifyItemRangeChanged
                                // rebinds the rows from that position on so their held positions
                                // match the shortened list.
                                adapter.notifyItemRemoved(position);
                                adapter.notifyItemRangeChanged(position, records.size());
                            }
                        });
                    }
                });

            }
        };
        reportView.setSwipeMenuItemClickListener(mMenuItemClickListener);
        // Draws dividers between rows, matching the vertical LinearLayoutManager set next.
        DividerItemDecoration decoration = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
        reportView.setLayoutManager(new LinearLayoutManager(this));
        reportView.addItemDecoration(decoration);
        adapter = new ReportAdapter(getApplicationContext(), records);
        reportView.setAdapter(adapter);
    }
}
