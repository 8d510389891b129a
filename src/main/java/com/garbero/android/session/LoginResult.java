package com.garbero.android.session;

/**
 * What a login came to. CANT_RUN is a login whose app version may no longer run: it is restricted,
 * not failed. The constants' names travel as text, so toString() stays the name.
 */
public enum LoginResult {
    SUCCESS(false, false),
    CANT_RUN(false, true),
    WRONG_CREDENTIALS(true, false),
    WRONG_APPLICATION(true, false),
    TOO_MANY_DEVICES(true, false),
    APPLICATION_INACTIVE(true, false),
    /** The service could not be reached or gave no answer that can be read. */
    SERVICE_UNAVAILABLE(true, false);

    private final boolean failure;
    private final boolean restricted;

    LoginResult(boolean failure, boolean restricted) {
        this.failure = failure;
        this.restricted = restricted;
    }

    public boolean isFailure() {
        return failure;
    }

    public boolean isRestricted() {
        return restricted;
    }
}
