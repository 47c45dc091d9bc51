// Replacement backend, moods, timeline, responses, mood comments, privacy and view requests, the mood square and the drift bottle (see HomiServer for how an area is added).
package homi.server;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class MoodApi {

    /**
     * An entry of a user's timeline: a mood here, a topic in the topic area (which adds it with
     * addEvent). detail is its eventDetail as the viewer may see it, null where the viewer may not
     * see it; delete removes what it stands for.
     */
    interface TimelineItem {
        JSONObject detail(User viewer) throws JSONException;

        void delete();
    }

    /**
     * A timeline event: id is the paging cursor, eventType 1 mood / 2 topic. A topic's event has the
     * topic's id: the app keys a topic by its timelineId where it reads topic lists and by its id
     * where it reads the timeline, notices and its own post, and matches the two.
     */
    static final class Event {
        final long id;
        final int userId;
        final int eventType;
        final long eventId;
        final long createAt = System.currentTimeMillis();
        final TimelineItem item;

        Event(int userId, int eventType, long eventId, TimelineItem item) {
            this.id = eventType == 2 ? eventId : Store.nextId();
            this.userId = userId;
            this.eventType = eventType;
            this.eventId = eventId;
            this.item = item;
        }
    }

    /** A comment on a mood; referId is the comment it answers (0 = the mood itself). */
    static final class Review {
        final int id = (int) Store.nextId();
        final int referId;
        final int reviewer;
        final int receiver;
        final String content;
        final long createAt = System.currentTimeMillis();

        Review(int referId, int reviewer, int receiver, String content) {
            this.referId = referId;
            this.reviewer = reviewer;
            this.receiver = receiver;
            this.content = content;
        }
    }

    static final class Mood implements TimelineItem {
        final long id = Store.nextId();
        final User owner;
        final int mood;
        final String content;
        int visibility;
        int allowedToApply;
        final int broadcasted;
        final String publishingAddress;
        final long createAt = System.currentTimeMillis();
        Event event;
        /** userId -> when they responded. */
        final Map<Integer, Long> responses = new LinkedHashMap<Integer, Long>();
        final List<Review> reviews = new ArrayList<Review>();
        final Set<Integer> applicants = new HashSet<Integer>();
        final Set<Integer> viewers = new HashSet<Integer>();
        /** Users who reported it on the square; it no longer shows there for them. */
        final Set<Integer> reportedBy = new HashSet<Integer>();

        Mood(User owner, int mood, String content, int visibility, int allowedToApply, int broadcasted,
                String publishingAddress) {
            this.owner = owner;
            this.mood = mood;
            this.content = content;
            this.visibility = visibility;
            this.allowedToApply = allowedToApply;
            this.broadcasted = broadcasted;
            this.publishingAddress = publishingAddress;
        }

        boolean privileged(User viewer) {
            return viewer == owner || viewers.contains(viewer.id);
        }

        boolean friendOf(User viewer) {
            return owner.friends.contains(viewer.id);
        }

        /** Public, or friends-only to a friend, or shown to the owner and those the owner let in. */
        boolean visibleTo(User viewer) {
            return visibility == 1 || privileged(viewer) || visibility == 2 && friendOf(viewer);
        }

        String contentFor(User viewer) {
            return visibleTo(viewer) ? content : "";
        }

        /** The mood's JSON plus the author and the interacting users. */
        @Override
        public JSONObject detail(User viewer) throws JSONException {
            return HomiServer.json("id", id, "userId", owner.id, "mood", mood, "content", contentFor(viewer),
                    "createAt", createAt, "publishingAddress", publishingAddress, "numOfComment", reviews.size(),
                    "numOfResponse", responses.size(), "allowedToApply", allowedToApply, "block", 0,
                    "broadcasted", broadcasted, "visibility", visibility, "isFriend", friendOf(viewer),
                    "viewPrivilege", privileged(viewer), "authorNickName", owner.nickName,
                    "authorAvatar", owner.avatar, "timelineId", event.id, "interactUsers", interactUsers());
        }

        /** The latest users who responded (type 2) or commented (type 1), one entry each, newest first. */
        JSONArray interactUsers() {
            final Map<Integer, Object[]> latest = new HashMap<Integer, Object[]>();
            for (Map.Entry<Integer, Long> response : responses.entrySet()) {
                latest.put(response.getKey(), new Object[] {response.getValue(), 2});
            }
            for (Review review : reviews) {
                Object[] seen = latest.get(review.reviewer);
                if (seen == null || (Long) seen[0] <= review.createAt) {
                    latest.put(review.reviewer, new Object[] {review.createAt, 1});
                }
            }
            latest.remove(owner.id);
            List<Integer> users = new ArrayList<Integer>(latest.keySet());
            Collections.sort(users, new Comparator<Integer>() {
                @Override
                public int compare(Integer a, Integer b) {
                    return Long.compare((Long) latest.get(b)[0], (Long) latest.get(a)[0]);
                }
            });
            JSONArray array = new JSONArray();
            for (Integer userId : users.subList(0, Math.min(INTERACT_USERS, users.size()))) {
                User user = Store.byId(userId);
                array.put(HomiServer.json("userId", user.id, "nickName", user.nickName, "avatar", user.avatar,
                        "gender", user.gender, "type", latest.get(userId)[1]));
            }
            return array;
        }

        /** An item of the mood square. */
        JSONObject groundJson(User viewer) {
            return HomiServer.json("id", id, "userId", owner.id, "timelineId", event.id, "createAt", createAt,
                    "mood", mood, "content", contentFor(viewer), "authorNickName", owner.nickName,
                    "authorAvatar", owner.avatar, "publishingAddress", publishingAddress,
                    "numOfComment", reviews.size(), "numOfResponse", responses.size());
        }

        /** The owner's last remaining mood stays (400021); the owner's current mood becomes the latest left. */
        @Override
        public void delete() {
            List<Mood> own = moodsOf(owner);
            if (own.size() <= 1) {
                throw HomiServer.fail(400021, "最后一条心情不能删除");
            }
            MOODS.remove(id);
            Mood latest = own.get(own.get(0) == this ? 1 : 0);
            if (owner.moodId == id) {
                owner.mood = latest.mood;
                owner.moodId = latest.id;
                owner.moodContent = latest.content;
                owner.moodUpdateAt = latest.createAt;
                HomiServer.announce(owner);
            }
        }
    }

    /** How many interacting users a mood shows. */
    static final int INTERACT_USERS = 5;
    /** Drift-bottle settings: on, from which gender (0 all), how many a day. */
    private static final int[] DEFAULT_SETTING = {1, 0, 2};

    /** All moods by id, in posting order. */
    static final Map<Long, Mood> MOODS = new LinkedHashMap<Long, Mood>();
    /** All timeline events, in posting order (ids grow). */
    static final List<Event> EVENTS = new ArrayList<Event>();
    /** userId -> {receiveNearbyMood, receiverNearbyMoodFilter, receiveNearbyMoodLimit}. */
    static final Map<Integer, int[]> SETTINGS = new HashMap<Integer, int[]>();
    /** userId -> {day, drifting moods received that day}. */
    private static final Map<Integer, long[]> RECEIVED = new HashMap<Integer, long[]>();

    private MoodApi() {
    }

    static void register() {
        HomiServer.route("POST", "/mood/post.json", call -> {
            Mood mood = post(call.user(), call.body());
            return HomiServer.json("id", mood.id, "timelineId", mood.event.id,
                    "publishingAddress", mood.publishingAddress);
        });
        HomiServer.route("GET", "/mood/get.json", call -> mood(call.longParam("id", 0)).detail(call.user()));
        HomiServer.route("POST", "/mood/setVisibility.json", call -> {
            Mood mood = ownMood(call.user(), call.body().optLong("id"));
            mood.visibility = visibility(call.body().optInt("visibility"));
            mood.allowedToApply = call.body().optInt("allowedToApply");
            return null;
        });
        HomiServer.route("POST", "/mood/response.json", call -> {
            User me = call.user();
            Mood mood = mood(call.body().optLong("id"));
            if (!mood.responses.containsKey(me.id)) {
                mood.responses.put(me.id, System.currentTimeMillis());
                if (mood.owner != me) {
                    HomiServer.notify(mood.owner.id, 26, HomiServer.json("eventId", mood.id, "eventType", 1,
                            "userId", me.id, "nickName", me.nickName, "avatar", me.avatar, "moodType", mood.mood,
                            "moodContent", mood.content));
                }
            }
            return null;
        });
        HomiServer.route("POST", "/mood/response/cancel.json", call -> {
            mood(call.body().optLong("id")).responses.remove(call.user().id);
            return null;
        });
        registerReviews();
        registerApplications();
        registerSquare();
        HomiServer.route("GET", "/mood/stat.json", MoodApi::stat);
        HomiServer.route("GET", "/timeline/segment.json", MoodApi::timeline);
        HomiServer.route("POST", "/timeline/event/delete.json", call -> {
            User me = call.user();
            Event event = event(call.body().optLong("id"));
            if (event == null || event.userId != me.id) {
                throw HomiServer.fail(400001, "这条记录不存在");
            }
            event.item.delete();
            EVENTS.remove(event);
            Mood latest = MOODS.get(me.moodId);
            return latest == null ? null : HomiServer.json("id", latest.id, "content", latest.content);
        });
        registerPeople();
        HomiServer.userFields((user, viewer, json) -> json.put("numOfMood", moodsOf(user).size()));
        HomiServer.route("GET", "/user/setting/get.json", call -> {
            int[] setting = setting(call.user());
            return HomiServer.json("receiveNearbyMood", setting[0], "receiverNearbyMoodFilter", setting[1],
                    "receiveNearbyMoodLimit", setting[2]);
        });
        HomiServer.route("POST", "/user/setting/update.json", call -> {
            int[] setting = setting(call.user());
            JSONObject body = call.body();
            setting[0] = body.optInt("receiveNearbyMood", setting[0]);
            setting[1] = body.optInt("receiverNearbyMoodFilter", setting[1]);
            setting[2] = body.optInt("receiveNearbyMoodLimit", setting[2]);
            return null;
        });
    }

    /** Adds an entry to the user's timeline; returns the event (its id is the entry's timelineId). */
    static Event addEvent(User user, int eventType, long eventId, TimelineItem item) {
        Event event = new Event(user.id, eventType, eventId, item);
        EVENTS.add(event);
        return event;
    }

    /** Posts a mood as /mood/post.json does: it becomes the user's current mood and starts a timeline entry. */
    static Mood post(User me, JSONObject body) {
        int type = body.optInt("mood", body.optInt("moodId"));
        if (MoodCatalog.category(type) == 0) {
            throw HomiServer.fail(400001, "没有这种心情");
        }
        double latitude = body.optDouble("latitude", 0);
        double longitude = body.optDouble("longitude", 0);
        String address = latitude == 0 && longitude == 0 ? ""
                : String.format(Locale.ROOT, "%.2f°%s %.2f°%s", Math.abs(latitude), latitude < 0 ? "S" : "N",
                        Math.abs(longitude), longitude < 0 ? "W" : "E");
        Mood mood = new Mood(me, type, body.optString("content"), visibility(body.optInt("visibility")),
                body.optInt("allowedToApply"), body.optInt("broadcasted"), address);
        MOODS.put(mood.id, mood);
        mood.event = addEvent(me, 1, mood.id, mood);
        me.mood = type;
        me.moodId = mood.id;
        me.moodContent = mood.content;
        me.moodUpdateAt = mood.createAt;
        HomiServer.announce(me);
        if (mood.broadcasted == 1) {
            drift(mood);
        }
        return mood;
    }

    /** 2 friends, 3 only me; anything else (the app sends 0 for an empty text) is public. */
    private static int visibility(int value) {
        return value == 2 || value == 3 ? value : 1;
    }

    /** Push type 23 to the online users whose drift-bottle settings take this mood today. */
    private static void drift(Mood mood) {
        User from = mood.owner;
        JSONObject body = HomiServer.json("userId", from.id, "gender", from.gender, "mood", mood.mood,
                "moodId", mood.id, "moodContent", mood.content, "moodUpdateAt", mood.createAt,
                "nickName", from.nickName, "avatar", from.avatar);
        for (User user : Store.users.values()) {
            int[] setting = setting(user);
            if (user != from && setting[0] == 1 && (setting[1] == 0 || setting[1] == from.gender)
                    && !user.blocked.contains(from.id) && !from.blocked.contains(user.id)
                    && receivedToday(user)[1] < setting[2] && HomiServer.push(user.id, 23, body)) {
                receivedToday(user)[1]++;
            }
        }
    }

    static long[] receivedToday(User user) {
        Calendar now = Calendar.getInstance();
        long day = now.get(Calendar.YEAR) * 1000L + now.get(Calendar.DAY_OF_YEAR);
        long[] received = RECEIVED.get(user.id);
        if (received == null || received[0] != day) {
            received = new long[] {day, 0};
            RECEIVED.put(user.id, received);
        }
        return received;
    }

    private static int[] setting(User user) {
        int[] setting = SETTINGS.get(user.id);
        if (setting == null) {
            setting = DEFAULT_SETTING.clone();
            SETTINGS.put(user.id, setting);
        }
        return setting;
    }

    private static void registerReviews() {
        HomiServer.route("GET", "/mood/review/list.json", call -> {
            call.user();
            List<Review> reviews = new ArrayList<Review>(mood(call.longParam("eventId", 0)).reviews);
            Collections.reverse(reviews);
            JSONArray array = new JSONArray();
            int offset = call.intParam("offset", 0);
            for (Review review : page(reviews, offset, call.intParam("limit", 10))) {
                User reviewer = Store.byId(review.reviewer);
                User receiver = Store.byId(review.receiver);
                array.put(HomiServer.json("id", review.id, "eventId", call.longParam("eventId", 0),
                        "referId", review.referId, "reviewer", reviewer.id, "reviewerNickName", reviewer.nickName,
                        "reviewerAvatar", reviewer.avatar, "receiver", receiver.id,
                        "receiverNickName", receiver.nickName, "content", review.content,
                        "createAt", review.createAt, "block", 0, "deleted", 0));
            }
            return array;
        });
        HomiServer.route("POST", "/mood/review/post.json", call -> HomiServer.json("id",
                comment(call.user(), mood(call.body().optLong("eventId")), call.body().optInt("referId"),
                        call.body().optString("content")).id));
        HomiServer.route("POST", "/mood/review/delete.json", call -> {
            User me = call.user();
            Mood mood = mood(call.body().optLong("eventId"));
            Review review = review(mood, call.body().optInt("id"));
            if (review == null || review.reviewer != me.id && mood.owner != me) {
                throw HomiServer.fail(400001, "不能删除这条评论");
            }
            mood.reviews.remove(review);
            return null;
        });
    }

    /**
     * A comment on the mood, or a reply to its comment referId: notice 14 to the one answered,
     * 13 to the mood's owner (unless that is who comments or who was answered).
     */
    static Review comment(User me, Mood mood, int referId, String text) throws JSONException {
        String content = text.trim();
        if (content.isEmpty()) {
            throw HomiServer.fail(400001, "评论不能为空");
        }
        Review answered = review(mood, referId);
        User receiver = answered == null ? mood.owner : Store.byId(answered.reviewer);
        Review review = new Review(answered == null ? 0 : answered.id, me.id, receiver.id, content);
        mood.reviews.add(review);
        JSONObject notice = HomiServer.json("eventId", mood.id, "category", 1, "content", content,
                "reviewer", me.id, "reviewerNickName", me.nickName, "reviewerAvatar", me.avatar,
                "reviewerMood", me.mood, "reviewerMoodUpdateAt", String.valueOf(me.moodUpdateAt));
        if (answered != null && receiver != me) {
            JSONObject reply = new JSONObject(notice.toString());
            reply.put("referId", answered.id);
            HomiServer.notify(receiver.id, 14, reply);
        }
        if (mood.owner != me && (answered == null || receiver != mood.owner)) {
            HomiServer.notify(mood.owner.id, 13, notice);
        }
        return review;
    }

    private static Review review(Mood mood, int id) {
        for (Review review : mood.reviews) {
            if (review.id == id) {
                return review;
            }
        }
        return null;
    }

    private static void registerApplications() {
        HomiServer.route("GET", "/mood/view/apply.json", call -> {
            apply(call.user(), mood(call.longParam("id", 0)));
            return null;
        });
        HomiServer.route("GET", "/mood/view/apply/accept.json", call -> answer(call, true));
        HomiServer.route("GET", "/mood/view/apply/reject.json", call -> answer(call, false));
    }

    /** Asks the owner (notice 24, category 1) to let the caller see the mood, once while pending. */
    static void apply(User me, Mood mood) {
        if (mood.owner == me || mood.allowedToApply != 1) {
            throw HomiServer.fail(400001, "这条心情不接受查看申请");
        }
        if (!mood.viewers.contains(me.id) && mood.applicants.add(me.id)) {
            HomiServer.notify(mood.owner.id, 24, application(mood, me, 1));
        }
    }

    private static Object answer(Call call, boolean accept) {
        answer(ownMood(call.user(), call.longParam("id", 0)), Store.byId(call.intParam("viewer", 0)), accept);
        return null;
    }

    /** The owner lets the applicant see the mood or not; the applicant gets notice 24, category 2 or 3. */
    static void answer(Mood mood, User applicant, boolean accept) {
        if (applicant == null || !mood.applicants.remove(applicant.id)) {
            throw HomiServer.fail(400001, "没有这个申请");
        }
        if (accept) {
            mood.viewers.add(applicant.id);
        }
        HomiServer.notify(applicant.id, 24, application(mood, applicant, accept ? 2 : 3));
    }

    /** Body of notice type 24: 1 the applicant asks, 2 the owner let them in, 3 the owner said no. */
    private static JSONObject application(Mood mood, User applicant, int category) {
        User master = mood.owner;
        return HomiServer.json("category", category, "moodId", mood.id, "moodContent", mood.content,
                "applicant", applicant.id, "applicantNickName", applicant.nickName,
                "applicantAvatar", applicant.avatar, "applicantGender", applicant.gender,
                "applicantMood", applicant.mood, "applicantMoodUpdateAt", String.valueOf(applicant.moodUpdateAt),
                "master", master.id, "masterNickName", master.nickName, "masterAvatar", master.avatar,
                "masterMood", master.mood, "masterMoodUpdateAt", String.valueOf(master.moodUpdateAt));
    }

    private static void registerSquare() {
        HomiServer.route("GET", "/mood/ground.json", call -> {
            final User me = call.user();
            final boolean circle = "SELF".equals(call.param("type"));
            return ground(me, call, mood -> circle ? (mood.owner == me || mood.friendOf(me)) && mood.visibleTo(me)
                    : mood.visibility == 1);
        });
        HomiServer.route("GET", "/mood/moodOfFriend.json", call -> {
            User me = call.user();
            return ground(me, call, mood -> mood.friendOf(me) && mood.visibleTo(me));
        });
        HomiServer.route("GET", "/mood/pop.json", call -> {
            User me = call.user();
            List<Mood> moods = new ArrayList<Mood>();
            for (Mood mood : MOODS.values()) {
                if (mood.visibility == 1 && !mood.reportedBy.contains(me.id)) {
                    moods.add(mood);
                }
            }
            Collections.sort(moods, new Comparator<Mood>() {
                @Override
                public int compare(Mood a, Mood b) {
                    int heat = Integer.compare(b.responses.size() + b.reviews.size(),
                            a.responses.size() + a.reviews.size());
                    return heat != 0 ? heat : Long.compare(b.id, a.id);
                }
            });
            int offset = call.intParam("offset", 0);
            JSONArray list = new JSONArray();
            for (Mood mood : page(moods, offset, call.intParam("limit", 20))) {
                list.put(mood.groundJson(me));
            }
            return HomiServer.json("offset", offset + list.length(), "list", list);
        });
        HomiServer.route("GET", "/mood/ground/reportBadMood.json", call -> {
            User me = call.user();
            Mood mood = mood(call.longParam("moodId", 0));
            if (mood.reportedBy.add(me.id)) {
                Store.abuseReports.add(HomiServer.json("reporter", me.id, "defendant", mood.owner.id,
                        "module", 7, "targetId", mood.id, "reason", "", "createAt", System.currentTimeMillis()));
            }
            return null;
        });
    }

    interface MoodFilter {
        boolean shows(Mood mood);
    }

    /** Moods the filter shows, newest first, older than the cursor id (0 = from the newest). */
    private static JSONArray ground(User me, Call call, MoodFilter filter) {
        long cursor = call.longParam("id", 0);
        int limit = call.intParam("limit", 20);
        List<Mood> moods = new ArrayList<Mood>(MOODS.values());
        Collections.reverse(moods);
        JSONArray array = new JSONArray();
        for (Mood mood : moods) {
            if (array.length() < limit && (cursor == 0 || mood.id < cursor) && !mood.reportedBy.contains(me.id)
                    && filter.shows(mood)) {
                array.put(mood.groundJson(me));
            }
        }
        return array;
    }

    /** The caller's moods counted per mood type over the last 14, 30 and 90 days and overall. */
    private static Object stat(Call call) throws JSONException {
        User me = call.user();
        long now = System.currentTimeMillis();
        JSONObject result = HomiServer.json("statAt", now);
        String[] keys = {"nearly14Days", "nearly30Days", "nearly90Days", "overall"};
        int[] days = {14, 30, 90, 0};
        for (int i = 0; i < keys.length; i++) {
            JSONObject counts = new JSONObject();
            for (Mood mood : moodsOf(me)) {
                if (days[i] == 0 || now - mood.createAt <= days[i] * 24L * 3600 * 1000) {
                    counts.put(String.valueOf(mood.mood), counts.optInt(String.valueOf(mood.mood)) + 1);
                }
            }
            result.put(keys[i], counts);
        }
        return result;
    }

    /** The user's events older than maxId, newest first. */
    private static Object timeline(Call call) throws JSONException {
        User me = call.user();
        User user = Store.byId(call.intParam("userId", me.id));
        long maxId = call.longParam("maxId", Long.MAX_VALUE);
        int count = call.intParam("count", 10);
        JSONArray array = new JSONArray();
        for (int i = EVENTS.size() - 1; i >= 0 && array.length() < count; i--) {
            Event event = EVENTS.get(i);
            JSONObject detail = user != null && event.userId == user.id && event.id < maxId
                    ? event.item.detail(me) : null;
            if (detail != null) {
                array.put(HomiServer.json("id", event.id, "eventId", event.eventId, "eventType", event.eventType,
                        "createAt", event.createAt, "eventDetail", detail));
            }
        }
        return array;
    }

    private static void registerPeople() {
        HomiServer.route("GET", "/user/list/with/samemood.json", call -> {
            User me = call.user();
            long pointInTime = call.longParam("pointInTime", System.currentTimeMillis());
            JSONArray list = new JSONArray();
            for (User user : page(people(me, call.intParam("gender", 0), pointInTime, true),
                    call.intParam("offset", 0), call.intParam("limit", 20))) {
                list.put(HomiServer.json("id", user.id, "gender", user.gender, "nickName", user.nickName,
                        "mood", user.mood, "distance", distanceText(me, user), "avatar", user.avatar,
                        "moodContent", currentContent(user, me), "moodProtected", isProtected(user, me),
                        "lastLoginAt", user.lastLoginAt));
            }
            return HomiServer.json("pointInTime", String.valueOf(pointInTime), "list", list);
        });
        HomiServer.route("GET", "/user/list/match.json", call -> {
            User me = call.user();
            long pointInTime = call.longParam("idxf", System.currentTimeMillis());
            JSONArray array = new JSONArray();
            for (User user : page(people(me, call.intParam("gender", 0), pointInTime, false),
                    call.intParam("offset", 0), call.intParam("limit", 20))) {
                array.put(HomiServer.json("userId", user.id, "avatar", user.avatar, "gender", user.gender,
                        "nickName", user.nickName, "moodContent", currentContent(user, me),
                        "moodProtected", isProtected(user, me), "match", match(me, user), "mood", user.mood,
                        "idxf", String.valueOf(pointInTime), "lastLoginAt", user.lastLoginAt));
            }
            return array;
        });
    }

    /**
     * Other users with a current mood set up to pointInTime and of that gender (0 all): with the
     * caller's mood (same), or of its kind (MoodCatalog category; best match first); newest first.
     */
    private static List<User> people(final User me, int gender, long pointInTime, boolean same) {
        List<User> people = new ArrayList<User>();
        for (User user : Store.users.values()) {
            if (user != me && user.mood != 0 && user.moodUpdateAt <= pointInTime
                    && (gender == 0 || user.gender == gender)
                    && (same ? user.mood == me.mood : MoodCatalog.category(user.mood) == MoodCatalog.category(me.mood))) {
                people.add(user);
            }
        }
        Collections.sort(people, new Comparator<User>() {
            @Override
            public int compare(User a, User b) {
                int match = Integer.compare(match(me, b), match(me, a));
                return match != 0 ? match : Long.compare(b.moodUpdateAt, a.moodUpdateAt);
            }
        });
        return people;
    }

    /** Likeness of two users' current moods in percent: half for the same mood, half for shared words. */
    static int match(User me, User other) {
        Set<String> mine = bigrams(me.moodContent);
        Set<String> theirs = bigrams(other.moodContent);
        int shared = 0;
        for (String bigram : mine) {
            if (theirs.contains(bigram)) {
                shared++;
            }
        }
        int words = mine.isEmpty() && theirs.isEmpty() ? 0 : 100 * shared / Math.max(mine.size(), theirs.size());
        return (me.mood == other.mood ? 50 : 0) + words / 2;
    }

    private static Set<String> bigrams(String text) {
        Set<String> bigrams = new HashSet<String>();
        for (int i = 0; i + 2 <= text.length(); i++) {
            bigrams.add(text.substring(i, i + 2));
        }
        return bigrams;
    }

    private static boolean isProtected(User user, User viewer) {
        Mood current = MOODS.get(user.moodId);
        return current != null && !current.visibleTo(viewer);
    }

    private static String currentContent(User user, User viewer) {
        return isProtected(user, viewer) ? "" : user.moodContent;
    }

    /** Kilometres between the users' last positions; infinite when either is unknown. */
    private static double distance(User a, User b) {
        if (a.locatedAt == 0 || b.locatedAt == 0) {
            return Double.POSITIVE_INFINITY;
        }
        double dLat = Math.toRadians(b.latitude - a.latitude);
        double dLon = Math.toRadians(b.longitude - a.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(a.latitude))
                * Math.cos(Math.toRadians(b.latitude)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371 * 2 * Math.asin(Math.sqrt(h));
    }

    private static String distanceText(User a, User b) {
        double km = distance(a, b);
        return Double.isInfinite(km) ? "" : String.format(Locale.ROOT, "%.1fkm", km);
    }

    private static <T> List<T> page(List<T> list, int offset, int limit) {
        int from = Math.min(Math.max(offset, 0), list.size());
        return list.subList(from, Math.min(list.size(), from + Math.max(limit, 0)));
    }

    /** The user's moods, newest first. */
    static List<Mood> moodsOf(User user) {
        List<Mood> moods = new ArrayList<Mood>();
        for (Mood mood : MOODS.values()) {
            if (mood.owner == user) {
                moods.add(0, mood);
            }
        }
        return moods;
    }

    private static Mood mood(long id) {
        Mood mood = MOODS.get(id);
        if (mood == null) {
            throw HomiServer.fail(400001, "心情不存在");
        }
        return mood;
    }

    private static Mood ownMood(User me, long id) {
        Mood mood = mood(id);
        if (mood.owner != me) {
            throw HomiServer.fail(400001, "只能修改自己的心情");
        }
        return mood;
    }

    private static Event event(long id) {
        for (Event event : EVENTS) {
            if (event.id == id) {
                return event;
            }
        }
        return null;
    }
}
