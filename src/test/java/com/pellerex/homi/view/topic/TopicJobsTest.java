/*
 * Robolectric tests that drive the topic screens end to end through Host. Each test saves users
 * and seeds server state through TopicApi, holding HomiServer.LOCK, before Host.start(). It then
 * clicks views and polls with host.waitFor (10 s) until lists, toasts or server fields show the
 * result. The helpers at the bottom do the shared work. openSquare, showPage and pageView reach
 * the seven square pages. texts and collect flatten adapter rows into searchable text, and
 * assertShows polls that text. passed creates a topic and waits for its audit. TopicRulesTest
 * imports the same helpers statically.
 */
package com.pellerex.homi.view.topic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pellerex.homi.Host;
import com.pellerex.homi.R;
import com.pellerex.homi.view.MainPageActivity;
import com.pellerex.homi.view.custom.KeywordsFlow;
import com.pellerex.homi.view.custom.ScollListView;
import com.pellerex.homi.view.message.MessageCenterActivity;
import com.pellerex.homi.view.world.TopicViewCommentListActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import homi.server.HomiServer;
import homi.server.Store;
import homi.server.TopicApi;
import homi.server.User;

@RunWith(RobolectricTestRunner.class)
public class TopicJobsTest {

    /**
     * authorSeesVotersTogglesAnonymityAndShares sets these four JVM-wide system properties.
     * Clearing them after every test keeps a later test from starting with the share accounts
     * already configured.
     */
    @After
    public void signOutOfTheStandIns() {
        for (String key : new String[] {"homi.sina.token", "homi.sina.uid", "homi.qq.token", "homi.qq.openid"}) {
            System.clearProperty(key);
        }
    }

    /**
     * Checks which seeded topic each square page lists, by TABS index. Page 0 should show theirs,
     * the later-created topic. Pages 1 to 3 should show mine. Page 4 is the category grid. Page 5
     * is my asked topics, so it must show mine and not theirs. Page 6 is my answered topics, which
     * holds theirs only, because of the vote below.
     */
    @Test
    public void topicSquareShowsItsSevenPages() throws Exception {
        User other = Host.savedUser("squareOther", true);
        User me = Host.savedUser("square", true);
        TopicApi.Topic mine = passed(me, "我的工作太累了怎么办", "辞职", "坚持");
        TopicApi.Topic theirs = passed(other, "和老板吵架了怎么办", "道歉", "不理");
        // The vote by me on their topic is what puts it on page 6. It goes straight to TopicApi
        // under the same lock as every other direct server call in these tests.
        synchronized (HomiServer.LOCK) {
            TopicApi.vote(theirs, me, theirs.options.get(1));
        }
        Host host = Host.start();
        TopicSquareActivity square = openSquare(host);
        showPage(host, square, 0, "和老板吵架了怎么办");
        for (int i = 1; i < 4; i++) {
            showPage(host, square, i, "我的工作太累了怎么办");
        }
        showPage(host, square, 4, "职场烦恼");
        // showPage returns the page's flattened row text, so contains() here checks that the other
        // topic is absent once the expected one has appeared.
        assertFalse(showPage(host, square, 5, "我的工作太累了怎么办").contains("和老板吵架了"));
        assertFalse(showPage(host, square, 6, "和老板吵架了怎么办").contains("我的工作太累了"));
    }

