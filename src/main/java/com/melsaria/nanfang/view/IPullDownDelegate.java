package com.melsaria.nanfang.view;

public interface IPullDownDelegate {
    /**
     * Lets a page turn scrolling of its pull-down list on or off.
     */
    void setScrollEnable(boolean scrollEnable);
}
