package com.ralnerex.android.control;

import com.ralnerex.sdk.android.control.events.BaseEvent;

public final class MediaControl$MediaEvent extends BaseEvent
{
    private final String url;

    public MediaControl$MediaEvent(MediaControl$MediaEvent$Type type, String url)
    {
        super(type);
        this.url = url;
    }

    public MediaControl$MediaEvent(MediaControl$MediaEvent$Type type, String url, Object obj)
    {
        super(type, obj);
        this.url = url;
    }

    public final String getUrl()
    {
        return url;
    }
}
