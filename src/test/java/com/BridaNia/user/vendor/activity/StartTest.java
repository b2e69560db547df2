package com.BridaNia.user.vendor.activity;

import static com.BridaNia.user.vendor.AppTestSupport.follow;
import static com.BridaNia.user.vendor.AppTestSupport.idleFor;
import static com.BridaNia.user.vendor.AppTestSupport.phone;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 1: the launcher screen checks permissions and Play Services, then opens the dashboard. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void newRiderReachesTheDashboard() {
        phone();
        Robolectric.buildActivity(SplashActivity.class).setup();
        idleFor(1000);
        ActDashboard dashboard = follow(ActDashboard.class);
        assertEquals("0", dashboard.getIntent().getStringExtra("success"));
        assertEquals("Welcome User", ActDashboard.tvName.getText().toString());
    }
}
