/*
 * Runs every job of the client on a random web port against local PostgreSQL, with
 * SyncServerStandIn serving the example data plus a failing bad_binlog table. Table reset and
 * server start happen in @DynamicPropertySource, before the context starts; only the sync URL is
 * overridden, so the datasource comes from the application's configuration. The jobs then run
 * alongside the tests, so each test polls the server's recorded rows, positions, heartbeats,
 * history requests, tasks, logs and errors instead of assuming an order. One test calls
 * DatabaseService.replaySql directly on a scratch table.
 */
package com.selnoria.onshore.extsyncclient;

import com.github.wz2cool.canal.utils.model.SqlTemplate;
import com.selnoria.onshore.extsyncclient.model.EffectRows;
import com.selnoria.onshore.extsyncclient.model.dto.request.AddClientErrorRequestDTO;
import com.selnoria.onshore.extsyncclient.model.dto.request.FetchHistoryRequestDTO;
import com.selnoria.onshore.extsyncclient.model.dto.response.ClientTablePositionResponseDTO;
import com.selnoria.onshore.extsyncclient.service.DatabaseService;
import com.selnoria.onshore.syncserver.SyncServerStandIn;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.zip.GZIPInputStream;

import javax.annotation.Resource;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpStatus;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.annotation.DirtiesContext;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

import static com.selnoria.onshore.extsyncclient.StandInSupport.await;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Every job of the client, started as the program starts, against the stand-in sync server and
 * the local PostgreSQL database.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@DirtiesContext
class PostgresqlJobsTest {
    private static SyncServerStandIn standIn;

    @Resource
    private JdbcTemplate jdbcTemplate;
    @Resource
    private TestRestTemplate testRestTemplate;
    @Resource
    private DatabaseService databaseService;

    @DynamicPropertySource
    static void properties(DynamicPropertyRegistry registry) throws Exception {
        StandInSupport.resetTable("jdbc:postgresql://localhost:5432/sync");
        standIn = StandInSupport.startStandIn();
        registry.add("ext.sync.url", () -> "http://localhost:" + standIn.getPort());
    }

    @AfterAll
    static void stopStandIn() {
        standIn.stop();
    }

    private List<Map<String, Object>> rows(String sql) {
        return jdbcTemplate.queryForList(sql);
    }

    @Test
    void liveSyncReplaysInsertUpdateDeleteAndDdlAndSendsHeartbeats() throws Exception {
        // Row 3 exists only once binlog 5 has been replayed.
        await("binlog 5 replayed", () -> !rows("select * from user_info where id = 3").isEmpty());
        List<Map<String, Object>> live = rows("select id, name, age, email from user_info where id < 100 order by id");
        // Keys below 100 come from live sync; the history rows use keys above 100.
        assertEquals(2, live.size());
        assertEquals("bob", live.get(0).get("name"));
        assertEquals(26, live.get(0).get("age"));
        assertEquals("carol@example.com", live.get(1).get("email"));
        // The client position reported to the server is the id of the last binlog replayed, 5.
        assertEquals(5L, standIn.state.tables.get(0).clientPosition);
        await("a heartbeat", () -> standIn.heartbeats.get() > 0);
    }

    @Test
    void historySyncWritesPagesAndSavesTheRate() throws Exception {
        await("history completed", () -> Integer.valueOf(1).equals(standIn.state.tables.get(0).historyRate.getHistoryFlag()));
        assertEquals(3, rows("select * from user_info where id > 100").size());
        // The saved position is the last key written, 103, and the synced total counts all three
        // rows.
        assertEquals(103L, standIn.state.tables.get(0).historyRate.getHistoryPosition());
        assertEquals(3, standIn.state.tables.get(0).historyRate.getHistorySyncTotal());
        FetchHistoryRequestDTO firstPage = standIn.historyRequests.get(0);
        assertEquals(0L, firstPage.getStartPosition());
        // The first page starts at 0 and ends at 104, and as both bounds are exclusive key 103 is
        // still included.
        assertEquals(104L, firstPage.getEndPosition());
    }

