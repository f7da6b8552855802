package com.melsaria.async;

/**
 * 表示异步回调函数。
 * <p/>
 * AsyncCallable实现者需要在完成时调用其中一个回调函数。
 * <p/>
 * 此类是一个函数式接口。
 * 意味着可以用于Lambda表达式的赋值。
 *
 * @param <T> 操作成功完成事返回的结果类型。
 */
public interface AsyncCallable<T> {
    /**
     * 异步函数的主要操作。
     *
     * @param aSuccessCallback       成功时的回调函数
     * @param aExceptionCallback     失败时的回调函数
     */
    void call(Callback<T> aSuccessCallback, Callback<Exception> aExceptionCallback);
}
