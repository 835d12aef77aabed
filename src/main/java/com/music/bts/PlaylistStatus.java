/*
 * Plain status constants with no fields; three name a job under way, the rest tell how loading,
 * saving or expanding ended.
 */
package com.music.bts;

/**
 * What the playlist manager is doing, or how its last job ended.
 */
public enum PlaylistStatus {
    UNKNOWN,
    LOADING,
    EXPANDING,
    SAVING,
    STALE,
    FRESH,
    NOT_FOUND,
    ERROR_LOADING,
    SAVED,
    ERROR_SAVING,
    EXPANDED,
    ERROR_EXPANDING,
    CANCELLED_LOADING,
    CANCELLED_EXPANDING
}