    @Test
    public void tagsCategoriesAndSearchFindTopics() throws Exception {
        User other = Host.savedUser("tagOther", true);
        Host.savedUser("tags", true);
        passed(other, "考试前总是失眠怎么办", "早睡", "吃药");
        Host host = Host.start();
        TopicSquareActivity square = openSquare(host);
        showPage(host, square, 4, "学习烦恼");
        // The test clicks the eighth cell of the category grid on page 4 and expects a
        // TopicListActivity that lists the exam topic.
        GridView grid = pageView(square, 4).findViewById(R.id.topic_category);
        grid.getAdapter().getView(7, null, grid).performClick();
        listed(host, TopicListActivity.class, "考试前总是失眠怎么办");
        // Finishing the list screen returns to the square, so the next search_button click lands
        // on the square that is still held in `square`.
        host.top().finish();

        square.findViewById(R.id.search_button).performClick();
        TagCloudActivity cloud = host.waitFor(TagCloudActivity.class, 10000);
        KeywordsFlow flow = cloud.findViewById(R.id.keywordsflow);
        // The one-element array lets the polling lambda hand the found view back out, because a
        // lambda may only capture effectively final locals. waitFor repeats the lookup until the
        // tag cloud has laid out a view whose text is exactly the tag.
        View[] tag = new View[1];
        host.waitFor(() -> (tag[0] = childWithText(flow, "考试")) != null, 10000);
        tag[0].performClick();
        listed(host, TopicListActivity.class, "考试前总是失眠怎么办");
        host.top().finish();

        search(host, cloud, "失眠");
        listed(host, TopicSearchActivity.class, "考试前总是失眠怎么办");
        host.top().finish();
        // A word no topic contains still opens TopicSearchActivity. The result is shown only as
        // the toast, so the assertion polls the latest toast text.
        search(host, cloud, "外星人");
        host.waitFor(TopicSearchActivity.class, 10000);
        assertTrue(host.waitFor(() -> "没有和外星人有关的问题哦".equals(ShadowToast.getTextOfLatestToast()), 10000));
    }

    /**
     * The matching list is keyed on the user's moodContent, set before Host.start. The overtime
     * mood should list the overtime question and leave the unrelated one out.
     */
    @Test
    public void matchingQuestionsFollowMyLatestMood() throws Exception {
        User other = Host.savedUser("matchOther", true);
        User me = Host.savedUser("match", true);
        me.moodContent = "今天又加班到半夜";
        passed(other, "天天加班值得吗？", "值得", "不值得");
        passed(other, "婆婆总管我花钱", "忍", "说开");
        Host host = Host.start();
        host.waitFor(MainPageActivity.class, 10000);
        host.tab(3).findViewById(R.id.rl_matching_problem).performClick();
        TopicMacthListActivity match = host.waitFor(TopicMacthListActivity.class, 10000);
        ListView list = match.findViewById(R.id.topicc_macth_list_layout_listView);
        assertShows(host, list, "天天加班值得吗？");
        assertFalse(texts(list).contains("婆婆总管我花钱"));
        // This topic is added after the list has loaded, so it can only appear through a refresh.
        // The next line takes the private mRefreshListener by reflection and calls onRefresh()
        // directly, as a pull-down would.
        passed(other, "加班费该怎么要回来", "找老板", "算了");
        ((ScollListView.OnRefreshListener) ReflectionHelpers.getField(list, "mRefreshListener")).onRefresh();
        assertShows(host, list, "加班费该怎么要回来");
    }

