/*
 * One client table as the server knows it.
 */
package com.selnoria.onshore.extsyncclient.model.dto.response;

public class ClientTableResponseDTO {
    private Long id;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
