package com.pelsavio.speedy.db

import com.raizlabs.android.dbflow.config.FlowManager
import com.raizlabs.android.dbflow.e.a.o
import com.raizlabs.android.dbflow.e.a.p
import com.raizlabs.android.dbflow.structure.a.a.e
import com.pelsavio.speedy.model2.SpeedRecord

@com.raizlabs.android.dbflow.annotation.Database(name = SpeedyDataBase.DB, version = SpeedyDataBase.VERSION)
class SpeedyDataBase {

    companion object {
        /**
         * DB and VERSION feed the Database annotation, so they must stay compile-time constants.
         */
        const val DB = "SPEEDY"
        const val VERSION = 1

        @JvmStatic
        fun insertSpeedRecord(record: SpeedRecord) {
            val recordModel = TBSpeedRecord(record)
            recordModel.a()
        }

        @JvmStatic
        fun deleteSpeedRecord(id: Int) {
            p.a(TBSpeedRecord::class.java)
                    .a(SpeedRecordTable.idProperty.a(id) as o)
                    .f()
        }

        @JvmStatic
        fun batchInsertSpeedRecord(records: List<SpeedRecord>) {
            val recordList = records.map { TBSpeedRecord(it) }
            FlowManager.c(SpeedyDataBase::class.java)
                    .b(e.a_2(e.c<TBSpeedRecord> { record, _ -> record?.a() }).a(recordList).a())
        }

        @JvmStatic
        fun readAllSpeedRecord(): List<SpeedRecord> {
            // The query result may be null, and then an empty list is returned.
            val recordModels = p.a().a(TBSpeedRecord::class.java).c()
            return mutableListOf<SpeedRecord>().apply {
                // Map only iterates here; its result is discarded while add fills the list.
                recordModels?.map {
                    val record = SpeedRecord(
                            id = it.id,
                            type = it.type,
                            uSpeed = it.uSpeed,
                            dSpeed = it.dSpeed,
                            ping = it.ping,
                            time = it.time
                    )
                    add(record)
                }
            }
        }
    }

}
