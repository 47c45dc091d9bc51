/*
 * Robolectric tests for the rules the topic flow enforces: an audit refusal, answer validation,
 * empty searches and matches, and the one-vote-per-user limit. They reuse TopicJobsTest's
 * statically imported helpers for navigation, row lookup and polling. As there, server state is
 * seeded under HomiServer.LOCK before Host.start, and outcomes are checked through toasts, list
 * text or TopicApi fields.
 */
package com.pellerex.homi.view.topic;

import static com.pellerex.homi.view.topic.TopicJobsTest.assertShows;
import static com.pellerex.homi.view.topic.TopicJobsTest.openMessageCentre;
import static com.pellerex.homi.view.topic.TopicJobsTest.openSquare;
import static com.pellerex.homi.view.topic.TopicJobsTest.passed;
import static com.pellerex.homi.view.topic.TopicJobsTest.row;
import static com.pellerex.homi.view.topic.TopicJobsTest.showPage;
import static com.pellerex.homi.view.topic.TopicJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;

import com.pellerex.homi.Host;
import com.pellerex.homi.R;
import com.pellerex.homi.view.MainPageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import homi.server.HomiServer;
import homi.server.TopicApi;
import homi.server.User;

@RunWith(RobolectricTestRunner.class)
public class TopicRulesTest {

    @Test
    public void aRefusedTopicLeavesMyListAndComesBackForEditing() throws Exception {
        User me = Host.savedUser("refusedAuthor", true);
        TopicApi.Topic topic;
        synchronized (HomiServer.LOCK) {
            // This topic is created without waiting for its audit. The test expects that audit to
            // refuse it, and waits for REFUSED only after Host has started.
            topic = TopicApi.ask(me, "帮我转发广告赚点钱", 0, "好呀", "不好");
        }
        // A passed topic is added so page 5 has a known row to wait for. Without it the absence
        // check below could run on a page that had not loaded yet.
        passed(me, "室友总是半夜打游戏", "忍", "说");
        Host host = Host.start();
        assertTrue(host.waitFor(() -> topic.state == TopicApi.REFUSED, 10000));
        assertFalse(showPage(host, openSquare(host), 5, "室友总是半夜打游戏").contains("帮我转发广告赚点钱"));

        ListView notices = openMessageCentre(host).findViewById(R.id.lv);
        assertShows(host, notices, "问题含有不允许的内容：广告 帮我转发广告赚点钱 点击修改问题，重新发布");
        // Clicking the refusal notice must reopen the ask screen with the old title. Continuing
        // must prefill the two old answers.
        row(notices, "点击修改问题，重新发布").performClick();
        AddTopicActivity edit = host.waitFor(AddTopicActivity.class, 10000);
        assertEquals("帮我转发广告赚点钱", text(edit.getWindow().getDecorView(), R.id.note));
        edit.findViewById(R.id.confirm_to_add_answer).performClick();
        AddTopicAnswerActivity answers = host.waitFor(AddTopicAnswerActivity.class, 10000);
        assertEquals("好呀", text(answers.getWindow().getDecorView(), R.id.ed_answer_1));
        assertEquals("不好", text(answers.getWindow().getDecorView(), R.id.ed_answer_2));
    }

    @Test
    public void answersMustBeFilledAndDistinct() {
        User me = Host.savedUser("answerRules", true);
        Host host = Host.start();
        openSquare(host).findViewById(R.id.titlebar_right).performClick();
        AddTopicActivity ask = host.waitFor(AddTopicActivity.class, 10000);
        ((EditText) ask.findViewById(R.id.note)).setText("该不该换一份工作");
        ask.findViewById(R.id.confirm_to_add_answer).performClick();
        AddTopicAnswerActivity answers = host.waitFor(AddTopicAnswerActivity.class, 10000);
        ((EditText) answers.findViewById(R.id.ed_answer_1)).setText("换");
        // With only the first answer filled, publishing is refused. Filling the second with the
        // same text moves the refusal to the duplicate-answer toast.
        answers.findViewById(R.id.add_answer_publish_bg).performClick();
        assertEquals("答案不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) answers.findViewById(R.id.ed_answer_2)).setText("换");
        answers.findViewById(R.id.add_answer_publish_bg).performClick();
        assertEquals("答案不能重复", ShadowToast.getTextOfLatestToast());
        // Host runs for 1000 before the check, so a request sent despite the toasts would have had
        // time to reach the server and store a topic.
        host.run(1000);
        assertFalse(TopicApi.topics.values().stream().anyMatch(topic -> topic.author == me.id));
    }

    @Test
    public void searchesWithNothingToGoOnSaySo() {
        User me = Host.savedUser("nothingToMatch", true);
        me.moodContent = "今天天气不错";
        Host host = Host.start();
        openSquare(host).findViewById(R.id.search_button).performClick();
        TagCloudActivity cloud = host.waitFor(TagCloudActivity.class, 10000);
        ((EditText) cloud.findViewById(R.id.search_edit)).setText("");
        cloud.findViewById(R.id.search_button).performClick();
        assertEquals("关键字不能为空", ShadowToast.getTextOfLatestToast());
        while (!(host.top() instanceof MainPageActivity)) {
            host.top().finish();
            host.run(100);
        }
        // With a mood of "今天天气不错", the matching screen must show the text asserted below in
        // topic_macth_tip. The test polls for it, since it may be set after loading.
        host.tab(3).findViewById(R.id.rl_matching_problem).performClick();
        TopicMacthListActivity match = host.waitFor(TopicMacthListActivity.class, 10000);
        assertTrue(host.waitFor(() -> "最新的心事没有描述或描述不够详细,重新发布一条试试吧"
                .equals(text(match.getWindow().getDecorView(), R.id.topic_macth_tip)), 10000));
    }

    @Test
    public void aUserVotesOnceOnATopic() throws Exception {
        User author = Host.savedUser("onceAuthor", true);
        User voter = Host.savedUser("onceVoter", true);
        TopicApi.Topic topic = passed(author, "毕业后回老家还是留城市", "回老家", "留下");
        synchronized (HomiServer.LOCK) {
            TopicApi.vote(topic, voter, topic.options.get(0));
            // A second vote by the same user must fail with ApiError code 400001. The counts below
            // then show that the first vote stands and the rejected vote changed nothing.
            assertEquals(400001, refusal(() -> TopicApi.vote(topic, voter, topic.options.get(1))));
        }
        assertEquals(1, topic.votes.size());
        assertEquals(1, topic.options.get(0).choices);
        assertEquals(0, topic.options.get(1).choices);
    }

    /**
     * Returns the ApiError's code, or 0 when the call succeeds. The caller's assertEquals(400001,
     * …) therefore fails if the second vote is accepted. Exceptions other than ApiError pass
     * through.
     */
    private static int refusal(Runnable call) {
        try {
            call.run();
        } catch (HomiServer.ApiError e) {
            return e.code;
        }
        return 0;
    }
}
