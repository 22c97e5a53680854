/*
 * Tests the report list of saved speed records. Rows are inserted straight into SpeedyDataBase,
 * and ReportActivity shows them newest first. A left swipe on a row reveals a Delete item, and
 * tapping it must remove that row from both the RecyclerView and the database. One test holds a
 * database transaction so that two deletes overlap; another scrolls past a Cellular row to check
 * the name colour of the rows after it. LaunchScreen.waitFor drives the main looper while
 * background work finishes.
 */
package com.pelsavio.speedy.ui.act;

import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.pelsavio.speedy.R;
import com.pelsavio.speedy.db.SpeedyDataBase;
import com.pelsavio.speedy.model2.SpeedRecord;
import com.raizlabs.android.dbflow.config.FlowManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.pelsavio.speedy.LaunchScreen.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReportActivityTest {

    /**
     * Only attached children are read, in on-screen order, so rows that are not laid out are left
     * out.
     */
    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int k = 0; k < list.getChildCount(); k++) names.add(((TextView) list.getChildAt(k).findViewById(R.id.tv_name)).getText().toString());
        return names;
    }

    /**
     * A single-pointer event whose down and event times are equal; it is recycled after dispatch
     * because MotionEvent instances are pooled.
     */
    private static void touch(View view, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void swipingARowAndTappingDeleteRemovesItFromListAndDatabase() throws Exception {
        // The times are 1000, 2000 and 3000, so the list should show New, Middle, Old, while
        // readAllSpeedRecord gives them back oldest first.
        SpeedyDataBase.batchInsertSpeedRecord(List.of(new SpeedRecord(0, "Old", 1, 2, 30, 1_000L),
                new SpeedRecord(0, "Middle", 3, 4, 20, 2_000L), new SpeedRecord(0, "New", 5, 6, 10, 3_000L)));
        ReportActivity activity = Robolectric.buildActivity(ReportActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.reportview);
        waitFor(() -> list.getChildCount() == 3);
        assertEquals(List.of("New", "Middle", "Old"), names(list));

        // The row view is kept so that it can be tapped after its item has left the adapter.
        View row = list.getChildAt(1);
        delete(list, 1);
        // a tap on the row once it has left the list, before the next layout
        for (long end = System.currentTimeMillis() + 5_000; list.getAdapter().getItemCount() > 2 && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        ((View) row.findViewById(R.id.tv_name).getParent().getParent()).performClick();
        waitFor(() -> list.getChildCount() == 2);
        assertEquals(List.of("New", "Old"), names(list));
        assertEquals(List.of("Old", "New"), stored());
    }

    /** Swipes the row at the index to the left, then taps its Delete item (the title's clickable parent). */
    private static void delete(RecyclerView list, int index) {
        View row = list.getChildAt(index);
        float y = row.getTop() + row.getHeight() / 2f;
        // ACTION_DOWN lands 10 px from the right edge, then 19 moves go left in 20 px steps to
        // width minus 390, and the lift comes at width minus 400.
        for (int x = list.getWidth() - 10; x > list.getWidth() - 400; x -= 20) {
            touch(list, x == list.getWidth() - 10 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y);
        }
        touch(list, MotionEvent.ACTION_UP, list.getWidth() - 400, y);
        ArrayList<View> delete = new ArrayList<>();
        // Searching only inside the swiped row keeps other rows' Delete items out; the first match
        // is used.
        row.findViewsWithText(delete, row.getContext().getString(R.string.tv_delete), View.FIND_VIEWS_WITH_TEXT);
        ((View) delete.get(0).getParent()).performClick();
    }

    private static List<String> stored() {
        List<String> stored = new ArrayList<>();
        for (SpeedRecord record : SpeedyDataBase.readAllSpeedRecord()) stored.add(record.getType());
        return stored;
    }

    @Test
    public void twoDeletesWhileTheDatabaseIsBusyRemoveTheirOwnRows() throws Exception {
        // The list shows D, C, B, A. Deleting index 1 and then index 2 should remove C and then B,
        // leaving D and A.
        SpeedyDataBase.batchInsertSpeedRecord(List.of(new SpeedRecord(0, "A", 1, 2, 30, 1_000L), new SpeedRecord(0, "B", 1, 2, 30, 2_000L),
                new SpeedRecord(0, "C", 1, 2, 30, 3_000L), new SpeedRecord(0, "D", 1, 2, 30, 4_000L)));
        ReportActivity activity = Robolectric.buildActivity(ReportActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.reportview);
        waitFor(() -> list.getChildCount() == 4);
        // the held database delays the first delete's removal from the list past the second tap
        SQLiteDatabase database = FlowManager.getDatabase(SpeedyDataBase.class).getWritableDatabase().getDatabase();
        // Holding a transaction here keeps the first delete from finishing until endTransaction.
        database.beginTransaction();
        delete(list, 1);
        // the closing menu moves as the list is drawn
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Drawing the list once into a throwaway bitmap lets the closing menu's movement take
        // effect before the second swipe.
        list.draw(new Canvas(Bitmap.createBitmap(list.getWidth(), list.getHeight(), Bitmap.Config.ARGB_8888)));
        // Index 2 is B only because C is still in the list.
        delete(list, 2);
        database.endTransaction();
        waitFor(() -> list.getChildCount() == 2);
        assertEquals(List.of("D", "A"), names(list));
        assertEquals(List.of("A", "D"), stored());
    }

    @Test
    public void aRowShownAfterACellularOneLosesItsColour() throws Exception {
        List<SpeedRecord> records = new ArrayList<>();
        // Thirty rows with times 0 to 29, the newest of them Cellular, so that row is shown first
        // and the HomeNet rows follow it.
        for (int k = 0; k < 30; k++) records.add(new SpeedRecord(0, k == 29 ? "Cellular" : "HomeNet", 1, 2, 30, k));
        SpeedyDataBase.batchInsertSpeedRecord(records);
        ReportActivity activity = Robolectric.buildActivity(ReportActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.reportview);
        waitFor(() -> list.getChildCount() > 0);
        // Ten scrolls of 100 px each, idling after every scroll so that new rows bind; every
        // visible HomeNet name must be black.
        for (int k = 0; k < 10; k++) {
            list.scrollBy(0, 100);
            shadowOf(Looper.getMainLooper()).idle();
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView name = list.getChildAt(i).findViewById(R.id.tv_name);
                if (name.getText().toString().equals("HomeNet")) assertEquals(Color.BLACK, name.getCurrentTextColor());
            }
        }
    }
}
