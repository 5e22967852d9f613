/*
 * Drives a Bluetooth color lamp through one shared instance. Each public setter or getter builds a
 * LAMP_COLOR command with BluetoothDeviceCommandManager and sends it. Replies come back as raw
 * byte arrays through setCommand, and parse dispatches them on the first byte (inquiry 2 or
 * feedback 4) and then on the second byte (the protocol sub-command). Each kind of reply goes to
 * its own listener, held in a static field that the matching setter replaces, and a reply whose
 * listener is unset is dropped. When calibration is on and a status reply reports a color equal to
 * one of the eighteen Color presets, the listener gets the ColorCalibration entry at the same
 * index instead. Inquiry answers only reach listeners if the caller forwards device bytes to
 * setCommand, so the expected order is: register the listener, send the inquiry, then forward the
 * reply.
 */
package com.zenvaria.lib.bluetooth.extend.devices;

import static com.zenvaria.lib.bluetooth.commands.BluetoothDeviceCommandUtils.convertByteToInt;

import com.zenvaria.lib.bluetooth.commands.BluetoothDeviceCommandManager;
import com.zenvaria.lib.bluetooth.extend.protocols.BluetoothDeviceColorLampCommandProtocol;
import com.zenvaria.lib.bluetooth.managers.BluetoothDeviceManager.DeviceType;
import com.ifeegoo.lib.toolbox.log.LogManager;

import java.util.ArrayList;
import java.util.List;

public final class BluetoothDeviceColorLampManager {
	/**
	 * Created eagerly when the class loads, and getInstance hands out this object.
	 */
	private static BluetoothDeviceColorLampManager sBluetoothDeviceCommonLampManager = new BluetoothDeviceColorLampManager();
	/**
	 * The listener fields are static, so every caller of getInstance shares them. Each setter
	 * replaces the previous listener, and passing null stops that kind of callback because parse
	 * checks for null before invoking it.
	 */
	private static OnBluetoothDeviceColorLampStatusChangedListener sOnBluetoothDeviceColorLampStatusChangedListener;
	private static OnBluetoothDeviceColorLampAlarmWithLightChangedListener sOnBluetoothDeviceColorLampAlarmWithLightChangedListener;
	private static OnBluetoothDeviceColorLampAutoChangedListener sOnBluetoothDeviceAutoChangedListener;
	private static OnBluetoothDeviceColorLampAutoInquiryListener sOnBluetoothDeviceColorLampAutoInquiryListener;
	private static OnBluetoothDeviceColorLampSenorChangedListener sOnBluetoothDeviceColorLampSenorChangedListener;
	private static OnBluetoothDeviceColorLampRingingAlarmIndexListener sOnBluetoothDeviceColorLampRingingAlarmIndexListener;
	/**
	 * Read by parse on each status reply. It defaults to true, so preset colors are reported in
	 * their calibrated form until setColorCalibration(false) is called.
	 */
	private static boolean sIsColorCalibration = true;
	/**
	 * Parallel tables: index i of mColors holds the preset as the lamp reports it, and index i of
	 * mColorsCalibration holds what listeners receive. Both must keep the same size and order,
	 * because parse finds i in mColors and then calls mColorsCalibration.get(i).
	 */
	private List<int[]>mColors = new ArrayList<int[]>();
	private List<int[]>mColorsCalibration = new ArrayList<int[]>();
	
	/**
	 * Returns the shared instance built at class load. The null branch only re-creates it if the
	 * field is null.
	 */
	public static BluetoothDeviceColorLampManager getInstance() {
		if (sBluetoothDeviceCommonLampManager == null) {
			sBluetoothDeviceCommonLampManager = new BluetoothDeviceColorLampManager();
		}
		return sBluetoothDeviceCommonLampManager;
	}
	
	/**
	 * Fills both tables in the same order, COLOR_1 through COLOR_18, so equal numbers pair up at
	 * equal indexes.
	 */
	private BluetoothDeviceColorLampManager() {
		mColors.add(Color.COLOR_1);
		mColors.add(Color.COLOR_2);
		mColors.add(Color.COLOR_3);
		mColors.add(Color.COLOR_4);
		mColors.add(Color.COLOR_5);
		mColors.add(Color.COLOR_6);
		mColors.add(Color.COLOR_7);
		mColors.add(Color.COLOR_8);
		mColors.add(Color.COLOR_9);
		mColors.add(Color.COLOR_10);
		mColors.add(Color.COLOR_11);
		mColors.add(Color.COLOR_12);
		mColors.add(Color.COLOR_13);
		mColors.add(Color.COLOR_14);
		mColors.add(Color.COLOR_15);
		mColors.add(Color.COLOR_16);
		mColors.add(Color.COLOR_17);
		mColors.add(Color.COLOR_18);
		
		mColorsCalibration.add(ColorCalibration.COLOR_1);
		mColorsCalibration.add(ColorCalibration.COLOR_2);
		mColorsCalibration.add(ColorCalibration.COLOR_3);
		mColorsCalibration.add(ColorCalibration.COLOR_4);
		mColorsCalibration.add(ColorCalibration.COLOR_5);
		mColorsCalibration.add(ColorCalibration.COLOR_6);
		mColorsCalibration.add(ColorCalibration.COLOR_7);
		mColorsCalibration.add(ColorCalibration.COLOR_8);
		mColorsCalibration.add(ColorCalibration.COLOR_9);
		mColorsCalibration.add(ColorCalibration.COLOR_10);
		mColorsCalibration.add(ColorCalibration.COLOR_11);
		mColorsCalibration.add(ColorCalibration.COLOR_12);
		mColorsCalibration.add(ColorCalibration.COLOR_13);
		mColorsCalibration.add(ColorCalibration.COLOR_14);
		mColorsCalibration.add(ColorCalibration.COLOR_15);
		mColorsCalibration.add(ColorCalibration.COLOR_16);
		mColorsCalibration.add(ColorCalibration.COLOR_17);
		mColorsCalibration.add(ColorCalibration.COLOR_18);
	}
	/*******************设置灯状态监听*******************/
	public interface OnBluetoothDeviceColorLampStatusChangedListener {
		/**
		 * The seven-argument form carries STATUS replies and the eleven-argument form carries
		 * STATUS_WITH_EFFECT_SPEED replies. commandType is CommandType.INQUIRY or
		 * CommandType.FEEDBACK depending on which branch of parse produced the call.
		 */
		void onBluetoothDeviceColorLampStatusChanged(int commandType, boolean power, int mode, int colorRed, int colorGreen, int colorBlue, int brightness);
		void onBluetoothDeviceColorLampStatusChanged(int commandType, boolean power, int mode, int model, int colorRed, int colorGreen, int colorBlue, int brightness, int effect, int min, int speed);
	}
	
