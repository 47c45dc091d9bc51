/*
 * Robolectric tests of the mood features, each driving the app through Host. They cover the mood
 * catalogue and release screen, one's own and others' timelines, mood details, the four pages of
 * the mood square, the people list, private-mood applications and drift-bottle settings. Every
 * test seeds the in-process server, starts the app, clicks views found by id or by exact text, and
 * polls with host.waitFor until the screen or the server's Store agrees. Some tests set system
 * properties for location and share accounts, and the @After method clears them. Row lookups here
 * return null rather than throwing, so tests can also assert that a row is absent.
 */
package com.pellerex.homi.view.mood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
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
import com.pellerex.homi.view.home.MyselfMoodsChartActivity;
import com.pellerex.homi.view.home.TimeLineActivity;
import com.pellerex.homi.view.home.TimeLineOfOthersActivity;
import com.pellerex.homi.view.chat.ApplyChatActivity;
import com.pellerex.homi.view.chat.ChatMsgActivity;
import com.pellerex.homi.view.message.ApplyForMoodDetailActivity;
import com.pellerex.homi.view.message.MessageCenterActivity;
import com.pellerex.homi.view.message.ReceivingMoodActivity;
import com.pellerex.homi.view.pic.PhototShowActivity;
import com.pellerex.homi.view.topic.TopicUserListActivity;
import com.pellerex.homi.view.world.MoodCommentListActivity;
import com.pellerex.homi.view.world.PersonalDataOfOthersActivity;
import com.pellerex.homi.view.world.PrivacyActivity;
import com.pellerex.homi.view.world.ReceivingTheMoodSetActivity;
import com.pellerex.homi.view.world.ReceivingTheMoodSetReceiveNumberActivity;
import com.pellerex.homi.view.world.ReceivingTheMoodSetReceiverActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import homi.server.HomiServer;
import homi.server.Moods;
import homi.server.Store;
import homi.server.TopicApi;
import homi.server.User;

@RunWith(RobolectricTestRunner.class)
public class MoodJobsTest {

    /**
     * Every system property a test here may set. Clearing works from this list only, so a property
     * set anywhere else stays set for later tests in the same JVM.
     */
    private static final String[] PROPERTIES = {"homi.location.latitude", "homi.location.longitude",
        "homi.sina.token", "homi.sina.uid", "homi.qq.token", "homi.qq.openid"};

    /**
     * JUnit runs this after every test, failed ones included, so properties from one test never
     * reach the next.
     */
    @After
    public void clearStandIns() {
        for (String property : PROPERTIES) {
            System.clearProperty(property);
        }
    }

    @Test
    public void firstLoginChoosesAMoodFromTheCatalogue() {
        // With false the app opens on the mood catalogue, where the tests that pass true land on
        // MainPageActivity.
        Host.savedUser("chooser", false);
        Host host = Host.start();
        ChooseTheMoodActivity choose = host.waitFor(ChooseTheMoodActivity.class, 10000);
        GridView grid = choose.findViewById(R.id.gv_moods);
        // The catalogue has nine moods. Position 2 shows "难过", which the chart test shows is mood
        // 3, so a grid position maps to mood position + 1.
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
        // The latitude and longitude set here come back formatted as "31.23°N 121.47°E" in the
        // mood's publishingAddress.
        System.setProperty("homi.location.latitude", "31.23");
        System.setProperty("homi.location.longitude", "121.47");
        System.setProperty("homi.sina.token", "sina-token");
        System.setProperty("homi.sina.uid", "5500123");
        System.setProperty("homi.qq.token", "qq-token");
        System.setProperty("homi.qq.openid", "QQOPENID01");
        Host host = Host.start();
        host.waitFor(MainPageActivity.class, 10000);
        TimeLineActivity timeline = (TimeLineActivity) host.front();
        // releaseScreen picks catalogue position 4, which is why the saved mood is asserted as 5.
        ReleaseTheMoodActivity release = releaseScreen(host, timeline);
        ((EditText) release.findViewById(R.id.et_mood_content)).setText("偷偷告诉你，我考过了");
        release.findViewById(R.id.ll_setting).performClick();
        MoodSettingActivity setting = host.waitFor(MoodSettingActivity.class, 5000);
        // Ticking friend-visible and the privacy row, then confirming, is what yields visibility 2
        // and allowedToApply 1 on the saved mood.
        setting.findViewById(R.id.cb_mood_friend_visiable).performClick();
        setting.findViewById(R.id.rl_privacy_settings).performClick();
        setting.findViewById(R.id.titlebar_right).performClick();
        host.waitFor(ReleaseTheMoodActivity.class, 5000);
        assertEquals("好友可见", ((TextView) release.findViewById(R.id.tv_mood_type)).getText().toString());
        release.findViewById(R.id.release_cb_mood_location).performClick();
        release.findViewById(R.id.iv_share_to_sinaweb).performClick();
        // Turning on each share must create that user's third-party record on the server (1 and 2)
        // before the mood is released.
        assertTrue(host.waitFor(() -> me.thirdPart(1) != null, 10000));
        release.findViewById(R.id.iv_share_to_qqweb).performClick();
        assertTrue(host.waitFor(() -> me.thirdPart(2) != null, 10000));
        host.run(500);
        release.findViewById(R.id.titlebar_right).performClick();
        host.waitFor(() -> host.top() instanceof MainPageActivity && !me.moodContent.isEmpty(), 10000);
        // Releasing the mood must count exactly one share on each of the two accounts.
        assertTrue(host.waitFor(() -> me.thirdPart(1).shares == 1 && me.thirdPart(2).shares == 1, 10000));
        JSONObject mood = Moods.of(me).get(0);
        assertEquals(5, mood.getInt("mood"));
        assertEquals(2, mood.getInt("visibility"));
        assertEquals(1, mood.getInt("allowedToApply"));
        assertEquals("31.23°N 121.47°E", mood.getString("publishingAddress"));
        assertTrue(host.waitFor(() -> rowTexts(timeline).contains("偷偷告诉你，我考过了"), 10000));
        // A second trip to the release screen must show the privacy chosen last time, and a mood
        // released without touching the settings keeps visibility 2 and allowedToApply 1.
        release = releaseScreen(host, timeline);
        assertEquals("好友可见", text(release, R.id.tv_mood_type));
        ((EditText) release.findViewById(R.id.et_mood_content)).setText("还是只给好友看");
        release.findViewById(R.id.titlebar_right).performClick();
        assertTrue(host.waitFor(() -> "还是只给好友看".equals(me.moodContent), 10000));
        assertEquals(2, Moods.of(me).get(0).getInt("visibility"));
        assertEquals(1, Moods.of(me).get(0).getInt("allowedToApply"));
    }

