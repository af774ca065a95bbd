/*
 * Hooks that BaseActivity.onCreate calls in order: initView, then initListener, then initData.
 */
package net.synero.signin.base;

import android.os.Bundle;

public interface Initializer {
    /**
     * 绑定视图
     */
    void initView();

    /**
     * 初始化数据
     */
    void initData(Bundle savedInstanceState);

    /**
     * 初始化监听
     */
    void initListener();
}
