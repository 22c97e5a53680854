package com.pelsavio.speed.model

/**
 * A device on the Wi-Fi network. Equal devices (same name, IP, MAC and brand) are listed once.
 */
data class WifiDevice(
    var name: String = "",
    var ip: String = "",
    var mac: String? = "",
    var brand: String = ""
)
