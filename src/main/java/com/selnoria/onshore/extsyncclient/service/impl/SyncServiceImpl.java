/*
 * Keeps client tables in step with the server's binlog. Once run sets the running flag, a job
 * every three seconds lists the table positions that need syncing and submits one worker per table
 * to a fixed pool, and a second job sends a heartbeat every ten seconds. Each worker fetches
 * binlog batches after its saved position, replays them in order on the local database and saves
 * the new position after every batch. It stops when a batch is empty or the table's binlog version
 * changes. A concurrent map keyed by schema_table keeps each table to one worker at a time.
 */
package com.selnoria.onshore.extsyncclient.service.impl;

import com.github.wz2cool.canal.utils.SqlUtils;
import com.github.wz2cool.canal.utils.model.CanalRowChange;
import com.github.wz2cool.canal.utils.model.FlatMessage;
import com.github.wz2cool.canal.utils.model.SqlTemplate;
import com.selnoria.onshore.extsyncclient.model.EffectRows;
import com.selnoria.onshore.extsyncclient.model.bo.ClientTablePositionBO;
import com.selnoria.onshore.extsyncclient.model.dto.request.FetchTableBinlogRequestDTO;
import com.selnoria.onshore.extsyncclient.model.dto.response.TableBinlogResponseDTO;
import com.selnoria.onshore.extsyncclient.service.ClientTablePositionService;
import com.selnoria.onshore.extsyncclient.service.DatabaseService;
import com.selnoria.onshore.extsyncclient.service.ErrorService;
import com.selnoria.onshore.extsyncclient.service.HttpService;
import com.selnoria.onshore.extsyncclient.service.PropertyService;
import com.selnoria.onshore.extsyncclient.service.SqlTemplateService;
import com.selnoria.onshore.extsyncclient.service.SyncService;
import com.selnoria.onshore.extsyncclient.util.JSON;
import com.selnoria.onshore.extsyncclient.util.ThreadFactoryBuilder;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;

@Service
public class SyncServiceImpl implements SyncService {
    private static final Logger LOGGER = LoggerFactory.getLogger(SyncServiceImpl.class);

    @Resource
    private ClientTablePositionService clientTablePositionService;
    @Resource
    private HttpService httpService;
    @Resource
    private SqlTemplateService sqlTemplateService;
    @Resource
    private DatabaseService databaseService;
    @Resource
    private ErrorService errorService;
    private final ExecutorService syncTableThreadPool;
    /**
     * In-flight guard keyed by schema_table, holding the start time; the 3-second job can resubmit
     * a table whose previous worker is still running, and this map turns that into an immediate
     * return.
     */
    private final ConcurrentHashMap<String, Timestamp> syncTask = new ConcurrentHashMap<>();
    private final PropertyService propertyService;
    /**
     * Gates both scheduled jobs; clearing it in stop does not end workers already looping.
     */
    private final AtomicBoolean isRunning = new AtomicBoolean(false);

    @Autowired
    public SyncServiceImpl(
            PropertyService propertyService) {
        this.propertyService = propertyService;
        // Fixed pool of the configured worker count with an unbounded queue, so a backlog of
        // tables waits in the queue.
        syncTableThreadPool = new ThreadPoolExecutor(
                propertyService.getWorkThreadCount(),
                propertyService.getWorkThreadCount(),
                0L,
                TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<>(),
                new ThreadFactoryBuilder().setNameFormat("sync-thread-%d").build());
    }

    @Override
    public void run() {
        LOGGER.info("syncService run start");
        LOGGER.info("clientId: {}", propertyService.getClientId());
        LOGGER.info("extSyncUrl: {}", propertyService.getExtSyncUrl());
        LOGGER.info("enableDDL: {}", propertyService.getEnableDDL());
        LOGGER.info("workThreadCount: {}", propertyService.getWorkThreadCount());
        isRunning.set(true);
    }

    @Override
    public void stop() {
        isRunning.set(false);
        LOGGER.info("syncService stop");
    }

