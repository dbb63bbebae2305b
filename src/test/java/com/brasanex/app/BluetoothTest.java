package com.brasanex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.LinearLayout;
import android.widget.TabHost;

import com.brasanex.Host;
import com.brasanex.Lamp;
import com.brasanex.app.fragment.FragmentFactory;
import com.brasanex.application.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The Bluetooth side as BTMusicLight joins it: adapter, A2DP, SPP and the device records. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothTest {

    @Test
    public void a2dpServiceWithAConnectedLampOpensSppAndUpdatesTheTabs() throws Exception {
        Lamp lamp = Host.launchWithLamp();
        assertNotNull(lamp.socket);
        for (int i = 0; i < 10; i++) {
            Lamp.pause();
        }
        assertEquals(1, FragmentFactory.lastState);
    }
}
