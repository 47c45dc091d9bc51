/*
 * Robolectric tests of the notices screen (MessageCenterActivity), run against a server that lives
 * in the same process. Each test first builds server state through helpers such as Requests,
 * Moods, TopicApi, NoticeApi and Store. It then starts the app with Host.start and opens the
 * notices list from the sessions tab. After each click it polls with host.waitFor until the screen
 * or the server's Store shows the expected state. Several server calls and reads of Store run
 * inside synchronized (HomiServer.LOCK). Rows and dialog buttons are found by the text they show,
 * so the assertions depend on the exact display strings.
 */
package com.pellerex.homi.view.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pellerex.homi.Host;
import com.pellerex.homi.R;
import com.pellerex.homi.common.db.MessageCenterInfoDao;
import com.pellerex.homi.view.MainPageActivity;
import com.pellerex.homi.view.chat.ChatMsgActivity;
import com.pellerex.homi.view.home.TimeLineOfOthersActivity;
import com.pellerex.homi.view.space.PhotoCommentListActivity;
import com.pellerex.homi.view.topic.TopicUserListActivity;
import com.pellerex.homi.view.world.MoodCommentListActivity;
import com.pellerex.homi.view.world.TopicViewCommentListActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import homi.server.ChatApi;
import homi.server.HomiServer;
import homi.server.Moods;
import homi.server.NoticeApi;
import homi.server.PhotoApi;
import homi.server.Requests;
import homi.server.Store;
import homi.server.TopicApi;
import homi.server.User;

@RunWith(RobolectricTestRunner.class)
public class MessageCenterJobsTest {