    /**
     * A new listing starts every 3 seconds however long the workers take, because they run on the
     * pool and not on the scheduler thread.
     */
    @Scheduled(initialDelay = 1000, fixedRate = 3000)
    public void scheduleSyncDiffClientTable() {
        if (isRunning.get()) {
            List<ClientTablePositionBO> clientTablePositionBOs = clientTablePositionService.listDiffClientTablePositions();
            for (ClientTablePositionBO clientTablePositionBO : clientTablePositionBOs) {
                // The future is dropped; errors are handled inside syncDiffClientTable.
                CompletableFuture.runAsync(() -> syncDiffClientTable(clientTablePositionBO), syncTableThreadPool);
            }
        }
    }

    @Scheduled(initialDelay = 1000, fixedRate = 10000)
    public void scheduleHeartBeat() {
        if (isRunning.get()) {
            // Sent every 10 seconds, only while running.
            httpService.updateClientHeartbeat();
        }
    }

    private void syncDiffClientTable(ClientTablePositionBO clientTablePositionBO) {
        final Long clientTableId = clientTablePositionBO.getClientTableId();
        final String schemaName = clientTablePositionBO.getSchemaName();
        final String tableName = clientTablePositionBO.getTableName();
        // Version captured at start; the loop aborts as soon as the stored version differs.
        final Integer version = clientTablePositionBO.getClientTableBinlogVersion();
        final String topic = schemaName + "_" + tableName;
        TableBinlogResponseDTO[] tableBinlogResponseDTOs;
        Long position = clientTablePositionBO.getClientTableBinlogPosition();
        // null means no batch has been fetched yet, so the loop runs at least once.
        Integer fetchSize = null;

        // 检查是否已有进行中的同步任务
        Timestamp existedOne = syncTask.putIfAbsent(topic, new Timestamp(System.currentTimeMillis()));
        // putIfAbsent is atomic, so only one worker per table gets past here; finally removes the
        // key on every exit, including the early returns.
        if (Objects.nonNull(existedOne)) {
            return;
        }

        try {
            // 循环处理所有分片的数据
            while (Objects.isNull(fetchSize) || fetchSize != 0) {
                // 重新获取最新的客户表位置信息，版本变化则停止同步
                Integer newVersion = clientTablePositionService.getClientTablePosition(schemaName, tableName)
                        .map(ClientTablePositionBO::getClientTableBinlogVersion)
                        .orElse(-1);
                // A missing position record maps to -1, so a removed table also stops the worker;
                // the return still runs finally.
                if (newVersion.compareTo(version) != 0) {
                    LOGGER.info("stop sync client table, new version has been set, schemaName: {}, tableName: {}, newVersion: {}",
                            schemaName, tableName, newVersion);
                    return;
                }

                // 构建请求参数并获取Binlog数据
                FetchTableBinlogRequestDTO fetchTableBinlogRequestDTO = new FetchTableBinlogRequestDTO();
                fetchTableBinlogRequestDTO.setSchemaName(schemaName);
                fetchTableBinlogRequestDTO.setTableName(tableName);
                fetchTableBinlogRequestDTO.setClientTableId(clientTableId);
                fetchTableBinlogRequestDTO.setBatchSize(clientTablePositionBO.getBatchSize());
                fetchTableBinlogRequestDTO.setBinlogVersion(version);
                fetchTableBinlogRequestDTO.setLastBinlogPosition(position);
                tableBinlogResponseDTOs = httpService.listTableBinlogs(fetchTableBinlogRequestDTO);

                // 回放Binlog
                processBinlogs(tableName, position, tableBinlogResponseDTOs);

                // 更新分片大小和位置信息
                fetchSize = tableBinlogResponseDTOs.length;
                // Next position is the largest entry id in the batch, e.g. position 100 and ids
                // 101 to 600 give 600; an empty batch keeps the old position, or 0 if there was
                // none. The loop ends only on an empty batch, so batches of 500, 500 and 0 entries
                // cost three requests and three position saves.
                position = Arrays.stream(tableBinlogResponseDTOs).mapToLong(TableBinlogResponseDTO::getId).max().orElse(Objects.isNull(position) ? 0L : position);
                // The listed object is cloned so the original keeps its values; the position is
                // saved after every batch, so a later failure resumes from the last saved one.
                ClientTablePositionBO newClientTablePosition = clientTablePositionBO.cloneObject();
                newClientTablePosition.setClientTableBinlogPosition(position);
                clientTablePositionService.updateClientTablePosition(newClientTablePosition);
            }
        } catch (Exception ex) {
            // The position in the message is the last one saved; the worker ends, and a later
            // listing can submit the table again.
            String errMsg = String.format("[syncDiffClientTable] error, schemaName: %s, tableName: %s, position: %d",
                    schemaName, tableName, position);
            LOGGER.error(errMsg, ex);
            errorService.reportError(errMsg, ex);
        } finally {
            // 清理同步任务标记并记录日志
            Timestamp startTime = syncTask.remove(topic);
            if (Objects.nonNull(startTime) && LOGGER.isDebugEnabled()) {
                LOGGER.debug("[syncDiffClientTable] success, schemaName: {}, tableName: {}, takeTime: {}",
                        schemaName, tableName, System.currentTimeMillis() - startTime.getTime());
            }
        }
    }