	public void setOnBluetoothDeviceColorLampStatusChangedListener(OnBluetoothDeviceColorLampStatusChangedListener onBluetoothDeviceCommonLampStatusChangedListener) {
		sOnBluetoothDeviceColorLampStatusChangedListener = onBluetoothDeviceCommonLampStatusChangedListener;
	}
	
	/**
	 * Values of a reply's first byte that parse understands. Outgoing control commands use the
	 * literal type 0x03, which has no constant here.
	 */
	public static final class CommandType {
		public static final int INQUIRY = 2;
		public static final int FEEDBACK = 4;
	}
	
	public static final class StatusType {
		public static final int STATUS = 2;
		public static final int STATUS_WITH_EFFECT_SPEED = 3;
	}
	
	/**
	 * 获取灯状态
	 */
	public void getStatus(int type) {
		// The type picks the inquiry, and any other value sends nothing. The count of zero
		// placeholders (six or ten) equals the reply length parse accepts for that sub-command
		// (eight or twelve) minus its two header bytes.
		switch (type) {
		//未带特效
		case StatusType.STATUS:
			BluetoothDeviceCommandManager.send(BluetoothDeviceCommandManager.build(DeviceType.LAMP_COLOR, BluetoothDeviceColorLampManager.CommandType.INQUIRY,
					BluetoothDeviceColorLampCommandProtocol.Inquiry.STATUS, 0, 0, 0, 0, 0, 0));
			break;
		//带特效
		case StatusType.STATUS_WITH_EFFECT_SPEED:
			BluetoothDeviceCommandManager.send(BluetoothDeviceCommandManager.build(DeviceType.LAMP_COLOR, BluetoothDeviceColorLampManager.CommandType.INQUIRY,
					BluetoothDeviceColorLampCommandProtocol.Inquiry.STATUS_WITH_EFFECT_SPEED, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0));
			break;
		default:
			break;
		}
	}
	
	/*******************基本功能*******************/
	public static final class Brightness {
		/**
		 * Bounds for brightness. No method in this class clamps values to them, so callers keep
		 * values in range.
		 */
		public static final int MIN = 1;
		public static final int MAX = 16;
	}
	
	/**
	 * 打开灯
	 */
	public void turnOn() {
		// ON_OFF takes 1 for on and 2 for off. This is the same 1/2 encoding that status replies
		// use in their power byte.
		BluetoothDeviceCommandManager.send(BluetoothDeviceCommandManager.build(DeviceType.LAMP_COLOR, 0x03, BluetoothDeviceColorLampCommandProtocol.Control.ON_OFF, 0x01));
	}
	
	/**
	 * 关闭灯
	 */
	public void turnOff() {
		BluetoothDeviceCommandManager.send(BluetoothDeviceCommandManager.build(DeviceType.LAMP_COLOR, 0x03, BluetoothDeviceColorLampCommandProtocol.Control.ON_OFF, 0x02));
	}
	
	/********************灯模式********************/
	public static class Color {
		/**
		 * RGB triples as the lamp reports them. parse compares incoming color bytes against these
		 * exactly, so a color that differs by one in any channel gets no calibration.
		 */
		public static final int COLOR_1[] = {0, 0, 255};
		public static final int COLOR_2[] = {0, 89, 255};
		public static final int COLOR_3[] = {0, 163, 255};
		public static final int COLOR_4[] = {105, 0, 255};
		public static final int COLOR_5[] = {66, 0, 77};
		public static final int COLOR_6[] = {25, 38, 69};
		public static final int COLOR_7[] = {0, 255, 0};
		public static final int COLOR_8[] = {255, 0, 178};
		public static final int COLOR_9[] = {255, 0, 64};
		public static final int COLOR_10[] = {136, 255, 0};
		public static final int COLOR_11[] = {0, 255, 50};
		public static final int COLOR_12[] = {255, 0, 0};
		public static final int COLOR_13[] = {210, 88, 8};
		public static final int COLOR_14[] = {255, 134, 0};
		public static final int COLOR_15[] = {255, 54, 0};
		public static final int COLOR_16[] = {226, 15, 6};
		public static final int COLOR_17[] = {255, 17, 0};
		public static final int COLOR_18[] = {255 ,36, 0};
	}
	
