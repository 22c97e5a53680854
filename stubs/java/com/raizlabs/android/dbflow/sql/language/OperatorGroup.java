// Stand-in for DBFlow's condition group (e.a.n): n.h() starts an empty group, a(condition)
// adds a condition joined with AND.
package com.raizlabs.android.dbflow.e.a;

import java.util.ArrayList;
import java.util.List;

public final class n implements SqlCondition {
    private final List<SqlCondition> conditions = new ArrayList<>();

    public static n h() {
        return new n();
    }

    public n a(SqlCondition condition) {
        conditions.add(condition);
        return this;
    }

    public boolean isEmpty() {
        return conditions.isEmpty();
    }

    @Override
    public void appendTo(StringBuilder sql, List<Object> args) {
        sql.append('(');
        for (int k = 0; k < conditions.size(); k++) {
            if (k > 0) {
                sql.append(" AND ");
            }
            conditions.get(k).appendTo(sql, args);
        }
        sql.append(')');
    }
}
