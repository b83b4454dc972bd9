/*
 * Polls the server every five seconds for this client's unacknowledged tasks and runs each one
 * synchronously on the scheduler's thread. Each task's type code is resolved to a TaskTypeEnum and
 * then to a Runnable registered in the constructor. executeTaskMap marks the types that are in
 * progress, so a type already running is skipped. A task is acked only when its action finishes
 * without throwing. Failures are logged and sent to ErrorService. Table counting fans out to a
 * fixed five-thread pool. The log report reads the tail of the newest local log file.
 */
package com.selnoria.onshore.extsyncclient.service.impl;

import com.selnoria.onshore.extsyncclient.model.bo.TaskParamBO;
import com.selnoria.onshore.extsyncclient.model.dto.request.AddClientLogRequestDTO;
import com.selnoria.onshore.extsyncclient.model.dto.request.FetchHistoryRequestDTO;
import com.selnoria.onshore.extsyncclient.model.dto.request.UpdateClientTableCountRequestDTO;
import com.selnoria.onshore.extsyncclient.model.dto.response.ClientTablePositionResponseDTO;
import com.selnoria.onshore.extsyncclient.model.dto.response.ClientTaskResponseDTO;
import com.selnoria.onshore.extsyncclient.model.enums.TaskTypeEnum;
import com.selnoria.onshore.extsyncclient.service.DatabaseService;
import com.selnoria.onshore.extsyncclient.service.ErrorService;
import com.selnoria.onshore.extsyncclient.service.HttpService;
import com.selnoria.onshore.extsyncclient.service.PropertyService;
import com.selnoria.onshore.extsyncclient.service.SyncHistoryService;
import com.selnoria.onshore.extsyncclient.service.SyncService;
import com.selnoria.onshore.extsyncclient.service.TaskService;
import com.selnoria.onshore.extsyncclient.util.JSON;
import com.selnoria.onshore.extsyncclient.util.ThreadFactoryBuilder;
import com.selnoria.onshore.extsyncclient.util.ZipUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.input.ReversedLinesFileReader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;

/**
 * @description: 任务服务
 **/
@Service
public class TaskServiceImpl implements TaskService {

    private static final Logger LOGGER = LoggerFactory.getLogger(TaskServiceImpl.class);

    /**
     * Maximum number of trailing log lines sent by reportLog.
     */
    private static final int LOG_LINE_SIZE = 200;

    /**
     * Fixed pool of five threads with an unbounded queue, used only by reportTableCount. Extra
     * count jobs wait in the queue rather than being rejected.
     */
    private final ExecutorService taskThreadPool = new ThreadPoolExecutor(
            5,
            5,
            0L,
            TimeUnit.MILLISECONDS,
            new LinkedBlockingQueue<>(),
            new ThreadFactoryBuilder().setNameFormat("task-thread-%d").build()
    );

    /**
     * In-progress marker per task type; the value is the start time, used only for the debug
     * duration log.
     */
    private final ConcurrentHashMap<TaskTypeEnum, Timestamp> executeTaskMap = new ConcurrentHashMap<>();

    /**
     * Dispatch table from task type to action, filled once in the constructor and only read
     * afterwards.
     */
    private final ConcurrentHashMap<TaskTypeEnum, Runnable> taskActionMap = new ConcurrentHashMap<>();

    @Resource
    private HttpService httpService;

    @Resource
    private PropertyService propertyService;

    @Resource
    private SyncService syncService;

    @Resource
    private SyncHistoryService syncHistoryService;

    @Resource
    private DatabaseService databaseService;

    @Resource
    private ErrorService errorService;

    public TaskServiceImpl() {
        taskActionMap.put(TaskTypeEnum.START, this::startSync);
        taskActionMap.put(TaskTypeEnum.STOP, this::stopSync);
        taskActionMap.put(TaskTypeEnum.REPORT_TABLE_COUNT, this::reportTableCount);
        taskActionMap.put(TaskTypeEnum.REPORT_LOG, this::reportLog);
        taskActionMap.put(TaskTypeEnum.HISTORY_START, this::startHistorySync);
        taskActionMap.put(TaskTypeEnum.HISTORY_STOP, this::stopHistorySync);
        taskActionMap.put(TaskTypeEnum.HISTORY_COMPENSATE, this::compensateHistory);
        taskActionMap.put(TaskTypeEnum.ADD_HISTORY_SYNC_TABLE, this::addHistorySyncTable);
    }

