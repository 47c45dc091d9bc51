package com.pellerex.homi.view;

import static org.junit.Assert.assertEquals;

import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.pellerex.homi.view.chat.HomiSessionActivity;
import com.pellerex.homi.view.home.TimeLineActivity;
import com.pellerex.homi.view.mood.MoodUserListActivity;
import com.pellerex.homi.view.world.SettingActivity;

import com.pellerex.homi.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    @Test
    public void firstRunLeadsToGuide() {
        Host host = Host.start();
        host.waitFor(GuideActivity.class, 5000);
    }

    @Test
    public void savedAccountLogsInToMainPageWithFourTabs() {
        Host.savedUser("auto", true);
        Host host = Host.start();
        MainPageActivity main = host.waitFor(MainPageActivity.class, 10000);
        assertTrue(host.front() instanceof TimeLineActivity);
        assertTrue(host.tab(1) instanceof MoodUserListActivity);
        assertTrue(host.tab(2) instanceof HomiSessionActivity);
        assertTrue(host.tab(3) instanceof SettingActivity);
        assertEquals(4, ((ViewGroup) main.findViewById(android.R.id.tabs)).getChildCount());
    }
}
