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
        return MoodApi.post(user, HomiServer.json("mood", mood, "content", content, "visibility", visibility,
                "allowedToApply", allowedToApply)).id;
    }

    /** The mood (S-MOODDETAIL) as the viewer sees it; null when it is gone. */
    public static JSONObject get(long id, User viewer) throws JSONException {
        synchronized (HomiServer.LOCK) {
            MoodApi.Mood mood = MoodApi.MOODS.get(id);
            return mood == null ? null : mood.detail(viewer);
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

    public static boolean applied(long id, User applicant) {
        synchronized (HomiServer.LOCK) {
            return MoodApi.MOODS.get(id).applicants.contains(applicant.id);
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
