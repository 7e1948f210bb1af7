package com.meldero.am.tws.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.meldero.am.tws.AppStart;
import com.meldero.am.tws.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.Predicate;

import standin.StandInEarbuds;

/**
 * Jobs 1, 3 and 4 from the launcher: the splash hands over to the scan screen, which lists the
 * advertising earbuds; a tap pairs them, connects over BLE and opens the detail screen, which
 * reads the earbuds' name and battery over the JSON link.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StandInEarbuds.StackDevice.class, StandInEarbuds.StackAdapter.class})
public class ConnectEarbudsTest {
    private AppStart.Phone mPhone;

    @Before
    public void setUp() throws Exception {
        mPhone = new AppStart.Phone(false);
    }

    @After
    public void tearDown() {
        mPhone.stop();
    }

    private static boolean shows(Activity activity, Class<?> type, String text) {
        return type.isInstance(activity) && AppStart.Phone.texts(activity).contains(text);
    }

    @Test
    public void tapOnListedEarbudsOpensDetailWithTheirNameAndBattery() {
        // Out of pairing mode, so the scan screen doesn't pair with them by itself.
        mPhone.mEarbuds.setDiscoverable(false);
        mPhone.mEarbuds.set("BT-NAME", "Stand-in Pro");
        mPhone.mEarbuds.set("BAT-L", "64");
        mPhone.mEarbuds.set("BAT-R", "57");
        mPhone.launch();
        assertTrue(mPhone.runUntil(10000, new Predicate<Activity>() {
            @Override
            public boolean test(Activity a) {
                return shows(a, MainActivity.class, "Stand-in Pro");
            }
        }));
        mPhone.run(2000);
        assertTrue(mPhone.top() instanceof MainActivity);

        assertTrue(mPhone.tap("Stand-in Pro"));
        assertTrue(mPhone.runUntil(15000, new Predicate<Activity>() {
            @Override
            public boolean test(Activity a) {
                return shows(a, TwsDetailActivity.class, "Stand-in Pro")
                        && ReflectionHelpers.<Integer>getField(a.findViewById(R.id.left), "mProgress") == 64;
            }
        }));
        assertEquals(57, (int) ReflectionHelpers.<Integer>getField(mPhone.top().findViewById(R.id.right), "mProgress"));
        assertTrue(mPhone.mEarbuds.isClassicConnected());
    }
}