    /**
     * Seeds one notice of every kind the targets table lists, plus a system notice with a link and
     * a decided report. It then clicks each row and checks which activity opens and with what
     * intent extra.
     */
    @Test
    public void eachNoticeShowsAsItsRowAndOpensItsTarget() throws Exception {
        User friend = Host.savedUser("noticeFriend", true);
        User other = Host.savedUser("noticeOther", true);
        User buddy = Host.savedUser("noticeBuddy", true);
        User me = Host.savedUser("noticeMe", true);
        // The friendship is set directly on both users; friend's topic, once passed, must then
        // produce the "发布了新问题:" row that the table maps to friends.id.
        befriend(me, friend);
        // A request sent and then accepted by buddy produces the "同意加您为好友" row, whose target is a
        // chat whose userId extra is buddy.id.
        Requests.get(me, "/user/friend/request/send.json?targetId=" + buddy.id);
        Requests.get(buddy, "/user/friend/request/accept.json?targetId=" + me.id);
        long mood = Moods.post(me, 1, "今天晴天", 1, 0);
        long secret = Moods.post(me, 2, "我的秘密", 3, 1);
        long hers = Moods.post(other, 3, "她的心情", 1, 0);
        long photo;
        synchronized (HomiServer.LOCK) {
            photo = PhotoApi.add(me.id, HomiServer.fileUrl("photo/none.png"));
            PhotoApi.comment(other, photo, 0, "照片好看");
        }
        Moods.comment(other, mood, 0, "真不错");
        // The inner call runs first: me comments on hers and gets back the comment's int id. other
        // then replies to that id, which yields the "回复了您的评论:" row that targets hers.
        Moods.comment(other, hers, Moods.comment(me, hers, 0, "怎么了"), "没事了");
        Requests.post(other, "/mood/response.json", HomiServer.json("id", mood));
        Requests.post(other, "/album/photo/like.json", HomiServer.json("id", photo));
        Moods.apply(other, secret);
        Requests.get(other, "/user/friend/request/send.json?targetId=" + me.id);
        TopicApi.Topic mine = passed(me, "周末去爬山还是看电影");
        // TopicApi.opine is called under the server lock here. passed() only locks around ask, so
        // this block is the caller's job.
        synchronized (HomiServer.LOCK) {
            TopicApi.opine(mine, other, "爬山吧");
        }
        TopicApi.Topic friends = passed(friend, "养猫还是养狗好");
        TopicApi.Opinion opinion;
        synchronized (HomiServer.LOCK) {
            opinion = TopicApi.opine(friends, me, "养猫");
        }
        Requests.post(other, "/topic/opinion/like.json", HomiServer.json("id", opinion.id));
        // The only notice with a link; the end of the test clicks tv_link_name in its row and
        // expects a browser intent for this same url.
        NoticeApi.system("欢迎", "欢迎来到哈米", HomiServer.url("/sys/protocol.html"), "用户协议");
        // module 7 with a mood id as targetId matches what the mood-detail report test asserts for
        // a mood report. Deciding it true gives the "经核实违规" result row that the list is first
        // waited on.
        JSONObject report = HomiServer.json("reporter", me.id, "defendant", other.id, "module", 7, "targetId", hers);
        NoticeApi.decide(report, true);

        Host host = Host.start();
        ListView notices = openNotices(host);
        assertShows(host, notices, "您举报的心情经核实违规，已被处理，感谢您的举报。");
        // Once the list has loaded, the server's Store must end up keeping none of me's notices.
        assertTrue(host.waitFor(() -> kept(me) == 0, 10000));
        // Each entry is row text, expected activity, intent extra key (null skips the extra check)
        // and expected value. TopicId values are built as strings because assertEquals compares
        // them with the extra's boxed object, and a number would never equal a String.
        Object[][] targets = {
            {"评论了你的心情:", MoodCommentListActivity.class, "moodID", mood},
            {"评论了你的相片:", PhotoCommentListActivity.class, "photoID", photo},
            {"回复了您的评论:", MoodCommentListActivity.class, "moodID", hers},
            {"今天晴天", MoodCommentListActivity.class, "moodID", mood},
            {"赞了你的相片:", PhotoCommentListActivity.class, "photoID", photo},
            {"支持了你的看法:", TopicViewCommentListActivity.class, "topicViewID", opinion.id},
            {"想查看您的加密心事:", ApplyForMoodDetailActivity.class, null, null},
            {"想加您为好友", MessageCenterDetailActivity.class, null, null},
            {"同意加您为好友，点击开始聊天", ChatMsgActivity.class, "userId", buddy.id},
            {"您的问题已经通过审核：", TopicUserListActivity.class, "TopicId", "" + mine.id},
            {"对您的问题发表了看法:", TopicUserListActivity.class, "TopicId", "" + mine.id},
            {"发布了新问题:", TopicUserListActivity.class, "TopicId", "" + friends.id},
        };
        for (Object[] target : targets) {
            // row() searches with contains, so each key must appear in only one row, or an earlier
            // row that also shows the text is clicked instead.
            row(notices, (String) target[0]).performClick();
            Activity opened = host.waitFor((Class<? extends Activity>) target[1], 10000);
            if (target[2] != null) {
                // The extra is read as a plain Object, so its boxed type must match the expected
                // value exactly: a Long and an Integer of the same number are not equal.
                assertEquals(target[0].toString(), target[3], opened.getIntent().getExtras().get((String) target[2]));
            }
            // Finishing the target and waiting for the notices screen again keeps the next waitFor
            // from matching an activity left over from the previous click.
            opened.finish();
            host.waitFor(MessageCenterActivity.class, 10000);
        }
        row(notices, "欢迎来到哈米").findViewById(R.id.tv_link_name).performClick();
        // Gives the link click time to run before the test reads the intents Host recorded in
        // host.external; the last one recorded is taken as the link's.
        host.run(100);
        Intent browser = host.external.get(host.external.size() - 1);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(HomiServer.url("/sys/protocol.html"), browser.getDataString());
    }

    @Test
    public void aNoticeIsDeletedByALongPressAndAllByClearing() throws Exception {
        User me = Host.savedUser("tidyMe", true);
        NoticeApi.system("一", "第一条通知", null, null);
        NoticeApi.system("二", "第二条通知", null, null);
        Host host = Host.start();
        ListView notices = openNotices(host);
        assertShows(host, notices, "第二条通知");
        // shown() is used instead of row() because the long press needs a row that is attached to
        // the list on screen.
        shown(notices, "第一条通知").performLongClick();
        tapInDialog("确定");
        assertTrue(host.waitFor(() -> !texts(notices).contains("第一条通知"), 10000));
        assertEquals(1, notices.getAdapter().getCount());

        // Clearing is confirmed in a dialog like the single delete, and afterwards the app is
        // expected back on MainPageActivity.
        host.front().findViewById(R.id.titlebar_right).performClick();
        tapInDialog("确定");
        host.waitFor(MainPageActivity.class, 10000);
        // Besides the server, the local MessageCenterInfoDao must hold no messages for me; the
        // query reads the first 50 from offset 0.
        assertTrue(host.waitFor(() -> MessageCenterInfoDao.getInstance().getMessageList("" + me.id, 0, 50).isEmpty(), 10000));
        Activity sessions = host.front();
        // The sessions list must show its ll_no_data view and have zero rows, so the notices
        // session row itself is gone too.
        assertTrue(host.waitFor(() -> sessions.findViewById(R.id.ll_no_data).getVisibility() == View.VISIBLE, 10000));
        assertEquals(0, ((ListView) sessions.findViewById(R.id.lv_session_list)).getAdapter().getCount());
    }

