// Stand-in for Fetch2: why a request could not be queued or a download failed.
package com.tonyodev.fetch2;

public enum Error {
    NONE, UNKNOWN, REQUEST_ALREADY_EXIST, FILE_NOT_CREATED, REQUEST_NOT_SUCCESSFUL,
    CONNECTION_TIMED_OUT, NO_NETWORK_CONNECTION, UNKNOWN_IO_ERROR
}
