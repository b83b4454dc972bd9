/*
 * Stand-in for the sync server, which this machine does not have. It serves the paths the client
 * calls, from a state read from a JSON data file (see example.json): the client's tables with
 * their binlog entries, history rows and history progress, and its tasks. Bodies and answers are
 * SM4-encrypted JSON as the client sends them. It records what the client sends and prints each
 * request with its answer. Start: java -cp <client jar> -Dloader.main=com.selnoria.onshore.syncserver.SyncServerStandIn
 * org.springframework.boot.loader.PropertiesLauncher <data file> [port, default 18080]
 */
package com.selnoria.onshore.syncserver;

import com.github.wz2cool.canal.utils.model.FlatMessage;
import com.selnoria.onshore.extsyncclient.model.dto.request.AddClientErrorRequestDTO;
import com.selnoria.onshore.extsyncclient.model.dto.request.AddClientLogRequestDTO;
import com.selnoria.onshore.extsyncclient.model.dto.request.ClientTableRequestDTO;
import com.selnoria.onshore.extsyncclient.model.dto.request.FetchHistoryRequestDTO;
import com.selnoria.onshore.extsyncclient.model.dto.request.FetchTableBinlogRequestDTO;
import com.selnoria.onshore.extsyncclient.model.dto.request.UpdateClientTableCountRequestDTO;
import com.selnoria.onshore.extsyncclient.model.dto.request.UpdateClientTableHistoryRateRequestDTO;
import com.selnoria.onshore.extsyncclient.model.dto.response.ClientTableHistoryRateResponseDTO;
import com.selnoria.onshore.extsyncclient.model.dto.response.ClientTableHistoryTotalAndPositionDTO;
import com.selnoria.onshore.extsyncclient.model.dto.response.ClientTablePositionResponseDTO;
import com.selnoria.onshore.extsyncclient.model.dto.response.ClientTableResponseDTO;
import com.selnoria.onshore.extsyncclient.model.dto.response.ClientTaskResponseDTO;
import com.selnoria.onshore.extsyncclient.model.dto.response.TableBinlogResponseDTO;
import com.selnoria.onshore.extsyncclient.model.enums.HistoryFlagEnum;
import com.selnoria.onshore.extsyncclient.util.EncryptUtil;
import com.selnoria.onshore.extsyncclient.util.JSON;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

public class SyncServerStandIn {

    /**
     * The data file: the client id, its tables and its tasks.
     */
    public static class State {
        public Long clientId;
        public List<Table> tables = new CopyOnWriteArrayList<>();
        public List<ClientTaskResponseDTO> tasks = new CopyOnWriteArrayList<>();
    }

    public static class Table {
        public Long clientTableId;
        public String schemaName;
        public String tableName;
        public String pkColumn;
        public Integer binlogVersion = 1;
        /**
         * The last position the client asked binlogs after.
         */
        public Long clientPosition = 0L;
        public Integer batchSize = 100;
        public List<Binlog> binlogs = new CopyOnWriteArrayList<>();
        public FlatMessage history;
        /**
         * History progress; a table without it takes no part in the history sync.
         */
        public ClientTableHistoryRateResponseDTO historyRate;
    }

    public static class Binlog {
        public Long id;
        public FlatMessage message;
    }

    public final State state;
    public final List<AddClientErrorRequestDTO> errors = new CopyOnWriteArrayList<>();
    public final List<AddClientLogRequestDTO> logs = new CopyOnWriteArrayList<>();
    public final Map<Long, Long> tableCounts = new ConcurrentHashMap<>();
    public final List<Long> ackedTaskIds = new CopyOnWriteArrayList<>();
    public final List<FetchHistoryRequestDTO> historyRequests = new CopyOnWriteArrayList<>();
    public final AtomicInteger heartbeats = new AtomicInteger();
    private final HttpServer server;

    public SyncServerStandIn(String stateJson, int port) throws IOException {
        this.state = JSON.parseObject(stateJson, State.class);
        this.server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        this.server.createContext("/api/", this::handle);
        this.server.start();
    }

