package com.branoro.iot.sdk.config;

/**
 * Life of a configuration task: IDLE until started, RUNNING, WAITING after a resumable error, then
 * COMPLETE, ERROR or STOPPED for good.
 */
public enum ConfigState {
    STATE_IDLE,
    STATE_RUNNING,
    STATE_WAITING,
    STATE_COMPLETE,
    STATE_ERROR,
    STATE_STOPPED;

    /** Whether work of the current run may go on: only while running. */
    public boolean isCurrent() {
        return this == STATE_RUNNING;
    }

    public boolean isRunning() {
        return this == STATE_RUNNING;
    }
}
