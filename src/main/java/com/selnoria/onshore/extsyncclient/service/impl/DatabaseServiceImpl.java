/*
 * Replays SQL templates through Spring's JdbcTemplate and tallies what they changed. replaySql
 * merges runs of adjacent templates with the same expression into batches and executes each with
 * batchUpdate. It adds each batch's count to the insert, update, delete or alter total chosen by
 * the statement's leading keyword. getTableCount runs a COUNT query for one table.
 */
package com.selnoria.onshore.extsyncclient.service.impl;

import com.github.wz2cool.canal.utils.model.SqlTemplate;
import com.selnoria.onshore.extsyncclient.model.EffectRows;
import com.selnoria.onshore.extsyncclient.model.bo.BatchSqlTemplateBO;
import com.selnoria.onshore.extsyncclient.service.DatabaseService;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.BatchPreparedStatementSetter;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

@Service
public class DatabaseServiceImpl implements DatabaseService {

    private static final Logger LOGGER = LoggerFactory.getLogger(DatabaseServiceImpl.class);

    @Resource
    private JdbcTemplate jdbcTemplate;

    /**
     * Empty input yields a fresh EffectRows with nothing added. An exception from any batch
     * propagates, and the tally built so far is not returned.
     */
    @Override
    public EffectRows replaySql(String tableName, List<SqlTemplate> sqlTemplates) {
        EffectRows result = new EffectRows();
        List<BatchSqlTemplateBO> batchSqlTemplateBOs = listBatchSqlTemplate(sqlTemplates);
        for (BatchSqlTemplateBO batchSqlTemplateBO : batchSqlTemplateBOs) {
            // The keyword test uses the lower-cased text, so INSERT and insert count alike.
            // Leading whitespace or another keyword such as replace falls to the warning even
            // though the statement has already run.
            String lowercaseSql = batchSqlTemplateBO.getExpression().toLowerCase();
            int effectRows = relayBatchSql(batchSqlTemplateBO.getExpression(), batchSqlTemplateBO.getBatchParams());
            if (lowercaseSql.startsWith("insert")) {
                result.setInsertCount(result.getInsertCount() + effectRows);
            } else if (lowercaseSql.startsWith("update")) {
                result.setUpdateCount(result.getUpdateCount() + effectRows);
            } else if (lowercaseSql.startsWith("delete")) {
                result.setDeleteCount(result.getDeleteCount() + effectRows);
            } else if (lowercaseSql.startsWith("alter")) {
                // Alter counts one per batch whatever its row result, so two adjacent identical
                // alter templates merged into one batch count 1.
                result.setAlterCount(result.getAlterCount() + 1);
            } else {
                LOGGER.warn("cannot record sql action: {}", lowercaseSql);
            }
        }
        return result;
    }

    /**
     * Returns how many statements in the batch reported a nonzero count, not the sum of rows:
     * results [1, 0, 3] give 2. A driver's Statement.SUCCESS_NO_INFO (-2) is nonzero and so is
     * counted. Null or empty parameter rows run nothing and return 0.
     */
    private int relayBatchSql(String sql, List<Object[]> paramsList) {
        if (CollectionUtils.isEmpty(paramsList)) {
            return 0;
        }
        int[] results = jdbcTemplate.batchUpdate(sql, new BatchPreparedStatementSetter() {
            @Override
            public void setValues(PreparedStatement ps, int i) throws SQLException {
                // Row i of the batch supplies its parameters in order; JDBC numbers them from 1,
                // hence j + 1.
                Object[] params = paramsList.get(i);
                for (int j = 0; j < params.length; j++) {
                    ps.setObject(j + 1, params[j]);
                }
            }

            @Override
            public int getBatchSize() {
                return paramsList.size();
            }
        });

        // 统计结果不为0的语句条数
        return Arrays.stream(results).filter(x -> x != 0).toArray().length;
    }

    /**
     * Only neighbours merge, which keeps statements in their original order: [insert A, insert A,
     * update B, insert A] gives batches A with 2 rows, B with 1 and A with 1. The match ignores
     * case, and each batch keeps the first template's text.
     */
    private List<BatchSqlTemplateBO> listBatchSqlTemplate(List<SqlTemplate> sqlTemplates) {
        List<BatchSqlTemplateBO> result = new ArrayList<>();
        BatchSqlTemplateBO currentBatchTemplate = null;
        for (int i = 0; i < sqlTemplates.size(); i++) {
            SqlTemplate sqlTemplate = sqlTemplates.get(i);
            if (i == 0) {
                currentBatchTemplate = new BatchSqlTemplateBO();
                currentBatchTemplate.setExpression(sqlTemplate.getExpression());
                currentBatchTemplate.addParams(sqlTemplate.getParams());
                result.add(currentBatchTemplate);
                continue;
            }

            if (sqlTemplate.getExpression().equalsIgnoreCase(currentBatchTemplate.getExpression())) {
                currentBatchTemplate.addParams(sqlTemplate.getParams());
            } else {
                currentBatchTemplate = new BatchSqlTemplateBO();
                currentBatchTemplate.setExpression(sqlTemplate.getExpression());
                currentBatchTemplate.addParams(sqlTemplate.getParams());
                result.add(currentBatchTemplate);
            }
        }
        return result;
    }

    @Override
    public Long getTableCount(String tableName) {
        // The name is formatted straight into the SQL text, so it must be a table reference valid
        // for this database.
        String sql = String.format("SELECT COUNT(0) FROM %s", tableName);
        return jdbcTemplate.queryForObject(sql, Long.class);
    }
}
