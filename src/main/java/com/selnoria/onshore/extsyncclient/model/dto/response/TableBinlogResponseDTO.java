/*
 * One binlog entry of a table; binlogContent is a canal FlatMessage as JSON.
 */
package com.selnoria.onshore.extsyncclient.model.dto.response;

public class TableBinlogResponseDTO {
    private Long id;
    private String binlogContent;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getBinlogContent() {
        return binlogContent;
    }

    public void setBinlogContent(String binlogContent) {
        this.binlogContent = binlogContent;
    }
}
