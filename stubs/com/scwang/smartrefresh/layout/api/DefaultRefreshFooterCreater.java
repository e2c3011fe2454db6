// Stand-in for SmartRefreshLayout: makes the footer every SmartRefreshLayout gets by default.
package com.scwang.smartrefresh.layout.api;

import android.content.Context;

public interface DefaultRefreshFooterCreater {
    RefreshFooter createRefreshFooter(Context context);
}