	public static final class ColorCalibration {
		/**
		 * COLOR_n here replaces Color.COLOR_n in listener callbacks. Example: a reply of 255,0,0
		 * matches Color.COLOR_12 at index 11 and is reported as 195,13,35.
		 */
		public static final int COLOR_1[] = {0, 0, 220};
		public static final int COLOR_2[] = {13, 69, 200};
		public static final int COLOR_3[] = {0, 110, 184};
		public static final int COLOR_4[] = {66, 1, 193};
		public static final int COLOR_5[] = {135, 71, 255};
		public static final int COLOR_6[] = {61, 196, 251};
		public static final int COLOR_7[] = {0, 120, 0};
		public static final int COLOR_8[] = {184, 97, 255};
		public static final int COLOR_9[] = {249, 11, 208};
		public static final int COLOR_10[] = {0, 154, 68};
		public static final int COLOR_11[] = {129, 194, 31};
		public static final int COLOR_12[] = {195, 13, 35};
		public static final int COLOR_13[] = {199, 218, 129};
		public static final int COLOR_14[] = {255, 255, 1};
		public static final int COLOR_15[] = {248, 182, 42};
		public static final int COLOR_16[] = {255, 125, 150};
		public static final int COLOR_17[] = {233, 84, 18};
		public static final int COLOR_18[] = {243, 152, 1};
	}
	
	/**
	 * 灯效果
	 */
	public static class Effect {
		/**
		 * Values for the effect argument of the setEffect overloads. In extended status replies,
		 * parse passes the effect byte through unconverted.
		 */
		public static final int NORMAL = 0;
		public static final int BREATH = 1;
		public static final int RANDOM = 2;
		public static final int RHYTHM = 3;
		public static final int RAINBOW = 4;
		public static final int PULSE = 5;
		public static final int FLASHING = 6;
		public static final int CANDLE = 7;
	}
	
	/**根据颜色设置灯
	 * @param rgb
	 */
	public void setColor(int[] rgb) {
		// Reads only rgb[0] to rgb[2]. A shorter array throws ArrayIndexOutOfBoundsException
		// before anything is sent, extra entries are ignored, and the Color presets fit this shape
		// directly.
		BluetoothDeviceCommandManager.send(BluetoothDeviceCommandManager.build(DeviceType.LAMP_COLOR, 0x03, BluetoothDeviceColorLampCommandProtocol.Control.COLOR, 
				rgb[0], rgb[1], rgb[2]));
	}
	
	/**根据RGB设置灯效果
	 * @param red
	 * @param green
	 * @param blue
	 */
	public void setColor(int red, int green, int blue) {
		// Sends the three components as given, with no range check in this method.
		BluetoothDeviceCommandManager.send(BluetoothDeviceCommandManager.build(DeviceType.LAMP_COLOR, 0x03, BluetoothDeviceColorLampCommandProtocol.Control.COLOR, 
				red, green, blue));
	}
	
	/**
	 * 设置灯效果
	 * @param effect
	 */
	public void setEffect(int effect) {
		// The EFFECT sub-command carries only the effect value; the overloads below pick other
		// sub-commands to add a speed or a color.
		BluetoothDeviceCommandManager.send(BluetoothDeviceCommandManager.build(DeviceType.LAMP_COLOR, 0x03, BluetoothDeviceColorLampCommandProtocol.Control.EFFECT, effect));
	}
	
	/**设置灯效果及速度
	 * @param effect
	 * @param speed
	 */
	public void setEffect(int effect, int speed) {
		// Uses EFFECT_WITH_SPEED, so the lamp gets the effect followed by the speed.
		BluetoothDeviceCommandManager.send(BluetoothDeviceCommandManager.build(DeviceType.LAMP_COLOR, 0x03, BluetoothDeviceColorLampCommandProtocol.Control.EFFECT_WITH_SPEED, effect, speed));
	}
	
	/**
	 * Uses EFFECT_WITH_RGB, sending the effect first and then the three color components.
	 */
	public void setEffect(int effect, int red, int green, int blue) {
		BluetoothDeviceCommandManager.send(BluetoothDeviceCommandManager.build(DeviceType.LAMP_COLOR, 0x03, BluetoothDeviceColorLampCommandProtocol.Control.EFFECT_WITH_RGB, effect
				, red, green, blue));
	}
	
	/*******************定时唤醒设置*******************/
	public interface OnBluetoothDeviceColorLampAlarmWithLightChangedListener {
		/**
		 * commandType here is the literal 1 for inquiry replies and 2 for feedback replies, not
		 * the CommandType values the status listener receives.
		 */
		void onBluetoothDeviceColorLampAlarmWithLightChanged(int commandType, int index, int lightType, int sunriseTime, int totalTime, boolean enableMusic, int brightness, int coldAndWarm, int speed);
	}
	
	public void setOnBluetoothDeviceColorLampAlarmWithLightListener(OnBluetoothDeviceColorLampAlarmWithLightChangedListener onBluetoothDeviceAlarmChangedListener) {
		sOnBluetoothDeviceColorLampAlarmWithLightChangedListener = onBluetoothDeviceAlarmChangedListener;
	}
	
