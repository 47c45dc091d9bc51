// Replacement backend, topics, options and votes, opinions and their comments, tags, categories and search (see HomiServer for how an area is added).
package homi.server;

final class TopicApi {

    private TopicApi() {
    }

    static void register() {
    }
}
