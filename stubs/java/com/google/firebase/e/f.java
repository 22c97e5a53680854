// Stand-in for Firebase Remote Config's settings (com.google.firebase.e.f), built with f.a_2:
// a(boolean) sets developer mode, a() builds; f.a() reads developer mode.
package com.google.firebase.e;

public class f {
    private final boolean developerMode;

    private f(boolean developerMode) {
        this.developerMode = developerMode;
    }

    public boolean a() {
        return developerMode;
    }

    public static class a_2 {
        private boolean developerMode;

        public a_2 a(boolean developerMode) {
            this.developerMode = developerMode;
            return this;
        }

        public f a() {
            return new f(developerMode);
        }
    }
}
