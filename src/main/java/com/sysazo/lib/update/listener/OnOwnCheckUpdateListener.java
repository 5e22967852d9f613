package com.sysazo.lib.update.listener;

import com.sysazo.lib.update.adapter.IVersionAdapter;

/**
 * 自定义检测更新，需要自定义解析返回数据
 */
public interface OnOwnCheckUpdateListener {
    /**
     * @param result 返回数据
     * @return 业务基本Version字段
     */
    IVersionAdapter onJsonResult(String result);
}
