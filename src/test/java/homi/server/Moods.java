package homi.server;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/** The mood tests' hold on the mood area's state: moods posted as /mood/post.json posts them, and what they check. */
public final class Moods {

    private Moods() {
    }

    /** Posts a mood for the user; returns its id. */
    public static long post(User user, int mood, String content, int visibility, int allowedToApply) {
        synchronized (HomiServer.LOCK) {
            return MoodApi.post(user, HomiServer.json("mood", mood, "content", content, "visibility", visibility,
                    "allowedToApply", allowedToApply)).id;
        }
    }

    /** Posts a public mood that drifts to the sea (broadcasted); returns its id. */
    public static long drift(User user, int mood, String content) {
        synchronized (HomiServer.LOCK) {
            return MoodApi.post(user, HomiServer.json("mood", mood, "content", content, "visibility", 1,
                    "broadcasted", 1)).id;
        }
    }

    /** A comment by the user on the mood (referId 0) or a reply to its comment referId; returns its id. */
    public static int comment(User user, long moodId, int referId, String content) throws JSONException {
        synchronized (HomiServer.LOCK) {
            return MoodApi.comment(user, MoodApi.MOODS.get(moodId), referId, content).id;
        }
    }

    /** The mood's comments as "reviewer nickname>receiver nickname: text", oldest first. */
    public static List<String> comments(long moodId) {
        synchronized (HomiServer.LOCK) {
            List<String> comments = new ArrayList<String>();
            for (MoodApi.Review review : MoodApi.MOODS.get(moodId).reviews) {
                comments.add(Store.byId(review.reviewer).nickName + ">" + Store.byId(review.receiver).nickName
                        + ": " + review.content);
            }
            return comments;
        }
    }

    /** The mood's detail as the viewer sees it; null when it is gone. */
    public static JSONObject get(long id, User viewer) {
        synchronized (HomiServer.LOCK) {
            MoodApi.Mood mood = MoodApi.MOODS.get(id);
            try {
                return mood == null ? null : mood.detail(viewer);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The user's moods, newest first. */
    public static List<JSONObject> of(User user) throws JSONException {
        synchronized (HomiServer.LOCK) {
            List<JSONObject> moods = new ArrayList<JSONObject>();
            for (MoodApi.Mood mood : MoodApi.moodsOf(user)) {
                moods.add(mood.detail(user));
            }
            return moods;
        }
    }

    /** The applicant asks to see the mood, as /mood/view/apply.json does. */
    public static void apply(User applicant, long id) {
        synchronized (HomiServer.LOCK) {
            MoodApi.apply(applicant, MoodApi.MOODS.get(id));
        }
    }

    /** The owner answers the applicant's request, as /mood/view/apply/accept.json or reject.json do. */
    public static void answer(long id, User applicant, boolean accept) {
        synchronized (HomiServer.LOCK) {
            MoodApi.answer(MoodApi.MOODS.get(id), applicant, accept);
        }
    }

    public static boolean applied(long id, User applicant) {
        synchronized (HomiServer.LOCK) {
            return MoodApi.MOODS.get(id).applicants.contains(applicant.id);
        }
    }

    public static boolean canSee(long id, User viewer) {
        synchronized (HomiServer.LOCK) {
            return MoodApi.MOODS.get(id).visibleTo(viewer);
        }
    }

    /** How many drifting moods reached the user today. */
    public static long drifted(User user) {
        synchronized (HomiServer.LOCK) {
            return MoodApi.receivedToday(user)[1];
        }
    }

    /** The user's drift-bottle settings {receiveNearbyMood, receiverNearbyMoodFilter, receiveNearbyMoodLimit}. */
    public static int[] setting(User user) {
        synchronized (HomiServer.LOCK) {
            int[] setting = MoodApi.SETTINGS.get(user.id);
            return setting == null ? null : setting.clone();
        }
    }
}
