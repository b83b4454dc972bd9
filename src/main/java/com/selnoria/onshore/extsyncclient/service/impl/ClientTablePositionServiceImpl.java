/*
 * Holds per-table sync positions in memory and keeps them in step with the server. Every five
 * seconds, after a one-second start delay, the scheduled refresh fetches the position list through
 * HttpService and drops local entries the server no longer lists. It then logs newly seen tables
 * and passes each entry to the same public update methods other callers use. Both maps share the
 * key schemaName + "_" + tableName. Client positions only move forward while table positions are
 * simply overwritten, and listDiffClientTablePositions compares the two to find tables whose
 * client position trails the table's.
 */
package com.selnoria.onshore.extsyncclient.service.impl;

import com.selnoria.onshore.extsyncclient.model.bo.ClientTablePositionBO;
import com.selnoria.onshore.extsyncclient.model.bo.TablePositionBO;
import com.selnoria.onshore.extsyncclient.model.dto.response.ClientTablePositionResponseDTO;
import com.selnoria.onshore.extsyncclient.service.ClientTablePositionService;
import com.selnoria.onshore.extsyncclient.service.HttpService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;

@Service
public class ClientTablePositionServiceImpl implements ClientTablePositionService {

    private static final Logger LOGGER = LoggerFactory.getLogger(ClientTablePositionServiceImpl.class);
    /**
     * Client positions keyed "schema_table". Entries are added or replaced only through
     * updateClientTablePosition and removed only by updateLocalClientTable.
     */
    private final ConcurrentHashMap<String, ClientTablePositionBO> clientTablePositionMap = new ConcurrentHashMap<>();
    /**
     * Table binlog positions under the same keys, written with no version check, so the latest
     * write wins.
     */
    private final ConcurrentHashMap<String, TablePositionBO> tablePositionMap = new ConcurrentHashMap<>();
    /**
     * Makes the read-compare-write in updateClientTablePosition atomic. getClientTablePosition
     * also takes this lock, and the nested acquisition does not deadlock because Java monitors are
     * reentrant.
     */
    private final Object clientTableMapLocker = new Object();

    @Resource
    private HttpService httpService;

    @Scheduled(initialDelay = 1000L, fixedRate = 5000L)
    public void refreshClientTablePositions() {
        // An exception from this call ends the run before either map is changed.
        ClientTablePositionResponseDTO[] clientTablePositionResponseDTOs = httpService.listClientTablePositions();

        Set<String> remoteClientTables = Arrays.stream(clientTablePositionResponseDTOs)
                .map(ClientTablePositionResponseDTO::getTableName)
                .collect(Collectors.toSet());
        // Snapshot taken before removal and updates, so the log below reports tables absent from
        // the map at the start of this run. Both sets hold bare table names without schema.
        Set<String> localClientTables = clientTablePositionMap.values().stream()
                .map(ClientTablePositionBO::getTableName)
                .collect(Collectors.toSet());

        // Removal runs first. Because the server list drives both steps, a key removed here is
        // never re-added by the loop below. An empty server list clears both maps.
        updateLocalClientTable(clientTablePositionResponseDTOs);
        logClientTables(remoteClientTables, localClientTables);
        // Each cycle re-offers the server's values. A client position the local side has already
        // advanced past is kept unless the server sends a higher version, while the table position
        // is always replaced.
        for (ClientTablePositionResponseDTO clientTablePositionResponseDTO : clientTablePositionResponseDTOs) {
            ClientTablePositionBO clientTablePosition = getClientTablePosition(clientTablePositionResponseDTO);
            updateClientTablePosition(clientTablePosition);
            TablePositionBO tablePosition = getTablePosition(clientTablePositionResponseDTO);
            updateTablePosition(tablePosition);
        }
    }

