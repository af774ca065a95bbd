/*
 * Callbacks that BaseActivity.onCreate runs in a fixed order.
 */
package net.synero.fzfp.base;

import android.os.Bundle;

/**
 * 初始化Activity的接口
 */
public interface ActivityInitializer {
    void initData();

    void initViews();

    void initPage(Bundle savedInstanceState);
}
