package com.melsaria.async;

/**
 * 带结果回调函数。
 *
 * @param <T> 回调值的类型
 */
public interface Callback<T> {
    /**
     * 处理操作完成的回调函数
     *
     * @param result 操作的结果类型
     */
    void onCallback(T result);
}
