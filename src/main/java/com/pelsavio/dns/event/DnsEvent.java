/*
 * Empty marker event; posting one through DnsManager.postDnsEvent only notifies EventBus
 * subscribers.
 */
package com.pelsavio.dns.event;

public class DnsEvent {
}