    private void processBinlogs(String tableName, Long position, TableBinlogResponseDTO[] tableBinlogResponseDTOs) {
        // A null or empty batch replays nothing.
        if (Objects.isNull(tableBinlogResponseDTOs) || tableBinlogResponseDTOs.length == 0) return;
        List<SqlTemplate> sqlTemplateList = new ArrayList<>();
        for (TableBinlogResponseDTO tableBinlogResponseDTO : tableBinlogResponseDTOs) {
            // Each entry's content is a FlatMessage in JSON, turned into a row change that is
            // either DDL or DML.
            FlatMessage flatMessage = JSON.parseObject(tableBinlogResponseDTO.getBinlogContent(), FlatMessage.class);
            CanalRowChange canalRowChange = SqlUtils.getRowChange(flatMessage);
            if (canalRowChange.isDdl()) {
                // Pending DML is flushed before any DDL so statements replay in binlog order:
                // insert, alter, insert becomes three separate replays.
                if (CollectionUtils.isNotEmpty(sqlTemplateList)) {
                    relaySql(tableName, position, sqlTemplateList);
                    sqlTemplateList.clear();
                }
                // A null setting counts as enabled; when DDL is disabled the entry is dropped, but
                // the DML before it has still been flushed.
                if (Objects.isNull(propertyService.getEnableDDL()) || propertyService.getEnableDDL()) {
                    List<SqlTemplate> ddlSqlTemplateList = sqlTemplateService.listDDLSqlTemplates(canalRowChange);
                    relaySql(tableName, position, ddlSqlTemplateList);
                }
            } else {
                sqlTemplateList.addAll(sqlTemplateService.listDMLSqlTemplates(canalRowChange));
            }
        }
        // Flushes the DML left after the last DDL, or the whole batch if it held no DDL.
        if (CollectionUtils.isNotEmpty(sqlTemplateList)) {
            relaySql(tableName, position, sqlTemplateList);
            sqlTemplateList.clear();
        }
    }

    private void relaySql(String tableName, Long position, final List<SqlTemplate> sqlTemplateList) {
        EffectRows result = databaseService.replaySql(tableName, sqlTemplateList);
        // Counts are logged only for a non-empty list; an empty DDL template list is still passed
        // to replaySql.
        if (CollectionUtils.isNotEmpty(sqlTemplateList)) {
            LOGGER.info("table: {}, position: {}, insert: {}, update: {}, delete: {}, alter: {}",
                    tableName, position, result.getInsertCount(), result.getUpdateCount(), result.getDeleteCount(), result.getAlterCount());
        }
    }
}
