/*
 * Stand-in for the canal-utils library (com.github.wz2cool), which no registry serves: only the
 * members this client calls, written from its callers. Turns a flat message into typed rows.
 */
package com.github.wz2cool.canal.utils;

import com.github.wz2cool.canal.utils.model.CanalColumnData;
import com.github.wz2cool.canal.utils.model.CanalRowChange;
import com.github.wz2cool.canal.utils.model.CanalRowData;
import com.github.wz2cool.canal.utils.model.FlatMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public final class SqlUtils {
    private SqlUtils() {
    }

    public static CanalRowChange getRowChange(FlatMessage flatMessage) {
        List<String> pkNames = Optional.ofNullable(flatMessage.getPkNames()).orElse(Collections.emptyList());
        Map<String, String> mysqlType = Optional.ofNullable(flatMessage.getMysqlType()).orElse(Collections.emptyMap());
        List<Map<String, String>> data = Optional.ofNullable(flatMessage.getData()).orElse(Collections.emptyList());
        List<CanalRowData> rowDataList = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            Map<String, String> old = flatMessage.getOld() != null && i < flatMessage.getOld().size() && flatMessage.getOld().get(i) != null
                    ? flatMessage.getOld().get(i) : Collections.emptyMap();
            List<CanalColumnData> columns = new ArrayList<>();
            for (Map.Entry<String, String> column : data.get(i).entrySet()) {
                String name = column.getKey();
                columns.add(new CanalColumnData(name, column.getValue(), old.containsKey(name), old.get(name),
                        pkNames.contains(name), mysqlType.get(name)));
            }
            rowDataList.add(new CanalRowData(flatMessage.getTable(), columns));
        }
        return new CanalRowChange(flatMessage.getIsDdl(), flatMessage.getType(), flatMessage.getSql(), rowDataList);
    }
}
