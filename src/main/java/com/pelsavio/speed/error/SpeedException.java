/*
 * Wraps a speed-test error text in its own field, since super() gets no message, and returns it
 * through getErrorMessage.
 */
package com.pelsavio.speed.error;

public class SpeedException extends Throwable {
    String message;

    public SpeedException(String msg) {
        super();
        message = msg;
    }

    public String getErrorMessage() {
        return message;
    }
}