    /**
     * 刷新可以同步的表
     * 如果不可以同步删除本地table
     *
     * @param clientTablePositionResponseDTOs clientTablePositionResponseDTOs
     */
    private void updateLocalClientTable(ClientTablePositionResponseDTO[] clientTablePositionResponseDTOs) {
        // Server keys are built the same way as map keys, e.g. schema "db" and table "t" give
        // "db_t". Any local key outside this set is stale.
        Set<String> serverTopicSet = Arrays.stream(clientTablePositionResponseDTOs)
                .map(x -> x.getSchemaName() + "_" + x.getTableName())
                .collect(Collectors.toSet());
        List<String> clientTablePositionKeyList = new ArrayList<>(clientTablePositionMap.keySet());
        List<String> invalidClientTablePositionKeyList = clientTablePositionKeyList.stream()
                .filter(x -> !serverTopicSet.contains(x))
                .collect(Collectors.toList());
        // Each stale key leaves both maps together. With local keys {db_a, db_b} and a server list
        // holding only db_a, db_b is removed from both maps.
        for (String invalidClientTablePositionKey : invalidClientTablePositionKeyList) {
            clientTablePositionMap.remove(invalidClientTablePositionKey);
            tablePositionMap.remove(invalidClientTablePositionKey);
        }
    }

    /**
     * 更新clientTablePosition
     * clientTablePosition表示currentPosition
     *
     * @param clientTablePositionBO clientTablePositionBO
     */
    @Override
    public void updateClientTablePosition(ClientTablePositionBO clientTablePositionBO) {
        // The whole compare-and-put runs under the lock, so two concurrent updates of one table
        // cannot both read the same old value and let the lower one land last.
        synchronized (clientTableMapLocker) {
            String topic = clientTablePositionBO.getSchemaName() + "_" + clientTablePositionBO.getTableName();
            Optional<ClientTablePositionBO> existedClientTablePositionOptional = getClientTablePosition(clientTablePositionBO.getSchemaName(), clientTablePositionBO.getTableName());
            if (existedClientTablePositionOptional.isPresent()) {
                ClientTablePositionBO existedClientTablePositionBO = existedClientTablePositionOptional.get();
                Integer newVersion = clientTablePositionBO.getClientTableBinlogVersion();
                Long newPosition = clientTablePositionBO.getClientTableBinlogPosition();
                Integer oldVersion = existedClientTablePositionBO.getClientTableBinlogVersion();
                Long oldPosition = existedClientTablePositionBO.getClientTableBinlogPosition();
                // Version outranks position. Old (v1, 500) is replaced by new (v2, 10) or (v1,
                // 600), but kept against (v1, 500), (v1, 400) or (v0, 900). A null version in
                // either entry, or a null position when the versions match, throws
                // NullPointerException from compareTo.
                if (newVersion.compareTo(oldVersion) > 0) {
                    // 版本号不一致
                    LOGGER.info("[resetClientTablePosition] schemaName: {}, tableName: {}, newVersion: {}, oldVersion: {}, newPosition: {}",
                            clientTablePositionBO.getSchemaName(), clientTablePositionBO.getTableName(), newVersion, oldVersion, newPosition);
                    clientTablePositionMap.put(topic, clientTablePositionBO);
                } else if (newVersion.compareTo(oldVersion) == 0 && newPosition.compareTo(oldPosition) > 0) {
                    // 当版本号一致以position为准
                    clientTablePositionMap.put(topic, clientTablePositionBO);
                }
            } else {
                clientTablePositionMap.put(topic, clientTablePositionBO);
            }
        }
    }

    /**
     * 获取client table
     *
     * @param schemaName schemaName
     * @param tableName  tableName
     * @return clientTablePosition
     */
    @Override
    public Optional<ClientTablePositionBO> getClientTablePosition(String schemaName, String tableName) {
        synchronized (clientTableMapLocker) {
            // Uses the same "schema_table" key as the writers; a missing entry becomes
            // Optional.empty().
            String topic = schemaName + "_" + tableName;
            ClientTablePositionBO clientTablePositionBO = clientTablePositionMap.get(topic);
            return Optional.ofNullable(clientTablePositionBO);
        }
    }

    @Override
    public void updateTablePosition(TablePositionBO tablePositionBO) {
        // No version or position check: whatever arrives last, from the refresh or another caller,
        // replaces the stored table position.
        String topic = tablePositionBO.getSchemaName() + "_" + tablePositionBO.getTableName();
        tablePositionMap.put(topic, tablePositionBO);
    }

