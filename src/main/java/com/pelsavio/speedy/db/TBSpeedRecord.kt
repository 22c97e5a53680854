/*
 * DBFlow table model that mirrors SpeedRecord field for field, with id as an autoincrement primary
 * key. The JvmName annotations rename the accessors, for example getRecordId instead of getId, to
 * match SpeedRecord's names.
 */
package com.pelsavio.speedy.db

import com.raizlabs.android.dbflow.annotation.Column
import com.raizlabs.android.dbflow.annotation.PrimaryKey
import com.raizlabs.android.dbflow.annotation.Table
import com.raizlabs.android.dbflow.structure.BaseModel
import com.pelsavio.speedy.model2.SpeedRecord

@Table(database = SpeedyDataBase::class)
data class TBSpeedRecord(@PrimaryKey(autoincrement = true)
                         @Column @get:JvmName("getRecordId") @set:JvmName("setRecordId") var id: Int = 0,
                         @Column var type: String = "",
                         @Column @get:JvmName("getUploadSpeed") @set:JvmName("setUploadSpeed") var uSpeed: Double = 0.0,
                         @Column @get:JvmName("getDownloadSpeed") @set:JvmName("setDownloadSpeed") var dSpeed: Double = 0.0,
                         @Column var ping: Int = 0,
                         @Column var time: Long = 0) : BaseModel() {

    /**
     * Copies every field, including id, so a SpeedRecord with id 0 lets autoincrement assign a new
     * key on save.
     */
    constructor(data: SpeedRecord) : this(data.id,
            data.type,
            data.uSpeed,
            data.dSpeed,
            data.ping,
            data.time)
}
