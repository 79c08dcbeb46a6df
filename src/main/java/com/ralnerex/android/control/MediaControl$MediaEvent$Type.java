package com.ralnerex.android.control;

public enum MediaControl$MediaEvent$Type {
            UPLOAD_SUCCESSFUL,
            UPLOAD_FAILED;
}
