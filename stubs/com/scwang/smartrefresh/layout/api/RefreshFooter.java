// Stand-in for SmartRefreshLayout: the footer view shown while pulling up.
package com.scwang.smartrefresh.layout.api;

public interface RefreshFooter {
}
