package com.pellerex.homi.view.topic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.pellerex.homi.Host;
import com.pellerex.homi.R;
import com.pellerex.homi.view.MainPageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import homi.server.HomiServer;
import homi.server.TopicApi;
import homi.server.User;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TopicJobsTest {

    @Test
    public void topicSquareShowsItsSevenPages() throws Exception {
        User other = Host.savedUser("squareOther", true);
        User me = Host.savedUser("square", true);
        TopicApi.Topic mine = passed(me, "我的工作太累了怎么办", "辞职", "坚持");
        TopicApi.Topic theirs = passed(other, "和老板吵架了怎么办", "道歉", "不理");
        synchronized (HomiServer.LOCK) {
            TopicApi.vote(theirs, me, theirs.options.get(1));
        }
        Host host = Host.start();
        TopicSquareActivity square = openSquare(host);
        assertTrue(showPage(host, square, 0).contains("和老板吵架了怎么办"));
        for (int i = 1; i < 4; i++) {
            assertTrue(showPage(host, square, i).contains("我的工作太累了怎么办"));
        }
        assertTrue(showPage(host, square, 4).contains("职场烦恼"));
        String asked = showPage(host, square, 5);
        assertTrue(asked.contains("我的工作太累了怎么办") && !asked.contains("和老板吵架了"));
        String answered = showPage(host, square, 6);
        assertTrue(answered.contains("和老板吵架了怎么办") && !answered.contains("我的工作太累了"));
    }

    // ---------------------------------------------------------------- helpers

    /** A topic of the author's, kept by the server and passed by its audit. */
    static TopicApi.Topic passed(User author, String title, String... options) throws InterruptedException {
        TopicApi.Topic topic;
        synchronized (HomiServer.LOCK) {
            topic = TopicApi.ask(author, title, 0, options);
        }
        long end = System.currentTimeMillis() + 10000;
        while (topic.state != TopicApi.PASSED && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals(TopicApi.PASSED, topic.state);
        return topic;
    }

    static TopicSquareActivity openSquare(Host host) {
        host.waitFor(MainPageActivity.class, 10000);
        host.tab(3).findViewById(R.id.rl_topic_gategory).performClick();
        return host.waitFor(TopicSquareActivity.class, 10000);
    }

    private static final int[] TABS = {R.id.newest_topic, R.id.active_topic, R.id.recommend_topic, R.id.hot_topic,
            R.id.all_topic, R.id.myself_ask_topic, R.id.myself_answer_topic};

    /** Taps the page's tab and returns the texts its list shows once loaded. */
    static String showPage(Host host, TopicSquareActivity square, int index) {
        square.findViewById(TABS[index]).performClick();
        ViewPager pager = square.findViewById(R.id.viewpager);
        int listId = index == 4 ? R.id.topic_category : R.id.list_view;
        host.waitFor(() -> {
            View page = ((TopicFragmentPagerAdapter) pager.getAdapter()).getItem(index).getView();
            return page != null && !texts(page.findViewById(listId)).isEmpty();
        }, 10000);
        return texts(((TopicFragmentPagerAdapter) pager.getAdapter()).getItem(index).getView().findViewById(listId));
    }

    /** The texts of every row an adapter view shows, one row per line. */
    static String texts(View list) {
        StringBuilder text = new StringBuilder();
        ListAdapter adapter = ((AbsListView) list).getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            collect(adapter.getView(i, null, (ViewGroup) list), text);
            text.append('\n');
        }
        return text.toString();
    }

    static void collect(View view, StringBuilder text) {
        if (view instanceof TextView) {
            text.append(((TextView) view).getText()).append(' ');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