    /**
     * Walks the ask flow: note validation, three answers with the second ticked, then publishing.
     * It checks the stored topic, the author's own vote and its appearance on page 5. It then
     * checks the author's voter list and its filter dialog, and the audit notice in the message
     * centre.
     */
    @Test
    public void askedTopicPassesItsAuditAndReachesTheMessageCentre() throws Exception {
        User voter = Host.savedUser("askVoter", true);
        User me = Host.savedUser("asker", true);
        Host host = Host.start();
        TopicSquareActivity square = openSquare(host);
        // Any text contains "", so this returns as soon as page 5 exists. Loading the page before
        // asking lets the test later check that an already-built page picks up the new topic.
        showPage(host, square, 5, "");
        square.findViewById(R.id.titlebar_right).performClick();
        AddTopicActivity ask = host.waitFor(AddTopicActivity.class, 10000);
        ((EditText) ask.findViewById(R.id.note)).setText("要加班");
        // The three-character note must be refused with the toast asserted next, and no answer
        // screen opens.
        ask.findViewById(R.id.confirm_to_add_answer).performClick();
        assertEquals("问题描述不能少于5字", ShadowToast.getTextOfLatestToast());
        ((EditText) ask.findViewById(R.id.note)).setText("周末加班要不要拒绝");
        ask.findViewById(R.id.confirm_to_add_answer).performClick();
        AddTopicAnswerActivity answers = host.waitFor(AddTopicAnswerActivity.class, 10000);
        ((EditText) answers.findViewById(R.id.ed_answer_1)).setText("拒绝");
        ((EditText) answers.findViewById(R.id.ed_answer_2)).setText("接受");
        // Adds the third answer field. ed_answer_3 does not receive text until this click.
        answers.findViewById(R.id.bt_add_next_answer).performClick();
        ((EditText) answers.findViewById(R.id.ed_answer_3)).setText("看情况");
        answers.findViewById(R.id.ad_topic_cb_save_second).performClick();
        answers.findViewById(R.id.add_answer_publish_bg).performClick();
        host.waitFor(TopicSquareActivity.class, 10000);
        // The topic is found by author id. findFirst().get() throws NoSuchElementException if
        // publishing stored nothing.
        TopicApi.Topic topic = TopicApi.topics.values().stream().filter(t -> t.author == me.id).findFirst().get();
        assertEquals("周末加班要不要拒绝", topic.title);
        assertEquals(3, topic.options.size());
        assertEquals(topic.options.get(1).id, (int) topic.votes.get(me.id));

        // the page, loaded before, shows the new topic (as under audit), then the audit's notice passes it
        assertShows(host, pageView(square, 5).findViewById(R.id.list_view), "\n周末加班要不要拒绝 ");
        // opened from there, its voter list shows who chose the first answer
        synchronized (HomiServer.LOCK) {
            // The voter picks option 0 after the topic is listed, so the voter list opened below
            // must show them under the first-answer filter.
            TopicApi.vote(topic, voter, topic.options.get(0));
        }
        row(pageView(square, 5).findViewById(R.id.list_view), "周末加班要不要拒绝").performClick();
        TopicUserListActivity detail = host.waitFor(TopicUserListActivity.class, 10000);
        detail.findViewById(R.id.ll_replay_topic_vote).performClick();
        // For the topic's author, the popup's confirm button opens the voter list instead of
        // casting a vote.
        popup(detail).findViewById(R.id.confirm_ad_button).performClick();
        ListView people = host.waitFor(TopicUserVoteListActivity.class, 10000).findViewById(R.id.topic_vote_list_layout_gridview);
        assertShows(host, people, "askVoter");
        // The sex filter opens a dialog. Choosing the first-answer item hides and reloads the
        // list, so the wait needs both visibility and the voter's name.
        host.top().findViewById(R.id.topic_vote_ll_sex).performClick();
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "选A的人");
        assertTrue(host.waitFor(() -> people.getVisibility() == View.VISIBLE && texts(people).contains("askVoter"), 10000));
        MessageCenterActivity centre = openMessageCentre(host);
        ListView notices = centre.findViewById(R.id.lv);
        assertShows(host, notices, "您的问题已经通过审核： 周末加班要不要拒绝");
    }

    /**
     * Two bt_add_next_answer clicks give four answer fields. Deleting the first two leaves fields
     * 3 and 4, and ad_topic_cb_save_three ticks field 3 ("存起来"). The test expects the remaining
     * answers to be renumbered: "存起来" becomes options.get(0), and the author's vote points at that
     * option's id.
     */
    @Test
    public void theTickedAnswerIsPostedAfterTheAnswersBeforeItWereDeleted() throws Exception {
        User me = Host.savedUser("deleter", true);
        Host host = Host.start();
        openSquare(host).findViewById(R.id.titlebar_right).performClick();
        AddTopicActivity ask = host.waitFor(AddTopicActivity.class, 10000);
        ((EditText) ask.findViewById(R.id.note)).setText("年终奖该怎么花");
        ask.findViewById(R.id.confirm_to_add_answer).performClick();
        AddTopicAnswerActivity answers = host.waitFor(AddTopicAnswerActivity.class, 10000);
        answers.findViewById(R.id.bt_add_next_answer).performClick();
        answers.findViewById(R.id.bt_add_next_answer).performClick();
        answers.findViewById(R.id.bt_first_delete).performClick();
        answers.findViewById(R.id.bt_sceond_delete).performClick();
        ((EditText) answers.findViewById(R.id.ed_answer_3)).setText("存起来");
        ((EditText) answers.findViewById(R.id.ed_answer_4)).setText("去旅行");
        answers.findViewById(R.id.ad_topic_cb_save_three).performClick();
        answers.findViewById(R.id.add_answer_publish_bg).performClick();
        host.waitFor(TopicSquareActivity.class, 10000);
        TopicApi.Topic topic = TopicApi.topics.values().stream().filter(t -> t.author == me.id).findFirst().get();
        assertEquals("存起来", topic.options.get(0).text);
        assertEquals(topic.options.get(0).id, (int) topic.votes.get(me.id));
    }

    /**
     * Seeds one vote per option (voteSame on option 1, voteOther on option 0) before the reader
     * votes, so the expected percentages and the same-feeling list are fixed.
     */
    @Test
    public void votingShowsPercentagesExperiencedAndPeopleWhoFeelTheSame() throws Exception {
        User author = Host.savedUser("voteAuthor", true);
        User same = Host.savedUser("voteSame", true);
        User otherWay = Host.savedUser("voteOther", true);
        User me = Host.savedUser("voter", true);
        TopicApi.Topic topic = passed(author, "该不该和室友摊牌", "摊牌", "忍着");
        synchronized (HomiServer.LOCK) {
            TopicApi.vote(topic, same, topic.options.get(1));
            TopicApi.vote(topic, otherWay, topic.options.get(0));
        }
        Host host = Host.start();
        TopicUserListActivity detail = openTopic(host, "该不该和室友摊牌");
        // The popup's content view is read once and reused after the popup is closed and reopened.
        // That holds only while popupWindow keeps the same instance.
        View popup = popup(detail);
        detail.findViewById(R.id.ll_replay_topic_vote).performClick();
        popup.findViewById(R.id.choose_ad_b).performClick();
        // The reader chooses B, option 1. That gives option 0 one vote of three and option 1 two
        // of three, which round to "33%" and "67%".
        popup.findViewById(R.id.confirm_ad_button).performClick();
        assertEquals("33%", text(popup, R.id.percent_save_tv_ad_first));
        assertEquals("67%", text(popup, R.id.percent_save_tv_ad_second));
        assertTrue(host.waitFor(() -> Integer.valueOf(topic.options.get(1).id).equals(topic.votes.get(me.id)), 10000));
        // After closing and reopening, the popup must still show the percentages, because the
        // reader has already voted.
        popup.findViewById(R.id.cancel_ad_button).performClick();
        detail.findViewById(R.id.ll_replay_topic_vote).performClick();
        assertEquals("33%", text(popup, R.id.percent_save_tv_ad_first));
        assertEquals("67%", text(popup, R.id.percent_save_tv_ad_second));

        // Tapping "experienced" must raise the head counter to "1" at once. The reader's id
        // reaches topic.confused on the server later, hence the poll.
        detail.findViewById(R.id.ll_replay_experience).performClick();
        assertEquals("1", text(detail.headView, R.id.topic_view_list_item_confused_tv));
        assertTrue(host.waitFor(() -> topic.confused.contains(me.id), 10000));

        // With the vote cast, the confirm button opens the same-feeling list. It must list the
        // user who chose option 1 and leave out the one who chose option 0.
        popup.findViewById(R.id.confirm_ad_button).performClick();
        TopicSameFeelListActivity sameFeel = host.waitFor(TopicSameFeelListActivity.class, 10000);
        ListView people = sameFeel.findViewById(R.id.topic_user_list_layout_gridview);
        assertShows(host, people, "voteSame");
        assertFalse(texts(people).contains("voteOther"));
    }

    @Test
    public void authorSeesVotersTogglesAnonymityAndShares() throws Exception {
        User voter = Host.savedUser("authorsVoter", true);
        User me = Host.savedUser("topicAuthor", true);
        // Binds platforms 1 and 2 to the author, and the system properties below carry matching
        // tokens. Each share later raises thirdPart(n).shares to 1.
        me.bind(1, "1234567", "weiboMe", "sina-token");
        me.bind(2, "qq-openid", "qqMe", "qq-token");
        System.setProperty("homi.sina.token", "sina-token");
        System.setProperty("homi.sina.uid", "1234567");
        System.setProperty("homi.qq.token", "qq-token");
        System.setProperty("homi.qq.openid", "qq-openid");
        TopicApi.Topic topic = passed(me, "朋友借钱不还怎么开口", "直说", "算了");
        synchronized (HomiServer.LOCK) {
            TopicApi.vote(topic, voter, topic.options.get(0));
        }
        Host host = Host.start();
        TopicUserListActivity detail = openTopic(host, "朋友借钱不还怎么开口");
        detail.findViewById(R.id.ll_replay_topic_vote).performClick();
        Button voters = popup(detail).findViewById(R.id.confirm_ad_button);
        // As the author, the popup's confirm button is labelled for viewing voters rather than
        // voting.
        assertEquals("查看投票的人", voters.getText().toString());
        voters.performClick();
        TopicUserVoteListActivity voteList = host.waitFor(TopicUserVoteListActivity.class, 10000);
        ListView people = voteList.findViewById(R.id.topic_vote_list_layout_gridview);
        assertShows(host, people, "authorsVoter");
        voteList.finish();
        host.waitFor(TopicUserListActivity.class, 10000);

        // Anonymity is switched from the share sheet and confirmed in a second dialog.
        // topic.anonymous goes 1 then 0, and the username label shows the anonymous text while it
        // is set.
        share(host, detail, "设为匿名");
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        assertTrue(host.waitFor(() -> "设置匿名成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertEquals(1, topic.anonymous);
        assertEquals("匿名", text(detail.getWindow().getDecorView(), R.id.topic_view_list_layout_tv_username));
        share(host, detail, "取消匿名");
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        assertTrue(host.waitFor(() -> "取消匿名成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertEquals(0, topic.anonymous);

        share(host, detail, "分享到新浪微博");
        assertTrue(host.waitFor(() -> me.thirdPart(1).shares == 1, 10000));
        assertEquals("分享成功!", ShadowToast.getTextOfLatestToast());
        share(host, detail, "分享到腾讯QQ");
        assertTrue(host.waitFor(() -> me.thirdPart(2).shares == 1, 10000));
        assertEquals("分享成功!", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Posting an opinion must list it under the topic, store it with the reader as author, and
     * give the topic author a type 11 notification. A later comment on it must surface as a
     * message-centre notice. That notice leads to the comment list, and from there back to the
     * topic.
     */
    @Test
    public void postedOpinionShowsAndACommentOnItLeadsBackToTheTopic() throws Exception {
        User author = Host.savedUser("opinionAuthor", true);
        User commenter = Host.savedUser("opinionCommenter", true);
        User me = Host.savedUser("opinionWriter", true);
        TopicApi.Topic topic = passed(author, "异地恋能坚持下去吗", "能", "难");
        Host host = Host.start();
        TopicUserListActivity detail = openTopic(host, "异地恋能坚持下去吗");
        detail.findViewById(R.id.ll_replay_topic_views).performClick();
        TopicViewActivity write = host.waitFor(TopicViewActivity.class, 10000);
        ((EditText) write.findViewById(R.id.topic_et_comment_content)).setText("距离不是问题");
        write.findViewById(R.id.titlebar_right).performClick();
        host.waitFor(TopicUserListActivity.class, 10000);
        ListView opinions = detail.findViewById(R.id.topic_view_list_layout_listView);
        assertShows(host, opinions, "距离不是问题");
        TopicApi.Opinion opinion = TopicApi.opinions.values().stream().filter(o -> o.topicId == topic.id).findFirst().get();
        assertEquals(me.id, opinion.author);
        assertTrue(Store.notificationsOf(author.id).stream().anyMatch(notice -> notice.optInt("type") == 11));

        synchronized (HomiServer.LOCK) {
            // The comment goes in server-side as another user, so the only way it reaches the app
            // is the notice it raises.
            TopicApi.comment(opinion, commenter, null, "说得对");
        }
        MessageCenterActivity centre = openMessageCentre(host);
        ListView notices = centre.findViewById(R.id.lv);
        host.waitFor(() -> texts(notices).contains("评论了你的看法:"), 10000);
        row(notices, "评论了你的看法:").performClick();
        TopicViewCommentListActivity comments = host.waitFor(TopicViewCommentListActivity.class, 10000);
        ListView commentList = comments.findViewById(R.id.lv_mood_comment);
        assertShows(host, commentList, "说得对");
        // The comment list's title-bar button must reopen the topic detail. The title check on
        // headView shows it loaded the right topic.
        comments.findViewById(R.id.titlebar_right).performClick();
        TopicUserListActivity again = host.waitFor(TopicUserListActivity.class, 10000);
        assertEquals("异地恋能坚持下去吗", text(again.headView, R.id.topic_user_list_layout_tv_title));
    }

    /**
     * On one opinion, the reader likes it, comments twice and reports it. The test checks the head
     * counters, the opinion's likes and reviews, a type 13 notification to the writer, and the
     * abuse report's target, module and defendant.
     */
    @Test
    public void anOpinionTakesACommentALikeAndAReport() throws Exception {
        User author = Host.savedUser("viewTopicAuthor", true);
        User writer = Host.savedUser("viewWriter", true);
        User me = Host.savedUser("viewReader", true);
        TopicApi.Topic topic = passed(author, "要不要告诉朋友真相", "告诉", "不说");
        TopicApi.Opinion opinion;
        synchronized (HomiServer.LOCK) {
            opinion = TopicApi.opine(topic, writer, "长痛不如短痛");
        }
        Host host = Host.start();
        TopicUserListActivity detail = openTopic(host, "要不要告诉朋友真相");
        ListView opinions = detail.findViewById(R.id.topic_view_list_layout_listView);
        assertShows(host, opinions, "长痛不如短痛");
        row(opinions, "长痛不如短痛").findViewById(R.id.topic_view_bg).performClick();
        TopicViewCommentListActivity view = host.waitFor(TopicViewCommentListActivity.class, 10000);

        view.findViewById(R.id.ll_mood_love).performClick();
        // headView is private on TopicViewCommentListActivity, so it is read by reflection. The
        // like count must read "1" right after the click.
        assertEquals("1", text(ReflectionHelpers.getField(view, "headView"), R.id.tv_topic_like_num));
        assertTrue(host.waitFor(() -> opinion.likes.contains(me.id), 10000));

        view.findViewById(R.id.ll_mood_comment).performClick();
        ((EditText) view.findViewById(R.id.topic_comment_bottom_msget)).setText("我也这么想");
        view.findViewById(R.id.topic_comment_top_sendbtn).performClick();
        assertShows(host, view.findViewById(R.id.lv_mood_comment), "我也这么想");
        assertEquals("我也这么想", opinion.reviews.get(0).content);
        assertTrue(Store.notificationsOf(writer.id).stream().anyMatch(notice -> notice.optInt("type") == 13));
        view.findViewById(R.id.ll_mood_comment).performClick();
        ((EditText) view.findViewById(R.id.topic_comment_bottom_msget)).setText("再说一句");
        view.findViewById(R.id.topic_comment_top_sendbtn).performClick();
        assertShows(host, view.findViewById(R.id.lv_mood_comment), "再说一句");
        // Two comments from this reader give a comment count of "2". Each send needs its own
        // ll_mood_comment click before the text is set.
        assertEquals("2", text(ReflectionHelpers.getField(view, "headView"), R.id.tv_topic_comment_num));

        view.findViewById(R.id.titlebar_right).performClick();
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "垃圾广告");
        assertTrue(host.waitFor(() -> "举报成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertTrue(Store.abuseReports.stream().anyMatch(report -> report.optLong("targetId") == opinion.id
                && report.optInt("module") == 3 && report.optInt("defendant") == writer.id));
    }

    // ---------------------------------------------------------------- helpers

    /** Back to the main page, then its message centre from the session tab. */
    static MessageCenterActivity openMessageCentre(Host host) {
        // Finishes activities from the top until MainPageActivity is in front. Host runs for 100
        // between finishes so each finish takes effect before top() is read again.
        while (!(host.top() instanceof MainPageActivity)) {
            host.top().finish();
            host.run(100);
        }
        ListView sessions = host.tab(2).findViewById(R.id.lv_session_list);
        // The message centre is reached only through the system-notice row of the session tab, so
        // the test waits for that row before clicking it.
        host.waitFor(() -> texts(sessions).contains("哈米通知您"), 10000);
        row(sessions, "哈米通知您").performClick();
        return host.waitFor(MessageCenterActivity.class, 10000);
    }

    /** Opens the topic screen's share sheet and taps the item. */
    static void share(Host host, TopicUserListActivity detail, String item) {
        // The share button is clicked only after Host has run for 200. The sheet is a dialog, so
        // the item is looked up in the latest dialog's decor view.
        host.run(200);
        detail.findViewById(R.id.topic_view_ll_share).performClick();
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), item);
    }

    static void clickText(View root, String text) {
        // Matches by exact text through childWithText. No match fails the test with an
        // AssertionError naming the text, instead of a NullPointerException.
        View view = childWithText(root, text);
        if (view == null) {
            throw new AssertionError("nothing shows " + text);
        }
        view.performClick();
    }

    /** Opens the topic from the square's newest page. */
    public static TopicUserListActivity openTopic(Host host, String title) {
        // Reopens the square each time and uses page 0, so the topic must be among the newest. The
        // click goes to the row's face-icon layout.
        TopicSquareActivity square = openSquare(host);
        showPage(host, square, 0, title);
        ListView list = pageView(square, 0).findViewById(R.id.list_view);
        row(list, title).findViewById(R.id.topic_view_item_faceIcon_layout).performClick();
        TopicUserListActivity detail = host.waitFor(TopicUserListActivity.class, 10000);
        // Returns only after ll_topic_foot becomes visible, so callers can click the vote,
        // experience, opinion and share items at once.
        host.waitFor(() -> detail.findViewById(R.id.ll_topic_foot).getVisibility() == View.VISIBLE, 10000);
        return detail;
    }

    /** The view of the list row that shows the text. */
    static View row(AbsListView list, String text) {
        // Each row is built anew through getView(i, null, list), so the returned view is not one
        // of the list's own on-screen children. Text matching is by substring, and the first
        // matching row wins.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            StringBuilder texts = new StringBuilder();
            collect(row, texts);
            if (texts.toString().contains(text)) {
                return row;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    /** The topic screen's vote popup. */
    static View popup(TopicUserListActivity detail) {
        // popupWindow is a private field of the detail screen, read by reflection. The cast fails
        // if the field holds anything but a PopupWindow.
        return ((PopupWindow) ReflectionHelpers.getField(detail, "popupWindow")).getContentView();
    }

    static String text(View parent, int id) {
        // Throws ClassCastException if the id names a view that is not a TextView.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static void search(Host host, TagCloudActivity cloud, String word) {
        // Waits for the tag cloud to be on top again, so a search started after finishing a result
        // screen types into a live screen.
        host.waitFor(TagCloudActivity.class, 10000);
        ((EditText) cloud.findViewById(R.id.search_edit)).setText(word);
        cloud.findViewById(R.id.search_button).performClick();
    }

    /** The texts of the topic list on the screen of that class, once it shows the expected text. */
    static String listed(Host host, Class<? extends Activity> screen, String expected) {
        // All three list screens (TopicListActivity, TopicSearchActivity, TopicMacthListActivity)
        // are looked up through topic_list_layout_listView. Any screen passed here must use that
        // id.
        ListView list = host.waitFor(screen, 10000).findViewById(R.id.topic_list_layout_listView);
        assertShows(host, list, expected);
        return texts(list);
    }

    /** The view under root (root itself included) that shows exactly the text. */
    static View childWithText(View root, String text) {
        // Depth-first and pre-order, comparing whole text with equals. The first match in child
        // order is returned, and null is returned when nothing under root matches.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = childWithText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }


    /** A topic of the author's, kept by the server and passed by its audit. */
    static TopicApi.Topic passed(User author, String title, String... options) throws InterruptedException {
        TopicApi.Topic topic;
        synchronized (HomiServer.LOCK) {
            // The topic is created straight on the server. Its state turns PASSED only once the
            // audit runs, which this thread does not do.
            topic = TopicApi.ask(author, title, 0, options);
        }
        // Polls every 20 ms for up to 10 s. If the audit has not passed the topic by then, the
        // assertion below fails the test rather than handing back an unaudited topic.
        long end = System.currentTimeMillis() + 10000;
        while (topic.state != TopicApi.PASSED && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals(TopicApi.PASSED, topic.state);
        return topic;
    }

    static TopicSquareActivity openSquare(Host host) {
        host.waitFor(MainPageActivity.class, 10000);
        // Tab 3 of the main page holds both the square entry (rl_topic_gategory) and the matching
        // entry used elsewhere.
        host.tab(3).findViewById(R.id.rl_topic_gategory).performClick();
        return host.waitFor(TopicSquareActivity.class, 10000);
    }

    /**
     * Order gives the page index that showPage and pageView use: 0 newest, 1 active, 2 recommend,
     * 3 hot, 4 all (the category grid), 5 asked by me, 6 answered by me.
     */
    private static final int[] TABS = {R.id.newest_topic, R.id.active_topic, R.id.recommend_topic, R.id.hot_topic,
            R.id.all_topic, R.id.myself_ask_topic, R.id.myself_answer_topic};

    /** Taps the page's tab and returns the texts its list shows once it shows the expected text. */
    static String showPage(Host host, TopicSquareActivity square, int index, String expected) {
        square.findViewById(TABS[index]).performClick();
        // pageView is null until the fragment's view exists, which can be after the tab click, so
        // this polls first.
        host.waitFor(() -> pageView(square, index) != null, 10000);
        // Page 4 shows a GridView of categories instead of a list. Both are AbsListViews, so
        // texts() and assertShows() work on either.
        View list = pageView(square, index).findViewById(index == 4 ? R.id.topic_category : R.id.list_view);
        assertShows(host, list, expected);
        return texts(list);
    }

    static View pageView(TopicSquareActivity square, int index) {
        ViewPager pager = square.findViewById(R.id.viewpager);
        // Returns null while the fragment from getItem(index) has no view. Callers poll for that.
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(index).getView();
    }

    static void assertShows(Host host, View list, String text) {
        // On timeout the message includes the list's current texts, so a failure shows what was on
        // screen instead.
        if (!host.waitFor(() -> texts(list).contains(text), 10000)) {
            throw new AssertionError("expected " + text + " in:\n" + texts(list));
        }
    }

    /** The texts of every row an adapter view shows, one row per line. */
    static String texts(View list) {
        // Each row's TextView texts are joined with a space after each, and each row ends with
        // '\n'. A row with "a" and "b" gives "a b \n". A search such as "\nX " therefore matches a
        // row, after the first, whose first text is exactly X.
        StringBuilder text = new StringBuilder();
        ListAdapter adapter = ((AbsListView) list).getAdapter();
        // A list whose adapter is not yet set reads as empty text, so polling goes on instead of
        // throwing.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            collect(adapter.getView(i, null, (ViewGroup) list), text);
            text.append('\n');
        }
        return text.toString();
    }

    static void collect(View view, StringBuilder text) {
        // Buttons and EditTexts are TextViews too, so their text is collected. Views that are
        // neither TextView nor ViewGroup add nothing.
        if (view instanceof TextView) {
            text.append(((TextView) view).getText()).append(' ');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
