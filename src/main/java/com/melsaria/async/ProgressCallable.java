package com.melsaria.async;

/**
 * Runs synchronously, reports progress through the listener and returns its result directly.
 */
public interface ProgressCallable<T> {
    /**
     * 带进度反馈回调接口的回调函数接口定义。
     *
     * @param progressListener 进度回调接口
     * @return 操作的返回结果
     */
    T call(IProgressListener progressListener);
}
