// Stand-in for Instabug's InstabugInvocationEvent (what opens the SDK by itself); only the
// constant the app uses.
package com.instabug.library.invocation;

public enum InstabugInvocationEvent {
    NONE
}
