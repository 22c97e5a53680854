package com.pelsavio.speedy.event;

/**
 * Posted on every connectivity change; carries no data.
 */
public class WifiChangedEvent {
}
