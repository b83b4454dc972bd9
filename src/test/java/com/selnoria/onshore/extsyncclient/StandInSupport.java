/*
 * Shared setup for the job tests: start SyncServerStandIn from stubs/sync-server/example.json with
 * an extra failing table, recreate the target tables over plain JDBC as user sync, and poll a
 * condition for up to 30 seconds. Callers use the first two inside @DynamicPropertySource, before
 * the Spring context exists.
 */
package com.selnoria.onshore.extsyncclient;

import com.selnoria.onshore.extsyncclient.util.JSON;
import com.selnoria.onshore.syncserver.SyncServerStandIn;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.function.BooleanSupplier;

import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Starts the stand-in sync server with the README's example data on a free port, and resets the
 * example's target table.
 */
final class StandInSupport {
    private StandInSupport() {
    }

    static SyncServerStandIn startStandIn() throws Exception {
        String json = new String(Files.readAllBytes(Paths.get("stubs/sync-server/example.json")));
        // Port 0 lets the server take a free port, which callers read with getPort.
        SyncServerStandIn standIn = new SyncServerStandIn(json, 0);
        // a table whose binlogs name columns the target table lacks: its replay fails and is reported
        SyncServerStandIn.Table bad = JSON.parseObject(JSON.toJSONString(standIn.state.tables.get(0)), SyncServerStandIn.Table.class);
        // The JSON round trip gives an independent copy, so renaming it and its binlogs leaves
        // table 0 as it was.
        bad.clientTableId = 2L;
        bad.tableName = "bad_binlog";
        bad.historyRate = null;
        for (SyncServerStandIn.Binlog binlog : bad.binlogs) {
            binlog.message.setTable("bad_binlog");
        }
        standIn.state.tables.add(bad);
        return standIn;
    }

    static void resetTable(String url) throws Exception {
        try (Connection connection = DriverManager.getConnection(url, "sync", "sync");
             Statement statement = connection.createStatement()) {
            statement.execute("drop table if exists user_info");
            statement.execute("drop table if exists bad_binlog");
            // bad_binlog has only an id column, so binlogs carrying user_info's columns fail
            // against it.
            statement.execute("create table bad_binlog (id bigint primary key)");
            statement.execute("create table user_info (id bigint primary key, name varchar(32), age int)");
        }
    }

    static void await(String what, BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 30000;
        // Rechecks every 200 ms and fails the calling test with the label once 30 seconds pass.
        while (!condition.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < deadline, "timed out waiting for " + what);
            Thread.sleep(200);
        }
    }
}
