/*
 * Runs every job of the client against MariaDB through the MySQL JDBC driver, with
 * SyncServerStandIn serving the example data changed to add a duplicate insert, a saved history
 * rate and five tasks. The setup runs in @DynamicPropertySource, so table reset and server start
 * finish before the Spring context and its jobs start. The jobs then run alongside the tests,
 * which poll what the server records; @DirtiesContext closes the context after the class so its
 * jobs stop with it.
 */
package com.selnoria.onshore.extsyncclient;

import com.selnoria.onshore.extsyncclient.model.dto.request.FetchHistoryRequestDTO;
import com.selnoria.onshore.extsyncclient.model.dto.response.ClientTableHistoryRateResponseDTO;
import com.selnoria.onshore.extsyncclient.model.dto.response.ClientTaskResponseDTO;
import com.selnoria.onshore.extsyncclient.util.JSON;
import com.selnoria.onshore.syncserver.SyncServerStandIn;

import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.annotation.DirtiesContext;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

import static com.selnoria.onshore.extsyncclient.StandInSupport.await;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The jobs against MariaDB through the MySQL driver: DDL as given, insert-ignore, history resumed
 * from a saved rate, and the run and stop tasks.
 */
@SpringBootTest
@DirtiesContext
class MariadbJobsTest {
    private static final String URL = "jdbc:mysql://localhost:3306/sync";
    private static SyncServerStandIn standIn;

    @Resource
    private JdbcTemplate jdbcTemplate;

    @DynamicPropertySource
    static void properties(DynamicPropertyRegistry registry) throws Exception {
        StandInSupport.resetTable(URL);
        standIn = StandInSupport.startStandIn();
        SyncServerStandIn.Table table = standIn.state.tables.get(0);
        // binlog 6 inserts row 3 again
        SyncServerStandIn.Binlog duplicate = JSON.parseObject(JSON.toJSONString(table.binlogs.get(4)), SyncServerStandIn.Binlog.class);
        // The copy was made by a JSON round trip, so giving it id 6 leaves binlog 5 itself
        // unchanged.
        duplicate.id = 6L;
        table.binlogs.add(duplicate);
        // A saved rate at position 101 with one of three rows synced: history should resume after
        // key 101 and, by adding rows 102 and 103, end with a synced total of 3.
        table.historyRate = JSON.parseObject("{\"historyFlag\":0,\"historyPosition\":101,\"historyTotal\":3,\"historySyncTotal\":1}",
                ClientTableHistoryRateResponseDTO.class);
        // The example's tasks are replaced by five, ids 11 to 15, each naming shop.user_info; the
        // test checks only that every id is acknowledged once.
        standIn.state.tasks.clear();
        String param = "{\"schemaName\":\"shop\",\"tableName\":\"user_info\"}";
        int[] types = {2, 1, 6, 5, 8};
        for (int i = 0; i < types.length; i++) {
            ClientTaskResponseDTO task = new ClientTaskResponseDTO();
            task.setId(11L + i);
            task.setTaskType(types[i]);
            task.setTaskParam(param);
            standIn.state.tasks.add(task);
        }
        registry.add("ext.sync.url", () -> "http://localhost:" + standIn.getPort());
        registry.add("spring.datasource.url", () -> URL);
        // The MySQL driver class goes with the jdbc:mysql URL on port 3306.
        registry.add("spring.datasource.driver-class-name", () -> "com.mysql.jdbc.Driver");
    }

    @AfterAll
    static void stopStandIn() {
        standIn.stop();
    }

    @Test
    void liveSyncRunsDdlAsGivenAndSkipsDuplicateInserts() throws Exception {
        await("binlog 6 replayed", () -> standIn.state.tables.get(0).clientPosition == 6L);
        List<String> emails = jdbcTemplate.queryForList("select email from user_info where id < 100 order by id", String.class);
        // Rows below 100 come from live sync: one without an email, mapped to "" because List.of
        // rejects nulls, and row 3 with carol's address, so the repeated insert of row 3 added no
        // row.
        assertEquals(List.of("", "carol@example.com"), emails.stream().map(x -> x == null ? "" : x).collect(Collectors.toList()));
        // No error naming user_info was reported, so the duplicate was skipped rather than failing
        // the replay.
        assertTrue(standIn.errors.stream().noneMatch(x -> x.getDescription().contains("user_info")));
    }

    @Test
    void historyResumesFromTheSavedRate() throws Exception {
        await("history completed", () -> Integer.valueOf(1).equals(standIn.state.tables.get(0).historyRate.getHistoryFlag()));
        FetchHistoryRequestDTO firstPage = standIn.historyRequests.get(0);
        // The first page starts at the saved 101 rather than at 0.
        assertEquals(101L, firstPage.getStartPosition());
        assertEquals(List.of(102L, 103L), jdbcTemplate.queryForList("select id from user_info where id > 100 order by id", Long.class));
        assertEquals(3, standIn.state.tables.get(0).historyRate.getHistorySyncTotal());
    }

    @Test
    void runAndStopTasksAreAckedOnceAndSyncGoesOn() throws Exception {
        await("five tasks acked", () -> standIn.ackedTaskIds.size() >= 5);
        int heartbeats = standIn.heartbeats.get();
        // Waiting over ten seconds leaves room for a repeated acknowledgement to appear and for
        // further heartbeats to arrive.
        Thread.sleep(10500);
        assertEquals(List.of(11L, 12L, 13L, 14L, 15L), standIn.ackedTaskIds.stream().sorted().collect(Collectors.toList()));
        assertTrue(standIn.heartbeats.get() > heartbeats);
        assertTrue(standIn.historyRequests.size() >= 2, "the added history table was synced again");
    }
}