    @Test
    public void anAcceptedAskerBecomesAFriendToChatWithAndARefusedOneIsTold() throws Exception {
        User asker = Host.savedUser("friendAsker", true);
        User pest = Host.savedUser("friendPest", true);
        User me = Host.savedUser("friendTarget", true);
        Requests.get(asker, "/user/friend/request/send.json?targetId=" + me.id);
        Requests.get(pest, "/user/friend/request/send.json?targetId=" + me.id);
        Host host = Host.start();
        ListView notices = openNotices(host);
        assertShows(host, notices, "friendPest");

        row(notices, "friendAsker").performClick();
        MessageCenterDetailActivity detail = host.waitFor(MessageCenterDetailActivity.class, 10000);
        detail.findViewById(R.id.btn_agree).performClick();
        assertTrue(host.waitFor(() -> detail.findViewById(R.id.btn_yet_agree).getVisibility() == View.VISIBLE, 10000));
        // Agreeing must add each user to the other's friends set on the server.
        assertTrue(me.friends.contains(asker.id) && asker.friends.contains(me.id));
        // Category 2 is the friend notice that acceptance leaves for the asker; refusal leaves
        // category 3 further down, and a new request leaves category 1 in the next test.
        assertTrue(hasNotice(asker, 2));
        detail.findViewById(R.id.iv_user_head).performClick();
        Activity space = host.waitFor(TimeLineOfOthersActivity.class, 10000);
        assertEquals(space.getString(R.string.time_line_is_friend), texts(inHeader(space, R.id.listen_to_heart)).trim());
        space.finish();
        // After agreeing, btn_yet_agree replaces the agree button and opens a chat with the asker.
        host.waitFor(MessageCenterDetailActivity.class, 10000).findViewById(R.id.btn_yet_agree).performClick();
        ChatMsgActivity chat = host.waitFor(ChatMsgActivity.class, 10000);
        ((EditText) chat.findViewById(R.id.chat_bottom_msget)).setText("你好呀");
        chat.findViewById(R.id.chat_top_sendbtn).performClick();
        // The sent text must reach the server's kept chat messages for the asker, matched on the
        // message field.
        assertTrue(host.waitFor(() -> ChatApi.kept(asker.id).stream().anyMatch(m -> "你好呀".equals(m.optString("message"))), 10000));
        chat.finish();
        host.waitFor(MessageCenterDetailActivity.class, 10000).finish();
        host.waitFor(MessageCenterActivity.class, 10000);
        assertEquals("已同意", texts(row(notices, "friendAsker").findViewById(R.id.tv_state)).trim());

        row(notices, "friendPest").performClick();
        host.waitFor(MessageCenterDetailActivity.class, 10000).findViewById(R.id.btn_refuse).performClick();
        host.waitFor(MessageCenterActivity.class, 10000);
        assertEquals("已拒绝对方添加您为好友", ShadowToast.getTextOfLatestToast());
        // texts(notices) rebuilds every row through the adapter, so this sees the refreshed state
        // without any scrolling.
        assertTrue(host.waitFor(() -> texts(notices).contains("已拒绝"), 10000));
        assertTrue(hasNotice(pest, 3));
        assertFalse(me.friends.contains(pest.id));
    }

    @Test
    public void aRefusedAskerSeesItAndAsksAgainOnce() throws Exception {
        User shy = Host.savedUser("shyOne", true);
        User me = Host.savedUser("keenAsker", true);
        Requests.get(me, "/user/friend/request/send.json?targetId=" + shy.id);
        Requests.get(shy, "/user/friend/request/reject.json?targetId=" + me.id);
        // Clears the request notice left by the original send, so hasNotice(shy, 1) and the final
        // count only see requests made through the app.
        synchronized (HomiServer.LOCK) {
            Store.notificationsOf(shy.id).clear();
        }
        Host host = Host.start();
        ListView notices = openNotices(host);
        assertShows(host, notices, "拒绝加您为好友，点击再次申请");
        row(notices, "shyOne").performClick();
        assertTrue(host.waitFor(() -> hasNotice(shy, 1), 10000));
        assertEquals("请求已经提交", ShadowToast.getTextOfLatestToast());
        row(notices, "shyOne").performClick();
        // Waits half a second so that a second request, if the app sent one, would already be in
        // shy's Store before the count is checked.
        host.run(500);
        assertEquals(1, kept(shy));
    }

