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
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.pellerex.homi.Host;
import com.pellerex.homi.R;
import com.pellerex.homi.view.MainPageActivity;
import com.pellerex.homi.view.home.TimeLineActivity;
import com.pellerex.homi.view.world.MoodCommentListActivity;
import com.pellerex.homi.view.world.PrivacyActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import homi.server.Moods;
import homi.server.Store;
import homi.server.User;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.SentIntentCopy.class)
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

    @Test
    public void myTimelineListsMyMoodsNewestFirstAndLosesADeletedOne() throws Exception {
        User me = Host.savedUser("diarist", true);
        Moods.post(me, 1, "早上晴天", 1, 0);
        long rainy = Moods.post(me, 3, "下午下雨", 1, 0);
        Host host = Host.start();
        host.waitFor(MainPageActivity.class, 10000);
        TimeLineActivity timeline = (TimeLineActivity) host.front();
        assertTrue(host.waitFor(() -> rowTexts(timeline).equals(Arrays.asList("下午下雨", "早上晴天")), 10000));
        deleteFromDetail(open(host, timeline, "下午下雨"));
        host.waitFor(MainPageActivity.class, 10000);
        assertTrue(host.waitFor(() -> rowTexts(timeline).equals(Arrays.asList("早上晴天")), 10000));
        assertEquals(null, Moods.get(rainy, me));
        assertEquals("早上晴天", me.moodContent);
    }

    @Test
    public void theLastMoodCannotBeDeleted() throws Exception {
        User me = Host.savedUser("lastone", true);
        long only = Moods.post(me, 6, "只有这一条", 1, 0);
        Host host = Host.start();
        host.waitFor(MainPageActivity.class, 10000);
        deleteFromDetail(open(host, host.front(), "只有这一条"));
        assertTrue(host.waitFor(() -> "最后一条不能够删除喔！".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertTrue(Moods.get(only, me) != null);
    }

    @Test
    public void myMoodsDetailRepliesDeletesACommentSetsPrivacyAndShares() throws Exception {
        User visitor = Host.savedUser("visitor", true);
        User me = Host.savedUser("owner", true);
        long mood = Moods.post(me, 2, "气死我了", 1, 0);
        Moods.comment(visitor, mood, 0, "别生气");
        Moods.comment(visitor, mood, 0, "打错了");
        System.setProperty("homi.sina.token", "sina-owner");
        System.setProperty("homi.sina.uid", "7700123");
        Host host = Host.start();
        host.waitFor(MainPageActivity.class, 10000);
        MoodCommentListActivity detail = open(host, host.front(), "气死我了");
        assertTrue(host.waitFor(() -> commentRow(detail, "别生气") != null && commentRow(detail, "打错了") != null, 10000));

        commentRow(detail, "别生气").findViewById(R.id.rl_comment_item).performClick();
        host.run(200);
        ((EditText) detail.findViewById(R.id.topic_comment_bottom_msget)).setText("谢谢你");
        detail.findViewById(R.id.topic_comment_top_sendbtn).performClick();
        assertTrue(host.waitFor(() -> Moods.comments(mood).contains("owner>visitor: 谢谢你"), 10000));
        assertTrue(host.waitFor(() -> commentRow(detail, "回复visitor: 谢谢你") != null, 10000));
        assertTrue(hasNotice(visitor, 14));

        commentRow(detail, "打错了").findViewById(R.id.rl_comment_item).performLongClick();
        tapInDialog(detail.getString(R.string.delete_review));
        assertTrue(host.waitFor(() -> !Moods.comments(mood).contains("visitor>owner: 打错了"), 10000));
        assertTrue(host.waitFor(() -> commentRow(detail, "打错了") == null, 10000));

        detail.findViewById(R.id.titlebar_right).performClick();
        tapInDialog(detail.getString(R.string.set_privacy));
        PrivacyActivity privacy = host.waitFor(PrivacyActivity.class, 5000);
        privacy.findViewById(R.id.rl_mood_privacy).performClick();
        privacy.findViewById(R.id.cb_apply).performClick();
        privacy.findViewById(R.id.btn_submit).performClick();
        host.waitFor(MoodCommentListActivity.class, 10000);
        assertEquals(3, Moods.get(mood, me).getInt("visibility"));
        assertEquals(1, Moods.get(mood, me).getInt("allowedToApply"));
        assertEquals(detail.getString(R.string.open_to_myself), text(detail, R.id.mood_comment_open_level));

        detail.findViewById(R.id.titlebar_right).performClick();
        tapInDialog(detail.getString(R.string.share));
        tapInDialog(detail.getString(R.string.share_the_sina));
        assertTrue(host.waitFor(() -> me.thirdPart(1) != null && me.thirdPart(1).shares == 1, 10000));
    }

    @Test
    public void anothersMoodDetailTakesACommentASupportAndAReport() throws Exception {
        User stranger = Host.savedUser("stranger", true);
        User me = Host.savedUser("listener", true);
        long mood = Moods.post(stranger, 4, "睡不着", 1, 0);
        Host host = Host.start();
        host.waitFor(MainPageActivity.class, 10000);
        inHeader(host.front(), R.id.listen_to_heart).performClick();
        ListenMindSquareActivity square = host.waitFor(ListenMindSquareActivity.class, 5000);
        assertTrue(host.waitFor(() -> squareRow(square, 0, "睡不着") != null, 10000));
        squareRow(square, 0, "睡不着").findViewById(R.id.listen_mind_item_moodcontent_rl).performClick();
        MoodCommentListActivity detail = host.waitFor(MoodCommentListActivity.class, 5000);
        assertTrue(host.waitFor(() -> text(detail, R.id.tv_mood_content).endsWith("睡不着"), 10000));

        detail.findViewById(R.id.ll_mood_comment).performClick();
        ((EditText) detail.findViewById(R.id.topic_comment_bottom_msget)).setText("早点睡");
        detail.findViewById(R.id.topic_comment_top_sendbtn).performClick();
        assertTrue(host.waitFor(() -> Moods.comments(mood).contains("listener>stranger: 早点睡"), 10000));
        assertTrue(host.waitFor(() -> commentRow(detail, "早点睡") != null, 10000));
        assertTrue(hasNotice(stranger, 13));

        detail.findViewById(R.id.ll_mood_love).performClick();
        assertTrue(host.waitFor(() -> responses(mood, me) == 1, 10000));
        assertEquals("1", text(detail, R.id.tv_mood_support_num));
        assertTrue(hasNotice(stranger, 26));

        detail.findViewById(R.id.titlebar_right).performClick();
        tapInDialog(detail.getString(R.string.the_first_to_report_of_clues));
        assertTrue(host.waitFor(() -> "举报成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
        JSONObject report = Store.abuseReports.get(Store.abuseReports.size() - 1);
        assertEquals(7, report.getInt("module"));
        assertEquals(mood, report.getLong("targetId"));
        assertEquals(stranger.id, report.getInt("defendant"));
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

    /** Opens the mood with that text from a timeline; returns its detail once loaded. */
    static MoodCommentListActivity open(Host host, Activity timeline, String content) {
        assertTrue(host.waitFor(() -> rowTexts(timeline).contains(content), 10000));
        tapRow(timeline, content);
        MoodCommentListActivity detail = host.waitFor(MoodCommentListActivity.class, 5000);
        assertTrue(host.waitFor(() -> text(detail, R.id.tv_mood_content).endsWith(content), 10000));
        return detail;
    }

    static void deleteFromDetail(MoodCommentListActivity detail) {
        detail.findViewById(R.id.titlebar_right).performClick();
        tapInDialog(detail.getString(R.string.delete_the_mood));
        tapInDialog(detail.getString(R.string.certain));
    }

    /** Taps a row of the activity's timeline list by its content text. */
    static void tapRow(Activity activity, String content) {
        ListView list = activity.findViewById(R.id.list_view);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (find(row, content) != null) {
                row.performClick();
                return;
            }
        }
        throw new AssertionError("no row " + content);
    }

    /** The row showing that text on a page (0 all, 1 hot, 2 friends, 3 mine) of the mood square, or null. */
    static View squareRow(ListenMindSquareActivity square, int page, String text) {
        ViewPager pager = square.findViewById(R.id.viewpager);
        View root = ((FragmentPagerAdapter) pager.getAdapter()).getItem(page).getView();
        ListView list = root == null ? null : root.findViewById(R.id.listen_mind_list_view);
        ListAdapter adapter = list == null ? null : list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            if (row.findViewById(R.id.listen_mind_mood_content_tv) != null && find(row, text) != null) {
                return row;
            }
        }
        return null;
    }

    /** How many responses the mood has, as its owner's timeline counts them. */
    static int responses(long mood, User viewer) {
        return Moods.get(mood, viewer).optInt("numOfResponse");
    }

    /** The row of the mood detail's comment list that shows that text, or null. */
    static View commentRow(Activity detail, String text) {
        ListView list = detail.findViewById(R.id.lv_mood_comment);
        ListAdapter adapter = list.getAdapter();
        for (int i = list.getHeaderViewsCount(); adapter != null && i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            if (find(row, text) != null) {
                return row;
            }
        }
        return null;
    }

    static String text(Activity activity, int id) {
        TextView view = activity.findViewById(id);
        return view.getText().toString();
    }

    static boolean hasNotice(User user, int type) {
        for (JSONObject notice : Store.notificationsOf(user.id)) {
            if (notice.optInt("type") == type) {
                return true;
            }
        }
        return false;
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
