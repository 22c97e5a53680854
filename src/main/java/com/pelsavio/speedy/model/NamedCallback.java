/*
 * Couples a label with a Callback action, so a caller can show the name and later invoke
 * getCallback().run(). Neither value is checked for null.
 */
package com.pelsavio.speedy.model;

public class NamedCallback {
    String name;
    Callback callback;

    public NamedCallback(String name, Callback callback) {
        this.name = name;
        this.callback = callback;
    }

    public String getName() {
        return name;
    }

    public Callback getCallback() {
        return callback;
    }

        public interface Callback {
        void run();
    }

}
