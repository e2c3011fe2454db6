// Stand-in for SmartRefreshLayout: the header view shown while pulling down.
package com.scwang.smartrefresh.layout.api;

public interface RefreshHeader {
}
