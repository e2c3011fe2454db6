// Stand-in for Fetch2 (fetch2core): one byte range of a download that is fetched on its own.
package com.tonyodev.fetch2core;

/**
 * Empty in this stub, unlike Fetch2's DownloadBlock, which gives each block's download id,
 * position, start and end bytes and downloaded bytes.
 */
public interface DownloadBlock {
}
