package com.pelsavio.speedy.model2

/**
 * Fields mirror TBSpeedRecord's columns one-to-one; change both together.
 */
data class SpeedRecord(var id: Int = 0,
                       var type: String = "",
                       var uSpeed: Double = 0.0,
                       var dSpeed: Double = 0.0,
                       var ping: Int = 0,
                       var time: Long = 0)
