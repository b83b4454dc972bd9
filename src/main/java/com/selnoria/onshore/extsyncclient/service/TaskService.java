/*
 * Declares a contract with no methods; implementing it adds no behaviour.
 */
package com.selnoria.onshore.extsyncclient.service;

public interface TaskService {
}
