/*
 * Carries a list of topic names for a request, copying the list on each set and each get so that
 * outside changes never reach the stored one.
 */
package com.selnoria.onshore.extsyncclient.model.dto.request;

import java.util.ArrayList;
import java.util.List;

public class FetchMinBinlogTsRequestDTO {

    private List<String> topicList;

    public List<String> getTopicList() {
        // A null list stays null instead of becoming an empty list.
        return topicList == null ? null : new ArrayList<>(topicList);
    }

    public void setTopicList(List<String> topicList) {
        this.topicList = topicList == null ? null : new ArrayList<>(topicList);
    }
}
