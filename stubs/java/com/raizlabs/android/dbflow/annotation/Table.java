// Stand-in for DBFlow's @Table annotation. Marker only (see Database).
package com.raizlabs.android.dbflow.annotation;

/**
 * Only database exists here; DBFlow's Table also has name.
 */
public @interface Table {
    Class<?> database();
}
