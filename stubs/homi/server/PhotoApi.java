// Replacement backend, album and photos, photo comments and likes, covers, and the user settings (see HomiServer for how an area is added).
package homi.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PhotoApi {

    /** The built-in covers the app bundles (recommend_howorld_default_bg1..4). */
    private static final String BUILT_IN_COVER = "recommend_howorld_default_bg[1-4]";
    /** The photo detail lists at most this many users who commented or liked, newest first. */
    private static final int INTERACT_USERS = 5;

    /** A comment on a photo; referId is the comment it answers, 0 for none. */
    private static final class Review {
        final int id = (int) Store.nextId();
        final long photoId;
        final int referId;
        final int reviewer;
        final int receiver;
        final String content;
        final long createAt = System.currentTimeMillis();

        Review(long photoId, int referId, int reviewer, int receiver, String content) {
            this.photoId = photoId;
            this.referId = referId;
            this.reviewer = reviewer;
            this.receiver = receiver;
            this.content = content;
        }
    }

    private static final class Photo {
        final long id = Store.nextId();
        final int userId;
        final String image;
        final long createAt = System.currentTimeMillis();
        /** Users who like it, in the order they did. */
        final Set<Integer> likers = new LinkedHashSet<Integer>();
        /** Newest first. */
        final List<Review> reviews = new ArrayList<Review>();
        /** Users in the order of their last comment or like (last = newest) and whether it was a comment. */
        final Map<Integer, Boolean> interacted = new LinkedHashMap<Integer, Boolean>();

        Photo(int userId, String image) {
            this.userId = userId;
            this.image = image;
        }

        void interact(int user, boolean commented) {
            Boolean before = interacted.remove(user);
            interacted.put(user, commented || before != null && before);
        }

        /** The photo's JSON; the detail adds interactUsers. */
        JSONObject toJson(boolean detail) {
            User owner = Store.byId(userId);
            return HomiServer.json("id", id, "userId", userId, "userNickName", owner.nickName,
                    "userAvatar", owner.avatar, "smallImage", image, "largeImage", image, "createAt", createAt,
                    "numOfComment", reviews.size(), "numOfLike", likers.size(), "block", 0,
                    "interactUsers", detail ? interactUsers() : null);
        }

        /** The interacting users: the last users who commented (type 1) or liked (2), newest first. */
        private JSONArray interactUsers() {
            List<JSONObject> users = new ArrayList<JSONObject>();
            for (Map.Entry<Integer, Boolean> entry : interacted.entrySet()) {
                User user = Store.byId(entry.getKey());
                users.add(0, HomiServer.json("userId", user.id, "nickName", user.nickName, "avatar", user.avatar,
                        "gender", user.gender, "type", entry.getValue() ? 1 : 2));
            }
            return new JSONArray(users.subList(0, Math.min(INTERACT_USERS, users.size())));
        }
    }

    /** All photos, newest last. */
    private static final List<Photo> PHOTOS = new ArrayList<Photo>();

    private PhotoApi() {
    }

    static void register() {
        registerCovers();
        registerAlbum();
        registerReviews();
    }

    private static void registerCovers() {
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

    private static void registerAlbum() {
        HomiServer.route("POST", "/album/upload.json", call -> {
            User me = call.user();
            List<Call.Upload> images = call.files("image");
            if (images.isEmpty()) {
                throw HomiServer.fail(400001, "没有上传照片");
            }
            for (Call.Upload image : images) {
                add(me.id, image.save("photo/" + me.id));
            }
            return null;
        });
        HomiServer.route("GET", "/album/photos.json", call -> {
            call.user();
            return album(call.intParam("userId", 0), call.longParam("idx", 0), call.intParam("limit", 20));
        });
        HomiServer.route("GET", "/album/photo/get.json", call -> {
            call.user();
            return photo(call.longParam("id", 0)).toJson(true);
        });
        HomiServer.route("GET", "/album/photo/delete.json", call -> {
            delete(call.user(), call.longParam("id", 0));
            return null;
        });
        HomiServer.route("POST", "/album/photo/like.json", call -> {
            User me = call.user();
            Photo photo = photo(call.body().optLong("id"));
            if (photo.likers.add(me.id)) {
                photo.interact(me.id, false);
                if (photo.userId != me.id) {
                    HomiServer.notify(photo.userId, 26, HomiServer.json("eventId", photo.id, "eventType", 3,
                            "userId", me.id, "nickName", me.nickName, "avatar", me.avatar,
                            "photoSmall", photo.image, "photoLarge", photo.image));
                }
            }
            return null;
        });
        HomiServer.route("POST", "/album/photo/regretLike.json", call -> {
            User me = call.user();
            Photo photo = photo(call.body().optLong("id"));
            if (photo.likers.remove(me.id) && !photo.interacted.get(me.id)) {
                photo.interacted.remove(me.id);
            }
            return null;
        });
    }

    private static void registerReviews() {
        HomiServer.route("GET", "/album/photo/review/list.json", call -> {
            call.user();
            return reviews(call.longParam("eventId", 0), call.intParam("offset", 0), call.intParam("limit", 10));
        });
        HomiServer.route("POST", "/album/photo/review/post.json", call -> {
            JSONObject body = call.body();
            return HomiServer.json("id", comment(call.user(), body.optLong("eventId"), body.optInt("referId"),
                    body.optString("content")));
        });
        HomiServer.route("POST", "/album/photo/review/delete.json", call -> {
            User me = call.user();
            Photo photo = photo(call.body().optLong("eventId"));
            Review review = review(photo, call.body().optInt("id"));
            if (review.reviewer != me.id && photo.userId != me.id) {
                throw HomiServer.fail(400001, "只能删除自己的评论或自己照片下的评论");
            }
            photo.reviews.remove(review);
            for (Review left : photo.reviews) {
                if (left.reviewer == review.reviewer) {
                    return null;
                }
            }
            if (photo.likers.contains(review.reviewer)) {
                photo.interacted.put(review.reviewer, false);
            } else {
                photo.interacted.remove(review.reviewer);
            }
            return null;
        });
    }

    /** Adds a photo of the user with the image at that URL; returns its id. */
    public static long add(int userId, String image) {
        Photo photo = new Photo(userId, image);
        PHOTOS.add(photo);
        return photo.id;
    }

    /** The owner deletes the photo; nobody else may. */
    public static void delete(User me, long id) {
        Photo photo = photo(id);
        if (photo.userId != me.id) {
            throw HomiServer.fail(400001, "只能删除自己的照片");
        }
        PHOTOS.remove(photo);
    }

    /** The user's photos, newest first, older than idx unless it is 0, at most limit. */
    public static JSONArray album(int userId, long idx, int limit) {
        JSONArray array = new JSONArray();
        for (int i = PHOTOS.size() - 1; i >= 0 && array.length() < limit; i--) {
            Photo photo = PHOTOS.get(i);
            if (photo.userId == userId && (idx == 0 || photo.id < idx)) {
                array.put(photo.toJson(false));
            }
        }
        return array;
    }

    /** The photo's comments, newest first, from offset, at most limit. */
    public static JSONArray reviews(long photoId, int offset, int limit) {
        List<Review> reviews = photo(photoId).reviews;
        int end = Math.min(reviews.size(), offset + limit);
        JSONArray array = new JSONArray();
        for (int i = offset; i < end; i++) {
            Review review = reviews.get(i);
            User reviewer = Store.byId(review.reviewer);
            User receiver = Store.byId(review.receiver);
            array.put(HomiServer.json("id", review.id, "eventId", review.photoId, "referId", review.referId,
                    "reviewer", reviewer.id, "reviewerNickName", reviewer.nickName,
                    "reviewerAvatar", reviewer.avatar, "receiver", receiver.id,
                    "receiverNickName", receiver.nickName, "content", review.content,
                    "createAt", review.createAt, "block", 0, "deleted", 0));
        }
        return array;
    }

    /**
     * A comment by the user on the photo, answering the comment referId (0 for none); notifies the
     * photo's owner (13) or the answered reviewer (14). Returns the comment's id.
     */
    public static int comment(User me, long photoId, int referId, String text) {
        Photo photo = photo(photoId);
        String content = text.trim();
        if (content.isEmpty()) {
            throw HomiServer.fail(400001, "评论不能为空");
        }
        Review refer = referId == 0 ? null : review(photo, referId);
        Review review = new Review(photo.id, refer == null ? 0 : refer.id, me.id,
                refer == null ? photo.userId : refer.reviewer, content);
        photo.reviews.add(0, review);
        photo.interact(me.id, true);
        JSONObject notice = HomiServer.json("eventId", photo.id, "category", 2, "content", content,
                "reviewer", me.id, "reviewerNickName", me.nickName, "reviewerAvatar", me.avatar,
                "reviewerMood", me.mood, "reviewerMoodUpdateAt", String.valueOf(me.moodUpdateAt),
                "referId", refer == null ? null : refer.id);
        if (refer != null && refer.reviewer != me.id) {
            HomiServer.notify(refer.reviewer, 14, notice);
        } else if (refer == null && photo.userId != me.id) {
            HomiServer.notify(photo.userId, 13, notice);
        }
        return review.id;
    }

    /** The photo; 404001 when it does not exist (any more). */
    private static Photo photo(long id) {
        for (Photo photo : PHOTOS) {
            if (photo.id == id) {
                return photo;
            }
        }
        throw HomiServer.fail(404001, "该照片已被主人删除");
    }

    private static Review review(Photo photo, int id) {
        for (Review review : photo.reviews) {
            if (review.id == id) {
                return review;
            }
        }
        throw HomiServer.fail(400001, "该评论已被删除");
    }
}
