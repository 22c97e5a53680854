// Stand-in for the Instabug SDK (com.instabug.library.Instabug): opens nothing, records for
// tests what the app set up and asked for in the public static fields below.
package com.instabug.library;

import android.app.Application;

import com.instabug.library.invocation.InstabugInvocationEvent;
import com.instabug.library.invocation.InstabugInvocationMode;

public final class Instabug {
    /** Token given to the last build(), null before. */
    public static volatile String appToken;
    public static volatile InstabugInvocationEvent[] invocationEvents = new InstabugInvocationEvent[0];
    /** Last setAttachmentTypesEnabled arguments, in call order. */
    public static volatile boolean[] attachmentTypesEnabled;
    public static volatile InstabugInvocationMode lastInvocationMode;
    public static volatile int invocationCount;

    private Instabug() {
    }

    public static void setAttachmentTypesEnabled(boolean first, boolean second, boolean third,
            boolean fourth, boolean fifth) {
        attachmentTypesEnabled = new boolean[]{first, second, third, fourth, fifth};
    }

    public static void invoke(InstabugInvocationMode mode) {
        lastInvocationMode = mode;
        invocationCount++;
    }

    public static final class Builder {
        private final String token;
        private InstabugInvocationEvent[] events = {};

        public Builder(Application application, String token) {
            this.token = token;
        }

        public Builder setInvocationEvent(InstabugInvocationEvent... events) {
            this.events = events.clone();
            return this;
        }

        public void build() {
            invocationEvents = events;
            appToken = token;
        }
    }
}
