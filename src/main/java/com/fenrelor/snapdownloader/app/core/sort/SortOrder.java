/*
 * Plain enum with four constants and no fields or behaviour.
 */
package com.fenrelor.snapdownloader.app.core.sort;

/**
 * Order of a list of files or playlists: by name or by time, ascending or descending.
 */
public enum SortOrder {
    NAME_ASC,
    NAME_DESC,
    TIME_ASC,
    TIME_DESC
}
