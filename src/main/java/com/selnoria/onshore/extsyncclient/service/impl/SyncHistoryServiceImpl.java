/*
 * Runs the full history copy of client tables. run loads the tables the server reports as
 * unfinished, marks each as in progress and hands them to a fixed thread pool; accept adds one
 * more table at runtime. Each worker pages through the server's history rows in ascending
 * primary-key order, turns each page into DML through the template service, replays it on the
 * local database and reports progress after every page. Three concurrent maps keyed by
 * schema@table hold the status per table, the in-flight guard and the saved starting progress, and
 * the running flag gates submission. processOnceCompensation replays one requested page on the
 * caller's thread.
 */
package com.selnoria.onshore.extsyncclient.service.impl;

import com.github.wz2cool.canal.utils.SqlUtils;
import com.github.wz2cool.canal.utils.model.CanalRowChange;
import com.github.wz2cool.canal.utils.model.FlatMessage;
import com.github.wz2cool.canal.utils.model.SqlTemplate;
import com.selnoria.onshore.extsyncclient.model.EffectRows;
import com.selnoria.onshore.extsyncclient.model.dto.request.ClientTableRequestDTO;
import com.selnoria.onshore.extsyncclient.model.dto.request.FetchHistoryRequestDTO;
import com.selnoria.onshore.extsyncclient.model.dto.request.UpdateClientTableHistoryRateRequestDTO;
import com.selnoria.onshore.extsyncclient.model.dto.response.ClientTableHistoryRateResponseDTO;
import com.selnoria.onshore.extsyncclient.model.dto.response.ClientTableHistoryTotalAndPositionDTO;
import com.selnoria.onshore.extsyncclient.model.dto.response.ClientTableResponseDTO;
import com.selnoria.onshore.extsyncclient.model.enums.HistoryFlagEnum;
import com.selnoria.onshore.extsyncclient.service.DatabaseService;
import com.selnoria.onshore.extsyncclient.service.ErrorService;
import com.selnoria.onshore.extsyncclient.service.HttpService;
import com.selnoria.onshore.extsyncclient.service.PropertyService;
import com.selnoria.onshore.extsyncclient.service.SqlTemplateService;
import com.selnoria.onshore.extsyncclient.service.SyncHistoryService;
import com.selnoria.onshore.extsyncclient.util.ThreadFactoryBuilder;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SyncHistoryServiceImpl implements SyncHistoryService {
    private static final Logger logger = LoggerFactory.getLogger(SyncHistoryServiceImpl.class);

    /**
     * Number of decimal places in the progress rate sent to the server, so a rate looks like 0.78.
     */
    private static final int SCALE = 2;
    /**
     * Separator in the schema@table keys used by all three maps; split reads it literally because
     * @ has no regex meaning.
     */
    private static final String AT_SYMBOL = "@";
    @Resource
    private HttpService httpService;
    @Resource
    private SqlTemplateService sqlTemplateService;
    @Resource
    private DatabaseService databaseService;
    @Resource
    private ErrorService errorService;
    @Resource
    private PropertyService propertyService;
    /**
     * Fixed pool built in the constructor; every history worker runs here.
     */
    private final ExecutorService syncTableHistoryThreadPool;
    /**
     * Status per schema@table, holding HistoryFlagEnum values; execute submits every key still
     * NOT_COMPLETE, and finish sets COMPLETED only after a table's last page.
     */
    private final ConcurrentHashMap<String, Integer> historySyncStatusMap = new ConcurrentHashMap<>();
    /**
     * In-flight guard: a key is present, with its start time, while a worker for that table runs,
     * so repeated submissions of the same table return at once.
     */
    private final ConcurrentHashMap<String, Timestamp> syncHistoryTask = new ConcurrentHashMap<>();
    /**
     * Progress loaded from the server by run; syncHistory only reads it, so a table retried after
     * a failure restarts from these values, not from the page where it failed.
     */
    private final ConcurrentHashMap<String, ClientTableHistoryRateResponseDTO> historyPositionMap = new ConcurrentHashMap<>();
    /**
     * Gates execute; clearing it in stop does not end workers already looping, which run until
     * their table ends.
     */
    private final AtomicBoolean isRunning = new AtomicBoolean(false);

    @Autowired
    public SyncHistoryServiceImpl(PropertyService propertyService) {
        this.propertyService = propertyService;
        // Core and maximum size are both the configured worker count and the queue is unbounded,
        // so the pool never grows and extra tables wait in the queue.
        this.syncTableHistoryThreadPool = new ThreadPoolExecutor(
                propertyService.getWorkThreadCount(),
                propertyService.getWorkThreadCount(),
                0L,
                TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<>(),
                new ThreadFactoryBuilder().setNameFormat("sync-thread-%d").build());
    }

    @Override
    public void run() {
        try {
            logger.info("全量同步 run start ");

            // Tables whose history copy is not finished, with their saved totals and position; if
            // this call throws, the catch runs and the running flag is never set, so later accept
            // calls mark tables but submit nothing.
            ClientTableHistoryRateResponseDTO[] clientTableHistoryRateResponseDTOS = httpService.listClientTableHistoryUnCompleted(propertyService.getClientId());
            Map<String, ClientTableHistoryRateResponseDTO> map = new HashMap<>();
            List<String> fullTableNameList = new ArrayList<>();
            for (ClientTableHistoryRateResponseDTO dto : clientTableHistoryRateResponseDTOS) {
                String fullTableName = dto.getSchemaName() + AT_SYMBOL + dto.getTableName();
                fullTableNameList.add(fullTableName);
                map.put(fullTableName, dto);
            }

            String enableHistoryTables = String.join(",", fullTableNameList);
            logger.info("clientId: {}, 正在进行全量同步的客户表: {}", propertyService.getClientId(), enableHistoryTables);
            // Status must be NOT_COMPLETE before execute, which submits only keys with that value.
            fullTableNameList.forEach(this::markAsInProgress);
            // Saved progress is stored before any worker starts, because syncHistory reads it as
            // its starting point.
            historyPositionMap.putAll(map);

            this.isRunning.set(Boolean.TRUE);
            this.execute();
        } catch (Exception e) {
            logger.error("全量同步过程中出现错误", e);
        }
    }

    @Override
    public void stop() {
        isRunning.set(false);
        logger.info("syncHistoryService stop");
    }

    /**
     * 异步执行任务
     */
    private void execute() {
        // Each call resubmits every NOT_COMPLETE table, including tables whose workers are already
        // running; the in-flight guard in syncHistory turns those duplicates into immediate
        // returns.
        if (isRunning.get()) {
            List<String> topicList = historySyncStatusMap.entrySet().stream()
                    .filter(x -> Objects.equals(HistoryFlagEnum.NOT_COMPLETE.getValue(), x.getValue()))
                    .map(Map.Entry::getKey)
                    .collect(Collectors.toList());
            //如果没有需要同步的表,则直接返回
            if (topicList.isEmpty()) {
                return;
            }

            //异步同步全量实体
            for (String fullTableName : topicList) {
                // Schema and table are the first and second @-separated parts of the key.
                String schemaName = fullTableName.split(AT_SYMBOL)[0];
                String tableName = fullTableName.split(AT_SYMBOL)[1];
                logger.info("开始全量同步 schemaName: {}, tableName: {}", schemaName, tableName);
                // The future is dropped, so failures surface only through syncHistory's own catch
                // block.
                CompletableFuture.runAsync(() -> syncHistory(schemaName, tableName), syncTableHistoryThreadPool);
            }
        }
    }

    /**
     * 执行数据同步任务的核心方法
     * 同步指定表的历史数据，并更新同步状态
     *
     * @param schemaName 数据库模式名
     * @param tableName  表名
     */
    private void syncHistory(String schemaName, String tableName) {
        String fullTableName = schemaName + AT_SYMBOL + tableName;
        int fetchSize = propertyService.getHistoryFetchSize();
        // A missing DTO or missing field counts as zero, which means count from the start and ask
        // the server for the total.
        ClientTableHistoryRateResponseDTO dto = historyPositionMap.get(fullTableName);
        int syncTotal = Objects.isNull(dto) ? 0 : Optional.ofNullable(dto.getHistorySyncTotal()).orElse(0);
        int total = Objects.isNull(dto) ? 0 : Optional.ofNullable(dto.getHistoryTotal()).orElse(0);
        long startPosition = Objects.isNull(dto) ? 0 : Optional.ofNullable(dto.getHistoryPosition()).orElse(0L);
        FetchHistoryRequestDTO fetchHistoryRequestDTO = createFetchHistoryRequestDTO(schemaName, tableName, fetchSize);
        // 检查是否已有进行中的同步任务
        Timestamp existedOne = syncHistoryTask.putIfAbsent(fullTableName, new Timestamp(System.currentTimeMillis()));
        // putIfAbsent is atomic, so only one worker per table gets past here; finally removes the
        // key on every exit path.
        if (Objects.nonNull(existedOne)) {
            return;
        }
        try {
            // 获取表的历史数据总量
            if (0 == total) {
                // Asked only when there is no saved total; the end position is set one past the
                // reported end, and only on this path.
                ClientTableHistoryTotalAndPositionDTO tableHistoryTotalNum = httpService.getTableHistoryTotalNum(fetchHistoryRequestDTO);
                total = tableHistoryTotalNum.getTotal();
                fetchHistoryRequestDTO.setEndPosition(tableHistoryTotalNum.getEndPosition() + 1L);
            }

            // Its id identifies the server progress record that is updated after every page.
            ClientTableResponseDTO clientTableResponseDTO = getClientTableResponseDTO(schemaName, tableName);
            Long clientTableId = clientTableResponseDTO.getId();
            do {
                // The first page starts at the saved position, or 0; each later page starts at the
                // largest primary key of the previous page.
                fetchHistoryRequestDTO.setStartPosition(startPosition);
                FlatMessage flatMessage = httpService.getTableHistoryPaging(fetchHistoryRequestDTO);
                CanalRowChange canalRowChange = SqlUtils.getRowChange(flatMessage);
                List<SqlTemplate> sqlTemplateList = new ArrayList<>(sqlTemplateService.listDMLSqlTemplates(canalRowChange));

                if (CollectionUtils.isNotEmpty(sqlTemplateList)) {
                    EffectRows result = databaseService.replaySql(tableName, sqlTemplateList);
                    logger.info("全量同步 table: {}, insert: {}", fullTableName, result.getInsertCount());
                }

                // Only the first primary-key column is read and it must parse as a long, otherwise
                // NumberFormatException ends the sync through the catch. An empty page gives
                // Long.MAX_VALUE as the next position.
                startPosition = flatMessage.getData().stream().mapToLong(x -> Long.parseLong(x.get(flatMessage.getPkNames().get(0)))).max().orElse(Long.MAX_VALUE);
                // A full page means more rows may follow and a short page ends the loop: with
                // fetch size 1000 and pages of 1000, 1000 and 350 rows, the loop runs three times
                // and syncTotal rises by 2350.
                fetchSize = flatMessage.getData().size();
                syncTotal += fetchSize;
                // Reported after every page; the position sent here is what run reads back as
                // historyPosition on a later start.
                updateHistorySyncRate(syncTotal, total, startPosition, clientTableId, false);
            } while (fetchSize == propertyService.getHistoryFetchSize());
            // The final report forces COMPLETED even if syncTotal is below total, and finish then
            // updates the local status.
            updateHistorySyncRate(syncTotal, total, startPosition, clientTableId, true);
            finish(fullTableName);
        } catch (Exception ex) {
            // Status stays NOT_COMPLETE, so the next execute call submits the table again.
            String errMsg = String.format("[全量同步] error, schemaName: %s, tableName: %s, position: %d", schemaName, tableName, startPosition);
            logger.error(errMsg, ex);
            errorService.reportError(errMsg, ex);
        } finally {
            // 清理同步任务标记并记录日志
            Timestamp startTime = syncHistoryTask.remove(fullTableName);
            // Elapsed time is measured from the timestamp the guard stored at entry.
            if (Objects.nonNull(startTime) && logger.isDebugEnabled()) {
                logger.debug("[全量同步] success, schemaName: {}, tableName: {}, takeTime: {}", schemaName, tableName, System.currentTimeMillis() - startTime.getTime());
            }
        }

    }

    /**
     * 更新历史数据同步进度
     *
     * @param syncTotal   已同步总数
     * @param total       总数
     * @param nextId      下一个起始ID
     * @param isCompleted 是否完成
     */
    private void updateHistorySyncRate(int syncTotal, int total, Long nextId, Long clientTableId, boolean isCompleted) {
        UpdateClientTableHistoryRateRequestDTO requestDTO = new UpdateClientTableHistoryRateRequestDTO();
        requestDTO.setId(clientTableId);
        requestDTO.setHistorySyncTotal(syncTotal);
        requestDTO.setHistoryTotal(total);
        // Rate is syncTotal/total rounded half up to two places: 2350 of 3000 is 0.78333, sent as
        // 0.78; with a zero total it stays 0.
        BigDecimal rate = BigDecimal.ZERO;
        if (total != 0) {
            rate = new BigDecimal(syncTotal).divide(new BigDecimal(total), SCALE, RoundingMode.HALF_UP);
        }
        requestDTO.setHistoryRate(rate);
        requestDTO.setHistoryPosition(nextId);
        if (isCompleted) {
            requestDTO.setHistoryFlag(HistoryFlagEnum.COMPLETED.getValue());
        } else {
            // Not forced here: the flag becomes COMPLETED once syncTotal reaches total, which
            // includes a zero total, since any count is at least 0.
            requestDTO.setHistoryFlag(syncTotal >= total ? HistoryFlagEnum.COMPLETED.getValue() : HistoryFlagEnum.NOT_COMPLETE.getValue());
        }
        this.httpService.updateClientTableHistoryRate(requestDTO);
    }

    /**
     * 获取客户端表响应对象
     *
     * @param schemaName 模式名
     * @param tableName  表名
     * @return 客户端表响应对象
     */
    private ClientTableResponseDTO getClientTableResponseDTO(String schemaName, String tableName) {
        ClientTableRequestDTO requestDTO = new ClientTableRequestDTO();
        requestDTO.setSchemaName(schemaName);
        requestDTO.setTableName(tableName);
        // Client id from configuration limits the lookup to this client's tables.
        requestDTO.setClientId(propertyService.getClientId());
        return this.httpService.getClientTable(requestDTO);
    }

    /**
     * 创建获取历史数据的请求对象
     *
     * @param schemaName 模式名
     * @param tableName  表名
     * @param fetchSize  每次获取的数据量
     * @return 获取历史数据的请求对象
     */
    private FetchHistoryRequestDTO createFetchHistoryRequestDTO(String schemaName, String tableName, int fetchSize) {
        FetchHistoryRequestDTO fetchHistoryRequestDTO = new FetchHistoryRequestDTO();
        fetchHistoryRequestDTO.setSchemaName(schemaName);
        fetchHistoryRequestDTO.setTableName(tableName);
        // Only schema, table and fetch size are set here; syncHistory adds the start and end
        // positions.
        fetchHistoryRequestDTO.setFetchSize(fetchSize);
        return fetchHistoryRequestDTO;
    }

    @Override
    public void accept(String schemaName, String tableName) {
        String fullTableName = schemaName + AT_SYMBOL + tableName;
        // put overwrites any earlier status, so a COMPLETED table is copied again.
        markAsInProgress(fullTableName);
        // Submits every NOT_COMPLETE table, not only this one, and does nothing while the running
        // flag is false; saved progress is reused if run stored some for this key, else the copy
        // starts at zero.
        execute();
    }

    /**
     * 将表标记为全量同步已完成
     *
     * @param fullTableName 模式名@表名
     */
    private void finish(String fullTableName) {
        // replace changes only an existing key, so a table that was never marked in progress is
        // not added.
        historySyncStatusMap.replace(fullTableName, HistoryFlagEnum.COMPLETED.getValue());
    }

    private void markAsInProgress(String fullTableName) {
        historySyncStatusMap.put(fullTableName, HistoryFlagEnum.NOT_COMPLETE.getValue());
    }

    @Override
    public void processOnceCompensation(FetchHistoryRequestDTO fetchHistoryRequestDTO) {
        String schemaName = fetchHistoryRequestDTO.getSchemaName();
        String tableName = fetchHistoryRequestDTO.getTableName();
        // One page on the caller's thread with the caller's positions, with no in-flight guard and
        // no progress report; exceptions reach the caller.
        FlatMessage flatMessage = httpService.getTableHistoryPaging(fetchHistoryRequestDTO);
        CanalRowChange canalRowChange = SqlUtils.getRowChange(flatMessage);
        List<SqlTemplate> sqlTemplateList = new ArrayList<>(sqlTemplateService.listDMLSqlTemplates(canalRowChange));

        if (CollectionUtils.isNotEmpty(sqlTemplateList)) {
            EffectRows result = databaseService.replaySql(fetchHistoryRequestDTO.getTableName(), sqlTemplateList);
            String table = schemaName + AT_SYMBOL + tableName;
            logger.info("[执行部分全量] success, table:{}, insert: {}", table, result.getInsertCount());
        }

    }
}
