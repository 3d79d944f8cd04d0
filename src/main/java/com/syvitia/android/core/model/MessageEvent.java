package com.syvitia.android.core.model;

/**
 * Red-dot state or a notice, posted on EventBus and sent to the SDK as JSON.
 */
public class MessageEvent {
    /**
     * Each flag, when true, marks unread messages on its side.
     */
    public boolean isHasGameNewMsg;
    public boolean isHasSnsNewMsg;
    public NoticeModel noticeMsg;
}
