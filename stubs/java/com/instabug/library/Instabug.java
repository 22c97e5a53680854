// Stand-in for the Instabug SDK (com.instabug.library.Instabug): opens nothing, records for
// tests what the app asked for in the public static fields below.
package com.instabug.library;

import android.app.Application;

import com.instabug.library.invocation.InstabugInvocationEvent;
import com.instabug.library.invocation.InstabugInvocationMode;

public final class Instabug {
    public static volatile InstabugInvocationMode lastInvocationMode;
    public static volatile int invocationCount;

    private Instabug() {
    }

    public static void setAttachmentTypesEnabled(boolean first, boolean second, boolean third,
            boolean fourth, boolean fifth) {
    }

    public static void invoke(InstabugInvocationMode mode) {
        lastInvocationMode = mode;
        invocationCount++;
    }

    public static final class Builder {
        public Builder(Application application, String token) {
        }

        public Builder setInvocationEvent(InstabugInvocationEvent... events) {
            return this;
        }

        /**
         * build() starts nothing in this stub, whereas the SDK's Builder.build() initializes
         * Instabug with the given token.
         */
        public void build() {
        }
    }
}
