/*
 * Holds integer command codes for a colour lamp, split into nested holders for device feedback,
 * control commands and inquiries. One feature can carry a different code in each group
 * (AUTO_LIGHT_TIME_ALARM is 3, 6 or 4), so callers must take codes from the holder matching the
 * message direction.
 */
package com.zenvaria.lib.bluetooth.extend.protocols;

/**
 * 彩灯的可扩展指令集
 */

public final class BluetoothDeviceColorLampCommandProtocol {

    public static class Feedback {
        //反馈
        public static final int STATUS = 0X01;
        public static final int ALARM_WITH_LIGHT = 9;
        public static final int EFFECT_WITH_SPEED = 0X02;
        public static final int AUTO_LIGHT_TIME_ALARM = 0X03;
        public static final int SENSOR_STATUS = 8;
        public static final int EFFECT_WITH_RGB = 10;

    }

    public static class Control {
        public static final int ON_OFF = 1;
        public static final int BRIGHTNESS = 0X02;
        public static final int COLOR = 0X03;
        public static final int EFFECT = 0X04;
        public static final int EFFECT_WITH_SPEED = 0X05;
        public static final int AUTO_LIGHT_TIME_ALARM = 6;
        public static final int POWER_OFF = 7;
        public static final int SENSOR_STATUS = 8;
        public static final int ALARM_WITH_LIGHT = 9;
        public static final int EFFECT_WITH_RGB = 10;
    }

    public static class Inquiry {
        /**
         * The value 2 is also Control.BRIGHTNESS and Feedback.EFFECT_WITH_SPEED, so a code means
         * nothing without its group.
         */
        public static final int STATUS = 0X02;
        public static final int ALARM_WITH_LIGHT = 9;
        public static final int STATUS_WITH_EFFECT_SPEED = 0X03;
        public static final int AUTO_LIGHT_TIME_ALARM = 0X04;
        public static final int SENSOR_STATUS = 8;
        public static final int EFFECT_WITH_RGB = 10;
        /**
         * At 100 this lies outside the 1 to 10 range that every other code here uses.
         */
        public static final int ALARM_INDEX = 100;
    }
}
