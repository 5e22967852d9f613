/*
 * Contract for an indicator bound to a ViewPager: it is itself a page-change listener, takes the
 * pager and an optional start page, moves to an item, and refreshes when the pager's data changes.
 */
package com.zenvaria.app.readingpen.booyue.widget;

import android.support.v4.view.ViewPager;

/**
 * viewpage 的下标 父类
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {

    // 将名为view的viewpage的下标，添加到此PageIndicator
    public void setViewPager(ViewPager view);

    // 将名为view的viewpage的下标，添加到此PageIndicator
    public void setViewPager(ViewPager view, int initialPosition);

    // 设置当前item的位置,切换动画效果
    public void setCurrentItem(int item);

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

    // 本指示器所属viewpage数据集改变时调用
    public void notifyDataSetChanged();
}
