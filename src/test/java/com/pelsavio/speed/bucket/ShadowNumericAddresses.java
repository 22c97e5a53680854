/*
 * Robolectric shadow, from API 29 on, for the platform's numeric-address check: only dotted IPv4
 * literals and strings containing a colon parse, and any other name yields null.
 */
package com.pelsavio.speed.bucket;

import java.net.InetAddress;
import java.net.UnknownHostException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * A device's libcore takes only address literals as numeric; Robolectric's own shadow resolves
 * any name, so the OSS SDK took the endpoint's host name for an IP and sent no Host header.
 */
@Implements(className = "libcore.net.InetAddressUtils", minSdk = 29, isInAndroidSdk = false)
public class ShadowNumericAddresses {
    @Implementation
    protected static InetAddress parseNumericAddressNoThrow(String address) {
        try {
            return address.matches("\\d{1,3}(\\.\\d{1,3}){3}|.*:.*") ? InetAddress.getByName(address) : null;
        } catch (UnknownHostException e) {
            return null;
        }
    }
}
