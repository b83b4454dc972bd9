/*
 * On each refresh of the Spring context, starts the history sync and then the live sync, using the
 * two injected services in that fixed order.
 */
package com.selnoria.onshore.extsyncclient;

import com.selnoria.onshore.extsyncclient.service.SyncHistoryService;
import com.selnoria.onshore.extsyncclient.service.SyncService;

import javax.annotation.Resource;

import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.context.event.EventListener;
import org.springframework.stereotype.Component;

@Component
public class StartupHouseKeeper {
    @Resource
    private SyncService syncService;
    @Resource
    private SyncHistoryService syncHistoryService;

    @EventListener(ContextRefreshedEvent.class)
    public void contextRefreshedEvent() {
        // History runs before the live sync. ContextRefreshedEvent can fire again on a later
        // refresh, and each time it does both runs repeat.
        syncHistoryService.run();
        syncService.run();
    }
}
