/*
 * Fetches remote settings through RemoteConfigManager, either from a written properties file or
 * from no source at all, and reads them back through its getters. The c.e.b.f0.m client finds the
 * file through a system property, so the property must be set before fetchConfig and is cleared
 * after each test.
 */
package app.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.floatball.FloatingBallController;

import c.e.b.f0.m;

import com.eballtool.aimexpert.AppLauncher;
import com.eballtool.aimexpert.MainApp;
import com.eballtool.aimexpert.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class RemoteConfigManagerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() {
        RemoteConfigManager.instance = null;
        // Cleared first, so a true flag after the fetch proves that this test's own fetch set it.
        MainApp.getInstance().getAppState().setRemoteConfigLoaded(false);
    }

    @After
    public void tearDown() {
        // With the property gone, m.e() opens new URL(null), which throws, so a later fetch fails
        // as the second test expects.
        System.clearProperty(m.SOURCE_PROPERTY);
        RemoteConfigManager.instance = null;
        AppLauncher.reset();
    }

    @Test
    public void fetchedValuesWinOverTheDefaultsAndTheOpenPanelHidesThreeLines() throws Exception {
        FloatingBallController controller = FloatingBallController.getInstance();
        // The panel is opened before the fetch so the test can see the fetched
        // switch_new_3line=false hide the switch of a panel already on screen.
        controller.onBallClick(controller.ballView);
        assertTrue(controller.settingsView.threeLinesSwitch.isShown());
        File config = folder.newFile("config.properties");
        Files.write(config.toPath(), ("premium_subs_id=aimexpert_year_40off\npremium_subs_checkidlist=a/b\n"
                + "line_width=4\nswitch_new_3line=false\nad_text=Play on\n").getBytes());
        System.setProperty(m.SOURCE_PROPERTY, config.toURI().toString());

        RemoteConfigManager.getInstance().fetchConfig();
        // Runs the main-thread work the fetch left behind before the open panel is checked; the
        // loaded flag needs no idle, as the second test shows.
        shadowOf(Looper.getMainLooper()).idle();

        RemoteConfigManager remote = RemoteConfigManager.getInstance();
        assertTrue(MainApp.getInstance().getAppState().remoteConfigLoaded);
        assertEquals("aimexpert_year_40off", remote.getSubsId(true));
        // The file sets only the yearly id, so this month id does not come from the fetch.
        assertEquals("aimexpert_month", remote.getSubsId(false));
        assertEquals(Arrays.asList("a", "b"), remote.getCheckIdList());
        assertEquals(4, remote.getLong("line_width"));
        assertEquals("Play on", remote.getString("ad_text"));
        assertFalse(remote.getBoolean("switch_new_3line"));
        assertTrue(controller.settingsView.isShown());
        assertFalse(controller.settingsView.threeLinesSwitch.isShown());
    }

    @Test
    public void aFailedFetchCountsAsDoneAndTheDefaultsAreRead() {
        RemoteConfigManager remote = RemoteConfigManager.getInstance();
        remote.fetchConfig();

        assertTrue(MainApp.getInstance().getAppState().remoteConfigLoaded);
        assertEquals(2, remote.getLong("line_width"));
        assertTrue(remote.getBoolean("switch_new_3line"));
        assertEquals(MainApp.getInstance().getString(R.string.premium_description), remote.getString("premium_description"));
        assertEquals(4, remote.getCheckIdList().size());
        assertFalse(remote.getBoolean("switch_notification_restart"));
        // A key with neither a fetched value nor a default reads 0: m.e finds null, String.valueOf
        // turns it into "null", parseLong throws and 0 is returned.
        assertEquals(0, remote.getLong("no_such_key"));
        assertEquals("", remote.getString("no_such_key"));
    }
}
