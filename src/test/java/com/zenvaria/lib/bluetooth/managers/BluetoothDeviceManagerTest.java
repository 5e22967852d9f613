package com.zenvaria.lib.bluetooth.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Looper;

import com.actions.ibluz.factory.BluzDevice;
import com.actions.ibluz.factory.BluzDeviceFactory;
import com.zenvaria.lib.bluetooth.commands.BluetoothDeviceCommandProtocol;
import com.zenvaria.lib.bluetooth.extend.devices.BluetoothDeviceReadingPenManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BluetoothDeviceManagerTest {
    private final List<Integer> states = new ArrayList<Integer>();
    private final List<Integer> codes = new ArrayList<Integer>();
    private final List<Integer> times = new ArrayList<Integer>();
    private BluzDevice device;
    private BluetoothDevice pen;

    @Before
    public void connect() {
        Context context = RuntimeEnvironment.getApplication();
        BluetoothDeviceManager man = BluetoothDeviceManager.getInstance(context).setDeviceType(7).setConnectionType(2).build();
        man.setOnBluetoothDeviceConnectionStateChangedListener((d, state) -> states.add(state));
        device = (BluzDevice) BluzDeviceFactory.getDevice(context, "SPP_ONLY");
        pen = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("C9:51:0A:00:00:01");
        man.connect(pen);
        shadowOf(Looper.getMainLooper()).idle();
        BluetoothDeviceReadingPenManager.getInstance().setOnBluetoothDeviceReadingPenReadingListener(codes::add);
        BluetoothDeviceReadingPenManager.getInstance().setOnBluetoothDeviceReadingPenTimeInfoListener(times::add);
    }

    @After
    public void disconnect() {
        device.disconnect(pen);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void receive(int... frame) {
        byte[] bytes = new byte[frame.length];
        for (int i = 0; i < frame.length; i++) {
            bytes[i] = (byte) frame[i];
        }
        device.receive(BluetoothDeviceCommandProtocol.COMMAND_KEY_RECEIVE, bytes);
    }

    @Test
    public void connectingReportsSppConnectedThenConnected() {
        assertEquals(Arrays.asList(BluetoothDeviceManager.ConnectionState.SPP_CONNECTED, BluetoothDeviceManager.ConnectionState.CONNECTED), states);
    }

    @Test
    public void scannedCodeReachesReadingListener() {
        receive(0x11, 0x0A, 0x07, 0x04, 0x01, 0x00, 0x00, 0xCB, 0xE8, 0x13);
        assertEquals(Arrays.asList(52200), codes);
    }

    @Test
    public void timeReplyReachesTimeListener() {
        receive(0x11, 0x0A, 0x07, 0x02, 0x02, 0x00, 0x00, 0x01, 0x2C, 0x13);
        assertEquals(Arrays.asList(300), times);
        assertTrue(codes.isEmpty());
    }

    @Test
    public void otherDeviceTypeOrMalformedFrameReachesNoListener() {
        receive(0x11, 0x0A, 0x02, 0x04, 0x01, 0x00, 0x00, 0xCB, 0xE8, 0x13); // colour lamp
        receive(0x11, 0x0A, 0x07, 0x04, 0x01, 0x00, 0x00, 0xCB, 0xE8, 0x00); // trailer
        receive(0x11, 0x09, 0x07, 0x04, 0x01, 0x00, 0x00, 0xCB, 0xE8, 0x13); // length
        receive(0x12, 0x0A, 0x07, 0x04, 0x01, 0x00, 0x00, 0xCB, 0xE8, 0x13); // header
        receive(0x11, 0x05, 0x07, 0x04, 0x13); // too short
        receive(0x11, 0x08, 0x07, 0x04, 0x01, 0xCB, 0xE8, 0x13); // 2-byte code
        device.receive(BluetoothDeviceCommandProtocol.COMMAND_KEY_SEND, new byte[]{0x11, 0x0A, 0x07, 0x04, 0x01, 0x00, 0x00, (byte) 0xCB, (byte) 0xE8, 0x13});
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(codes.isEmpty());
        assertTrue(times.isEmpty());
    }
}