    @Test
    public void aRefusedViewerAsksAgainAndALetInOneOpensTheOwnersSpace() throws Exception {
        User keeper = Host.savedUser("moodKeeper", true);
        User me = Host.savedUser("moodAsker", true);
        long open = Moods.post(keeper, 8, "给你看", 3, 1);
        long shut = Moods.post(keeper, 8, "不给你看", 3, 1);
        Moods.apply(me, open);
        Moods.apply(me, shut);
        Moods.answer(open, me, true);
        Moods.answer(shut, me, false);
        Host host = Host.start();
        ListView notices = openNotices(host);
        assertShows(host, notices, "拒绝您查看加密心事");
        row(notices, "点击再次申请").performClick();
        assertTrue(host.waitFor(() -> Moods.applied(shut, me), 10000));
        assertEquals("请求已经提交", ShadowToast.getTextOfLatestToast());

        row(notices, "同意您查看加密心事，点击立即查看:").performClick();
        Activity space = host.waitFor(TimeLineOfOthersActivity.class, 10000);
        assertEquals(keeper.id, space.getIntent().getIntExtra("UserId", 0));
        assertEquals("moodKeeper", space.getIntent().getStringExtra("NickName"));
    }

    @Test
    public void noticesPushedLiveJoinTheOpenListAsTheyWouldAtLogin() throws Exception {
        User friend = Host.savedUser("liveFriend", true);
        User other = Host.savedUser("liveOther", true);
        User me = Host.savedUser("liveMe", true);
        befriend(me, friend);
        long mood = Moods.post(me, 1, "下雪了", 1, 0);
        long hers = Moods.post(other, 3, "想回家", 1, 0);
        int mine = Moods.comment(me, hers, 0, "我也是");
        TopicApi.Topic topic = passed(me, "过年回不回家");
        Host host = Host.start();
        ListView notices = openNotices(host);
        // Makes sure the app's connection is online before any cause runs, so each notice arrives
        // while the list is open.
        assertTrue(host.waitFor(() -> HomiServer.isOnline(me.id), 10000));
        Object[][] causes = {
            {(Cause) () -> NoticeApi.system("通知", "系统维护", null, null), "哈米小秘书 系统维护"},
            {(Cause) () -> NoticeApi.decide(HomiServer.json("reporter", me.id, "module", 1), false), "您举报的用户经核实未发现违规。"},
            {(Cause) () -> Moods.comment(other, mood, 0, "堆雪人"), "liveOther 评论了你的心情: 堆雪人"},
            {(Cause) () -> Moods.comment(other, hers, mine, "一起吧"), "liveOther 回复了您的评论: 一起吧"},
            {(Cause) () -> Requests.post(other, "/mood/response.json", HomiServer.json("id", mood)), "liveOther 表示同感: 下雪了"},
            {(Cause) () -> Requests.get(other, "/user/friend/request/send.json?targetId=" + me.id), "liveOther 想加您为好友"},
            {(Cause) () -> passed(friend, "要不要换工作"), "liveFriend 发布了新问题: 要不要换工作"},
            {(Cause) () -> TopicApi.opine(topic, other, "回吧"), "liveOther 对您的问题发表了看法: 回吧"},
        };
        for (Object[] cause : causes) {
            // The count is taken before each cause, so every cause must add exactly one row. Two
            // notices from one cause, or one merged into an existing row, fail the check.
            int rows = notices.getAdapter().getCount();
            ((Cause) cause[0]).make();
            assertTrue(host.waitFor(() -> notices.getAdapter().getCount() == rows + 1, 10000));
            // Position 0 is taken as the newest row; the texts include a trailing space per
            // TextView, hence the trim before startsWith.
            String top = texts(notices.getAdapter().getView(0, null, notices));
            assertTrue(top, top.trim().startsWith((String) cause[1]));
        }
    }

    /** Something that happens on the server and makes a notice. */
    interface Cause {
        void make() throws Exception;
    }

