/*
 * Tests the reading pen through BluetoothDeviceManagerProxy, BluetoothDeviceManager and the
 * BluzDevice that the vendor factory returns for "SPP_ONLY". Each test connects the pen and pushes
 * raw frames into device.receive, then checks three lists that listeners fill: connection states
 * from the proxy, codes from ReadingManager's reading listener, and time replies. setUp
 * disconnects and idles before it adds the state listener, so states starts empty. tearDown
 * disconnects, clears the static sBluzManager, removes the listener and destroys ReadingManager,
 * because these singletons live on into later tests in the same JVM.
 */
package com.zenvaria.app.readingpen.booyue.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.os.Looper;

import com.actions.ibluz.factory.BluzDevice;
import com.actions.ibluz.factory.BluzDeviceFactory;
import com.zenvaria.app.readingpen.booyue.reading.ReadingManager;
import com.zenvaria.lib.bluetooth.commands.BluetoothDeviceCommandManager;
import com.zenvaria.lib.bluetooth.commands.BluetoothDeviceCommandProtocol;
import com.zenvaria.lib.bluetooth.extend.devices.BluetoothDeviceColorLampManager;
import com.zenvaria.lib.bluetooth.managers.BluetoothDeviceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/** The pen's jobs through the app's proxy, BluetoothDeviceManager and the stand-in device. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothDeviceManagerProxyTest {
    /**
     * Connection states in the order the proxy reports them.
     */
    private final List<Integer> states = new ArrayList<Integer>();
    /**
     * Codes that reach ReadingManager's reading listener.
     */
    private final List<Integer> codes = new ArrayList<Integer>();
    /**
     * Values that reach the pen's reading-time listener.
     */
    private final List<Integer> times = new ArrayList<Integer>();
    /**
     * Held in a field so that tearDown can remove the same listener instance.
     */
    private final BluetoothDeviceManager.OnBluetoothDeviceConnectionStateChangedListener stateListener = (d, state) -> states.add(state);
    private Context context;
    private BluetoothDeviceManagerProxy proxy;
    private ReadingManager readingManager;
    private BluzDevice device;
    private BluetoothDevice pen;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // The listeners are registered again on every run because tearDown destroys the reading
        // manager.
        readingManager = ReadingManager.getInstance(context);
        readingManager.setOnReadingListener((code, bookcode, contentCode, book) -> codes.add(code));
        readingManager.setOnBluetoothDeviceReadingPenReadingListener(times::add);
        proxy = BluetoothDeviceManagerProxy.getInstance(context);
        // Frames passed to this device's receive() take the same path as data coming from the pen.
        device = (BluzDevice) BluzDeviceFactory.getDevice(context, "SPP_ONLY");
        pen = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("C9:51:0A:00:00:01");
        // Any connection left over from an earlier test is dropped before the state listener is
        // attached, so it cannot add to states.
        device.disconnect(pen);
        shadowOf(Looper.getMainLooper()).idle();
        proxy.addOnBluetoothDeviceConnectionStateChangedListener(stateListener);
    }

    @After
    public void tearDown() throws Exception {
        device.disconnect(pen);
        shadowOf(Looper.getMainLooper()).idle();
        forgetBluzManager();
        proxy.removeOnBluetoothDeviceConnectionStateChangedListener(stateListener);
        readingManager.destroy();
    }

    private static void forgetBluzManager() throws Exception {
        // a disconnect keeps the released BluzManager, and with one held release() ends the process
        // (BluetoothDeviceManagerProxy.destory, e.g. from UploadSevice): later tests in this JVM must not
        Field bluzManager = BluetoothDeviceManager.class.getDeclaredField("sBluzManager");
        bluzManager.setAccessible(true);
        bluzManager.set(null, null);
    }

    /**
     * Polls up to 3000 times with a 10 ms sleep, about 30 seconds in all, and idles the main
     * looper on each pass so callbacks posted from other threads get delivered. On timeout it
     * returns without failing, and the caller's assertion then reports the failure.
     */
    private void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 3000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * Connects, idles so the connect states arrive, and then clears them, so tests only see states
     * that come later.
     */
    private void connect() {
        proxy.connectDevice(pen);
        shadowOf(Looper.getMainLooper()).idle();
        states.clear();
    }

    /**
     * Each int is cast to a byte, so values above 0x7F such as 0xCB become negative bytes. The
     * frame is delivered under the received-key command.
     */
    private void receive(int... frame) {
        byte[] bytes = new byte[frame.length];
        for (int i = 0; i < frame.length; i++) {
            bytes[i] = (byte) frame[i];
        }
        device.receive(BluetoothDeviceCommandProtocol.COMMAND_KEY_RECEIVE, bytes);
    }

    @Test
    public void discoveredPenConnects() {
        // With no pen given, the proxy connects to whatever discovery finds.
        proxy.connect();
        // the vendor SDK reports what the phone's discovery finds
        BluetoothDeviceManager manager = BluetoothDeviceManager.getInstance(context);
        manager.onDiscoveryStarted();
        // The unrelated device found first adds no state, because the expected list holds only the
        // pen's two states.
        manager.onFound(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("11:22:33:44:55:66"));
        manager.onFound(pen);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(BluetoothDeviceManager.ConnectionState.SPP_CONNECTED, BluetoothDeviceManager.ConnectionState.CONNECTED), states);
        assertTrue(proxy.isConnected());
    }

    @Test
    public void disconnectReportsDisconnected() throws Exception {
        connect();
        proxy.disconnected();
        // DISCONNECTED may arrive from another thread, so the test polls for it instead of idling
        // once.
        waitFor(() -> states.contains(BluetoothDeviceManager.ConnectionState.DISCONNECTED));
        assertTrue(states.contains(BluetoothDeviceManager.ConnectionState.DISCONNECTED));
        assertFalse(proxy.isConnected());
    }

    @Test
    public void coverScanReachesReadingListener() throws Exception {
        connect();
        // Byte 0 is the header, byte 1 the total length (0x0A = 10), byte 2 the device type and
        // the last byte the trailer. Bytes 5 to 8 are the code, read big-endian: 0x0000CBE8 =
        // 203*256 + 232 = 52200.
        receive(0x11, 0x0A, 0x07, 0x04, 0x01, 0x00, 0x00, 0xCB, 0xE8, 0x13);
        // 52200 is a book code, so unlike code 7 below it does not reach the listener at once, and
        // the test polls for it.
        waitFor(() -> !codes.isEmpty());
        assertEquals(Arrays.asList(52200), codes);
    }

    @Test
    public void timeReplyReachesTimeListener() {
        connect();
        // The time is requested first. The reply is asserted straight after receive, so it reaches
        // the time listener synchronously.
        readingManager.getTimeInfo();
        receive(0x11, 0x0A, 0x07, 0x02, 0x02, 0x00, 0x00, 0x01, 0x2C, 0x13);
        // The code bytes 0x00 0x00 0x01 0x2C decode to 1*256 + 44 = 300.
        assertEquals(Arrays.asList(300), times);
    }

    @Test
    public void otherDeviceTypeOrMalformedFrameReachesNoListener() {
        connect();
        // code 7 is no book code, so an accepted frame reaches the reading listener at once
        receive(0x11, 0x0A, 0x02, 0x04, 0x01, 0x00, 0x00, 0x00, 0x07, 0x13); // colour lamp
        // Each frame below breaks exactly one rule of a valid frame: the byte named in its comment
        // is changed, or the frame is shortened.
        receive(0x11, 0x0A, 0x07, 0x04, 0x01, 0x00, 0x00, 0x00, 0x07, 0x00); // trailer
        receive(0x11, 0x09, 0x07, 0x04, 0x01, 0x00, 0x00, 0x00, 0x07, 0x13); // length
        receive(0x12, 0x0A, 0x07, 0x04, 0x01, 0x00, 0x00, 0x00, 0x07, 0x13); // header
        receive(0x11, 0x05, 0x07, 0x04, 0x13); // too short
        receive(0x11, 0x08, 0x07, 0x04, 0x01, 0x00, 0x07, 0x13); // 2-byte code
        // This is a valid frame, but it comes under the send key, so only frames under the
        // received key are parsed.
        device.receive(BluetoothDeviceCommandProtocol.COMMAND_KEY_SEND, new byte[]{0x11, 0x0A, 0x07, 0x04, 0x01, 0x00, 0x00, 0x00, 0x07, 0x13});
        assertTrue(codes.isEmpty());
        assertTrue(times.isEmpty());
        // A well-formed frame then gets through, which shows that the rejections above came from
        // the frame checks and not from a listener that never worked.
        receive(0x11, 0x0A, 0x07, 0x04, 0x01, 0x00, 0x00, 0x00, 0x07, 0x13);
        assertEquals(Arrays.asList(7), codes);
    }

    @Test
    public void bleNotificationReachesReadingListener() throws Exception {
        BluetoothDevice blePen = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:02:00:00:00:01");
        proxy.connectDevice(blePen);
        // Robolectric's shadow shows that connecting to this pen opened a GATT connection.
        BluetoothGatt gatt = shadowOf(blePen).getBluetoothGatts().get(0);
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(
                UUID.fromString("0000ff01-0000-1000-8000-00805f9b34fb"), BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        // This frame carries other type and command bytes, but the same four code bytes as the SPP
        // cover scan, so it decodes to 52200.
        characteristic.setValue(new byte[]{0x11, 0x0A, 0x0D, 0x0C, 0x01, 0x00, 0x00, (byte) 0xCB, (byte) 0xE8, 0x13});
        // Calling the captured GATT callback directly plays the part of a notification on the
        // characteristic.
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, characteristic);
        waitFor(() -> !codes.isEmpty());
        assertEquals(Arrays.asList(52200), codes);
    }

    @Test
    public void destroyedProxyIsBuiltAgain() throws Exception {
        // Cleared before destory so that release does not end the test process.
        forgetBluzManager();
        proxy.destory();
        // The listener is registered on whatever getInstance now returns, so the state check does
        // not depend on what the destroyed proxy held.
        proxy = BluetoothDeviceManagerProxy.getInstance(context);
        proxy.addOnBluetoothDeviceConnectionStateChangedListener(stateListener);
        proxy.connectDevice(pen);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(BluetoothDeviceManager.ConnectionState.SPP_CONNECTED, BluetoothDeviceManager.ConnectionState.CONNECTED), states);
        assertTrue(proxy.isConnected());
    }

    @Test
    public void repeatedModeIsReportedOnce() {
        List<Integer> modes = new ArrayList<Integer>();
        BluetoothDeviceManager manager = BluetoothDeviceManager.getInstance(context);
        manager.setOnBluetoothDeviceGlobalUIChangedListener(new BluetoothDeviceManager.OnBluetoothDeviceGlobalUIChangedListener() {
            public void onBluetoothDeviceModeChanged(int mode) { modes.add(mode); }
            public void onBluetoothDeviceEQChanged(int eq) { }
            public void onBluetoothDeviceBatteryChanged(int battery, boolean charging) { }
            public void onBluetoothDeviceVolumeChanged(int volume, boolean mute) { }
            public void onBluetoothDeviceFeedBackCommand(byte[] command) { }
            public void onBluetoothDeviceNameChanged(int nameType, boolean success) { }
            public void onBluetoothDeviceNameChanged(boolean success) { }
        });
        // the vendor SDK reports the device's mode, here the same one twice
        manager.onModeChanged(BluetoothDeviceManager.Mode.A2DP);
        // The second report carries the same mode as the first, and the expected list holds it
        // only once.
        manager.onModeChanged(BluetoothDeviceManager.Mode.A2DP);
        // The manager is a singleton, so its listener is cleared before the assertion, and no
        // later test feeds this list even if the assertion fails.
        manager.setOnBluetoothDeviceGlobalUIChangedListener(null);
        assertEquals(Arrays.asList(BluetoothDeviceManager.Mode.A2DP), modes);
    }

    @Test
    public void colourLampStatusReachesListener() {
        List<List<Object>> reports = new ArrayList<List<Object>>();
        BluetoothDeviceColorLampManager lamp = BluetoothDeviceColorLampManager.getInstance();
        // With calibration on, preset colours are mapped to calibrated values on the way back.
        lamp.setColorCalibration(true);
        lamp.setOnBluetoothDeviceColorLampStatusChangedListener(new BluetoothDeviceColorLampManager.OnBluetoothDeviceColorLampStatusChangedListener() {
            public void onBluetoothDeviceColorLampStatusChanged(int commandType, boolean power, int mode, int red, int green, int blue, int brightness) { }
            public void onBluetoothDeviceColorLampStatusChanged(int commandType, boolean power, int mode, int model, int red, int green, int blue, int brightness, int effect, int min, int speed) {
                reports.add(Arrays.<Object>asList(commandType, power, mode, model, red, green, blue, brightness, effect, min, speed));
            }
        });
        // LAMP_COLOR is added to the accepted types, so the lamp frames below are parsed, whereas
        // the lamp-type frame in the filtering test is dropped.
        BluetoothDeviceManager.getInstance(context).setDeviceType(BluetoothDeviceManager.DeviceType.READING_PEN, BluetoothDeviceManager.DeviceType.LAMP_COLOR);
        connect();
        // status reply and feedback with effect: power, mode, model, red, green, blue, brightness, effect, min, speed
        device.receive(BluetoothDeviceCommandProtocol.COMMAND_KEY_RECEIVE, BluetoothDeviceCommandManager.build(2, 2, 3, 1, 3, 5, 0, 0, 255, 80, 2, 10, 4));
        // The same frame as before, with a colour that is not a preset.
        device.receive(BluetoothDeviceCommandProtocol.COMMAND_KEY_RECEIVE, BluetoothDeviceCommandManager.build(2, 2, 3, 1, 3, 5, 10, 20, 200, 80, 2, 10, 4));
        // As the expected lists show, the fourth argument 1 reports power true and 2 reports
        // false.
        device.receive(BluetoothDeviceCommandProtocol.COMMAND_KEY_RECEIVE, BluetoothDeviceCommandManager.build(2, 4, 2, 2, 1, 6, 255, 0, 0, 60, 1, 5, 3));
        device.receive(BluetoothDeviceCommandProtocol.COMMAND_KEY_RECEIVE, BluetoothDeviceCommandManager.build(2, 4, 2, 2, 1, 6, 10, 20, 200, 60, 1, 5, 3));
        // Both singletons are reset before the assertion, so later tests get a pen-only device and
        // no lamp listener even when the assertion fails.
        BluetoothDeviceManager.getInstance(context).setDeviceType(BluetoothDeviceManager.DeviceType.READING_PEN);
        lamp.setOnBluetoothDeviceColorLampStatusChangedListener(null);
        // a preset colour comes back calibrated (0, 0, 255 as 0, 0, 220; 255, 0, 0 as 195, 13, 35), any other as sent
        assertEquals(Arrays.asList(Arrays.<Object>asList(2, true, 3, 5, 0, 0, 220, 80, 2, 10, 4),
                Arrays.<Object>asList(2, true, 3, 5, 10, 20, 200, 80, 2, 10, 4),
                Arrays.<Object>asList(4, false, 1, 6, 195, 13, 35, 60, 1, 5, 3),
                Arrays.<Object>asList(4, false, 1, 6, 10, 20, 200, 60, 1, 5, 3)), reports);
    }
}