    @Override
    public Optional<TablePositionBO> getTablePosition(String schemaName, String tableName) {
        String topic = schemaName + "_" + tableName;
        TablePositionBO tablePositionBO = tablePositionMap.get(topic);
        return Optional.ofNullable(tablePositionBO);
    }

    /**
     * Compares positions only, ignoring versions: client 100 against table 150 is listed, 150
     * against 150 is not. Topics with no table position are skipped. The loop runs without
     * clientTableMapLocker over the map's weakly consistent view, so updates made during the loop
     * may or may not be seen.
     */
    @Override
    public List<ClientTablePositionBO> listDiffClientTablePositions() {
        List<ClientTablePositionBO> result = new ArrayList<>();
        for (Map.Entry<String, ClientTablePositionBO> entry : this.clientTablePositionMap.entrySet()) {
            String topic = entry.getKey();
            ClientTablePositionBO clientTablePositionBO = entry.getValue();
            TablePositionBO tablePositionBO = this.tablePositionMap.get(topic);
            if (Objects.nonNull(tablePositionBO) &&
                    clientTablePositionBO.getClientTableBinlogPosition().compareTo(tablePositionBO.getTableBinlogPosition()) < 0) {
                result.add(clientTablePositionBO);
            }
        }
        return result;
    }

    /**
     * Copies the server row's client-side fields, version and position included, into a new record
     * for updateClientTablePosition.
     */
    private ClientTablePositionBO getClientTablePosition(ClientTablePositionResponseDTO responseDTO) {
        ClientTablePositionBO clientTablePositionBO = new ClientTablePositionBO();
        clientTablePositionBO.setClientTableId(responseDTO.getClientTableId());
        clientTablePositionBO.setClientTableBinlogVersion(responseDTO.getClientTableBinlogVersion());
        clientTablePositionBO.setClientTableBinlogPosition(responseDTO.getClientTableBinlogPosition());
        clientTablePositionBO.setBatchSize(responseDTO.getBatchSize());
        clientTablePositionBO.setSchemaName(responseDTO.getSchemaName());
        clientTablePositionBO.setTableName(responseDTO.getTableName());
        clientTablePositionBO.setPkColumn(responseDTO.getPkColumn());
        clientTablePositionBO.setHistoryFlag(responseDTO.getHistoryFlag());
        clientTablePositionBO.setHistoryEnableStatus(responseDTO.getHistoryEnableStatus());
        return clientTablePositionBO;
    }

    /**
     * Copies only schema, table, primary-key column and the table's binlog position.
     */
    private TablePositionBO getTablePosition(ClientTablePositionResponseDTO responseDTO) {
        TablePositionBO tablePositionBO = new TablePositionBO();
        tablePositionBO.setSchemaName(responseDTO.getSchemaName());
        tablePositionBO.setTableName(responseDTO.getTableName());
        tablePositionBO.setPkColumn(responseDTO.getPkColumn());
        tablePositionBO.setTableBinlogPosition(responseDTO.getTableBinlogPosition());
        return tablePositionBO;
    }

    /**
     * Logs at error level when the server lists no tables and lists them all on the first fill.
     * Otherwise it logs only names not present before this run.
     */
    private void logClientTables(Collection<String> remoteClientTables, Collection<String> localClientTables) {
        if (CollectionUtils.isEmpty(remoteClientTables)) {
            LOGGER.error("[clientTables] client tables is empty! please ask DM for help.");
            return;
        }
        if (CollectionUtils.isEmpty(localClientTables)) {
            String remoteTablesStr = String.join(",", remoteClientTables);
            LOGGER.info("[clientTables] get client table success: {}, ", remoteTablesStr);
            return;
        }
        for (String remoteClientTable : remoteClientTables) {
            if (!localClientTables.contains(remoteClientTable)) {
                LOGGER.info("[clientTables] find new table: {}, ", remoteClientTable);
            }
        }
    }
}