    @Override
    @Scheduled(initialDelay = 1000, fixedRate = 5000)
    public void scheduleExecuteTasks() {
        // One poll per tick; every returned task is handled in order before the method returns.
        ClientTaskResponseDTO[] clientTaskResponseDTOs = httpService.listClientNackTasks(propertyService.getClientId());
        for (ClientTaskResponseDTO clientTaskResponseDTO : clientTaskResponseDTOs) {
            executeTask(clientTaskResponseDTO);
        }
    }

    private void executeTask(ClientTaskResponseDTO clientTaskResponseDTO) {
        // An unknown type code is only logged, not acked, and no in-progress marker is set for it.
        Optional<TaskTypeEnum> taskTypeEnumOptional = TaskTypeEnum.valueOf(clientTaskResponseDTO.getTaskType());
        if (!taskTypeEnumOptional.isPresent()) {
            LOGGER.warn("[executeTask] error. cannot resolve task type: {}", clientTaskResponseDTO.getTaskType());
            return;
        }
        TaskTypeEnum taskTypeEnum = taskTypeEnumOptional.get();
        // putIfAbsent is atomic, so only one caller can claim a given type at a time. If another
        // call holds the marker, this task returns without running or being acked.
        Timestamp existedOne = executeTaskMap.putIfAbsent(taskTypeEnum, new Timestamp(System.currentTimeMillis()));
        if (Objects.nonNull(existedOne)) {
            return;
        }
        // The finally block also runs for the early return below, so the marker is cleared even
        // when no action is registered.
        try {
            Runnable runnable = taskActionMap.get(taskTypeEnum);
            if (Objects.isNull(runnable)) {
                LOGGER.warn("[executeTask] error. cannot find task action: {}", clientTaskResponseDTO.getTaskType());
                return;
            }
            runnable.run();
            // Acking after run() means a task whose action throws is never acked here.
            httpService.ackClientTask(clientTaskResponseDTO.getId());
            LOGGER.info("[executeTask] success, taskType: {}", clientTaskResponseDTO.getTaskType());
        } catch (Exception ex) {
            String errMsg = String.format("[executeTask] error, taskType: %d", clientTaskResponseDTO.getTaskType());
            LOGGER.error(errMsg, ex);
            errorService.reportError(errMsg, ex);
        } finally {
            // Removing the marker lets the same type run again on a later poll, whether this run
            // succeeded or failed.
            Timestamp startTime = executeTaskMap.remove(taskTypeEnum);
            if (Objects.nonNull(startTime) && LOGGER.isDebugEnabled()) {
                LOGGER.debug("[executeTask] success, taskType: {}, takeTime: {}", clientTaskResponseDTO.getTaskType(), (System.currentTimeMillis() - startTime.getTime()));
            }
        }
    }

    private void startSync() {
        syncService.run();
    }

    private void stopSync() {
        syncService.stop();
    }

