package com.ralnerex.android.control;

import com.ralnerex.sdk.android.control.events.BaseEvent;

/**
 * The event type is stored as data and the push parameters as extra.
 */
public final class C2DMPushEvent extends BaseEvent
{
    public C2DMPushEvent(C2DMPushControl.C2DMPushEventType eventType)
    {
        super(eventType);
    }

    public C2DMPushEvent(C2DMPushControl.C2DMPushEventType eventType, Object extra)
    {
        super(eventType, extra);
    }
}
