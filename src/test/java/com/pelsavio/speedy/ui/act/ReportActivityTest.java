package com.pelsavio.speedy.ui.act;

import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.pelsavio.speedy.R;
import com.pelsavio.speedy.db.SpeedyDataBase;
import com.pelsavio.speedy.model2.SpeedRecord;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.pelsavio.speedy.LaunchScreen.waitFor;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ReportActivityTest {

    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int k = 0; k < list.getChildCount(); k++) names.add(((TextView) list.getChildAt(k).findViewById(R.id.tv_name)).getText().toString());
        return names;
    }

    private static void touch(View view, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void swipingARowAndTappingDeleteRemovesItFromListAndDatabase() throws Exception {
        SpeedyDataBase.batchInsertSpeedRecord(List.of(new SpeedRecord(0, "Old", 1, 2, 30, 1_000L),
                new SpeedRecord(0, "Middle", 3, 4, 20, 2_000L), new SpeedRecord(0, "New", 5, 6, 10, 3_000L)));
        ReportActivity activity = Robolectric.buildActivity(ReportActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.reportview);
        waitFor(() -> list.getChildCount() == 3);
        assertEquals(List.of("New", "Middle", "Old"), names(list));

        // swipe the middle row to the left, then tap its Delete item (the title's clickable parent)
        View row = list.getChildAt(1);
        float y = row.getTop() + row.getHeight() / 2f;
        for (int x = list.getWidth() - 10; x > list.getWidth() - 400; x -= 20) {
            touch(list, x == list.getWidth() - 10 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y);
        }
        touch(list, MotionEvent.ACTION_UP, list.getWidth() - 400, y);
        ArrayList<View> delete = new ArrayList<>();
        row.findViewsWithText(delete, activity.getString(R.string.tv_delete), View.FIND_VIEWS_WITH_TEXT);
        ((View) delete.get(0).getParent()).performClick();
        waitFor(() -> list.getChildCount() == 2);
        assertEquals(List.of("New", "Old"), names(list));
        List<String> stored = new ArrayList<>();
        for (SpeedRecord record : SpeedyDataBase.readAllSpeedRecord()) stored.add(record.getType());
        assertEquals(List.of("Old", "New"), stored);
    }
}
