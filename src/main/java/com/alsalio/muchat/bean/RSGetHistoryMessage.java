package com.alsalio.muchat.bean;

import java.util.List;

/**
 * One page of history, oldest record first.
 */
public class RSGetHistoryMessage extends RSBase {
    private int current;
    private List<ChatMessage> records;

    public int getCurrent() {
        return current;
    }

    public List<ChatMessage> getRecords() {
        return records;
    }
}
