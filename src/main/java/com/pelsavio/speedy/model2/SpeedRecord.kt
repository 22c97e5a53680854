/*
 * Plain holder for one record's type, upload and download speed, ping and time, with no database
 * dependency; accessors carry JvmName renames.
 */
package com.pelsavio.speedy.model2

data class SpeedRecord(@get:JvmName("getRecordId") var id: Int = 0,
                       var type: String = "",
                       @get:JvmName("getUploadSpeed") @set:JvmName("setUploadSpeed") var uSpeed: Double = 0.0,
                       @get:JvmName("getDownloadSpeed") @set:JvmName("setDownloadSpeed") var dSpeed: Double = 0.0,
                       var ping: Int = 0,
                       var time: Long = 0)
