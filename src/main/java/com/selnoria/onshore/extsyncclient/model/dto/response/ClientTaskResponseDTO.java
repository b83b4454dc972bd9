/*
 * A task the server hands to this client; taskParam is JSON for the history tasks.
 */
package com.selnoria.onshore.extsyncclient.model.dto.response;

public class ClientTaskResponseDTO {
    private Long id;
    private Integer taskType;
    private String taskParam;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getTaskType() {
        return taskType;
    }

    public void setTaskType(Integer taskType) {
        this.taskType = taskType;
    }

    public String getTaskParam() {
        return taskParam;
    }

    public void setTaskParam(String taskParam) {
        this.taskParam = taskParam;
    }
}
