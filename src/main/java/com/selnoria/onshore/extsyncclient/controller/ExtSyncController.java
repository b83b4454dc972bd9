/*
 * Exposes a POST endpoint at client/table/positions that passes the call straight to HttpService
 * and returns its array of table positions as the response body.
 */
package com.selnoria.onshore.extsyncclient.controller;

import com.selnoria.onshore.extsyncclient.model.dto.response.ClientTablePositionResponseDTO;
import com.selnoria.onshore.extsyncclient.service.HttpService;

import javax.annotation.Resource;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class ExtSyncController {
    @Resource
    private HttpService httpService;

    @PostMapping("client/table/positions")
    public ClientTablePositionResponseDTO[] listClientTablePositions() {
        // No parameters or request body are read. Any exception from the service is left to the
        // global exception handler.
        return httpService.listClientTablePositions();
    }

}
