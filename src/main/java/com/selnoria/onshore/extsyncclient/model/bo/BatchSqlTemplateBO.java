/*
 * One SQL expression with the parameter rows of every template merged into it, run as one JDBC
 * batch.
 */
package com.selnoria.onshore.extsyncclient.model.bo;

import java.util.ArrayList;
import java.util.List;

public class BatchSqlTemplateBO {
    private String expression;
    private final List<Object[]> batchParams = new ArrayList<>();

    public String getExpression() {
        return expression;
    }

    public void setExpression(String expression) {
        this.expression = expression;
    }

    public void addParams(Object[] params) {
        batchParams.add(params);
    }

    public List<Object[]> getBatchParams() {
        return batchParams;
    }
}
