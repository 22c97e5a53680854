// Part of the DBFlow stand-in: what a WHERE clause or an OperatorGroup accepts, i.e. a single
// Operator or a group. Values are collected as bound parameters.
package com.raizlabs.android.dbflow.sql.language;

import java.util.List;

public interface SqlCondition {
    void appendTo(StringBuilder sql, List<Object> args);
}
