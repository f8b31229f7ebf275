package com.bravano.vvportal.viewer.base;

/**
 * What a viewer panel keeps of its own state.
 */
public class ViewerState {
    // 顶栏和底栏是否显示
    public boolean panelShown;
}
