/*
 * Acts as the HTTP client for the sync server's REST API, where each public method builds a URL
 * from `ext.sync.url` plus a fixed path, sometimes with a query parameter, and hands it to one of
 * three private helpers for GET, POST or PUT. The POST and PUT helpers serialize the body to JSON
 * and encrypt it with `EncryptUtil`, passing the client id from `PropertyService`. All three
 * helpers decrypt the response string with that same client id and parse the JSON into the
 * requested type. Some methods replace a null parse result with an empty array or a new DTO, and
 * the rest return the parse result as is.
 */
package com.selnoria.onshore.extsyncclient.service.impl;

import com.github.wz2cool.canal.utils.model.FlatMessage;
import com.selnoria.onshore.extsyncclient.model.dto.request.AddClientErrorRequestDTO;
import com.selnoria.onshore.extsyncclient.model.dto.request.AddClientLogRequestDTO;
import com.selnoria.onshore.extsyncclient.model.dto.request.ClientTableRequestDTO;
import com.selnoria.onshore.extsyncclient.model.dto.request.FetchHistoryRequestDTO;
import com.selnoria.onshore.extsyncclient.model.dto.request.FetchMinBinlogTsRequestDTO;
import com.selnoria.onshore.extsyncclient.model.dto.request.FetchTableBinlogRequestDTO;
import com.selnoria.onshore.extsyncclient.model.dto.request.UpdateClientTableCountRequestDTO;
import com.selnoria.onshore.extsyncclient.model.dto.request.UpdateClientTableHistoryRateRequestDTO;
import com.selnoria.onshore.extsyncclient.model.dto.response.ClientTableHistoryRateResponseDTO;
import com.selnoria.onshore.extsyncclient.model.dto.response.ClientTableHistoryTotalAndPositionDTO;
import com.selnoria.onshore.extsyncclient.model.dto.response.ClientTablePositionResponseDTO;
import com.selnoria.onshore.extsyncclient.model.dto.response.ClientTableResponseDTO;
import com.selnoria.onshore.extsyncclient.model.dto.response.ClientTaskResponseDTO;
import com.selnoria.onshore.extsyncclient.model.dto.response.TableBinlogResponseDTO;
import com.selnoria.onshore.extsyncclient.service.HttpService;
import com.selnoria.onshore.extsyncclient.service.PropertyService;
import com.selnoria.onshore.extsyncclient.util.EncryptUtil;
import com.selnoria.onshore.extsyncclient.util.JSON;

import java.util.List;
import java.util.Optional;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

@Service
public class HttpServiceImpl implements HttpService {

    /**
     * Base address of the sync server, joined to each path by plain string concatenation, so a
     * trailing slash here would give a double slash in every URL.
     */
    @Value("${ext.sync.url}")
    private String extSyncUrl;

    /**
     * Request bodies and responses are typed as `String` here, so the template only carries the
     * already-encrypted text and does no DTO mapping itself.
     */
    @Resource
    private RestTemplate restTemplate;

    /**
     * Source of the client id passed to every encrypt and decrypt call, read again on each
     * request.
     */
    @Resource
    private PropertyService propertyService;

    @Override
    public ClientTablePositionResponseDTO[] listClientTablePositions() {
        String url = extSyncUrl + "/api/client/tables/positions";
        ClientTablePositionResponseDTO[] result = this.getForObject(url, ClientTablePositionResponseDTO[].class);
        // If parsing yields null, an empty array is returned instead, so callers can loop over the
        // result without a null check.
        return Optional.ofNullable(result).orElse(new ClientTablePositionResponseDTO[0]);
    }

    @Override
    public TableBinlogResponseDTO[] listTableBinlogs(FetchTableBinlogRequestDTO requestDTO) {
        String url = extSyncUrl + "/api/table/binlogs/list";
        TableBinlogResponseDTO[] result = this.postForObject(url, requestDTO, TableBinlogResponseDTO[].class);
        // Same null-to-empty-array rule as `listClientTablePositions`.
        return Optional.ofNullable(result).orElse(new TableBinlogResponseDTO[0]);
    }

    @Override
    public Integer addClientError(AddClientErrorRequestDTO requestDTO) {
        String url = extSyncUrl + "/api/client/errors";
        return this.postForObject(url, requestDTO, Integer.class);
    }

    @Override
    public Integer addClientLog(AddClientLogRequestDTO requestDTO) {
        String url = extSyncUrl + "/api/client/logs";
        return this.postForObject(url, requestDTO, Integer.class);
    }

    @Override
    public Integer updateClientTableCounts(List<UpdateClientTableCountRequestDTO> requestDTOs) {
        String url = extSyncUrl + "/api/client/tables/counts";
        // The whole list is serialized as one JSON array and sent in a single PUT.
        return this.putForObject(url, requestDTOs, Integer.class);
    }

    @Override
    public ClientTaskResponseDTO[] listClientNackTasks(Long clientId) {
        // The `%d` conversion writes the `Long` id into the query string, and a null `clientId` is
        // formatted as the text "null". The parsed array is returned without a null fallback.
        String url = String.format("%s/api/client/nack/tasks?clientId=%d", extSyncUrl, clientId);
        return this.getForObject(url, ClientTaskResponseDTO[].class);
    }

