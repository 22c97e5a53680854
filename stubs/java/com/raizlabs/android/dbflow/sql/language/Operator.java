// Stand-in for DBFlow's Operator: `column` = ?, the value bound.
package com.raizlabs.android.dbflow.sql.language;

import java.util.List;

public final class Operator implements SqlCondition {
    private final String column;
    private final String operator;
    private final Object value;

    public Operator(String column, String operator, Object value) {
        this.column = column;
        this.operator = operator;
        this.value = value;
    }

    @Override
    public void appendTo(StringBuilder sql, List<Object> args) {
        sql.append('`').append(column).append('`');
        if (value == null) {
            sql.append(" IS NULL");
        } else {
            // DBFlow writes the value into the SQL text; this stub binds it instead.
            sql.append(operator).append('?');
            args.add(value);
        }
    }
}
