// Stand-in for Instabug's InstabugInvocationMode; only the constant the app uses.
package com.instabug.library.invocation;

public enum InstabugInvocationMode {
    NEW_FEEDBACK
}
