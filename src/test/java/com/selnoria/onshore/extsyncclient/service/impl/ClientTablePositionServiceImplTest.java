/*
 * Checks ClientTablePositionServiceImpl without Spring: which client positions replace a stored
 * one, and which tables are listed as behind their binlog. JUnit creates a new test instance per
 * method, so each test gets its own service.
 */
package com.selnoria.onshore.extsyncclient.service.impl;

import com.selnoria.onshore.extsyncclient.model.bo.ClientTablePositionBO;
import com.selnoria.onshore.extsyncclient.model.bo.TablePositionBO;

import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The version outranks the position, and only tables behind their binlog are listed.
 */
class ClientTablePositionServiceImplTest {
    private final ClientTablePositionServiceImpl service = new ClientTablePositionServiceImpl();

    private static ClientTablePositionBO client(String table, int version, long position) {
        ClientTablePositionBO bo = new ClientTablePositionBO();
        bo.setSchemaName("db");
        bo.setTableName(table);
        bo.setClientTableBinlogVersion(version);
        bo.setClientTableBinlogPosition(position);
        return bo;
    }

    private long position(String table) {
        return service.getClientTablePosition("db", table).get().getClientTableBinlogPosition();
    }

    @Test
    void clientPositionMovesForwardOrToANewerVersion() {
        // Trace: 500 stored; 400 at the same version is older and ignored; version 0 is older, so
        // 900 is ignored despite being larger; 600 at version 1 moves forward; version 2 wins with
        // 10 although the position drops.
        service.updateClientTablePosition(client("t", 1, 500));
        service.updateClientTablePosition(client("t", 1, 400));
        assertEquals(500, position("t"));
        service.updateClientTablePosition(client("t", 0, 900));
        assertEquals(500, position("t"));
        service.updateClientTablePosition(client("t", 1, 600));
        assertEquals(600, position("t"));
        service.updateClientTablePosition(client("t", 2, 10));
        assertEquals(10, position("t"));
    }

    @Test
    void listsOnlyTablesBehindTheirBinlog() {
        service.updateClientTablePosition(client("behind", 1, 100));
        service.updateClientTablePosition(client("level", 1, 150));
        // unknown gets no server position below, since the loop sets only behind and level.
        service.updateClientTablePosition(client("unknown", 1, 0));
        for (String table : new String[]{"behind", "level"}) {
            TablePositionBO tablePosition = new TablePositionBO();
            tablePosition.setSchemaName("db");
            tablePosition.setTableName(table);
            tablePosition.setTableBinlogPosition(150L);
            service.updateTablePosition(tablePosition);
        }
        // behind at 100 < 150 is listed; level at 150 equals its binlog; unknown, with no server
        // position, is left out too.
        List<ClientTablePositionBO> diff = service.listDiffClientTablePositions();
        assertEquals(1, diff.size());
        assertEquals("behind", diff.get(0).getTableName());
    }
}