    private void reportTableCount() {
        // Each table position becomes one asynchronous count job on taskThreadPool. An empty array
        // leads to an empty list being sent.
        ClientTablePositionResponseDTO[] clientTablePositionResponseDTOs = httpService.listClientTablePositions();
        List<CompletableFuture<UpdateClientTableCountRequestDTO>> futures = new ArrayList<>();
        for (ClientTablePositionResponseDTO clientTablePositionResponseDTO : clientTablePositionResponseDTOs) {
            CompletableFuture<UpdateClientTableCountRequestDTO> future = CompletableFuture.supplyAsync(() -> {
                Long tableCount = databaseService.getTableCount(clientTablePositionResponseDTO.getTableName());
                UpdateClientTableCountRequestDTO requestDTO = new UpdateClientTableCountRequestDTO();
                requestDTO.setClientTableId(clientTablePositionResponseDTO.getClientTableId());
                requestDTO.setTableCount(tableCount);
                return requestDTO;
            }, taskThreadPool);
            futures.add(future);
        }
        // Waits for all counts. If any count throws, join throws a CompletionException, which
        // executeTask catches, so no update is sent and the task is not acked.
        CompletableFuture.allOf(futures.stream().toArray(CompletableFuture<?>[]::new)).join();
        // Joining in list order keeps the request list in the same order as the positions returned
        // by the server.
        List<UpdateClientTableCountRequestDTO> requestDTOs = futures.stream().map(CompletableFuture::join).collect(Collectors.toList());
        Integer effectRows = httpService.updateClientTableCounts(requestDTOs);
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("reportTableCount success. effectRows: {}", effectRows);
        }
    }

    private void reportLog() {
        // When no log can be read, a fixed placeholder message is compressed and sent in its
        // place.
        String logContent = getLatestLogs().orElse("无法获取日志");
        String compressLogContent = ZipUtils.zipBase64(logContent);
        AddClientLogRequestDTO requestDTO = new AddClientLogRequestDTO();
        requestDTO.setClientId(propertyService.getClientId());
        requestDTO.setLogContent(compressLogContent);
        Integer effectRows = httpService.addClientLog(requestDTO);
        LOGGER.info("[reportLog] success, effectRows: {}", effectRows);
    }

    /**
     * 获取最新的日志
     */
    private Optional<String> getLatestLogs() {
        // Any IOException while locating or reading the file yields an empty result instead of
        // failing the task.
        try {
            Optional<String> latestLogFileOptional = getLatestLogFile(propertyService.getLoggingFileName());
            if (!latestLogFileOptional.isPresent()) {
                LOGGER.warn("can not find log file.");
                return Optional.empty();
            }
            File logFile = new File(latestLogFileOptional.get());
            if (!logFile.exists()) {
                LOGGER.warn("can not find log file.");
                return Optional.empty();
            }

            List<String> result = new ArrayList<>();
            try (ReversedLinesFileReader reader = new ReversedLinesFileReader(logFile, StandardCharsets.UTF_8)) {
                String line;
                // The line is read before the size check, so once 200 lines are held one more line
                // is read and discarded.
                while ((line = reader.readLine()) != null && result.size() < LOG_LINE_SIZE) {
                    result.add(line);
                }
            }
            // Lines are collected newest-first, so reversing restores file order before joining
            // them with CRLF.
            Collections.reverse(result);
            String resultStr = String.join("\r\n", result);
            return Optional.of(resultStr);
        }
        catch (IOException ex) {
            LOGGER.error("[getLatestLogs] error", ex);
            return Optional.empty();
        }
    }

    /**
     * 根据运行目录下的日志文件列表, 获取最新的日志文件路径
     */
    private Optional<String> getLatestLogFile(String logicLogFile) {
        // Only the base name is kept, so "app.log" matches any file in the working directory that
        // starts with "app." and has a log extension, compared without regard to case. That
        // includes "app.1.log" but not "application.log".
        String fileNameWithoutExtension = FilenameUtils.removeExtension(logicLogFile);
        File directory = new File(".");
        File[] files = directory.listFiles((dir, name) ->
                name.startsWith(fileNameWithoutExtension + ".") &&
                        "log".equalsIgnoreCase(FilenameUtils.getExtension(name))
        );
        if (files == null) {
            return Optional.empty();
        }
        // The newest file is the lexicographically greatest path. For example, "./app.log" beats
        // "./app.1.log" because 'l' sorts after '1'. Only the bare name is returned, which
        // resolves against the working directory.
        return Arrays.stream(files)
                .sorted(Comparator.comparing(File::getName))
                .max(Comparator.naturalOrder())
                .map(File::getName);
    }

    private void startHistorySync() {
        syncHistoryService.run();
    }

    private void stopHistorySync() {
        syncHistoryService.stop();
    }

    private void compensateHistory() {
        // The parameters are fetched again from the server by task type rather than taken from the
        // polled DTO. The JSON supplies the schema, the table and the start and end positions for
        // a single compensation run.
        ClientTaskResponseDTO responseDTO = httpService.getTaskByType(TaskTypeEnum.HISTORY_COMPENSATE.getValue());
        TaskParamBO taskParamBO = JSON.parseObject(responseDTO.getTaskParam(), TaskParamBO.class);
        FetchHistoryRequestDTO fetchHistoryRequestDTO = new FetchHistoryRequestDTO();
        fetchHistoryRequestDTO.setSchemaName(taskParamBO.getSchemaName());
        fetchHistoryRequestDTO.setTableName(taskParamBO.getTableName());
        fetchHistoryRequestDTO.setStartPosition(taskParamBO.getStart());
        fetchHistoryRequestDTO.setEndPosition(taskParamBO.getEnd());
        syncHistoryService.processOnceCompensation(fetchHistoryRequestDTO);
    }

    private void addHistorySyncTable() {
        ClientTaskResponseDTO responseDTO = httpService.getTaskByType(TaskTypeEnum.ADD_HISTORY_SYNC_TABLE.getValue());
        // Registers one schema and table pair with the history sync service from the server-side
        // task parameters.
        TaskParamBO taskParamBO = JSON.parseObject(responseDTO.getTaskParam(), TaskParamBO.class);
        syncHistoryService.accept(taskParamBO.getSchemaName(), taskParamBO.getTableName());
    }

}
