// Replacement backend, album and photos, photo comments and likes, covers, and the user settings (see HomiServer for how an area is added).
package homi.server;

final class PhotoApi {

    /** The built-in covers the app bundles (recommend_howorld_default_bg1..4). */
    private static final String BUILT_IN_COVER = "recommend_howorld_default_bg[1-4]";

    private PhotoApi() {
    }

    static void register() {
        HomiServer.route("POST", "/album/cover/upload.json", call -> {
            User me = call.user();
            me.albumCover = call.file("image").save("cover/" + me.id);
            return HomiServer.json("path", me.albumCover);
        });
        HomiServer.route("POST", "/album/cover/setting.json", call -> {
            String image = call.body().optString("image");
            if (!image.matches(BUILT_IN_COVER)) {
                throw HomiServer.fail(400001, "没有这张背景图");
            }
            call.user().albumCover = image;
            return null;
        });
    }
}
