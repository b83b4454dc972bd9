/*
 * Stand-in for the canal-utils library (com.github.wz2cool), which no registry serves: only the
 * members this client calls, written from its callers. A statement with ? placeholders and its parameters; DDL has an empty parameter array.
 */
package com.github.wz2cool.canal.utils.model;

public class SqlTemplate {
    private String expression;
    private final Object[] params;

    public SqlTemplate(String expression, Object[] params) {
        this.expression = expression;
        this.params = params;
    }

    public String getExpression() {
        return expression;
    }

    public void setExpression(String expression) {
        this.expression = expression;
    }

    public Object[] getParams() {
        return params;
    }
}
