// Replacement backend, album and photos, photo comments and likes, covers, and the user settings (see HomiServer for how an area is added).
package homi.server;

final class PhotoApi {

    private PhotoApi() {
    }

    static void register() {
    }
}
