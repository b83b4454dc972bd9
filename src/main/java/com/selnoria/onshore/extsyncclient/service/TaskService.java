/*
 * Declares the scheduled run of the tasks the server holds for this client.
 */
package com.selnoria.onshore.extsyncclient.service;

public interface TaskService {
    void scheduleExecuteTasks();
}
