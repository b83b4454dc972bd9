/*
 * Declares the calls the client makes to its sync server. Each takes request DTOs or ids and
 * returns response DTOs, arrays of them, or an integer or boolean result. They cover fetching
 * table positions and binlog records, reporting errors and logs, and pushing table row counts and
 * a heartbeat. They also list unacknowledged tasks, acknowledge them by id and fetch a task by
 * type. For history compensation they read pending progress records, total counts and paged
 * history, and write progress back.
 */
package com.selnoria.onshore.extsyncclient.service;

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

import java.util.List;

/**
 * ClientTablePositionServiceImpl polls listClientTablePositions on its
 * five-second schedule and turns each array element into its two position records.
 * ErrorServiceImpl calls addClientError once per description per ten-minute window. An empty
 * position array from the server empties both local position maps on the next refresh.
 * updateClientHeartbeat takes no client id, while listClientNackTasks and
 * listClientTableHistoryUnCompleted take one explicitly. getTableHistoryPaging returns a canal
 * FlatMessage rather than a DTO.
 */
public interface HttpService {
    /**
     * 获取clientTablePosition
     *
     * @return clientTablePosition列表
     */
    ClientTablePositionResponseDTO[] listClientTablePositions();

    /**
     * 获取表变更记录
     *
     * @param requestDTO requestDTO
     * @return 表更改记录列表
     */
    TableBinlogResponseDTO[] listTableBinlogs(FetchTableBinlogRequestDTO requestDTO);

    /**
     * 增加client错误
     *
     * @param requestDTO requestDTO
     * @return 错误id
     */
    Integer addClientError(AddClientErrorRequestDTO requestDTO);

    /**
     * 增加client日志
     *
     * @param requestDTO requestDTO
     * @return 日志id
     */
    Integer addClientLog(AddClientLogRequestDTO requestDTO);

    /**
     * 更新client表的总数
     *
     * @param requestDTOList requestDTOList
     * @return 更新总数
     */
    Integer updateClientTableCounts(List<UpdateClientTableCountRequestDTO> requestDTOList);

    /**
     * 通过clientId获取待执行的任务列表
     *
     * @param clientId clientId
     * @return 待执行的任务列表
     */
    ClientTaskResponseDTO[] listClientNackTasks(Long clientId);

    /**
     * 设置任务为ack状态
     *
     * @param taskId taskId
     * @return 数据条数
     */
    Integer ackClientTask(Long taskId);

    /**
     * 更新client心跳
     *
     * @return 数据条数
     */
    Integer updateClientHeartbeat();

    /**
     * 根据clientId找到当前需要做的补偿任务
     *
     * @param clientId clientId
     * @return ClientTableHistoryRate
     */
    ClientTableHistoryRateResponseDTO[] listClientTableHistoryUnCompleted(Long clientId);

    /**
     * 根据topic返回每个topic的最小binlog时间
     *
     * @param requestDTO requestDTO
     * @return 表binlog记录列表
     */
    TableBinlogResponseDTO[] listMinBinlogTsByTopic(FetchMinBinlogTsRequestDTO requestDTO);

    /**
     * 获取表的指定的历史更改记录
     *
     * @param requestDTO requestDTO
     * @return 表历史变更记录列表
     */
    FlatMessage getTableHistoryPaging(FetchHistoryRequestDTO requestDTO);

    /**
     * 获取client_table
     *
     * @param requestDTO requestDTO
     * @return client table response
     */
    ClientTableResponseDTO getClientTable(ClientTableRequestDTO requestDTO);

    /**
     * 获取表的历史总条数
     *
     * @param requestDTO requestDTO
     * @return ClientTableHistoryTotalAndPositionDTO
     */
    ClientTableHistoryTotalAndPositionDTO getTableHistoryTotalNum(FetchHistoryRequestDTO requestDTO);

    /**
     * 更新历史补偿进度
     *
     * @param requestDTO requestDTO
     * @return true or false
     */
    Boolean updateClientTableHistoryRate(UpdateClientTableHistoryRateRequestDTO requestDTO);

    /**
     * 根据任务类型获取当前用户的任务
     *
     * @param taskType taskType
     * @return ClientTaskResponseDTO
     */
    ClientTaskResponseDTO getTaskByType(Integer taskType);
}
