// Replacement backend, moods, timeline, responses, mood comments, privacy and view requests, the mood square and the drift bottle (see HomiServer for how an area is added).
package homi.server;

final class MoodApi {

    private MoodApi() {
    }

    static void register() {
    }
}
