/*
 * Boots the Spring application with scheduling enabled, so any scheduled methods in the context
 * can fire once it starts.
 */
package com.selnoria.onshore.extsyncclient;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.scheduling.annotation.EnableScheduling;

@EnableScheduling
@SpringBootApplication
public class ExtSyncClientApplication {
    public static void main(String[] args) {
        SpringApplication.run(ExtSyncClientApplication.class, args);
    }

}
