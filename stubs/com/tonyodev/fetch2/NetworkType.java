// Stand-in for Fetch2: on which networks downloads may run.
package com.tonyodev.fetch2;

public enum NetworkType {
    ALL, WIFI_ONLY
}