	/**获得定时唤醒设置
	 * @param index
	 */
	public void getStatusAlarmWithLight(int index) {
		// Sends the alarm index followed by seven zeros, matching the ten-byte reply parse
		// expects. The two alarm setters below send ALARM_WITH_LIGHT control with a second value
		// of 1 for the plain lamp (RGB sent as zeros) or 2 for the color lamp, and encode mute as
		// 1 for muted and 2 for not muted.
		BluetoothDeviceCommandManager.send(BluetoothDeviceCommandManager.build(DeviceType.LAMP_COLOR, CommandType.INQUIRY, BluetoothDeviceColorLampCommandProtocol.Inquiry.ALARM_WITH_LIGHT, index, 0, 0, 0, 0, 0, 0, 0));
	}
	
	/**通用灯定时唤醒
	 * @param index
	 * @param brightness
	 * @param coldAndWarm
	 * @param mute
	 */
	public void setAlarmWithCommonLight(int index, int brightness, int coldAndWarm, boolean mute) {
		// 1: 通用灯, 静音 1 / 非静音 2
		BluetoothDeviceCommandManager.send(BluetoothDeviceCommandManager.build(DeviceType.LAMP_COLOR, 0x03, BluetoothDeviceColorLampCommandProtocol.Control.ALARM_WITH_LIGHT, index, 
				1, brightness, coldAndWarm, !mute ? 2 : 1, 0, 0, 0));
	}
	
	/**彩色灯定时唤醒
	 * @param index
	 * @param brightness
	 * @param coldAndWarm
	 * @param mute
	 * @param colorRed
	 * @param colorGreen
	 * @param colorBlue
	 */
	public void setAlarmWithColorLight(int index, int brightness, int coldAndWarm, boolean mute, int colorRed, int colorGreen, int colorBlue) {
		// 2: 彩色灯, 静音 1 / 非静音 2
		BluetoothDeviceCommandManager.send(BluetoothDeviceCommandManager.build(DeviceType.LAMP_COLOR, 0x03, BluetoothDeviceColorLampCommandProtocol.Control.ALARM_WITH_LIGHT, index, 
				2, brightness, coldAndWarm, !mute ? 2 : 1, colorRed, colorGreen, colorBlue));
	}
	
	/*******************自动设置*******************/
	public static final class AutoType {
		/**
		 * Selector sent as the first value of AUTO_LIGHT_TIME_ALARM commands. Replies carry it
		 * back as their autoType argument.
		 */
		public static final int AUTO_LIGHT = 1;
		public static final int AUTO_MUSIC = 2;
		public static final int AUTO_ALARM = 3;
	}
	
	public interface OnBluetoothDeviceColorLampAutoChangedListener {
		/**
		 * Fed by feedback replies: the start/end form comes from nine-byte replies and the
		 * single-time form from seven-byte replies. result is true only when the lamp's result
		 * byte is 1.
		 */
		void onBluetoothDeviceColorLampAutoChanged(boolean result, int autoType, boolean power, int startHour, int startMinute, int endHour, int endMinute);
		void onBluetoothDeviceColorLampAutoChanged(boolean result, int autoType, boolean power, int hour, int minute);
	}
	public void setOnBluetoothDeviceColorLampAutoChangedListener(OnBluetoothDeviceColorLampAutoChangedListener onBluetoothDeviceAutoChangedListener) {
		sOnBluetoothDeviceAutoChangedListener = onBluetoothDeviceAutoChangedListener;
	}
	
	/**设置自动灯
	 * @param power
	 * @param startHour
	 * @param startMinute
	 * @param endHour
	 * @param endMinute
	 */
	public void setAutoLight(boolean power, int startHour, int startMinute, int endHour, int endMinute) {
		// Power is encoded 1 for on and 2 for off, followed by start and end times as hour/minute
		// pairs. Example: on from 7:30 to 22:00 sends AUTO_LIGHT, 1, 7, 30, 22, 0.
		BluetoothDeviceCommandManager.send(BluetoothDeviceCommandManager.build(DeviceType.LAMP_COLOR, 0x03, BluetoothDeviceColorLampCommandProtocol.Control.AUTO_LIGHT_TIME_ALARM, AutoType.AUTO_LIGHT, 
				power ? 1 : 2, startHour, startMinute, endHour, endMinute));
	}
	
	/**设置自动音乐
	 * @param power
	 * @param startHour
	 * @param startMinute
	 * @param endHour
	 * @param endMinute
	 */
	public void setAutoMusic(boolean power, int startHour, int startMinute, int endHour, int endMinute) {
		// Same layout as setAutoLight; only the AutoType selector differs.
		BluetoothDeviceCommandManager.send(BluetoothDeviceCommandManager.build(DeviceType.LAMP_COLOR, 0x03, BluetoothDeviceColorLampCommandProtocol.Control.AUTO_LIGHT_TIME_ALARM, AutoType.AUTO_MUSIC, 
				power ? 1 : 2, startHour, startMinute, endHour, endMinute));
	}
	
	public void setAutoAlarm(boolean power, int hour, int minute) {
		// An alarm has one time instead of a range, so four values follow the sub-command instead
		// of six.
		BluetoothDeviceCommandManager.send(BluetoothDeviceCommandManager.build(DeviceType.LAMP_COLOR, 0x03, BluetoothDeviceColorLampCommandProtocol.Control.AUTO_LIGHT_TIME_ALARM, AutoType.AUTO_ALARM, 
				power ? 1 : 2, hour, minute));
	}
	
