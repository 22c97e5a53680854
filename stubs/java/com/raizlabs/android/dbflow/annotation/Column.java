// Stand-in for DBFlow's @Column annotation. Marker only (see Database).
package com.raizlabs.android.dbflow.annotation;

/**
 * No attributes are declared, unlike DBFlow's Column, which has name.
 */
public @interface Column {
}
