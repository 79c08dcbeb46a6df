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

    public C2DMPushControl.C2DMPushEventType getType()
    {
        return (C2DMPushControl.C2DMPushEventType) getData();
    }

    /**
     * The push parameters: a map keyed by C2DMPushMessageParams (or C2DMPushMessageParamsXMS).
     */
    public Object getParams()
    {
        return getExtra();
    }

    /**
     * The registration id carried by a REGISTRATION_ID_CHANGED event.
     */
    public String getRegistrationId()
    {
        return (String) getExtra();
    }
}