    @Test
    public void myTimelineListsMyMoodsNewestFirstAndLosesADeletedOne() throws Exception {
        User me = Host.savedUser("diarist", true);
        Moods.post(me, 1, "早上晴天", 1, 0);
        long rainy = Moods.post(me, 3, "下午下雨", 1, 0);
        Host host = Host.start();
        host.waitFor(MainPageActivity.class, 10000);
        TimeLineActivity timeline = (TimeLineActivity) host.front();
        // Compares the whole list, so order and absence of any other content row both matter.
        assertTrue(host.waitFor(() -> rowTexts(timeline).equals(Arrays.asList("下午下雨", "早上晴天")), 10000));
        deleteFromDetail(open(host, timeline, "下午下雨"));
        host.waitFor(MainPageActivity.class, 10000);
        assertTrue(host.waitFor(() -> rowTexts(timeline).equals(Arrays.asList("早上晴天")), 10000));
        // Moods.get gives null for a deleted mood.
        assertEquals(null, Moods.get(rainy, me));
        assertEquals("早上晴天", me.moodContent);
    }

    @Test
    public void myTimelineShowsMyAskedTopicAmongMyMoodsButNotARefusedOne() throws Exception {
        User me = Host.savedUser("questioner", true);
        Moods.post(me, 1, "早上晴天", 1, 0);
        TopicApi.Topic asked;
        TopicApi.Topic refused;
        synchronized (HomiServer.LOCK) {
            asked = TopicApi.ask(me, "要不要换一份工作", 0, "换", "不换");
            refused = TopicApi.ask(me, "代开发票找我", 0, "好", "不好");
        }
        Moods.post(me, 3, "下午下雨", 1, 0);
        // Waits up to 500 × 20 ms = 10 s for the audit to decide the refused topic, so the
        // timeline loads only after both topics have left PENDING.
        for (int i = 0; i < 500 && refused.state == TopicApi.PENDING; i++) {
            Thread.sleep(20);
        }
        Host host = Host.start();
        host.waitFor(MainPageActivity.class, 10000);
        TimeLineActivity timeline = (TimeLineActivity) host.front();
        assertTrue(host.waitFor(() -> rowTexts(timeline).equals(Arrays.asList("下午下雨", "要不要换一份工作", "早上晴天")),
                10000));
        tapRow(timeline, "要不要换一份工作");
        TopicUserListActivity topic = host.waitFor(TopicUserListActivity.class, 5000);
        assertEquals("要不要换一份工作", text(topic, R.id.topic_user_list_layout_tv_title));
        assertEquals(TopicApi.PASSED, asked.state);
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

        // Clicking a comment item sets it as the reply target; host.run(200) lets that settle
        // before the text is typed.
        commentRow(detail, "别生气").findViewById(R.id.rl_comment_item).performClick();
        host.run(200);
        ((EditText) detail.findViewById(R.id.topic_comment_bottom_msget)).setText("谢谢你");
        detail.findViewById(R.id.topic_comment_top_sendbtn).performClick();
        // Moods.comments lists entries as "author>target: text". A reply from owner to visitor is
        // "owner>visitor: 谢谢你", and visitor's own comment on owner's mood reads "visitor>owner:
        // 打错了".
        assertTrue(host.waitFor(() -> Moods.comments(mood).contains("owner>visitor: 谢谢你"), 10000));
        assertTrue(host.waitFor(() -> commentRow(detail, "回复visitor: 谢谢你") != null, 10000));
        // Notice type 14 is what a reply leaves for the comment's author; a new comment leaves 13,
        // a support 26 and a private-mood application 24 in the tests below.
        assertTrue(hasNotice(visitor, 14));

        commentRow(detail, "打错了").findViewById(R.id.rl_comment_item).performLongClick();
        tapInDialog(detail.getString(R.string.delete_review));
        assertTrue(host.waitFor(() -> !Moods.comments(mood).contains("visitor>owner: 打错了"), 10000));
        assertTrue(host.waitFor(() -> commentRow(detail, "打错了") == null, 10000));

        detail.findViewById(R.id.titlebar_right).performClick();
        tapInDialog(detail.getString(R.string.set_privacy));
        PrivacyActivity privacy = host.waitFor(PrivacyActivity.class, 5000);
        // Opening the mood privacy row and ticking cb_apply must save visibility 3 and
        // allowedToApply 1, shown on the detail as open_to_myself.
        privacy.findViewById(R.id.rl_mood_privacy).performClick();
        privacy.findViewById(R.id.cb_apply).performClick();
        privacy.findViewById(R.id.btn_submit).performClick();
        host.waitFor(MoodCommentListActivity.class, 10000);
        assertEquals(3, Moods.get(mood, me).getInt("visibility"));
        assertEquals(1, Moods.get(mood, me).getInt("allowedToApply"));
        assertEquals(detail.getString(R.string.open_to_myself), text(detail, R.id.mood_comment_open_level));

        detail.findViewById(R.id.titlebar_right).performClick();
        // Sharing is two dialogs deep: the share entry in the title bar menu, then the
        // share_the_sina option, which must count one share on account 1.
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

        // ll_mood_love toggles: the first click makes one response, the second takes it back, and
        // the joined users grid goes empty.
        detail.findViewById(R.id.ll_mood_love).performClick();
        assertTrue(host.waitFor(() -> responses(mood, me) == 1, 10000));
        assertEquals("1", text(detail, R.id.tv_mood_support_num));
        assertTrue(hasNotice(stranger, 26));
        detail.findViewById(R.id.ll_mood_love).performClick();
        assertTrue(host.waitFor(() -> responses(mood, me) == 0, 10000));
        assertEquals(0, ((GridView) detail.findViewById(R.id.mood_comment_join_users)).getAdapter().getCount());

        detail.findViewById(R.id.ll_mood_comment).performClick();
        ((EditText) detail.findViewById(R.id.topic_comment_bottom_msget)).setText("早点睡");
        detail.findViewById(R.id.topic_comment_top_sendbtn).performClick();
        assertTrue(host.waitFor(() -> Moods.comments(mood).contains("listener>stranger: 早点睡"), 10000));
        assertTrue(host.waitFor(() -> commentRow(detail, "早点睡") != null, 10000));
        assertTrue(hasNotice(stranger, 13));

        detail.findViewById(R.id.titlebar_right).performClick();
        tapInDialog(detail.getString(R.string.the_first_to_report_of_clues));
        assertTrue(host.waitFor(() -> "举报成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // The newest abuse report is read from the end of Store.abuseReports. A mood report
        // carries module 7, the mood id as targetId, and the owner as defendant.
        JSONObject report = Store.abuseReports.get(Store.abuseReports.size() - 1);
        assertEquals(7, report.getInt("module"));
        assertEquals(mood, report.getLong("targetId"));
        assertEquals(stranger.id, report.getInt("defendant"));
    }

    @Test
    public void anothersTimelineTakesAResponseAndOffersToApplyForAPrivateMood() throws Exception {
        User neighbor = Host.savedUser("neighbor", true);
        long sunny = Moods.post(neighbor, 5, "晒太阳", 1, 0);
        long secret = Moods.post(neighbor, 5, "秘密", 3, 1);
        User me = Host.savedUser("curious", true);
        Host host = Host.start();
        host.waitFor(MainPageActivity.class, 10000);
        TimeLineOfOthersActivity space = openSpace(host, "neighbor");
        assertTrue(host.waitFor(() -> rowTexts(space).equals(Arrays.asList("心情设置了隐私，点击申请查看", "晒太阳")), 10000));

        // join_icon toggles the viewer's response the same way ll_mood_love does on the detail
        // screen; the count text must read "1" between the two clicks.
        row(space, "晒太阳").findViewById(R.id.join_icon).performClick();
        assertTrue(host.waitFor(() -> responses(sunny, me) == 1, 10000));
        assertTrue(host.waitFor(() -> "1".equals(text(row(space, "晒太阳"), R.id.join_count)), 10000));
        row(space, "晒太阳").findViewById(R.id.join_icon).performClick();
        assertTrue(host.waitFor(() -> responses(sunny, me) == 0, 10000));

        tapRow(space, "心情设置了隐私，点击申请查看");
        assertTrue(host.waitFor(() -> "提交成功，请等待主人处理".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertTrue(Moods.applied(secret, me));
        assertTrue(hasNotice(neighbor, 24));
    }

    @Test
    public void myMoodChartCountsMyMoodsPerMood() {
        User me = Host.savedUser("charter", true);
        Moods.post(me, 1, "", 1, 0);
        Moods.post(me, 1, "", 1, 0);
        Moods.post(me, 3, "", 1, 0);
        Host host = Host.start();
        host.waitFor(MainPageActivity.class, 10000);
        host.front().findViewById(R.id.moods_chart).performClick();
        MyselfMoodsChartActivity chart = host.waitFor(MyselfMoodsChartActivity.class, 5000);
        assertTrue(host.waitFor(() -> "3".equals(text(chart, R.id.tv_mood_count)), 10000));
        ViewGroup bars = chart.findViewById(R.id.lv);
        assertTrue(host.waitFor(() -> "66.7%".equals(text(bar(bars, "开心"), R.id.tv_percent)), 5000));
        assertEquals("33.3%", text(bar(bars, "难过"), R.id.tv_percent));
    }

    @Test
    public void theMoodSquareShowsAllHotFriendsAndMineAndTakesSupportsAndShields() throws Exception {
        User mate = Host.savedUser("mate", true);
        User passer = Host.savedUser("passer", true);
        User me = Host.savedUser("squarer", true);
        me.friends.add(mate.id);
        mate.friends.add(me.id);
        Moods.post(mate, 1, "朋友的心情", 1, 0);
        Moods.post(mate, 1, "只给朋友", 2, 0);
        long hello = Moods.post(passer, 9, "大家好", 1, 0);
        long hot = Moods.post(passer, 9, "热门心情", 1, 0);
        // Nine comments on one mood, by the tests' own check, put it at adapter position 1 of the
        // hot page.
        for (int i = 0; i < 9; i++) {
            Moods.comment(mate, hot, 0, "顶" + i);
        }
        Moods.post(me, 1, "我的心情", 1, 0);
        Host host = Host.start();
        host.waitFor(MainPageActivity.class, 10000);
        inHeader(host.front(), R.id.listen_to_heart).performClick();
        ListenMindSquareActivity square = host.waitFor(ListenMindSquareActivity.class, 5000);
        assertTrue(host.waitFor(() -> squareRow(square, 0, "大家好") != null, 10000));
        assertTrue(squareRow(square, 0, "朋友的心情") != null && squareRow(square, 0, "我的心情") != null);
        assertTrue(squareRow(square, 0, "只给朋友") == null);
        assertTrue(host.waitFor(() -> squareRow(square, 1, "热门心情") != null, 10000));
        assertTrue(find(squareList(square, 1).getAdapter().getView(1, null, squareList(square, 1)), "热门心情") != null);
        square.findViewById(R.id.myfriend_mind).performClick();
        assertTrue(host.waitFor(() -> squareRow(square, 2, "只给朋友") != null, 10000));
        assertTrue(squareRow(square, 2, "朋友的心情") != null && squareRow(square, 2, "大家好") == null);
        square.findViewById(R.id.myself_mind).performClick();
        assertTrue(host.waitFor(() -> squareRow(square, 3, "我的心情") != null, 10000));
        assertTrue(squareRow(square, 3, "只给朋友") != null && squareRow(square, 3, "大家好") == null);

        square.findViewById(R.id.all_mind).performClick();
        squareRow(square, 0, "大家好").findViewById(R.id.listen_mind_support_rl).performClick();
        assertTrue(host.waitFor(() -> responses(hello, me) == 1, 10000));
        squareRow(square, 0, "大家好").findViewById(R.id.listen_mind_support_rl).performClick();
        assertTrue(host.waitFor(() -> responses(hello, me) == 0, 10000));
        // Shielding is checked through the abuse reports: one by me against this mood must appear.
        squareRow(square, 0, "大家好").findViewById(R.id.listen_mind_shielded_rl).performClick();
        assertTrue(host.waitFor(() -> reported(hello, me), 10000));
        // The title bar's right button reloads the all page, which must then leave out the
        // shielded mood while still showing the other one.
        square.findViewById(R.id.titlebar_right).performClick();
        assertTrue(host.waitFor(() -> squareRow(square, 0, "大家好") == null && squareRow(square, 0, "热门心情") != null, 10000));
    }

    @Test
    public void thePeopleListRefreshesLoadsMoreFiltersByGenderAndOpensASpace() {
        User me = Host.savedUser("seeker", true);
        long now = System.currentTimeMillis();
        for (int i = 0; i < 22; i++) {
            User kin = Store.newUser();
            kin.nickName = "kin" + i;
            kin.gender = 1 + i % 2;
            kin.mood = 9;
            kin.moodUpdateAt = now - i;
        }
        Host host = Host.start();
        host.waitFor(MainPageActivity.class, 10000);
        host.tab(1);
        MoodUserListActivity people = (MoodUserListActivity) host.front();
        ListView list = people.findViewById(R.id.mood_user_layout_listview);
        assertTrue(host.waitFor(() -> row(list, "kin0") != null, 10000));
        // Rows are counted with headers and footers left out, so a page of 20 means kin20 and
        // kin21 still wait for load more.
        assertEquals(20, rows(list));
        User late = Store.newUser();
        late.nickName = "latecomer";
        late.gender = 2;
        late.mood = 9;
        late.moodUpdateAt = System.currentTimeMillis();
        // A user added after the first load must appear only after the refresh button.
        people.findViewById(R.id.mood_user_release_all_bg).performClick();
        assertTrue(host.waitFor(() -> row(list, "latecomer") != null, 10000));
        // The load-more footer must bring in the oldest seeded user, kin21.
        footer(list).performClick();
        assertTrue(host.waitFor(() -> row(list, "kin21") != null, 10000));
        people.findViewById(R.id.mood_same_select_bg).performClick();
        tapInDialog(people.getString(R.string.female_user));
        assertTrue(host.waitFor(() -> row(list, "kin1") != null && row(list, "kin0") == null, 10000));
        // Filtering by female_user must leave only users whose gender on the server is 2; each
        // row's nickname is looked up in Store to check.
        for (int i = list.getHeaderViewsCount(); i < list.getHeaderViewsCount() + rows(list); i++) {
            assertTrue(Store.byNickName(text(list.getAdapter().getView(i, null, list), R.id.mood_list_nickname_tv)).gender == 2);
        }
        row(list, "kin1").findViewById(R.id.rl_content).performClick();
        TimeLineOfOthersActivity space = host.waitFor(TimeLineOfOthersActivity.class, 5000);
        assertTrue(host.waitFor(() -> "kin1".equals(text(inHeader(space, R.id.user_name))), 10000));
    }

    @Test
    public void theMoodListKeptFromBeforeLoadsMoreAfterARefreshFindsNobody() {
        synchronized (HomiServer.LOCK) {
            // Clears every stored user's mood under the lock, so the first load comes back empty
            // and the "先去看看" button appears.
            Store.users.values().forEach(earlier -> earlier.mood = 0); // nobody else has a mood yet
        }
        User me = Host.savedUser("earlybird", true);
        Host host = Host.start();
        host.waitFor(MainPageActivity.class, 10000);
        MoodUserListActivity people = (MoodUserListActivity) host.tab(1);
        TextView see = people.findViewById(R.id.mood_layout_button_see);
        assertTrue(host.waitFor(() -> "先去看看".equals(text(see)), 10000));
        for (int i = 0; i < 20; i++) {
            User kin = Store.newUser();
            kin.nickName = "samefeel" + i;
            kin.mood = 1;
            kin.moodUpdateAt = System.currentTimeMillis();
        }
        see.performClick();
        ListView first = people.findViewById(R.id.mood_user_layout_listview);
        assertTrue(host.waitFor(() -> first.getAdapter() != null && rows(first) == 20, 10000));
        // a new mood opens a new people list, which shows the rows kept from the last one
        ReleaseTheMoodActivity release = releaseScreen(host, host.tab(0));
        ((EditText) release.findViewById(R.id.et_mood_content)).setText("换个心情");
        release.findViewById(R.id.titlebar_right).performClick();
        assertTrue(host.waitFor(() -> host.top() instanceof MainPageActivity && me.mood == 5, 10000));
        MoodUserListActivity again = (MoodUserListActivity) host.tab(1);
        ListView list = again.findViewById(R.id.mood_user_layout_listview);
        assertTrue(row(list, "samefeel0") != null);
        again.findViewById(R.id.mood_same_select_bg).performClick();
        tapInDialog(again.getString(R.string.all_user));
        assertTrue(host.waitFor(() -> "没有这个分类的人哦！".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // The footer's tv_state must end on the "nothing more" text after a load more that finds
        // no one.
        footer(list).performClick();
        assertTrue(host.waitFor(() -> "～没有咯～".equals(text(footer(list), R.id.tv_state)), 10000));
    }

    @Test
    public void anothersSpaceShowsAvatarChatProfileAndTakesAReport() throws Exception {
        User other = Host.savedUser("spaceman", true);
        // Saves a real PNG as the avatar so the picture viewer has a file to show.
        other.avatar = HomiServer.saveFile("avatar/spaceman.png", png());
        other.avatarLarge = other.avatar;
        other.province = "上海市";
        other.city = "上海市";
        Host.savedUser("guest", true);
        Host host = Host.start();
        host.waitFor(MainPageActivity.class, 10000);
        TimeLineOfOthersActivity space = openSpace(host, "spaceman");
        inHeader(space, R.id.user_heard).performClick();
        host.waitFor(PhototShowActivity.class, 5000).finish();
        host.waitFor(TimeLineOfOthersActivity.class, 5000);
        inHeader(space, R.id.release_mood).performClick();
        host.waitFor(ApplyChatActivity.class, 5000).finish();
        host.waitFor(TimeLineOfOthersActivity.class, 5000);
        space.findViewById(R.id.moods_chart).performClick();
        tapInDialog(space.getString(R.string.the_personal_data));
        PersonalDataOfOthersActivity profile = host.waitFor(PersonalDataOfOthersActivity.class, 5000);
        assertEquals("spaceman", text(profile, R.id.tv_nick_name));
        profile.finish();
        host.waitFor(TimeLineOfOthersActivity.class, 5000);
        space.findViewById(R.id.moods_chart).performClick();
        // Reporting a user takes two dialogs, to_report_him and then the clue option. The report
        // must carry module 1 and the user's id as targetId.
        tapInDialog(space.getString(R.string.to_report_him));
        tapInDialog(space.getString(R.string.the_first_to_report_of_clues));
        assertTrue(host.waitFor(() -> "举报成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
        JSONObject report = Store.abuseReports.get(Store.abuseReports.size() - 1);
        assertEquals(1, report.getInt("module"));
        assertEquals(other.id, report.getInt("targetId"));
    }

    @Test
    public void aFriendsSpaceChatsDirectly() {
        User buddy = Host.savedUser("buddy", true);
        User me = Host.savedUser("pal", true);
        Host host = Host.start();
        host.waitFor(MainPageActivity.class, 10000);
        // The push must wait until the app is online, or the notify below would not arrive while
        // it runs.
        host.waitFor(() -> HomiServer.isOnline(me.id), 10000);
        synchronized (HomiServer.LOCK) {
            me.friends.add(buddy.id);
            buddy.friends.add(me.id);
            HomiServer.notify(me.id, 22, HomiServer.json("category", 2, "userId", buddy.id, "nickName", buddy.nickName,
                    "avatar", buddy.avatar, "gender", buddy.gender, "mood", buddy.mood, "moodUpdateAt", buddy.moodUpdateAt,
                    "province", "", "city", ""));
        }
        // Gives the app a second to handle the pushed notice before the space is opened.
        host.run(1000);
        TimeLineOfOthersActivity space = openSpace(host, "buddy");
        assertEquals(space.getString(R.string.time_line_is_friend), text(inHeader(space, R.id.listen_to_heart)));
        inHeader(space, R.id.release_mood).performClick();
        host.waitFor(ChatMsgActivity.class, 5000);
    }

    @Test
    public void theOwnerLetsOneAskerSeeAPrivateMoodAndRefusesAnother() {
        User welcome = Host.savedUser("welcome", true);
        User refused = Host.savedUser("refused", true);
        User keeper = Host.savedUser("keeper", true);
        long secret = Moods.post(keeper, 7, "不告诉你", 3, 1);
        Host host = Host.start();
        host.waitFor(MainPageActivity.class, 10000);
        assertTrue(host.waitFor(() -> HomiServer.isOnline(keeper.id), 10000));
        Moods.apply(welcome, secret);
        Moods.apply(refused, secret);
        ListView notices = openNotices(host);
        assertTrue(host.waitFor(() -> row(notices, "welcome") != null && row(notices, "refused") != null, 10000));

        row(notices, "welcome").performClick();
        host.waitFor(ApplyForMoodDetailActivity.class, 5000).findViewById(R.id.btn_agree).performClick();
        assertTrue(host.waitFor(() -> Moods.canSee(secret, welcome), 10000));
        assertTrue(host.waitFor(() -> host.top() instanceof MessageCenterActivity, 10000));
        assertEquals("已同意", text(row(notices, "welcome"), R.id.tv_state));

        row(notices, "refused").performClick();
        host.waitFor(ApplyForMoodDetailActivity.class, 5000).findViewById(R.id.btn_refuse).performClick();
        assertTrue(host.waitFor(() -> !Moods.applied(secret, refused), 10000));
        assertFalse(Moods.canSee(secret, refused));
        assertTrue(hasNotice(welcome, 24) && hasNotice(refused, 24));
    }

    @Test
    public void anAskerLetInSeesTheMoodAndARefusedOneDoesNot() {
        User master = Host.savedUser("master", true);
        User asker = Host.savedUser("asker", true);
        long open = Moods.post(master, 8, "可以给你看", 3, 1);
        long shut = Moods.post(master, 8, "还是不行", 3, 1);
        Moods.apply(asker, open);
        Moods.apply(asker, shut);
        Moods.answer(open, asker, true);
        Moods.answer(shut, asker, false);
        Host host = Host.start();
        host.waitFor(MainPageActivity.class, 10000);
        ListView notices = openNotices(host);
        assertTrue(host.waitFor(() -> row(notices, "同意您查看加密心事，点击立即查看:") != null
                && row(notices, "拒绝您查看加密心事") != null, 10000));
        row(notices, "同意您查看加密心事，点击立即查看:").performClick();
        TimeLineOfOthersActivity space = host.waitFor(TimeLineOfOthersActivity.class, 5000);
        assertTrue(host.waitFor(() -> rowTexts(space).equals(Arrays.asList("心情设置了隐私，点击申请查看", "可以给你看")), 10000));
        assertEquals("master", text(inHeader(space, R.id.user_name)));
    }

    @Test
    public void driftingMoodsReachMeAsMyDriftBottleSettingsSay() {
        User sailor = Host.savedUser("sailor", true);
        sailor.gender = 2;
        User boatman = Host.savedUser("boatman", true);
        User me = Host.savedUser("islander", true);
        Host host = Host.start();
        host.waitFor(MainPageActivity.class, 10000);
        host.tab(3).findViewById(R.id.rl_receiving_the_mood).performClick();
        ReceivingTheMoodSetActivity settings = host.waitFor(ReceivingTheMoodSetActivity.class, 5000);
        settings.findViewById(R.id.rl_set_receiver).performClick();
        host.waitFor(ReceivingTheMoodSetReceiverActivity.class, 5000).findViewById(R.id.rl_girl).performClick();
        assertTrue(host.waitFor(() -> host.top() == settings, 10000));
        settings.findViewById(R.id.rl_set_number).performClick();
        host.waitFor(ReceivingTheMoodSetReceiveNumberActivity.class, 5000).findViewById(R.id.rl_number_five).performClick();
        assertTrue(host.waitFor(() -> host.top() == settings, 10000));
        assertEquals(settings.getString(R.string.female_user), text(settings, R.id.tv_receiver));
        assertEquals("5条", text(settings, R.id.tv_number));
        assertTrue(Arrays.equals(new int[] {1, 2, 5}, Moods.setting(me)));

        // boatman keeps whatever gender savedUser gave him, while sailor was set to 2, so only
        // sailor's bottle matches the girls-only receiver.
        Moods.drift(boatman, 6, "男生的漂流瓶");
        Moods.drift(sailor, 5, "女生的漂流瓶");
        settings.finish();
        host.waitFor(MainPageActivity.class, 5000);
        ListView sessions = host.tab(2).findViewById(R.id.lv_session_list);
        assertTrue(host.waitFor(() -> row(sessions, "漂流瓶") != null, 10000));
        row(sessions, "漂流瓶").performClick();
        ReceivingMoodActivity bottles = host.waitFor(ReceivingMoodActivity.class, 5000);
        ListView list = bottles.findViewById(R.id.lv);
        assertTrue(row(list, "女生的漂流瓶") != null);
        assertTrue(row(list, "男生的漂流瓶") == null);
        assertEquals(1, Moods.drifted(me));

        bottles.finish();
        host.waitFor(MainPageActivity.class, 5000);
        host.tab(3).findViewById(R.id.rl_receiving_the_mood).performClick();
        ReceivingTheMoodSetActivity again = host.waitFor(ReceivingTheMoodSetActivity.class, 5000);
        host.run(1000); // as a user lets the screen load its settings from the server
        // Closing takes a confirm dialog; the server's first setting value and the tv_is_open text
        // must both change afterwards.
        again.findViewById(R.id.btn_close_function).performClick();
        tapInDialog(again.getString(R.string.close));
        assertTrue(host.waitFor(() -> Moods.setting(me)[0] == 0, 10000));
        assertTrue(host.waitFor(() -> again.getString(R.string.closed).equals(text(again, R.id.tv_is_open)), 10000));
        Moods.drift(sailor, 5, "又一个漂流瓶");
        assertEquals(1, Moods.drifted(me));
    }

    @Test
    public void aBlankMoodTextIsRefused() throws Exception {
        User me = Host.savedUser("blank", false);
        Host host = Host.start();
        GridView grid = host.waitFor(ChooseTheMoodActivity.class, 10000).findViewById(R.id.gv_moods);
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.rl_holder).performClick();
        ReleaseTheMoodActivity release = host.waitFor(ReleaseTheMoodActivity.class, 5000);
        ((EditText) release.findViewById(R.id.et_mood_content)).setText(" \n  \n");
        release.findViewById(R.id.titlebar_right).performClick();
        assertEquals("内容不能空白的喔 ！", ShadowToast.getTextOfLatestToast());
        host.run(500);
        assertTrue(host.top() == release);
        assertTrue(Moods.of(me).isEmpty());
    }

    @Test
    public void aDriftBottleTakesNoMoreMoodsADayThanItsLimit() {
        User sailor = Host.savedUser("rover", true);
        User me = Host.savedUser("lighthouse", true);
        Host host = Host.start();
        host.waitFor(MainPageActivity.class, 10000);
        assertTrue(host.waitFor(() -> HomiServer.isOnline(me.id), 10000));
        for (int i = 0; i < 3; i++) {
            Moods.drift(sailor, 1, "瓶子" + i);
        }
        assertEquals(2, Moods.drifted(me));
        ListView sessions = host.tab(2).findViewById(R.id.lv_session_list);
        assertTrue(host.waitFor(() -> row(sessions, "漂流瓶") != null, 10000));
        row(sessions, "漂流瓶").performClick();
        ListView list = host.waitFor(ReceivingMoodActivity.class, 5000).findViewById(R.id.lv);
        assertTrue(host.waitFor(() -> row(list, "瓶子0") != null && row(list, "瓶子1") != null, 10000));
        assertTrue(row(list, "瓶子2") == null);
        row(list, "瓶子1").performClick();
        MoodCommentListActivity detail = host.waitFor(MoodCommentListActivity.class, 5000);
        assertTrue(host.waitFor(() -> text(detail, R.id.tv_mood_content).endsWith("瓶子1"), 10000));
    }

    // ------------------------------------------------------------------ helpers

    /** A view of the header of the activity's timeline list (cover, avatar, buttons). */
    static View inHeader(Activity activity, int id) {
        // Header views occupy the first getHeaderViewsCount adapter positions; each is rebuilt
        // through the adapter and searched by id. Throws if no header has the view.
        ListView list = activity.findViewById(R.id.list_view);
        for (int i = 0; i < list.getHeaderViewsCount(); i++) {
            View view = list.getAdapter().getView(i, null, list).findViewById(id);
            if (view != null) {
                return view;
            }
        }
        throw new AssertionError("no such view in the list header");
    }

    /** From the timeline header's release button, through the mood catalogue, to the release screen. */
    static ReleaseTheMoodActivity releaseScreen(Host host, Activity timeline) {
        // Always picks catalogue position 4, which releases as mood 5.
        inHeader(timeline, R.id.release_mood).performClick();
        GridView grid = host.waitFor(ChooseTheMoodActivity.class, 5000).findViewById(R.id.gv_moods);
        grid.getAdapter().getView(4, null, grid).findViewById(R.id.rl_holder).performClick();
        return host.waitFor(ReleaseTheMoodActivity.class, 5000);
    }

    /** The content text of each row of the activity's timeline list, in order. */
    static List<String> rowTexts(Activity activity) {
        // Rows without an R.id.content view, such as headers, footers and rows of other layouts,
        // are skipped, so the list holds only content texts in adapter order.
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
        // Waits for the row, taps it, then waits for the detail's tv_mood_content to end with the
        // text. endsWith lets the view show other text before the content.
        assertTrue(host.waitFor(() -> rowTexts(timeline).contains(content), 10000));
        tapRow(timeline, content);
        MoodCommentListActivity detail = host.waitFor(MoodCommentListActivity.class, 5000);
        assertTrue(host.waitFor(() -> text(detail, R.id.tv_mood_content).endsWith(content), 10000));
        return detail;
    }

    static void deleteFromDetail(MoodCommentListActivity detail) {
        // Deleting goes through two dialogs in order: the title bar menu's delete_the_mood entry,
        // then the certain confirmation.
        detail.findViewById(R.id.titlebar_right).performClick();
        tapInDialog(detail.getString(R.string.delete_the_mood));
        tapInDialog(detail.getString(R.string.certain));
    }

    /** Taps a row of the activity's timeline list by its content text. */
    static void tapRow(Activity activity, String content) {
        row(activity, content).performClick();
    }

    /** The row of the activity's timeline list that shows that text. */
    static View row(Activity activity, String text) {
        // Unlike row(ListView, String), this one fails the test rather than returning null.
        View row = row((ListView) activity.findViewById(R.id.list_view), text);
        assertTrue("no row " + text, row != null);
        return row;
    }

    /** The row of the list (headers and footers left out) that shows that text, or null. */
    static View row(ListView list, String text) {
        ListAdapter adapter = list.getAdapter();
        // Starts after the headers and stops before the footers. For example, 1 header, 20 rows
        // and 1 footer give a count of 22, so i runs from 1 to 20. A null adapter ends the loop at
        // once and yields null.
        for (int i = list.getHeaderViewsCount(); adapter != null && i < adapter.getCount() - list.getFooterViewsCount(); i++) {
            View row = adapter.getView(i, null, list);
            if (find(row, text) != null) {
                return row;
            }
        }
        return null;
    }

    /** Opens the notices ("哈米通知您") from the sessions tab; returns their list. */
    static ListView openNotices(Host host) {
        // Switches to tab 2 first and then reads the sessions list from the front activity; a
        // missing notices row fails after 10 s.
        host.tab(2);
        ListView sessions = host.front().findViewById(R.id.lv_session_list);
        assertTrue(host.waitFor(() -> row(sessions, "哈米通知您") != null, 10000));
        row(sessions, "哈米通知您").performClick();
        return host.waitFor(MessageCenterActivity.class, 5000).findViewById(R.id.lv);
    }

    /** Opens the space of the user of that nickname from the people list (tab 1). */
    static TimeLineOfOthersActivity openSpace(Host host, String nickName) {
        host.tab(1);
        // Tab 1 holds the people list. The space is returned only after its header shows that
        // nickname, so callers get a loaded screen.
        MoodUserListActivity people = (MoodUserListActivity) host.front();
        ListView list = people.findViewById(R.id.mood_user_layout_listview);
        assertTrue(host.waitFor(() -> row(list, nickName) != null, 10000));
        row(list, nickName).findViewById(R.id.rl_content).performClick();
        TimeLineOfOthersActivity space = host.waitFor(TimeLineOfOthersActivity.class, 5000);
        assertTrue(host.waitFor(() -> nickName.equals(text(inHeader(space, R.id.user_name))), 10000));
        return space;
    }

    /** The row showing that text on a page (0 all, 1 hot, 2 friends, 3 mine) of the mood square, or null. */
    static View squareRow(ListenMindSquareActivity square, int page, String text) {
        ViewPager pager = square.findViewById(R.id.viewpager);
        // The page's fragment may have no view yet, in which case the list, the adapter and the
        // result are all null.
        View root = ((FragmentPagerAdapter) pager.getAdapter()).getItem(page).getView();
        ListView list = root == null ? null : root.findViewById(R.id.listen_mind_list_view);
        ListAdapter adapter = list == null ? null : list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            // Only rows with a mood content view count, so header or footer rows whose text
            // happens to match are passed over.
            if (row.findViewById(R.id.listen_mind_mood_content_tv) != null && find(row, text) != null) {
                return row;
            }
        }
        return null;
    }

    static ListView squareList(ListenMindSquareActivity square, int page) {
        ViewPager pager = square.findViewById(R.id.viewpager);
        // No null checks here, unlike squareRow, so it is only called after squareRow has found a
        // row on that page.
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(page).getView().findViewById(R.id.listen_mind_list_view);
    }

    /** How many rows the list shows (headers and footers left out). */
    static int rows(ListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** The "load more" foot of a ScollListView. */
    static View footer(ListView list) {
        // The last adapter position is the footer wrapper, and its first child is the load-more
        // view that carries tv_state.
        View wrapper = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        return ((ViewGroup) wrapper).getChildAt(0);
    }

    static boolean reported(long mood, User reporter) {
        for (JSONObject report : Store.abuseReports) {
            // A report counts only if both its targetId and its reporter match.
            if (report.optLong("targetId") == mood && report.optInt("reporter") == reporter.id) {
                return true;
            }
        }
        return false;
    }

    /** A small PNG, as an uploaded picture. */
    static byte[] png() {
        // An 8 × 8 ARGB bitmap compressed to PNG gives real image bytes; the quality of 100 has no
        // effect on PNG, which is lossless.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** How many responses the mood has, as its owner's timeline counts them. */
    static int responses(long mood, User viewer) {
        // The count comes from the mood as Moods.get returns it for that viewer, and is 0 when
        // numOfResponse is absent.
        return Moods.get(mood, viewer).optInt("numOfResponse");
    }

    /** The bar of the mood chart for that mood name. */
    static View bar(ViewGroup bars, String mood) {
        for (int i = 0; i < bars.getChildCount(); i++) {
            // A bar matches when its R.id.title text equals the mood name exactly; if none does,
            // the test fails.
            if (mood.equals(text(bars.getChildAt(i), R.id.title))) {
                return bars.getChildAt(i);
            }
        }
        throw new AssertionError("no bar " + mood);
    }

    /** The row of the mood detail's comment list that shows that text, or null. */
    static View commentRow(Activity detail, String text) {
        return row((ListView) detail.findViewById(R.id.lv_mood_comment), text);
    }

    static String text(Activity activity, int id) {
        return text(activity.findViewById(id));
    }

    static String text(View root, int id) {
        return text(root.findViewById(id));
    }

    static String text(View view) {
        // The view must be a TextView: any other view throws a ClassCastException, and a missing
        // id gives a NullPointerException.
        return ((TextView) view).getText().toString();
    }

    static boolean hasNotice(User user, int type) {
        // Matches on the notice type only, whatever its content or category.
        for (JSONObject notice : Store.notificationsOf(user.id)) {
            if (notice.optInt("type") == type) {
                return true;
            }
        }
        return false;
    }

    /** Taps the view showing that text in the latest dialog (a bottom sheet or a prompt). */
    static void tapInDialog(String text) {
        // Finds the first TextView, depth first, in the latest dialog whose text equals the label
        // exactly, and clicks it. This works for both bottom sheets and prompts.
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = find(dialog.getWindow().getDecorView(), text);
        assertTrue("no \"" + text + "\" in the dialog", view != null);
        view.performClick();
    }

    private static View find(View root, String text) {
        // Matching is exact equality on the whole text, not contains, so row lookups here need a
        // TextView showing exactly the text asked for. A TextView is checked before any children,
        // and the first match in depth-first order is returned.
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
