// Stand-in for React Native's EventDispatcher: dispatches each view event at once; the React context
// keeps it (ReactContext.getEmittedEvents, as event name and data).
package com.facebook.react.uimanager.events;

import com.facebook.react.bridge.ReactContext;

import java.util.AbstractMap;

public class EventDispatcher {
    private final ReactContext reactContext;

    public EventDispatcher(ReactContext reactContext) {
        this.reactContext = reactContext;
    }

    public void dispatchEvent(Event event) {
        // Dispatches at once and drops the target tag; React Native queues, coalesces and batches
        // events.
        event.dispatch((targetTag, eventName, data) -> reactContext.getEmittedEvents().add(new AbstractMap.SimpleImmutableEntry<>(eventName, data)));
    }
}
