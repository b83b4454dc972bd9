/*
 * Sends client errors to the server through HttpService, at most once per description per window.
 * reportError records the first time a description is seen and sends it with the client id and the
 * throwable's toString(); repeats are dropped while the entry exists. A cleanup every 3 s removes
 * entries older than 10 minutes. A description reported at 0 min is dropped at 5 min and sent
 * again once a cleanup after the 10-minute mark has removed it.
 */
package com.selnoria.onshore.extsyncclient.service.impl;

import com.selnoria.onshore.extsyncclient.model.dto.request.AddClientErrorRequestDTO;
import com.selnoria.onshore.extsyncclient.service.ErrorService;
import com.selnoria.onshore.extsyncclient.service.HttpService;
import com.selnoria.onshore.extsyncclient.service.PropertyService;

import java.sql.Timestamp;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import javax.annotation.Resource;

import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;

@Service
public class ErrorServiceImpl implements ErrorService {

    private final ConcurrentHashMap<String, Timestamp> reportTimeMap = new ConcurrentHashMap<>();
    private final Long timeout = TimeUnit.MINUTES.toMillis(10);

    @Resource
    private HttpService httpService;

    @Resource
    private PropertyService propertyService;

    @Scheduled(initialDelay = 1000, fixedRate = 3000)
    public void cleanOldReport() {
        Set<Map.Entry<String, Timestamp>> entries = new HashSet<>(reportTimeMap.entrySet());
        for (Map.Entry<String, Timestamp> entry : entries) {
            Timestamp startTime = entry.getValue();
            if (System.currentTimeMillis() - startTime.getTime() > timeout) {
                reportTimeMap.remove(entry.getKey());
            }
        }
    }

    @Override
    public void reportError(String description, Throwable ex) {
        // putIfAbsent claims the description atomically, so of two threads reporting it together
        // only one sends. The entry stays even if addClientError then fails.
        Timestamp existedOne = reportTimeMap.putIfAbsent(description, new Timestamp(System.currentTimeMillis()));
        if (Objects.nonNull(existedOne)) {
            // 排除重复上报错误
            return;
        }

        String message = ex.toString();
        AddClientErrorRequestDTO requestDTO = new AddClientErrorRequestDTO();
        requestDTO.setClientId(propertyService.getClientId());
        requestDTO.setDescription(description);
        requestDTO.setErrorMsg(message);
        httpService.addClientError(requestDTO);
    }

}
