/*
 * Mutable access key id, secret, security token and expiration strings, all empty by default.
 */
package com.pelsavio.speed.credentials

data class StsToken(
    var accessKeyId: String = "",
    var accessKeySecret: String = "",
    var securityToken: String = "",
    var tokenExpiration: String = ""
)
