// Replacement backend, chat (socket type 15 relay, kept offline messages, uploads) and friends (requests, list, search, blocks) (see HomiServer for how an area is added).
package homi.server;

final class ChatApi {

    private ChatApi() {
    }

    static void register() {
    }
}
