// Stand-in for React Native's Event: a view event for JavaScript, sent by dispatch.
package com.facebook.react.uimanager.events;

public abstract class Event<T extends Event> {
    private int viewTag;

    protected Event() {
    }

    protected void init(int viewTag) {
        this.viewTag = viewTag;
    }

    public final int getViewTag() {
        return viewTag;
    }

    public abstract String getEventName();

    public short getCoalescingKey() {
        return 0;
    }

    public abstract void dispatch(RCTEventEmitter rctEventEmitter);
}