    public static void main(String[] args) throws IOException {
        String stateJson = new String(Files.readAllBytes(Paths.get(args[0])), StandardCharsets.UTF_8);
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 18080;
        new SyncServerStandIn(stateJson, port);
        System.out.println("sync server stand-in listening on http://localhost:" + port);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String route = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        Long clientId = Long.valueOf(exchange.getRequestHeaders().getFirst("clientId"));
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String requestJson = body.isEmpty() ? "" : EncryptUtil.decryptStrWithSM4(clientId, body);
        boolean knownClient = Objects.equals(clientId, state.clientId);
        int status = knownClient ? 200 : 403;
        Object answer;
        try {
            answer = knownClient ? answer(route, query, requestJson) : null;
        } catch (RuntimeException ex) {
            status = 500;
            answer = ex.toString();
        }
        String answerJson = JSON.toJSONString(answer);
        System.out.printf("[sync-server stand-in] %s%s %s -> %d %s%n", route, query == null ? "" : "?" + query, requestJson, status, answerJson);
        byte[] bytes = (status == 200 ? EncryptUtil.encryptWithSM4(clientId, answerJson) : answerJson).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream outputStream = exchange.getResponseBody()) {
            outputStream.write(bytes);
        }
    }

    private Object answer(String route, String query, String requestJson) {
        switch (route) {
            case "GET /api/client/tables/positions":
                return state.tables.stream().map(this::toPosition).toArray(ClientTablePositionResponseDTO[]::new);
            case "POST /api/table/binlogs/list":
                return listBinlogs(JSON.parseObject(requestJson, FetchTableBinlogRequestDTO.class));
            case "POST /api/client/errors":
                errors.add(JSON.parseObject(requestJson, AddClientErrorRequestDTO.class));
                return errors.size();
            case "POST /api/client/logs":
                logs.add(JSON.parseObject(requestJson, AddClientLogRequestDTO.class));
                return logs.size();
            case "PUT /api/client/tables/counts":
                UpdateClientTableCountRequestDTO[] counts = JSON.parseObject(requestJson, UpdateClientTableCountRequestDTO[].class);
                for (UpdateClientTableCountRequestDTO count : counts) {
                    tableCounts.put(count.getClientTableId(), count.getTableCount());
                }
                return counts.length;
            case "GET /api/client/nack/tasks":
                return state.tasks.stream().filter(x -> !ackedTaskIds.contains(x.getId())).toArray(ClientTaskResponseDTO[]::new);
            case "PUT /api/client/tasks/ack":
                ackedTaskIds.add(JSON.parseObject(requestJson, Long.class));
                return 1;
            case "PUT /api/client/heartbeat":
                return heartbeats.incrementAndGet() > 0 ? 1 : 0;
            case "GET /api/client/task":
                return getTaskByType(Integer.valueOf(query.substring(query.indexOf('=') + 1)));
            case "GET /api/client/tables/history/rate/list":
                return state.tables.stream().filter(x -> x.historyRate != null
                        && !Objects.equals(x.historyRate.getHistoryFlag(), HistoryFlagEnum.COMPLETED.getValue()))
                        .map(this::toHistoryRate).toArray(ClientTableHistoryRateResponseDTO[]::new);
            case "POST /api/client/tables/get":
                ClientTableRequestDTO tableRequest = JSON.parseObject(requestJson, ClientTableRequestDTO.class);
                ClientTableResponseDTO tableResponse = new ClientTableResponseDTO();
                tableResponse.setId(getTable(tableRequest.getSchemaName(), tableRequest.getTableName()).clientTableId);
                return tableResponse;
            case "POST /api/client/tables/history/total":
                FetchHistoryRequestDTO totalRequest = JSON.parseObject(requestJson, FetchHistoryRequestDTO.class);
                FlatMessage totalHistory = getTable(totalRequest.getSchemaName(), totalRequest.getTableName()).history;
                ClientTableHistoryTotalAndPositionDTO total = new ClientTableHistoryTotalAndPositionDTO();
                total.setTotal(totalHistory.getData().size());
                total.setEndPosition(totalHistory.getData().stream().mapToLong(x -> getKey(totalHistory, x)).max().orElse(0L));
                return total;
            case "POST /api/client/tables/history/list":
                return listHistory(JSON.parseObject(requestJson, FetchHistoryRequestDTO.class));
            case "PUT /api/client/tables/history/rate":
                return saveHistoryRate(JSON.parseObject(requestJson, UpdateClientTableHistoryRateRequestDTO.class));
            default:
                throw new IllegalArgumentException("no such path: " + route);
        }
    }

    private ClientTablePositionResponseDTO toPosition(Table table) {
        ClientTablePositionResponseDTO dto = new ClientTablePositionResponseDTO();
        dto.setClientTableId(table.clientTableId);
        dto.setSchemaName(table.schemaName);
        dto.setTableName(table.tableName);
        dto.setPkColumn(table.pkColumn);
        dto.setBatchSize(table.batchSize);
        dto.setClientTableBinlogVersion(table.binlogVersion);
        dto.setClientTableBinlogPosition(table.clientPosition);
        dto.setTableBinlogPosition(table.binlogs.stream().mapToLong(x -> x.id).max().orElse(0L));
        dto.setBinlogPositionDiff(dto.getTableBinlogPosition() - table.clientPosition);
        return dto;
    }

    private TableBinlogResponseDTO[] listBinlogs(FetchTableBinlogRequestDTO request) {
        Table table = getTable(request.getSchemaName(), request.getTableName());
        long after = request.getLastBinlogPosition() == null ? 0L : request.getLastBinlogPosition();
        table.clientPosition = Math.max(table.clientPosition, after);
        return table.binlogs.stream()
                .filter(x -> x.id > after)
                .sorted(Comparator.comparing(x -> x.id))
                .limit(request.getBatchSize() == null ? Long.MAX_VALUE : request.getBatchSize())
                .map(x -> {
                    TableBinlogResponseDTO dto = new TableBinlogResponseDTO();
                    dto.setId(x.id);
                    dto.setBinlogContent(JSON.toJSONString(x.message));
                    return dto;
                }).toArray(TableBinlogResponseDTO[]::new);
    }

    private ClientTaskResponseDTO getTaskByType(Integer taskType) {
        List<ClientTaskResponseDTO> tasks = state.tasks.stream()
                .filter(x -> Objects.equals(x.getTaskType(), taskType))
                .collect(Collectors.toList());
        return tasks.stream().filter(x -> !ackedTaskIds.contains(x.getId())).findFirst()
                .orElse(tasks.isEmpty() ? null : tasks.get(tasks.size() - 1));
    }

    private ClientTableHistoryRateResponseDTO toHistoryRate(Table table) {
        ClientTableHistoryRateResponseDTO dto = table.historyRate;
        dto.setId(table.clientTableId);
        dto.setClientId(state.clientId);
        dto.setSchemaName(table.schemaName);
        dto.setTableName(table.tableName);
        return dto;
    }

    /**
     * One page of history rows with a key after startPosition and before endPosition, in key
     * order.
     */
    private FlatMessage listHistory(FetchHistoryRequestDTO request) {
        historyRequests.add(request);
        FlatMessage history = getTable(request.getSchemaName(), request.getTableName()).history;
        long start = request.getStartPosition() == null ? Long.MIN_VALUE : request.getStartPosition();
        long end = request.getEndPosition() == null ? Long.MAX_VALUE : request.getEndPosition();
        FlatMessage page = new FlatMessage();
        page.setDatabase(request.getSchemaName());
        page.setTable(request.getTableName());
        page.setType("INSERT");
        page.setIsDdl(false);
        page.setPkNames(history.getPkNames());
        page.setMysqlType(history.getMysqlType());
        page.setData(history.getData().stream()
                .filter(x -> getKey(history, x) > start && getKey(history, x) < end)
                .sorted(Comparator.comparing(x -> getKey(history, x)))
                .limit(request.getFetchSize() == null ? Long.MAX_VALUE : request.getFetchSize())
                .collect(Collectors.toList()));
        return page;
    }

    private long getKey(FlatMessage history, Map<String, String> row) {
        return Long.parseLong(row.get(history.getPkNames().get(0)));
    }

    private Boolean saveHistoryRate(UpdateClientTableHistoryRateRequestDTO request) {
        Table table = state.tables.stream().filter(x -> Objects.equals(x.clientTableId, request.getId())).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("no client table " + request.getId()));
        if (table.historyRate == null) {
            table.historyRate = new ClientTableHistoryRateResponseDTO();
        }
        table.historyRate.setHistoryPosition(request.getHistoryPosition());
        table.historyRate.setHistoryTotal(request.getHistoryTotal());
        table.historyRate.setHistorySyncTotal(request.getHistorySyncTotal());
        table.historyRate.setHistoryRate(request.getHistoryRate());
        table.historyRate.setHistoryFlag(request.getHistoryFlag());
        return true;
    }

    private Table getTable(String schemaName, String tableName) {
        return state.tables.stream()
                .filter(x -> Objects.equals(x.schemaName, schemaName) && Objects.equals(x.tableName, tableName))
                .findFirst()
                .orElseThrow(() -> new IllegalArgumentException("no client table " + schemaName + "." + tableName));
    }
}
