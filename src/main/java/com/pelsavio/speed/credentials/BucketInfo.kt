/*
 * Mutable holder for a bucket's endpoint, name and link, all empty by default.
 */
package com.pelsavio.speed.credentials

data class BucketInfo(
    var endpoint: String = "",
    var name: String = "",
    var link: String = ""
)
