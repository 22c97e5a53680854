package com.pelsavio.speed.credentials

/**
 * Every field defaults to an empty string, and TokenExpiration is held as unparsed text.
 */
data class StsToken(
    var AccessKeyId: String = "",
    var AccesskeySecret: String = "",
    var SecurityToken: String = "",
    var TokenExpiration: String = ""
)
