// Replacement backend, topics, options and votes, opinions and their comments, tags, categories and search (see HomiServer for how an area is added).
/*
 * A new topic waits for the audit, which runs AUDIT_DELAY_MS after the post (once the author has
 * the post's answer): a title holding one of blockedWords is refused (notice type 5, category 2,
 * with the reason and the options to edit again); any other topic is passed (notice type 5,
 * category 1), filed under the first category whose keyword its title holds (that keyword is its
 * tag), and announced to the author's friends (notice type 10) unless it is anonymous. Only passed
 * topics are listed to others. Orders: new = newest first, active = last vote/opinion/comment
 * first, top = most opinions, hot = most votes. Matching topics are the passed topics of others
 * that hold a category keyword found in the caller's latest mood text.
 */
package homi.server;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class TopicApi {

    public static final int PENDING = 0;
    public static final int PASSED = 1;
    public static final int REFUSED = 2;

    public static final class Option {
        public final int id;
        public final String text;
        public int choices;

        Option(int id, String text) {
            this.id = id;
            this.text = text;
        }
    }

    /** A topic; on its author's timeline as an event of type 2, whose id is timelineId. */
    public static final class Topic implements MoodApi.TimelineItem {
        public final long id;
        public final int author;
        public final String title;
        public long timelineId;
        public final long createAt = System.currentTimeMillis();
        public final List<Option> options = new ArrayList<Option>();
        /** voter -> option id, in the order of voting. */
        public final Map<Integer, Integer> votes = new LinkedHashMap<Integer, Integer>();
        public final Set<Integer> confused = new LinkedHashSet<Integer>();
        public int anonymous;
        public int state = PENDING;
        public int category;
        public String tag = "";
        public String reason = "";
        public int numOfOpinion;
        long activeAt = createAt;

        Topic(long id, int author, String title) {
            this.id = id;
            this.author = author;
            this.title = title;
        }

        Option option(int optionId) {
            for (Option option : options) {
                if (option.id == optionId) {
                    return option;
                }
            }
            return null;
        }

        /**
         * On the author's timeline: to the author unless refused (visible 0 while under audit), to
         * others once passed and unless anonymous.
         */
        boolean onTimelineOf(User viewer) {
            return viewer != null && viewer.id == author ? state != REFUSED : state == PASSED && anonymous == 0;
        }

        /** The timeline's eventDetail: the own-topic JSON with block and interactUsers; null where it is not shown. */
        @Override
        public JSONObject detail(User viewer) throws JSONException {
            return onTimelineOf(viewer)
                    ? myTopicJson(this, viewer).put("block", 0).put("interactUsers", interactUsers(this)) : null;
        }

        @Override
        public void delete() {
            topics.remove(id);
        }
    }

    public static final class Opinion {
        public final long id;
        public final long topicId;
        public final int author;
        public final String content;
        public final long createAt = System.currentTimeMillis();
        public final Set<Integer> likes = new LinkedHashSet<Integer>();
        /** Newest first. */
        public final List<Review> reviews = new ArrayList<Review>();

        Opinion(long id, long topicId, int author, String content) {
            this.id = id;
            this.topicId = topicId;
            this.author = author;
            this.content = content;
        }
    }

    public static final class Review {
        public final int id = (int) Store.nextId();
        public final int reviewer;
        public final int receiver;
        public final int referId;
        public final String content;
        public final long createAt = System.currentTimeMillis();

        Review(int reviewer, int receiver, int referId, String content) {
            this.reviewer = reviewer;
            this.receiver = receiver;
            this.referId = referId;
            this.content = content;
        }
    }

    /** Categories 1..12: name, description, colour, keywords (the first keyword a title holds files it). */
    private static final Object[][] CATEGORIES = {
        {"恋爱男女", "恋爱中的甜蜜与烦恼", 0xE5738F, "恋爱 男朋友 女朋友 表白 暗恋 分手 约会"},
        {"婚姻家庭", "婚姻和家里的那些事", 0xD9823B, "婚姻 结婚 离婚 家庭 家里"},
        {"夫妻关系", "两个人怎样相处", 0xC9A227, "夫妻 老公 老婆 丈夫 妻子"},
        {"婆媳关系", "婆婆和媳妇之间", 0x8DAA3A, "婆媳 婆婆 媳妇"},
        {"长辈代沟", "和父母长辈说不到一起", 0x3FA45B, "父母 爸爸 妈妈 长辈 代沟"},
        {"晚辈代沟", "和孩子晚辈说不到一起", 0x2E9C95, "儿子 女儿 晚辈 孩子"},
        {"职场烦恼", "工作中的难题", 0x2F7FC1, "工作 老板 同事 加班 上司 跳槽 工资"},
        {"学习烦恼", "学习和考试的压力", 0x4F5BD5, "学习 考试 作业 老师 成绩 学校"},
        {"朋友关系", "朋友之间的事", 0x7D4FC1, "朋友 闺蜜 兄弟 室友"},
        {"事业前途", "未来的路怎么走", 0xA64AB0, "事业 前途 创业 未来 理想"},
        {"自身烦恼", "自己心里的结", 0x8A6E5A, "失眠 减肥 自卑 焦虑 孤独"},
        {"社会现象", "身边和社会上的事", 0x6B7580, "社会 新闻 房价 网络 城市"},
    };

    private static final long AUDIT_DELAY_MS = 1000;
    /** The audit's stored rule: a title holding one of these words is refused. */
    private static final List<String> blockedWords = new ArrayList<String>(Arrays.asList("广告", "代开发票", "赌博"));
    public static final Map<Long, Topic> topics = new LinkedHashMap<Long, Topic>();
    public static final Map<Long, Opinion> opinions = new LinkedHashMap<Long, Opinion>();

    private static final ScheduledExecutorService AUDITOR = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "homi-topic-audit");
        thread.setDaemon(true);
        return thread;
    });

    private TopicApi() {
    }

    static void register() {
        for (int i = 0; i < CATEGORIES.length; i++) {
            HomiServer.saveFile(categoryImage(i + 1), MoodCatalog.solidPng(96, (Integer) CATEGORIES[i][2]));
        }
        HomiServer.route("POST", "/topic/post.json", TopicApi::post);
        listRoute("/topic/list/new.json", (a, b) -> Long.compare(b.id, a.id));
        listRoute("/topic/list/active.json", (a, b) -> Long.compare(b.activeAt, a.activeAt));
        listRoute("/topic/list/top.json", (a, b) -> Integer.compare(b.numOfOpinion, a.numOfOpinion));
        listRoute("/topic/list/hot.json", (a, b) -> Integer.compare(b.votes.size(), a.votes.size()));
        HomiServer.route("GET", "/topic/list.json", call -> {
            User me = call.user();
            int type = call.intParam("type", 0);
            List<Topic> found = new ArrayList<Topic>();
            for (Topic topic : newestFirst()) {
                if (topic.state == PASSED && topic.category == type) {
                    found.add(topic);
                }
            }
            return HomiServer.json("pointInTime", System.currentTimeMillis(), "list", page(found, call, me));
        });
        HomiServer.route("GET", "/topic/search.json", call -> {
            User me = call.user();
            String keyword = URLDecoder.decode(call.param("keyword", ""), "UTF-8").trim().toLowerCase(Locale.ROOT);
            List<Topic> found = new ArrayList<Topic>();
            for (Topic topic : newestFirst()) {
                if (topic.state == PASSED && !keyword.isEmpty() && searchText(topic).contains(keyword)) {
                    found.add(topic);
                }
            }
            return page(found, call, me);
        });
        HomiServer.route("GET", "/topic/list/match.json", call -> {
            User me = call.user();
            List<String> words = keywordsIn(me.moodContent);
            List<Topic> found = new ArrayList<Topic>();
            for (Topic topic : newestFirst()) {
                if (topic.state == PASSED && topic.author != me.id && !Collections.disjoint(words, keywordsIn(topic.title))) {
                    found.add(topic);
                }
            }
            return page(found, call, me);
        });
        HomiServer.route("GET", "/topic/list/category.json", call -> {
            call.user();
            JSONArray array = new JSONArray();
            for (int i = 0; i < CATEGORIES.length; i++) {
                JSONArray titles = new JSONArray();
                for (Topic topic : newestFirst()) {
                    if (topic.state == PASSED && topic.category == i + 1 && titles.length() < 5) {
                        titles.put(HomiServer.json("title", topic.title));
                    }
                }
                String image = HomiServer.fileUrl(categoryImage(i + 1));
                array.put(HomiServer.json("id", i + 1, "name", CATEGORIES[i][0], "describes", CATEGORIES[i][1],
                        "image", image, "icon", image, "topicList", titles));
            }
            return array;
        });
        HomiServer.route("GET", "/topic/list/tag.json", call -> {
            call.user();
            Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
            for (Topic topic : newestFirst()) {
                if (topic.state == PASSED && !topic.tag.isEmpty()) {
                    counts.put(topic.tag, counts.containsKey(topic.tag) ? counts.get(topic.tag) + 1 : 1);
                }
            }
            List<String> tags = new ArrayList<String>(counts.keySet());
            tags.sort((a, b) -> counts.get(b) - counts.get(a));
            return new JSONArray(tags);
        });
        HomiServer.route("GET", "/topic/get.json", call -> {
            User me = call.user();
            return topicJson(visibleTopic(call.longParam("id", 0), me), me);
        });
        HomiServer.route("GET", "/topic/get_by_opinion.json", call -> {
            User me = call.user();
            return topicJson(visibleTopic(opinion(call.longParam("id", 0)).topicId, me), me);
        });
        HomiServer.route("POST", "/topic/option/choice.json", call -> {
            User me = call.user();
            Topic topic = visibleTopic(call.body().optLong("topicId"), me);
            vote(topic, me, topic.option(call.body().optInt("optionId")));
            return null;
        });
        HomiServer.route("GET", "/topic/option/consensus.json", TopicApi::consensus);
        registerOpinions();
        HomiServer.route("POST", "/topic/confused.json", call -> {
            User me = call.user();
            Topic topic = visibleTopic(call.body().optLong("id"), me);
            if (topic.confused.add(me.id)) {
                topic.activeAt = System.currentTimeMillis();
            }
            return null;
        });
        HomiServer.route("POST", "/topic/anonymous.json", call -> {
            ownTopic(call).anonymous = 1;
            return null;
        });
        HomiServer.route("POST", "/topic/cancelAnonymous.json", call -> {
            ownTopic(call).anonymous = 0;
            return null;
        });
        HomiServer.userFields((user, viewer, json) -> {
            int count = 0;
            for (Topic topic : topics.values()) {
                if (topic.author == user.id && topic.onTimelineOf(viewer)) {
                    count++;
                }
            }
            json.put("numOfRelatedTopic", count);
        });
        HomiServer.route("GET", "/topic/getMyTopicByUser.json", call -> {
            User me = call.user();
            List<Topic> mine = new ArrayList<Topic>();
            for (Topic topic : newestFirst()) {
                if (topic.author == me.id && topic.state != REFUSED) {
                    mine.add(topic);
                }
            }
            return myPage(mine, call, me);
        });
        HomiServer.route("GET", "/topic/getMyAnswerByUser.json", call -> {
            User me = call.user();
            List<Topic> answered = new ArrayList<Topic>();
            for (Topic topic : newestFirst()) {
                if (topic.votes.containsKey(me.id) && topic.state == PASSED) {
                    answered.add(topic);
                }
            }
            return myPage(answered, call, me);
        });
    }

    private static void registerOpinions() {
        HomiServer.route("POST", "/topic/opinion/post.json", call -> {
            User me = call.user();
            Topic topic = visibleTopic(call.body().optLong("topicId"), me);
            String content = call.body().optString("content").trim();
            if (content.isEmpty()) {
                throw HomiServer.fail(400001, "看法不能为空");
            }
            return HomiServer.json("id", opine(topic, me, content).id);
        });
        HomiServer.route("GET", "/topic/opinion/list.json", call -> {
            User me = call.user();
            Topic topic = visibleTopic(call.longParam("topicId", 0), me);
            long idx = call.longParam("idx", 0);
            int limit = call.intParam("limit", 20);
            JSONArray array = new JSONArray();
            List<Opinion> all = new ArrayList<Opinion>(opinions.values());
            Collections.reverse(all);
            for (Opinion opinion : all) {
                if (opinion.topicId == topic.id && (idx == 0 || opinion.id < idx) && array.length() < limit) {
                    JSONArray reviews = new JSONArray();
                    for (Review review : opinion.reviews.subList(0, Math.min(2, opinion.reviews.size()))) {
                        reviews.put(reviewJson(opinion, review));
                    }
                    User author = Store.byId(opinion.author);
                    array.put(HomiServer.json("id", opinion.id, "block", 0, "content", opinion.content,
                            "reviewer", author.id, "numOfComment", opinion.reviews.size(), "createAt", opinion.createAt,
                            "reviewerGender", author.gender, "reviewerNickName", author.nickName,
                            "reviewerAvatar", author.avatar, "idx", String.valueOf(opinion.id),
                            "numOfLike", opinion.likes.size(), "reviewList", reviews));
                }
            }
            return array;
        });
        HomiServer.route("GET", "/topic/opinion/get.json", call -> {
            call.user();
            Opinion opinion = opinion(call.longParam("id", 0));
            User author = Store.byId(opinion.author);
            return HomiServer.json("id", opinion.id, "content", opinion.content, "numOfComment", opinion.reviews.size(),
                    "createAt", opinion.createAt, "reviewer", author.id, "reviewerNickName", author.nickName,
                    "reviewerAvatar", author.avatar, "block", 0, "numOfLike", opinion.likes.size());
        });
        HomiServer.route("POST", "/topic/opinion/like.json", call -> {
            User me = call.user();
            Opinion opinion = opinion(call.body().optLong("id"));
            if (opinion.author != me.id && opinion.likes.add(me.id)) {
                HomiServer.notify(opinion.author, 26, HomiServer.json("eventId", opinion.id, "eventType", 2,
                        "userId", me.id, "nickName", me.nickName, "avatar", me.avatar, "moodType", me.mood,
                        "moodContent", me.moodContent, "opinionContent", opinion.content));
            }
            return null;
        });
        HomiServer.route("GET", "/topic/opinion/review/list.json", call -> {
            call.user();
            Opinion opinion = opinion(call.longParam("eventId", 0));
            int offset = Math.max(0, call.intParam("offset", 0));
            int limit = call.intParam("limit", 10);
            JSONArray array = new JSONArray();
            for (int i = offset; i < opinion.reviews.size() && array.length() < limit; i++) {
                array.put(reviewJson(opinion, opinion.reviews.get(i)));
            }
            return array;
        });
        HomiServer.route("POST", "/topic/opinion/review/post.json", call -> {
            User me = call.user();
            Opinion opinion = opinion(call.body().optLong("eventId"));
            int referId = call.body().optInt("referId");
            String content = call.body().optString("content").trim();
            if (content.isEmpty()) {
                throw HomiServer.fail(400001, "评论不能为空");
            }
            Review review = comment(opinion, me, referId == 0 ? null : review(opinion, referId), content);
            return HomiServer.json("id", review.id);
        });
        HomiServer.route("POST", "/topic/opinion/review/delete.json", call -> {
            User me = call.user();
            Opinion opinion = opinion(call.body().optLong("eventId"));
            Review review = review(opinion, call.body().optInt("id"));
            if (review.reviewer != me.id && opinion.author != me.id) {
                throw HomiServer.fail(400001, "只能删除自己的评论或自己看法下的评论");
            }
            opinion.reviews.remove(review);
            return null;
        });
    }

    private static Object post(Call call) {
        User me = call.user();
        JSONObject body = call.body();
        String title = body.optString("title").trim();
        JSONArray texts = body.optJSONArray("options");
        if (title.length() < 5) {
            throw HomiServer.fail(400001, "问题描述不能少于5字");
        }
        if (texts == null || texts.length() < 2 || texts.length() > 6) {
            throw HomiServer.fail(400001, "答案要有2到6个");
        }
        String[] options = new String[texts.length()];
        for (int i = 0; i < options.length; i++) {
            options[i] = texts.optString(i);
        }
        Topic topic = ask(me, title, body.optInt("anonymous") == 1 ? 1 : 0, options);
        for (Option option : topic.options) {
            if (option.text.equals(body.optString("choice", null))) {
                vote(topic, me, option);
            }
        }
        return HomiServer.json("id", topic.id, "timelineId", topic.timelineId, "options", optionsJson(topic));
    }

    /** Keeps a new topic, waiting for the audit, which runs AUDIT_DELAY_MS later. */
    public static Topic ask(User author, String title, int anonymous, String... options) {
        Topic topic = new Topic(Store.nextId(), author.id, title);
        topic.anonymous = anonymous;
        for (String text : options) {
            topic.options.add(new Option((int) Store.nextId(), text));
        }
        topics.put(topic.id, topic);
        topic.timelineId = MoodApi.addEvent(author, 2, topic.id, topic).id;
        AUDITOR.schedule(() -> {
            synchronized (HomiServer.LOCK) {
                audit(topic);
            }
        }, AUDIT_DELAY_MS, TimeUnit.MILLISECONDS);
        return topic;
    }

    /** The audit step: refuses a title with a blocked word, else passes and files the topic. */
    static void audit(Topic topic) {
        for (String word : blockedWords) {
            if (topic.title.contains(word)) {
                topic.state = REFUSED;
                topic.reason = "问题含有不允许的内容：" + word;
            }
        }
        JSONArray texts = new JSONArray();
        for (Option option : topic.options) {
            texts.put(option.text);
        }
        if (topic.state != REFUSED) {
            topic.state = PASSED;
            List<String> words = keywordsIn(topic.title);
            if (!words.isEmpty()) {
                topic.tag = words.get(0);
                topic.category = categoryOf(topic.tag);
            }
        }
        HomiServer.notify(topic.author, 5, HomiServer.json("category", topic.state == PASSED ? 1 : 2,
                "topicTitle", topic.title, "topicId", topic.id, "reason", topic.reason, "topicTag", topic.tag,
                "topicOptions", texts.toString()));
        User author = Store.byId(topic.author);
        if (topic.state == PASSED && topic.anonymous == 0) {
            for (Integer friend : author.friends) {
                HomiServer.notify(friend, 10, HomiServer.json("friendId", author.id, "friendNickName", author.nickName,
                        "friendAvatar", author.avatar, "friendGender", author.gender, "friendMood", author.mood,
                        "friendMoodUpdateAt", String.valueOf(author.moodUpdateAt), "topicId", topic.id,
                        "topicTitle", topic.title));
            }
        }
    }

    /** Keeps an opinion on the topic and tells the topic's author (notice type 11). */
    public static Opinion opine(Topic topic, User me, String content) {
        Opinion opinion = new Opinion(Store.nextId(), topic.id, me.id, content);
        opinions.put(opinion.id, opinion);
        topic.numOfOpinion++;
        topic.activeAt = opinion.createAt;
        if (topic.author != me.id) {
            HomiServer.notify(topic.author, 11, HomiServer.json("author", me.id, "authorNickName", me.nickName,
                    "authorAvatar", me.avatar, "authorGender", me.gender, "authorMood", me.mood,
                    "authorMoodUpdateAt", String.valueOf(me.moodUpdateAt), "topicId", topic.id, "opinion", content));
        }
        return opinion;
    }

    /**
     * Keeps a comment on the opinion (a reply when referred is given) and tells whom it answers:
     * notice type 13 to the opinion's author, type 14 to the replied reviewer.
     */
    public static Review comment(Opinion opinion, User me, Review referred, String content) throws JSONException {
        Review review = new Review(me.id, referred == null ? opinion.author : referred.reviewer,
                referred == null ? 0 : referred.id, content);
        opinion.reviews.add(0, review);
        topics.get(opinion.topicId).activeAt = review.createAt;
        if (review.receiver != me.id) {
            JSONObject notice = HomiServer.json("eventId", opinion.id, "category", 3, "content", content,
                    "reviewer", me.id, "reviewerNickName", me.nickName, "reviewerAvatar", me.avatar,
                    "reviewerMood", me.mood, "reviewerMoodUpdateAt", String.valueOf(me.moodUpdateAt));
            if (referred != null) {
                notice.put("referId", referred.id);
            }
            HomiServer.notify(review.receiver, referred == null ? 13 : 14, notice);
        }
        return review;
    }

    public static void vote(Topic topic, User me, Option option) {
        if (option == null) {
            throw HomiServer.fail(400001, "没有这个答案");
        }
        if (topic.votes.containsKey(me.id)) {
            throw HomiServer.fail(400001, "你已经投过票了");
        }
        topic.votes.put(me.id, option.id);
        option.choices++;
        topic.activeAt = System.currentTimeMillis();
    }

    private static Object consensus(Call call) {
        User me = call.user();
        Topic topic = visibleTopic(call.longParam("topicId", 0), me);
        int optionId = call.intParam("optionId", 0);
        int gender = call.intParam("gender", 0);
        List<User> voters = new ArrayList<User>();
        for (Map.Entry<Integer, Integer> vote : topic.votes.entrySet()) {
            User voter = Store.byId(vote.getKey());
            if (voter != me && (optionId == 0 || vote.getValue() == optionId) && (gender == 0 || voter.gender == gender)) {
                voters.add(voter);
            }
        }
        JSONArray list = new JSONArray();
        int offset = Math.max(0, call.intParam("offset", 0));
        for (User voter : voters.subList(Math.min(offset, voters.size()),
                Math.min(voters.size(), offset + call.intParam("limit", 20)))) {
            list.put(HomiServer.json("userId", voter.id, "gender", voter.gender, "avatar", voter.avatar,
                    "lastLoginAt", voter.lastLoginAt, "mood", voter.mood, "moodContent", voter.moodContent,
                    "nickName", voter.nickName, "moodProtected", false, "optionId", topic.votes.get(voter.id)));
        }
        return HomiServer.json("count", voters.size(), "list", list);
    }

    private static void listRoute(String path, Comparator<Topic> order) {
        HomiServer.route("GET", path, call -> {
            User me = call.user();
            List<Topic> found = new ArrayList<Topic>();
            for (Topic topic : newestFirst()) {
                if (topic.state == PASSED) {
                    found.add(topic);
                }
            }
            found.sort(order);
            return page(found, call, me);
        });
    }

    private static List<Topic> newestFirst() {
        List<Topic> all = new ArrayList<Topic>(topics.values());
        Collections.reverse(all);
        return all;
    }

    private static List<Topic> slice(List<Topic> list, Call call) {
        int offset = Math.max(0, call.intParam("offset", 0));
        return list.subList(Math.min(offset, list.size()), Math.min(list.size(), offset + call.intParam("limit", 10)));
    }

    /** Topic items of one page. */
    private static JSONArray page(List<Topic> list, Call call, User me) throws JSONException {
        JSONArray array = new JSONArray();
        for (Topic topic : slice(list, call)) {
            array.put(topicJson(topic, me).put("idxf", String.valueOf(topic.id)));
        }
        return array;
    }

    /** Own-topic items of one page. */
    private static JSONArray myPage(List<Topic> list, Call call, User me) throws JSONException {
        JSONArray array = new JSONArray();
        for (Topic topic : slice(list, call)) {
            array.put(myTopicJson(topic, me));
        }
        return array;
    }

    private static JSONObject myTopicJson(Topic topic, User me) throws JSONException {
        return topicJson(topic, me).put("visible", topic.state == PASSED ? 1 : 0);
    }

    /** Who gave an opinion (type 1) or voted (type 2), one entry each, opinions first, newest first. */
    private static JSONArray interactUsers(Topic topic) {
        Map<Integer, Integer> types = new LinkedHashMap<Integer, Integer>();
        List<Opinion> all = new ArrayList<Opinion>(opinions.values());
        Collections.reverse(all);
        for (Opinion opinion : all) {
            if (opinion.topicId == topic.id) {
                types.putIfAbsent(opinion.author, 1);
            }
        }
        List<Integer> voters = new ArrayList<Integer>(topic.votes.keySet());
        Collections.reverse(voters);
        for (Integer voter : voters) {
            types.putIfAbsent(voter, 2);
        }
        types.remove(topic.author);
        JSONArray array = new JSONArray();
        for (Map.Entry<Integer, Integer> type : types.entrySet()) {
            User user = Store.byId(type.getKey());
            if (array.length() < MoodApi.INTERACT_USERS) {
                array.put(HomiServer.json("userId", user.id, "nickName", user.nickName, "avatar", user.avatar,
                        "gender", user.gender, "type", type.getValue()));
            }
        }
        return array;
    }

    private static JSONObject topicJson(Topic topic, User me) {
        User author = Store.byId(topic.author);
        Integer mine = topic.votes.get(me.id);
        Option chosen = mine == null ? null : topic.option(mine);
        return HomiServer.json("id", topic.id, "title", topic.title, "author", author.id,
                "authorNickName", author.nickName, "authorAvatar", author.avatar, "authorGender", author.gender,
                "anonymous", topic.anonymous, "numOfParticipate", topic.votes.size(), "numOfOpinion", topic.numOfOpinion,
                "numOfConfused", topic.confused.size(), "own", topic.author == me.id ? 1 : 0,
                "optionId", chosen == null ? 0 : chosen.id, "optionIdOfMineChoice", chosen == null ? 0 : chosen.id,
                "optionOfMine", chosen == null ? "" : chosen.text, "timelineId", topic.timelineId,
                "options", optionsJson(topic));
    }

    private static JSONArray optionsJson(Topic topic) {
        JSONArray array = new JSONArray();
        for (Option option : topic.options) {
            array.put(HomiServer.json("id", option.id, "options", option.text, "topicId", topic.id,
                    "numOfChoices", option.choices));
        }
        return array;
    }

    private static JSONObject reviewJson(Opinion opinion, Review review) {
        User reviewer = Store.byId(review.reviewer);
        User receiver = Store.byId(review.receiver);
        return HomiServer.json("id", review.id, "eventId", opinion.id, "referId", review.referId,
                "reviewer", reviewer.id, "reviewerNickName", reviewer.nickName, "reviewerAvatar", reviewer.avatar,
                "receiver", receiver.id, "receiverNickName", receiver.nickName, "content", review.content,
                "createAt", review.createAt, "block", 0, "deleted", 0);
    }

    /** A topic the caller may see: a passed one, or the caller's own. */
    private static Topic visibleTopic(long id, User me) {
        Topic topic = topics.get(id);
        if (topic == null || topic.state != PASSED && topic.author != me.id) {
            throw HomiServer.fail(400001, "问题不存在或还在审核中");
        }
        return topic;
    }

    private static Topic ownTopic(Call call) {
        User me = call.user();
        Topic topic = visibleTopic(call.body().optLong("id"), me);
        if (topic.author != me.id) {
            throw HomiServer.fail(400001, "只能设置自己的问题");
        }
        return topic;
    }

    private static Opinion opinion(long id) {
        Opinion opinion = opinions.get(id);
        if (opinion == null) {
            throw HomiServer.fail(400001, "看法不存在");
        }
        return opinion;
    }

    private static Review review(Opinion opinion, int id) {
        for (Review review : opinion.reviews) {
            if (review.id == id) {
                return review;
            }
        }
        throw HomiServer.fail(400001, "评论不存在");
    }

    private static String searchText(Topic topic) {
        StringBuilder text = new StringBuilder(topic.title).append('\n').append(topic.tag);
        for (Option option : topic.options) {
            text.append('\n').append(option.text);
        }
        if (topic.category > 0) {
            text.append('\n').append(CATEGORIES[topic.category - 1][0]);
        }
        return text.toString().toLowerCase(Locale.ROOT);
    }

    /** The category keywords that a text holds. */
    static List<String> keywordsIn(String text) {
        List<String> words = new ArrayList<String>();
        for (Object[] category : CATEGORIES) {
            for (String word : ((String) category[3]).split(" ")) {
                if (text != null && text.contains(word)) {
                    words.add(word);
                }
            }
        }
        return words;
    }

    /** The category (1..12) that files a keyword. */
    private static int categoryOf(String keyword) {
        for (int i = 0; i < CATEGORIES.length; i++) {
            if (Arrays.asList(((String) CATEGORIES[i][3]).split(" ")).contains(keyword)) {
                return i + 1;
            }
        }
        return 0;
    }

    private static String categoryImage(int id) {
        return "topic/category/" + id + ".png";
    }
}