	/*******************自动查询*******************/
	public interface OnBluetoothDeviceColorLampAutoInquiryListener {
		/**
		 * The six-argument form comes from eight-byte inquiry replies; the seven-argument form,
		 * with music, color temperature and speed, comes from nine-byte replies.
		 */
		void onBluetoothDeviceColorLampAutoInquiry(int autoType, boolean power, int startHour, int startMinute, int endHour, int endMinute);
		void onBluetoothDeviceColorLampAutoInquiry(int autoType, boolean power, int hour, int minute, boolean enableMusic, int coldAndWarm, int speed);
	}
	public void setOnBluetoothDeviceColorLampAutoInquiryListener(OnBluetoothDeviceColorLampAutoInquiryListener onBluetoothDeviceColorLampAutoInquiryListener) {
		sOnBluetoothDeviceColorLampAutoInquiryListener = onBluetoothDeviceColorLampAutoInquiryListener;
	}
	
	public void getAutoMusicTime() {
		// The answer goes to the auto inquiry listener, not to the auto changed listener used for
		// feedback.
		BluetoothDeviceCommandManager.send(BluetoothDeviceCommandManager.build(DeviceType.LAMP_COLOR, CommandType.INQUIRY, BluetoothDeviceColorLampCommandProtocol.Inquiry.AUTO_LIGHT_TIME_ALARM, AutoType.AUTO_MUSIC));
	}
	
	public void getAutoAlarmTime() {
		BluetoothDeviceCommandManager.send(BluetoothDeviceCommandManager.build(DeviceType.LAMP_COLOR, CommandType.INQUIRY, BluetoothDeviceColorLampCommandProtocol.Inquiry.AUTO_LIGHT_TIME_ALARM, AutoType.AUTO_ALARM));
	}
	
	public void getAutoLightTime() {
		BluetoothDeviceCommandManager.send(BluetoothDeviceCommandManager.build(DeviceType.LAMP_COLOR, CommandType.INQUIRY, BluetoothDeviceColorLampCommandProtocol.Inquiry.AUTO_LIGHT_TIME_ALARM, AutoType.AUTO_LIGHT));
	}
	
	/*******************传感器*******************/
	public static final class Sensor {
		/**
		 * Sensor selectors sent by getSenorStatus and setSenorStatus. Sensor replies carry the
		 * same value in their third byte.
		 */
		public static final int VIBRATION = 1;
		public static final int LIGHT = 2;
	}
	
	public interface OnBluetoothDeviceColorLampSenorChangedListener {
		/**
		 * parse calls the vibration or the light method according to the sensor byte of the reply,
		 * passing true for state 1 and false for state 2.
		 */
		void onBluetoothDeviceColorLampSenorVibrationChanged(boolean isOn);
		void onBluetoothDeviceColorLampSenorLightChanged(boolean isOn);
	}
	public void setOnBluetoothDeviceColorLampSenorChangedListener(OnBluetoothDeviceColorLampSenorChangedListener onBluetoothDeviceColorLampSenorChangedListener) {
		sOnBluetoothDeviceColorLampSenorChangedListener = onBluetoothDeviceColorLampSenorChangedListener;
	}
	
	public void getSenorStatus(int type) {
		// Sends the sensor type and a zero placeholder; the matching reply is four bytes long.
		BluetoothDeviceCommandManager.send(BluetoothDeviceCommandManager.build(DeviceType.LAMP_COLOR, CommandType.INQUIRY, BluetoothDeviceColorLampCommandProtocol.Inquiry.SENSOR_STATUS, type, 0));
	}
	
	public void setSenorStatus(int type, boolean isOn) {
		// isOn is encoded 1 for on and 2 for off, matching how sensor replies are decoded.
		BluetoothDeviceCommandManager.send(BluetoothDeviceCommandManager.build(DeviceType.LAMP_COLOR, 0x03, BluetoothDeviceColorLampCommandProtocol.Control.SENSOR_STATUS, type, isOn ? 1 : 2));
	}
	
	/*******************当前响铃的闹钟*******************/
	public interface OnBluetoothDeviceColorLampRingingAlarmIndexListener {
		/**
		 * Receives the reply byte as a plain signed Java byte widened to int.
		 */
		void onBluetoothDeviceColorLampRingingAlarmIndex(int index);
	}
	public void getRingingAlarmIndex(OnBluetoothDeviceColorLampRingingAlarmIndexListener onBluetoothDeviceColorLampRingingAlarmIndexListener) {
		// Stores the callback before sending, so it is in place when the reply is parsed. A later
		// call replaces it, and the earlier callback then gets no further replies.
		sOnBluetoothDeviceColorLampRingingAlarmIndexListener = onBluetoothDeviceColorLampRingingAlarmIndexListener;
		BluetoothDeviceCommandManager.send(BluetoothDeviceCommandManager.build(DeviceType.LAMP_COLOR, CommandType.INQUIRY, BluetoothDeviceColorLampCommandProtocol.Inquiry.ALARM_INDEX, 0x00));
	}
	
	public void setColorCalibration(boolean isCalibration) {
		// Takes effect on the next status reply parsed, for both inquiry and feedback.
		sIsColorCalibration = isCalibration;
	}
	
