package com.sysazo.lib.update.listener;

import com.sysazo.lib.update.bean.VersionEntity;

/**
 * The state argument is one of the UpdateStatus codes (101, 102 or 103) and is passed separately
 * from the isUpdate flag.
 */
public interface OnCheckUpdateListener {
    // 检测更新回调的自定义状态
    final class UpdateStatus {
        // 有版本
        public static final int YES = 101;
        // 无版本
        public static final int NO = 102;
        // 错误
        public static final int ERROR = 103;
    }

    /**
     * 检测回调
     *
     * @param state 检测状态，见 UpdateStatus
     * @param isUpdate 是否有更新
     * @param entity 版本信息
     */
    boolean onCheckResult(int state, boolean isUpdate, VersionEntity entity);
}
