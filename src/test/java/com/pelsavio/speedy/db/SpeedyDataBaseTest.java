package com.pelsavio.speedy.db;

import com.pelsavio.speedy.model2.SpeedRecord;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SpeedyDataBaseTest {

    @Test
    public void recordsGoInOneAtATimeOrInABatchAndComeOutUntilDeleted() {
        SpeedyDataBase.insertSpeedRecord(new SpeedRecord(0, "HomeNet", 12.5, 80.25, 14, 1_700_000_000_000L));
        SpeedyDataBase.batchInsertSpeedRecord(List.of(new SpeedRecord(0, "Cellular", 1.5, 2.75, 40, 1_700_000_100_000L),
                new SpeedRecord(0, "Office", 30, 95.5, 3, 1_700_000_200_000L)));
        SpeedRecord first = new SpeedRecord(1, "HomeNet", 12.5, 80.25, 14, 1_700_000_000_000L);
        SpeedRecord third = new SpeedRecord(3, "Office", 30, 95.5, 3, 1_700_000_200_000L);
        assertEquals(List.of(first, new SpeedRecord(2, "Cellular", 1.5, 2.75, 40, 1_700_000_100_000L), third),
                SpeedyDataBase.readAllSpeedRecord());
        SpeedyDataBase.deleteSpeedRecord(2);
        assertEquals(List.of(first, third), SpeedyDataBase.readAllSpeedRecord());
    }
}
