// Stand-in for Desugar's runtime ThrowableExtension: the JVM has try-with-resources support
// itself, so printStackTrace is the plain one.
package com.google.devtools.build.android.desugar.runtime;

public final class ThrowableExtension {
    private ThrowableExtension() {
    }

    public static void printStackTrace(Throwable throwable) {
        throwable.printStackTrace();
    }
}
