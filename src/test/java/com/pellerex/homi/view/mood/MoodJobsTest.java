package com.pellerex.homi.view.mood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pellerex.homi.Host;
import com.pellerex.homi.R;
import com.pellerex.homi.view.MainPageActivity;
import com.pellerex.homi.view.home.TimeLineActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import homi.server.Moods;
import homi.server.User;

@RunWith(RobolectricTestRunner.class)
public class MoodJobsTest {

    private static final String[] PROPERTIES = {"homi.location.latitude", "homi.location.longitude",
        "homi.sina.token", "homi.sina.uid", "homi.qq.token", "homi.qq.openid"};

    @After
    public void clearStandIns() {
        for (String property : PROPERTIES) {
            System.clearProperty(property);
        }
    }

    @Test
    public void firstLoginChoosesAMoodFromTheCatalogue() {
        Host.savedUser("chooser", false);
        Host host = Host.start();
        ChooseTheMoodActivity choose = host.waitFor(ChooseTheMoodActivity.class, 10000);
        GridView grid = choose.findViewById(R.id.gv_moods);
        assertEquals(9, grid.getAdapter().getCount());
        View sad = grid.getAdapter().getView(2, null, grid);
        assertEquals("难过", ((TextView) sad.findViewById(R.id.tv_mood_text)).getText().toString());
        sad.findViewById(R.id.rl_holder).performClick();
        ReleaseTheMoodActivity release = host.waitFor(ReleaseTheMoodActivity.class, 5000);
        assertEquals("难过", ((TextView) release.findViewById(R.id.tv_mood_text)).getText().toString());
    }

    @Test
    public void releaseAMoodWithPrivacyLocationAndShares() throws Exception {
        User me = Host.savedUser("releaser", true);
        System.setProperty("homi.location.latitude", "31.23");
        System.setProperty("homi.location.longitude", "121.47");
        System.setProperty("homi.sina.token", "sina-token");
        System.setProperty("homi.sina.uid", "5500123");
        System.setProperty("homi.qq.token", "qq-token");
        System.setProperty("homi.qq.openid", "QQOPENID01");
        Host host = Host.start();
        host.waitFor(MainPageActivity.class, 10000);
        TimeLineActivity timeline = (TimeLineActivity) host.front();
        inHeader(timeline, R.id.release_mood).performClick();
        ChooseTheMoodActivity choose = host.waitFor(ChooseTheMoodActivity.class, 5000);
        GridView grid = choose.findViewById(R.id.gv_moods);
        grid.getAdapter().getView(4, null, grid).findViewById(R.id.rl_holder).performClick();
        ReleaseTheMoodActivity release = host.waitFor(ReleaseTheMoodActivity.class, 5000);
        ((EditText) release.findViewById(R.id.et_mood_content)).setText("偷偷告诉你，我考过了");
        release.findViewById(R.id.ll_setting).performClick();
        MoodSettingActivity setting = host.waitFor(MoodSettingActivity.class, 5000);
        setting.findViewById(R.id.cb_mood_friend_visiable).performClick();
        setting.findViewById(R.id.rl_privacy_settings).performClick();
        setting.findViewById(R.id.titlebar_right).performClick();
        host.waitFor(ReleaseTheMoodActivity.class, 5000);
        assertEquals("好友可见", ((TextView) release.findViewById(R.id.tv_mood_type)).getText().toString());
        release.findViewById(R.id.release_cb_mood_location).performClick();
        release.findViewById(R.id.iv_share_to_sinaweb).performClick();
        assertTrue(host.waitFor(() -> me.thirdPart(1) != null, 10000));
        release.findViewById(R.id.iv_share_to_qqweb).performClick();
        assertTrue(host.waitFor(() -> me.thirdPart(2) != null, 10000));
        host.run(500);
        release.findViewById(R.id.titlebar_right).performClick();
        host.waitFor(() -> host.top() instanceof MainPageActivity && !me.moodContent.isEmpty(), 10000);
        assertTrue(host.waitFor(() -> me.thirdPart(1).shares == 1 && me.thirdPart(2).shares == 1, 10000));
        JSONObject mood = Moods.of(me).get(0);
        assertEquals(5, mood.getInt("mood"));
        assertEquals(2, mood.getInt("visibility"));
        assertEquals(1, mood.getInt("allowedToApply"));
        assertEquals("31.23°N 121.47°E", mood.getString("publishingAddress"));
        assertTrue(host.waitFor(() -> rowTexts(timeline).contains("偷偷告诉你，我考过了"), 10000));
    }

    // ------------------------------------------------------------------ helpers

    /** A view of the header of the activity's timeline list (cover, avatar, buttons). */
    static View inHeader(Activity activity, int id) {
        ListView list = activity.findViewById(R.id.list_view);
        for (int i = 0; i < list.getHeaderViewsCount(); i++) {
            View view = list.getAdapter().getView(i, null, list).findViewById(id);
            if (view != null) {
                return view;
            }
        }
        throw new AssertionError("no such view in the list header");
    }

    /** The content text of each row of the activity's timeline list, in order. */
    static List<String> rowTexts(Activity activity) {
        ListView list = activity.findViewById(R.id.list_view);
        ListAdapter adapter = list.getAdapter();
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView content = adapter.getView(i, null, list).findViewById(R.id.content);
            if (content != null) {
                texts.add(content.getText().toString());
            }
        }
        return texts;
    }

    /** Taps the view showing that text in the latest dialog (a bottom sheet or a prompt). */
    static void tapInDialog(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = find(dialog.getWindow().getDecorView(), text);
        assertTrue("no \"" + text + "\" in the dialog", view != null);
        view.performClick();
    }

    private static View find(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