    @Override
    public Integer ackClientTask(Long taskId) {
        String url = extSyncUrl + "/api/client/tasks/ack";
        // The bare task id becomes the JSON body, so it is serialized and encrypted like any DTO.
        return this.putForObject(url, taskId, Integer.class);
    }

    @Override
    public Integer updateClientHeartbeat() {
        String url = extSyncUrl + "/api/client/heartbeat";
        // Passes a null body, which still goes through JSON serialization and encryption in
        // `putForObject`.
        return this.putForObject(url, null, Integer.class);
    }

    @Override
    public ClientTableHistoryRateResponseDTO[] listClientTableHistoryUnCompleted(Long clientId) {
        String url = String.format("%s/api/client/tables/history/rate/list?clientId=%d", extSyncUrl, clientId);
        // Returned as parsed, with no empty-array fallback.
        return this.getForObject(url, ClientTableHistoryRateResponseDTO[].class);
    }

    @Override
    public TableBinlogResponseDTO[] listMinBinlogTsByTopic(FetchMinBinlogTsRequestDTO requestDTO) {
        String url = extSyncUrl + "/api/table/binlogs/min/binlogts/list";
        return this.postForObject(url, requestDTO, TableBinlogResponseDTO[].class);
    }

    @Override
    public FlatMessage getTableHistoryPaging(FetchHistoryRequestDTO fetchHistoryRequestDTO){
        String url = extSyncUrl + "/api/client/tables/history/list";
        FlatMessage result = this.postForObject(url, fetchHistoryRequestDTO, FlatMessage.class);
        // A new empty `FlatMessage` is returned when parsing yields null, so callers always get an
        // object to read.
        return Optional.ofNullable(result).orElse(new FlatMessage());
    }

    @Override
    public ClientTableResponseDTO getClientTable(ClientTableRequestDTO requestDTO) {
        String url = extSyncUrl + "/api/client/tables/get";
        ClientTableResponseDTO result = this.postForObject(url, requestDTO, ClientTableResponseDTO.class);
        // A null result is replaced by a new empty DTO, so its fields are left at their defaults.
        return Optional.ofNullable(result).orElse(new ClientTableResponseDTO());
    }

    @Override
    public ClientTableHistoryTotalAndPositionDTO getTableHistoryTotalNum(FetchHistoryRequestDTO requestDTO) {
        String url = extSyncUrl + "/api/client/tables/history/total";
        ClientTableHistoryTotalAndPositionDTO result = this.postForObject(url, requestDTO, ClientTableHistoryTotalAndPositionDTO.class);
        return Optional.ofNullable(result).orElse(new ClientTableHistoryTotalAndPositionDTO());
    }

    @Override
    public Boolean updateClientTableHistoryRate(UpdateClientTableHistoryRateRequestDTO requestDTO) {
        String url = extSyncUrl + "/api/client/tables/history/rate";
        return this.putForObject(url, requestDTO, Boolean.class);
    }

    @Override
    public ClientTaskResponseDTO getTaskByType(Integer taskType) {
        // The task type is sent as a query parameter, and the parsed single task is returned as
        // is.
        String url = String.format("%s/api/client/task?taskType=%d", extSyncUrl, taskType);
        return this.getForObject(url, ClientTaskResponseDTO.class);
    }

    /**
     * Runs the POST pipeline: serialize, encrypt, post the cipher text, decrypt the reply, parse.
     * The same client id is used for both encrypt and decrypt, so the request and the response
     * depend on one configured value.
     */
    private <T> T postForObject(String url, Object requestBody, Class<T> clazz) {
        String requestJson = JSON.toJSONString(requestBody);
        String encryptRequest = EncryptUtil.encryptWithSM4(propertyService.getClientId(), requestJson);
        String encryptResponse = restTemplate.postForObject(url, encryptRequest, String.class);
        String responseJson = EncryptUtil.decryptStrWithSM4(propertyService.getClientId(), encryptResponse);
        return JSON.parseObject(responseJson, clazz);
    }

    /**
     * The GET variant has no body to encrypt, so only the response is decrypted and parsed.
     */
    private <T> T getForObject(String url, Class<T> clazz) {
        String encryptResponse = restTemplate.getForObject(url, String.class);
        String responseJson = EncryptUtil.decryptStrWithSM4(propertyService.getClientId(), encryptResponse);
        return JSON.parseObject(responseJson, clazz);
    }

    /**
     * Uses `exchange` with PUT because `RestTemplate.put` returns nothing, and this method needs
     * the response body to decrypt. The content type is set to JSON even though the body sent is
     * the encrypted string.
     */
    private <T> T putForObject(String url, Object requestBody, Class<T> clazz) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        String requestJson = JSON.toJSONString(requestBody);
        String encryptRequest = EncryptUtil.encryptWithSM4(propertyService.getClientId(), requestJson);
        HttpEntity<String> entity = new HttpEntity<>(encryptRequest, headers);
        ResponseEntity<String> response = restTemplate.exchange(url, HttpMethod.PUT, entity, String.class);
        String encryptResponse = response.getBody();
        String responseJson = EncryptUtil.decryptStrWithSM4(propertyService.getClientId(), encryptResponse);
        return JSON.parseObject(responseJson, clazz);
    }
}
