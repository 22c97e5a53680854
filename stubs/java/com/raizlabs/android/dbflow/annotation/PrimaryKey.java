// Stand-in for DBFlow's @PrimaryKey annotation. Marker only (see Database).
package com.raizlabs.android.dbflow.annotation;

/**
 * Only autoincrement exists here; DBFlow's PrimaryKey also has rowID.
 */
public @interface PrimaryKey {
    boolean autoincrement() default false;
}
