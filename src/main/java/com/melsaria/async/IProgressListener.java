package com.melsaria.async;

/**
 * 进度回调接口
 */
public interface IProgressListener {
    /**
     * 进度改变时自动调用
     *
     * @param aProgress 完成程度
     */
    void onProgressChanged(int aProgress);
}