	public void powerOff() {
		// Uses the separate POWER_OFF sub-command with value 1, unlike turnOff, which sends ON_OFF
		// with 2.
		BluetoothDeviceCommandManager.send(BluetoothDeviceCommandManager.build(DeviceType.LAMP_COLOR, 0x03,
				BluetoothDeviceColorLampCommandProtocol.Control.POWER_OFF, 1));
	}
	
	public void setCommand(byte[] command) {
		// The command must be non-null and hold at least two bytes, because parse reads command[0]
		// and command[1] before any length check. Unknown types and sub-commands are ignored.
		parse(command);
	}
	
	private void parse(byte[] command) {
		// The byte switch works with int constants because 2 and 4 fit in a byte; other first-byte
		// values fall to default and are ignored.
		switch (command[0]) {
		//询问
		case CommandType.INQUIRY:
			switch (command[1]) {
			//彩色灯询问指令
			case BluetoothDeviceColorLampCommandProtocol.Inquiry.STATUS:
				// Layout: [2] power (1 on, 2 off), [3] mode, [4..6] RGB, [7] brightness. Java
				// bytes are signed, so fields passed without convertByteToInt, such as mode and
				// brightness, arrive in -128..127. A wrong length is logged even when no listener
				// is set, because length is checked first.
				if (command.length == 8) {
					if (sOnBluetoothDeviceColorLampStatusChangedListener != null) {
						// Rejects a power byte other than 1 or 2, or a brightness byte above 100,
						// and logs the reply instead of calling back.
						if ((command[2] == 1 || command[2] == 2) && command[7] <= 100) {
							if (mColors == null || mColors.size() <= 0) {
								// This break leaves the whole switch, so an empty color table
								// produces no callback at all.
								break;
							}
							boolean isCommon = false;
							if (sIsColorCalibration) {
								// Linear scan where the first exact match wins and the inner break
								// prevents a second callback. Example: a reply of 0,0,255 matches
								// index 0, and the listener gets 0,0,220.
								for (int i = 0; i < mColors.size(); i++) {
									int[] color = mColors.get(i);
									if (convertByteToInt(command[4]) == color[0] && 
											convertByteToInt(command[5]) == color[1] && 
											convertByteToInt(command[6]) == color[2]) {
										isCommon = true;
										sOnBluetoothDeviceColorLampStatusChangedListener.onBluetoothDeviceColorLampStatusChanged(CommandType.INQUIRY, command[2] == 1, 
												command[3], mColorsCalibration.get(i)[0], mColorsCalibration.get(i)[1], mColorsCalibration.get(i)[2], command[7]);
										break;
									}
								}
							}
							// Reached when calibration is off or no preset matched, so the
							// converted reply colors pass through unchanged.
							if (!isCommon) {
								sOnBluetoothDeviceColorLampStatusChangedListener.onBluetoothDeviceColorLampStatusChanged(CommandType.INQUIRY, command[2] == 1, 
										command[3], convertByteToInt(command[4]), convertByteToInt(command[5]), convertByteToInt(command[6]), command[7]);
							}
						} else {
							LogManager.d("ifeegoo", "\u65e0\u6548\u547d\u4ee4");
						}
					}
				} else {
					LogManager.d("command", "\u65e0\u6548\u7684\u53cd\u9988\u72b6\u6001\u547d\u4ee4");
				}
				break;
			//细雨灯询问指令
			case BluetoothDeviceColorLampCommandProtocol.Inquiry.STATUS_WITH_EFFECT_SPEED:
				// Layout: [2] power, [3] mode, [4] model, [5..7] RGB, [8] brightness, [9] effect,
				// [10] min, [11] speed. Unlike STATUS, a wrong length is dropped without a log.
				if (command.length == 12) {
					if (sOnBluetoothDeviceColorLampStatusChangedListener != null) {
						if (sOnBluetoothDeviceColorLampStatusChangedListener != null) {
							if (command[2] == 1 || command[2] == 2) {
								if (mColors == null || mColors.size() <= 0) {
									break;
								}
								boolean isCommon = false;
								if (sIsColorCalibration) {
									for (int i = 0; i < mColors.size(); i++) {
										int[] color = mColors.get(i);
										// Color starts at byte 5 here because the model byte at 4
										// shifts it one slot compared with STATUS.
										if (convertByteToInt(command[5]) == color[0] && 
												convertByteToInt(command[6]) == color[1] && 
												convertByteToInt(command[7]) == color[2]) {
											isCommon = true;
											sOnBluetoothDeviceColorLampStatusChangedListener.onBluetoothDeviceColorLampStatusChanged(CommandType.INQUIRY, command[2] == 1, 
													command[3], convertByteToInt(command[4]), mColorsCalibration.get(i)[0], mColorsCalibration.get(i)[1], mColorsCalibration.get(i)[2], command[8], command[9], command[10], command[11]);
											break;
										}
									}
								}
								if (!isCommon) {
									sOnBluetoothDeviceColorLampStatusChangedListener.onBluetoothDeviceColorLampStatusChanged(CommandType.INQUIRY, command[2] == 1, 
											command[3], convertByteToInt(command[4]), convertByteToInt(command[5]), convertByteToInt(command[6]), convertByteToInt(command[7]), command[8], command[9], command[10], command[11]);
								}
							} else {
								LogManager.d("ifeegoo", "\u65e0\u6548\u547d\u4ee4");
							}
						}
					}
				}
				break;
				//定时唤醒
			case BluetoothDeviceColorLampCommandProtocol.Inquiry.ALARM_WITH_LIGHT:
				// Layout: [2] index, [3] light type, [4] sunrise time, [5] total time, [6] music
				// flag (1 means enabled), [7] brightness, [8] color temperature, [9] speed.
				// Replies of any other length are dropped silently.
				if (sOnBluetoothDeviceColorLampAlarmWithLightChangedListener != null) {
					if (command.length == 10) {
						sOnBluetoothDeviceColorLampAlarmWithLightChangedListener.onBluetoothDeviceColorLampAlarmWithLightChanged(1, 
								command[2], command[3], convertByteToInt(command[4]), convertByteToInt(command[5]), command[6] == 1, convertByteToInt(command[7]), 
								convertByteToInt(command[8]), convertByteToInt(command[9]));
					}
				}
				break;
				//自动 音乐 、灯、闹钟查询指令
			case BluetoothDeviceColorLampCommandProtocol.Inquiry.AUTO_LIGHT_TIME_ALARM:
				if (sOnBluetoothDeviceColorLampAutoInquiryListener != null) {
					// The reply length picks the layout. With eight bytes, [4..7] are start and
					// end hour and minute; with nine bytes, [4] and [5] are hour and minute, [6]
					// is the music flag, [7] color temperature and [8] speed.
					if (command.length == 8) {
						sOnBluetoothDeviceColorLampAutoInquiryListener.onBluetoothDeviceColorLampAutoInquiry(command[2], command[3] == 1, 
							command[4], command[5], command[6], command[7]);
					} else if (command.length == 9) {
						sOnBluetoothDeviceColorLampAutoInquiryListener.onBluetoothDeviceColorLampAutoInquiry(command[2], command[3] == 1, 
								command[4], command[5], command[6] == 1, command[7], command[8]);
					}else {
						LogManager.d("ifeegoo", "\u65e0\u6548\u547d\u4ee4");
					}
				}
				break;
				//传感器
			case BluetoothDeviceColorLampCommandProtocol.Inquiry.SENSOR_STATUS:
				if (sOnBluetoothDeviceColorLampSenorChangedListener == null) {
					break;
				}
				// Only four-byte replies count. An unknown sensor byte, or a state other than 1 or
				// 2, produces no callback.
				if (command.length == 4) {
					if (command[2] == 1) {
						if (command[3] == 1) {
							sOnBluetoothDeviceColorLampSenorChangedListener.onBluetoothDeviceColorLampSenorVibrationChanged(true);
						} else if (command[3] == 2) {
							sOnBluetoothDeviceColorLampSenorChangedListener.onBluetoothDeviceColorLampSenorVibrationChanged(false);
						}
					} else if (command[2] == 2) {
						if (command[3] == 1) {
							sOnBluetoothDeviceColorLampSenorChangedListener.onBluetoothDeviceColorLampSenorLightChanged(true);
						} else if (command[3] == 2) {
							sOnBluetoothDeviceColorLampSenorChangedListener.onBluetoothDeviceColorLampSenorLightChanged(false);
						}
					}
				}
				break;
				//响铃的闹钟
			case BluetoothDeviceColorLampCommandProtocol.Inquiry.ALARM_INDEX:
				if (sOnBluetoothDeviceColorLampRingingAlarmIndexListener == null) {
					break;
				}
				// Expects exactly one payload byte after the header; any other length is logged.
				if (command.length == 3) {
					sOnBluetoothDeviceColorLampRingingAlarmIndexListener.onBluetoothDeviceColorLampRingingAlarmIndex(command[2]);
				} else {
					LogManager.d("ifeegoo", "\u65e0\u6548\u547d\u4ee4");
				}
				break;
			default:
				break;
			}
			break;
		//反馈
		case CommandType.FEEDBACK:
			switch (command[1]) {
			//彩色灯反馈指令
			case BluetoothDeviceColorLampCommandProtocol.Feedback.STATUS:
				// Same layout and calibration lookup as the STATUS inquiry reply, but the listener
				// receives CommandType.FEEDBACK.
				if (command.length == 8) {
					if (sOnBluetoothDeviceColorLampStatusChangedListener != null) {
						if (sOnBluetoothDeviceColorLampStatusChangedListener != null) {
							if ((command[2] == 1 || command[2] == 2) && command[7] <= 127) {
								//回调
								if (mColors == null || mColors.size() <= 0) {
									break;
								}
								boolean isCommon = false;
								if (sIsColorCalibration) {
									for (int i = 0; i < mColors.size(); i++) {
										int[] color = mColors.get(i);
										if (convertByteToInt(command[4]) == color[0] && 
												convertByteToInt(command[5]) == color[1] && 
												convertByteToInt(command[6]) == color[2]) {
											isCommon = true;
											sOnBluetoothDeviceColorLampStatusChangedListener.onBluetoothDeviceColorLampStatusChanged(CommandType.FEEDBACK, command[2] == 1, 
													command[3], mColorsCalibration.get(i)[0], mColorsCalibration.get(i)[1], mColorsCalibration.get(i)[2], command[7]);
											break;
										}
									}
								}
								if (!isCommon) {
									sOnBluetoothDeviceColorLampStatusChangedListener.onBluetoothDeviceColorLampStatusChanged(CommandType.FEEDBACK, command[2] == 1, 
											command[3], convertByteToInt(command[4]), convertByteToInt(command[5]), convertByteToInt(command[6]), command[7]);
								}
							} else {
								LogManager.d("ifeegoo", "\u65e0\u6548\u547d\u4ee4");
							}
						}
					}
				}
				break;
				//细雨灯反馈指令
			case BluetoothDeviceColorLampCommandProtocol.Feedback.EFFECT_WITH_SPEED:
				// Same twelve-byte layout as the STATUS_WITH_EFFECT_SPEED inquiry, reported with
				// CommandType.FEEDBACK. The unconverted model byte appears only in the calibrated
				// call; the other call converts it.
				if (command.length == 12) {
					if (sOnBluetoothDeviceColorLampStatusChangedListener != null) {
						if (sOnBluetoothDeviceColorLampStatusChangedListener != null) {
							if (command[2] == 1 || command[2] == 2) {
								if (mColors == null || mColors.size() <= 0) {
									break;
								}
								boolean isCommon = false;
								if (sIsColorCalibration) {
									for (int i = 0; i < mColors.size(); i++) {
										int[] color = mColors.get(i);
										if (convertByteToInt(command[5]) == color[0] && 
												convertByteToInt(command[6]) == color[1] && 
												convertByteToInt(command[7]) == color[2]) {
											isCommon = true;
											sOnBluetoothDeviceColorLampStatusChangedListener.onBluetoothDeviceColorLampStatusChanged(CommandType.FEEDBACK, command[2] == 1, 
												command[3], convertByteToInt(command[4]), mColorsCalibration.get(i)[0], mColorsCalibration.get(i)[1], mColorsCalibration.get(i)[2], command[8], command[9], command[10], command[11]);
											break;
										}
									}
								}
								if (!isCommon) {
									//回调
									sOnBluetoothDeviceColorLampStatusChangedListener.onBluetoothDeviceColorLampStatusChanged(CommandType.FEEDBACK, command[2] == 1, 
											command[3], convertByteToInt(command[4]), convertByteToInt(command[5]), convertByteToInt(command[6]), convertByteToInt(command[7]), command[8], command[9], command[10], command[11]);
								}
							} else {
								LogManager.d("ifeegoo", "\u65e0\u6548\u547d\u4ee4");
							}
						}
					}
				}
				break;
				//定时唤醒
			case BluetoothDeviceColorLampCommandProtocol.Feedback.ALARM_WITH_LIGHT:
				if (sOnBluetoothDeviceColorLampAlarmWithLightChangedListener != null) {
					if (command.length == 10) {
						// Same ten-byte layout as the alarm inquiry reply, reported with
						// commandType 2.
						sOnBluetoothDeviceColorLampAlarmWithLightChangedListener.onBluetoothDeviceColorLampAlarmWithLightChanged(2, 
								command[2], command[3], convertByteToInt(command[4]), 
								convertByteToInt(command[5]), command[6] == 1, convertByteToInt(command[7]), convertByteToInt(command[8]), convertByteToInt(command[9]));
					}
				}
				break;
			//自动反馈
			case BluetoothDeviceColorLampCommandProtocol.Feedback.AUTO_LIGHT_TIME_ALARM:
				if (sOnBluetoothDeviceAutoChangedListener != null) {
					// Nine bytes: [2] result, [3] auto type, [4] power, [5..8] start and end time.
					// Seven bytes: the same first three fields, then [5] hour and [6] minute.
					// Other lengths are logged.
					if (command.length == 9) {
						sOnBluetoothDeviceAutoChangedListener.onBluetoothDeviceColorLampAutoChanged(command[2] == 1, command[3], command[4] == 1, 
								command[5], command[6], command[7], command[8]);
					} else if (command.length == 7) {
						sOnBluetoothDeviceAutoChangedListener.onBluetoothDeviceColorLampAutoChanged(command[2] == 1, command[3], command[4] == 1, 
								command[5], command[6]);
					}else {
						LogManager.d("ifeegoo", "\u65e0\u6548\u547d\u4ee4");
					}
				}
				break;
				//传感器
			case BluetoothDeviceColorLampCommandProtocol.Feedback.SENSOR_STATUS:
				if (sOnBluetoothDeviceColorLampSenorChangedListener == null) {
					break;
				}
				// Decoded exactly like the sensor inquiry reply, so the same listener methods
				// cannot tell a feedback from an inquiry answer.
				if (command.length == 4) {
					if (command[2] == 1) {
						if (command[3] == 1) {
							sOnBluetoothDeviceColorLampSenorChangedListener.onBluetoothDeviceColorLampSenorVibrationChanged(true);
						} else if (command[3] == 2) {
							sOnBluetoothDeviceColorLampSenorChangedListener.onBluetoothDeviceColorLampSenorVibrationChanged(false);
						}
					} else if (command[2] == 2) {
						if (command[3] == 1) {
							sOnBluetoothDeviceColorLampSenorChangedListener.onBluetoothDeviceColorLampSenorLightChanged(true);
						} else if (command[3] == 2) {
							sOnBluetoothDeviceColorLampSenorChangedListener.onBluetoothDeviceColorLampSenorLightChanged(false);
						}
					}
				}
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}
}
