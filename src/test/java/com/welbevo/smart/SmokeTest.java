package com.welbevo.smart;

import static org.junit.Assert.assertNotNull;

import com.welbevo.smart.activities.commons.InitiateActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void launcherStarts() {
        assertNotNull(Robolectric.buildActivity(InitiateActivity.class).setup().get());
    }
}
