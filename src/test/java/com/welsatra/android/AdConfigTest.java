/*
 * Checks under Robolectric how AdManager chooses its two ad slot ids from the JSON config stored
 * under liquid_ad_config. Every case goes through initializeWith. It stores a config and sets
 * known current ids, then runs initialize, and afterwards the test reads the static ids and counts
 * the completion callbacks.
 */
package com.welsatra.android;

import static org.junit.Assert.assertEquals;

import com.lannevel.stat.boxtracker.util.SharedPreferencesHelper;
import com.lannevel.union.sdk.AdUnionTool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.ads.AdManager;
import lib.base.util.AssetReader;

@RunWith(RobolectricTestRunner.class)
public class AdConfigTest {
    /**
     * A one-element array lets the lambda in initializeWith increment it. JUnit makes a new
     * instance for each test, so the count starts at 0 every time.
     */
    private final int[] completions = {0};

    private void initializeWith(String config) {
        SharedPreferencesHelper.getInstance(RuntimeEnvironment.getApplication()).putString("liquid_ad_config", config);
        // Known current ids of 5 and 6 let a test tell ids kept after a failed parse apart from
        // ids read out of the config.
        AdManager.normalSlotId = 5;
        AdManager.fullScreenSlotId = 6;
        // Each completion callback adds one, so the count shows how many times initialize reported
        // that it was done.
        AdManager.getInstance().initialize(() -> completions[0]++);
    }

    @Test
    public void slotIdsComeFromTheSeededConfigWhenTheSdkFails() {
        // The config is already present before the test writes anything, and it equals the bundled
        // ad_config.json asset, so app start stored it.
        String seeded = SharedPreferencesHelper.getInstance(RuntimeEnvironment.getApplication()).getString("liquid_ad_config");
        assertEquals(AssetReader.readAsset(RuntimeEnvironment.getApplication(), "ad_config.json"), seeded);

        initializeWith(seeded);

        assertEquals(682100, AdManager.normalSlotId);
        assertEquals(682102, AdManager.fullScreenSlotId);
        assertEquals(1, completions[0]);
    }

    @Test
    public void aStoredConfigIsNotOverwrittenAtStart() {
        SharedPreferencesHelper.getInstance(RuntimeEnvironment.getApplication()).putString("liquid_ad_config", "{}");
        // onCreate runs again while "{}" is stored, and the value comes back unchanged, so
        // start-up seeding leaves an existing value alone.
        RuntimeEnvironment.getApplication().onCreate();
        assertEquals("{}", SharedPreferencesHelper.getInstance(RuntimeEnvironment.getApplication()).getString("liquid_ad_config"));
    }

    @Test
    public void missingKeysGiveTheFallbackIdsAndAnUnreadableConfigKeepsTheCurrentOnes() {
        // A parsable config whose data.as object has no slot keys yields the fallback ids 282100
        // and 282102, which replace the current 5 and 6.
        initializeWith("{\"data\":{\"as\":{}}}");
        assertEquals(282100, AdManager.normalSlotId);
        assertEquals(282102, AdManager.fullScreenSlotId);

        // Text that is not JSON leaves the ids as initializeWith set them, yet the completion
        // still fires, so the two calls give a count of 2.
        initializeWith("not json");
        assertEquals(5, AdManager.normalSlotId);
        assertEquals(6, AdManager.fullScreenSlotId);
        assertEquals(2, completions[0]);
    }

    @Test
    public void onSuccessKeepsTheCurrentIdForAZero() {
        initializeWith("not json");
        // A zero normal id keeps the current 5, while the non-zero 777 replaces 6. onSuccess also
        // runs the completion, so one initialize plus this call counts 2.
        AdUnionTool.configListener.onSuccess(0, 777);

        assertEquals(5, AdManager.normalSlotId);
        assertEquals(777, AdManager.fullScreenSlotId);
        assertEquals(2, completions[0]);
    }
}