    // ---------------------------------------------------------------- helpers

    /** A topic of the author's, kept by the server and passed by its audit. */
    static TopicApi.Topic passed(User author, String title) throws InterruptedException {
        // Asks under the lock, then polls outside it every 20 ms for up to 10 s, because the audit
        // moves the topic out of its first state later, not within ask. It fails the test if the
        // topic is not PASSED by then.
        TopicApi.Topic topic;
        synchronized (HomiServer.LOCK) {
            topic = TopicApi.ask(author, title, 0, "是", "否");
        }
        long end = System.currentTimeMillis() + 10000;
        while (topic.state != TopicApi.PASSED && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals(TopicApi.PASSED, topic.state);
        return topic;
    }

    static void befriend(User one, User other) {
        // Both directions are added under one lock so no reader sees a one-sided friendship.
        synchronized (HomiServer.LOCK) {
            one.friends.add(other.id);
            other.friends.add(one.id);
        }
    }

    /** Whether the user has a friend notice (type 22) of that category kept on the server. */
    static boolean hasNotice(User user, int category) {
        synchronized (HomiServer.LOCK) {
            // Only type 22 notices are checked for a category, read from their content object.
            return Store.notificationsOf(user.id).stream()
                    .anyMatch(n -> n.optInt("type") == 22 && n.optJSONObject("content").optInt("category") == category);
        }
    }

    /** How many notices the server keeps for the user. */
    static int kept(User user) {
        synchronized (HomiServer.LOCK) {
            return Store.notificationsOf(user.id).size();
        }
    }

    /** Taps the button showing that text in the latest dialog. */
    static void tapInDialog(String text) {
        // Searches the touchable views of the latest dialog's decor view for a TextView whose text
        // equals the label exactly, and clicks the first match. Buttons are TextViews, so dialog
        // buttons match. Throws if none is found.
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        for (View view : root.getTouchables()) {
            if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
                view.performClick();
                return;
            }
        }
        throw new AssertionError("no " + text + " in the dialog");
    }

    /** The view of that id in the list header of a space. */
    static View inHeader(Activity space, int id) {
        // Header views occupy the first getHeaderViewsCount adapter positions, so each is rebuilt
        // through the adapter and searched by id.
        ListView list = space.findViewById(R.id.list_view);
        for (int i = 0; i < list.getHeaderViewsCount(); i++) {
            View view = list.getAdapter().getView(i, null, list).findViewById(id);
            if (view != null) {
                return view;
            }
        }
        throw new AssertionError("no such view in the list header");
    }

    /** Opens the notices ("哈米通知您") from the sessions tab; returns their list. */
    static ListView openNotices(Host host) {
        host.waitFor(MainPageActivity.class, 10000);
        // Tab 2 is the sessions tab; the notices entry is its row showing that label.
        ListView sessions = host.tab(2).findViewById(R.id.lv_session_list);
        assertShows(host, sessions, "哈米通知您");
        row(sessions, "哈米通知您").performClick();
        return host.waitFor(MessageCenterActivity.class, 10000).findViewById(R.id.lv);
    }

    static void assertShows(Host host, ListView list, String text) {
        // On timeout the error lists every row's text, so a failure shows what the list held
        // instead.
        if (!host.waitFor(() -> texts(list).contains(text), 10000)) {
            throw new AssertionError("expected " + text + " in:\n" + texts(list));
        }
    }

    /** The row of the list that shows the text. */
    static View row(ListView list, String text) {
        // Builds each row afresh through the adapter, headers and footers included, so rows off
        // screen are found too. The first row whose texts contain the string wins.
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            if (texts(row).contains(text)) {
                return row;
            }
        }
        throw new AssertionError("no row shows " + text + " in:\n" + texts(list));
    }

    /** The row the list shows on screen with the text (a long press needs it in the list). */
    static View shown(ListView list, String text) {
        // Only looks at children the ListView has laid out, so a row that is off screen is not
        // found here even if the adapter has it.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row on screen shows " + text);
    }

    /** The texts of every row of a list, one row per line; or of a view, space-separated. */
    static String texts(View view) {
        StringBuilder text = new StringBuilder();
        if (view instanceof ListView) {
            ListAdapter adapter = ((ListView) view).getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                text.append(texts(adapter.getView(i, null, (ViewGroup) view))).append('\n');
            }
        } else if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            text.append(((TextView) view).getText()).append(' ');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }
}
