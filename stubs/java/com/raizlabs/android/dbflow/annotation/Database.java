// Stand-in for DBFlow's @Database annotation (com.raizlabs.android.dbflow.annotation.Database).
// Marker only: the registration it would make is written by hand in the project's db package.
package com.raizlabs.android.dbflow.annotation;

/**
 * Only name and version exist here; DBFlow's Database also has foreignKeyConstraintsEnforced.
 */
public @interface Database {
    String name();

    int version();
}