    @Test
    void tasksRunAndAreAckedOnce() throws Exception {
        await("three tasks acked", () -> standIn.ackedTaskIds.size() >= 3);
        // Sleeping over five seconds leaves time for any second acknowledgement of a task to show
        // up.
        Thread.sleep(5500);
        assertEquals(List.of(1L, 2L, 3L), standIn.ackedTaskIds.stream().sorted().collect(Collectors.toList()));
        assertTrue(standIn.tableCounts.containsKey(1L));
        // The uploaded log is Base64 over gzip, as ZipUtils builds it, and is undone here in the
        // reverse order.
        byte[] zipped = Base64.getDecoder().decode(standIn.logs.get(0).getLogContent());
        String log = new String(new GZIPInputStream(new ByteArrayInputStream(zipped)).readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(log.contains("INFO"), log);
        // A history request bounded by 100 and 102 exists, which as both bounds are exclusive
        // covers only key 101.
        assertTrue(standIn.historyRequests.stream().anyMatch(x -> Long.valueOf(100L).equals(x.getStartPosition())
                && Long.valueOf(102L).equals(x.getEndPosition())));
    }

    @Test
    void positionsEndpointAnswersTheTablePositions() {
        // The client's own web endpoint answers with the positions it holds, here user_info at
        // binlog 5.
        ClientTablePositionResponseDTO[] positions = testRestTemplate.postForObject("/client/table/positions", null, ClientTablePositionResponseDTO[].class);
        assertEquals("user_info", positions[0].getTableName());
        assertEquals(5L, positions[0].getTableBinlogPosition());
    }

    @Test
    void errorsAreReportedOncePerDescription() throws Exception {
        // bad_binlog's binlogs name user_info's columns, which that table lacks, so its replay
        // fails.
        await("replay error reported", () -> standIn.errors.stream().anyMatch(x -> x.getDescription().contains("bad_binlog")));
        // After six more seconds there is still only one report with that description.
        Thread.sleep(6500);
        List<AddClientErrorRequestDTO> replayErrors = standIn.errors.stream()
                .filter(x -> x.getDescription().contains("bad_binlog")).collect(Collectors.toList());
        assertEquals(1, replayErrors.size());
        assertEquals(1001L, replayErrors.get(0).getClientId());

        // A GET to the positions endpoint answers 500, and the client reports that web failure
        // under the description [Unknown error].
        assertEquals(HttpStatus.INTERNAL_SERVER_ERROR, testRestTemplate.getForEntity("/client/table/positions", String.class).getStatusCode());
        await("web error reported", () -> standIn.errors.stream().anyMatch(x -> x.getDescription().equals("[Unknown error]")));
    }

    @Test
    void replayBatchesNeighboursAndCountsRowsPerKind() {
        jdbcTemplate.execute("drop table if exists effect_rows_check");
        jdbcTemplate.execute("create table effect_rows_check (id int primary key, v int)");
        String insert = "insert into effect_rows_check (id, v) values (?::integer, ?::integer) ON CONFLICT DO NOTHING";
        // The two identical neighbouring inserts share one expression and run as one batch,
        // changing 1 row since the second hits ON CONFLICT DO NOTHING; the update (1), the insert
        // of id 2 (1), the delete (1) and the alter follow in order. Inserts total 1 + 1 = 2, and
        // the alter counts 1 though it changes no rows.
        EffectRows result = databaseService.replaySql("effect_rows_check", List.of(
                new SqlTemplate(insert, new Object[]{"1", "1"}),
                new SqlTemplate(insert, new Object[]{"1", "1"}),
                new SqlTemplate("update effect_rows_check set v = ?::integer where id = ?::integer", new Object[]{"2", "1"}),
                new SqlTemplate(insert, new Object[]{"2", "2"}),
                new SqlTemplate("delete from effect_rows_check where id = ?::integer", new Object[]{"2"}),
                new SqlTemplate("alter table effect_rows_check add column w int", new Object[0])));
        assertEquals(2, result.getInsertCount());
        assertEquals(1, result.getUpdateCount());
        assertEquals(1, result.getDeleteCount());
        assertEquals(1, result.getAlterCount());
        // v is 2 because the update ran after the inserts, so order is kept across batches.
        assertEquals(2, jdbcTemplate.queryForObject("select v from effect_rows_check where id = 1", Integer.class));
    }
}
