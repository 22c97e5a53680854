// Part of the DBFlow stand-in: what a WHERE clause or a condition group (n) accepts, i.e. a
// single condition (o) or a group (n). Values are collected as bound parameters.
package com.raizlabs.android.dbflow.e.a;

import java.util.List;

public interface SqlCondition {
    void appendTo(StringBuilder sql, List<Object> args);
}
