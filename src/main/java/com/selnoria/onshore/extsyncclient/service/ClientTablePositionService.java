/*
 * Declares in-memory lookup and update of two per-table position records keyed by schema and table
 * name: the client's binlog version and position, and the table's binlog position.
 */
package com.selnoria.onshore.extsyncclient.service;

import com.selnoria.onshore.extsyncclient.model.bo.ClientTablePositionBO;
import com.selnoria.onshore.extsyncclient.model.bo.TablePositionBO;

import java.util.List;
import java.util.Optional;

public interface ClientTablePositionService {
    void updateClientTablePosition(ClientTablePositionBO clientTablePositionBO);

    Optional<ClientTablePositionBO> getClientTablePosition(String schemaName, String tableName);

    void updateTablePosition(TablePositionBO tablePositionBO);

    Optional<TablePositionBO> getTablePosition(String schemaName, String tableName);

    List<ClientTablePositionBO> listDiffClientTablePositions();
}
