/*
 * Puts DBFlow operations on the TBSpeedRecord table behind static functions that take and return
 * plain SpeedRecord objects. Writes convert each SpeedRecord through TBSpeedRecord's copy
 * constructor, and reads map each row back field by field. The annotation gives the database name
 * and schema version that FlowManager.init in the application picks up.
 */
package com.pelsavio.speedy.db

import com.raizlabs.android.dbflow.config.FlowManager
import com.raizlabs.android.dbflow.sql.language.SQLite
import com.raizlabs.android.dbflow.structure.database.transaction.ProcessModelTransaction
import com.pelsavio.speedy.model2.SpeedRecord

@com.raizlabs.android.dbflow.annotation.Database(name = SpeedyDataBase.DB, version = SpeedyDataBase.VERSION)
class SpeedyDataBase {

    companion object {
        const val DB = "SPEEDY"
        const val VERSION = 1

        @JvmStatic
        fun insertSpeedRecord(record: SpeedRecord) {
            val recordModel = TBSpeedRecord(record)
            recordModel.save()
        }

        @JvmStatic
        fun deleteSpeedRecord(id: Int) {
            // Deletes only the row with a matching id; an unknown id deletes nothing.
            SQLite.delete(TBSpeedRecord::class.java)
                    .where(SpeedRecordTable.idProperty.eq(id))
                    .execute()
        }

        @JvmStatic
        fun batchInsertSpeedRecord(records: List<SpeedRecord>) {
            val recordList = records.map { TBSpeedRecord(it) }
            // Every save runs inside one transaction instead of committing each record on its own.
            FlowManager.getDatabase(SpeedyDataBase::class.java)
                    .executeTransaction(ProcessModelTransaction.Builder(
                            ProcessModelTransaction.ProcessModel<TBSpeedRecord> { record, _ -> record?.save() })
                            .addAll(recordList).build())
        }

        @JvmStatic
        fun readAllSpeedRecord(): List<SpeedRecord> {
            val recordModels = SQLite.select().from(TBSpeedRecord::class.java).queryList()
            return mutableListOf<SpeedRecord>().apply {
                // map is used only for the side effect of add, and a null query result leaves the
                // list empty.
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
