/*
 * End-to-end Robolectric tests that drive the app's profile, album, photo viewer, photo comment
 * and settings screens and check both what the screens show and what the server side records. Each
 * test saves a user with Host.savedUser, starts the app through loggedIn, taps views, then polls
 * with host.waitFor until the screen or the records in Store and PhotoApi, which the tests read
 * directly, show the expected change. Outside apps (camera, gallery, crop) are played by helpers
 * that take the newest intent the host recorded in host.external and hand a result back through
 * the shadow of the activity that asked. Pictures are checked by the colour of a bitmap's centre
 * pixel within a small tolerance.
 */
package com.pellerex.homi.view.space;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.MKSearch;
import com.pellerex.homi.Host;
import com.pellerex.homi.R;
import com.pellerex.homi.common.db.AreaDao;
import com.pellerex.homi.common.util.UtilComm;
import com.pellerex.homi.model.mood.CommentInfo;
import com.pellerex.homi.view.HelpActivity;
import com.pellerex.homi.view.MainPageActivity;
import com.pellerex.homi.view.chat.FriendListActivity;
import com.pellerex.homi.view.home.TimeLineActivity;
import com.pellerex.homi.view.home.TimeLineOfOthersActivity;
import com.pellerex.homi.view.pic.PhototShowActivity;
import com.pellerex.homi.view.world.AlbumActivity;
import com.pellerex.homi.view.topic.TopicMacthListActivity;
import com.pellerex.homi.view.topic.TopicSquareActivity;
import com.pellerex.homi.view.world.FunctionSettingActivity;
import com.pellerex.homi.view.world.OpinionActivity;
import com.pellerex.homi.view.world.ReceivingTheMoodSetActivity;
import com.pellerex.homi.view.world.PersonalDataOfMyselfActivity;
import com.pellerex.homi.view.world.ChangeTimeLineCoverActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import homi.server.HomiServer;
import homi.server.PhotoApi;
import homi.server.Store;
import homi.server.User;

/**
 * NATIVE graphics mode gives bitmaps real pixels, so eraseColor, compress and getPixel behave as
 * on a device; every colour check below depends on that.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SpaceJobsTest {

    /**
     * The avatar flow is camera first, then crop. The test expects the crop's colour, so what gets
     * uploaded and shown is the cropped bitmap, not the camera's file.
     */
    @Test
    public void changeAvatarFromCameraShowsTheCroppedPicture() throws Exception {
        // The saved user is the one loggedIn starts the app with; the returned User is the
        // server-side record the assertions read.
        User me = Host.savedUser("avatar1", true);
        Host host = loggedIn();
        // The front screen after login is cast to the timeline, so the main page must open on that
        // tab.
        TimeLineActivity timeLine = (TimeLineActivity) host.front();
        timeLine.findViewById(R.id.user_heard).performClick();
        clickSheet(R.string.take_a_photo);
        // The camera writes a red picture, but the crop that follows answers blue, which is the
        // colour the avatar must end up showing.
        camera(host, timeLine, Color.RED);
        crop(host, timeLine, Color.BLUE);
        // A non-empty avatar on the server-side record means the upload has finished; only then is
        // the view checked.
        assertTrue(host.waitFor(() -> !me.avatar.isEmpty(), 10000));
        host.run(200);
        assertShows(Color.BLUE, timeLine.findViewById(R.id.user_heard));
        host.screenshot("space-avatar");
    }

    /**
     * Two cover changes in a row: a bundled picture picked from the grid, then a gallery picture
     * run through the crop screen.
     */
    @Test
    public void changeCoverToABuiltInOneThenToMyOwnPhoto() throws Exception {
        User me = Host.savedUser("cover1", true);
        Host host = loggedIn();
        TimeLineActivity timeLine = (TimeLineActivity) host.front();
        timeLine.findViewById(R.id.cover).performClick();
        ChangeTimeLineCoverActivity covers = host.waitFor(ChangeTimeLineCoverActivity.class, 5000);
        GridView grid = covers.findViewById(R.id.grid_view);
        // Grid position 2 is the third built-in cover; the assertion below pins it to the bundled
        // name ending in bg3.
        grid.performItemClick(grid.getChildAt(2), 2, 0);
        covers.findViewById(R.id.titlebar_right).performClick();
        host.waitFor(MainPageActivity.class, 10000);
        assertEquals("recommend_howorld_default_bg3", me.albumCover);
        // The expected colour is read from the bundled drawable's own centre pixel, so the check
        // holds for whatever that picture contains.
        Bitmap bg3 = BitmapFactory.decodeResource(timeLine.getResources(), R.drawable.recommend_howorld_default_bg3);
        assertShows(bg3.getPixel(bg3.getWidth() / 2, bg3.getHeight() / 2), timeLine.findViewById(R.id.cover));

        timeLine.findViewById(R.id.cover).performClick();
        covers = host.waitFor(ChangeTimeLineCoverActivity.class, 5000);
        covers.findViewById(R.id.choose_picture).performClick();
        gallery(host, covers, Color.GREEN);
        // Gallery answers green and the crop answers magenta; the cover must show magenta, so the
        // cropped result is what gets stored.
        crop(host, covers, Color.MAGENTA);
        host.waitFor(MainPageActivity.class, 10000);
        // A picture of the user's own is stored as an http URL, unlike the built-in cover, which
        // is stored by resource name.
        assertTrue(me.albumCover, me.albumCover.startsWith("http://"));
        assertShows(Color.MAGENTA, timeLine.findViewById(R.id.cover));
    }

    /**
     * A new user's album starts empty, gains one photo from the camera, and shows it both in the
     * grid and on the server.
     */
    @Test
    public void myAlbumTakesAPhotoAndShowsIt() throws Exception {
        User me = Host.savedUser("album1", true);
        Host host = loggedIn();
        // Tab 3 is the settings tab; its rows open the profile, album and other screens.
        host.tab(3).findViewById(R.id.rl_photo).performClick();
        AlbumActivity album = host.waitFor(AlbumActivity.class, 5000);
        // The empty-album tip must show before anything is added, so the album has loaded its
        // empty result.
        assertTrue(host.waitFor(() -> album.findViewById(R.id.album_no_result_tip).isShown(), 10000));
        album.findViewById(R.id.titlebar_right).performClick();
        clickSheet(R.string.take_a_photo);
        camera(host, album, Color.YELLOW);
        GridView grid = album.findViewById(R.id.album);
        // Exactly one cell, showing yellow; the camera answer needs no crop here, so the photo is
        // the camera's own file.
        assertTrue(host.waitFor(() -> grid.getChildCount() == 1 && shows(Color.YELLOW, grid.getChildAt(0).findViewById(R.id.picture)), 10000));
        assertEquals(1, PhotoApi.album(me.id, 0, 10).length());
    }

    @Test
    public void anotherUsersAlbumOpensFromTheirTimeLine() throws Exception {
        Host.savedUser("album2", true);
        // Cyan is added first and gray last, so gray is the newest photo.
        User other = otherWithPhotos("album3", Color.CYAN, Color.GRAY);
        Host host = loggedIn();
        TimeLineOfOthersActivity timeLine = timeLineOf(host, other);
        assertTrue(host.waitFor(() -> timeLine.findViewById(R.id.picture_layout).isShown(), 10000));
        timeLine.findViewById(R.id.picture_layout).performClick();
        AlbumActivity album = host.waitFor(AlbumActivity.class, 5000);
        GridView grid = album.findViewById(R.id.album);
        // The first cell shows gray, so the album lists newest first.
        assertTrue(host.waitFor(() -> grid.getChildCount() == 2 && shows(Color.GRAY, grid.getChildAt(0).findViewById(R.id.picture)), 10000));
        // The album hides this view when it belongs to another user.
        assertFalse(album.findViewById(R.id.iv_right).isShown());
    }

    @Test
    public void photoViewerSwipesToMyOlderPhotoAndDeletesIt() throws Exception {
        User me = Host.savedUser("viewer1", true);
        // Blue is added last and is the newest, so it sits in cell 0 and opens first in the
        // viewer.
        addPhotos(me, Color.RED, Color.BLUE);
        Host host = loggedIn();
        host.tab(3).findViewById(R.id.rl_photo).performClick();
        // The grid has two photos; cell 0 opens the newest, so the index reads 1/2.
        PhototShowActivity viewer = openPhoto(host, host.waitFor(AlbumActivity.class, 5000), 2, 0);
        TextView index = viewer.findViewById(R.id.tv_photo_index);
        assertEquals("1/2", index.getText().toString());
        assertTrue(host.waitFor(() -> shows(Color.BLUE, page(viewer)), 10000));
        // A quick drag to the left should move the pager to the next, older photo.
        swipeLeft(host, viewer.findViewById(R.id.viewPager));
        // drawn must run first on each poll because it renders the window and so advances the
        // pager's scroll. Only after the scroll settles does the page in view become the red
        // photo, with the index at 2/2.
        assertTrue(host.waitFor(() -> drawn(viewer) && "2/2".equals(index.getText().toString()) && shows(Color.RED, page(viewer)), 10000));

        Button delete = viewer.findViewById(R.id.bt_top_delete);
        // On the user's own photo the top button reads 删除 (delete); on another user's photo the
        // same button reads 举报 (report).
        assertEquals("删除", delete.getText().toString());
        delete.performClick();
        // Tapping the dialog's confirm view deletes the photo; afterwards one photo remains, so
        // the index becomes 1/1.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_mood_user_layout_b_space).performClick();
        assertTrue(host.waitFor(() -> "1/1".equals(index.getText().toString()), 10000));
        assertEquals(1, PhotoApi.album(me.id, 0, 10).length());
        viewer.findViewById(R.id.bt_top_return).performClick();
        AlbumActivity album = host.waitFor(AlbumActivity.class, 5000);
        // Going back, the album's adapter holds only the remaining photo.
        assertEquals(1, ((GridView) album.findViewById(R.id.album)).getAdapter().getCount());
    }

    /**
     * Likes and unlikes another user's photo, then reports it twice; the second report is refused
     * on the device.
     */
    @Test
    public void photoViewerLikesUnlikesAndReportsAnotherUsersPhoto() throws Exception {
        Host.savedUser("viewer2", true);
        User other = otherWithPhotos("viewer3", Color.CYAN);
        // The photo's id is kept so the report record can be matched to it.
        long photo = PhotoApi.album(other.id, 0, 1).getJSONObject(0).getLong("id");
        Host host = loggedIn();
        PhototShowActivity viewer = othersPhoto(host, other);
        Button like = viewer.findViewById(R.id.response);
        assertEquals("赞一下", like.getText().toString());
        like.performClick();
        // likes reads the like count of the owner's newest photo from the server; the label
        // changes once the count reaches 1.
        assertTrue(host.waitFor(() -> likes(other, 0) == 1, 10000));
        assertEquals("取消赞", like.getText().toString());
        // The owner has no earlier notifications, so get(0) is the one the like produced, and its
        // type is pinned at 26.
        assertEquals(26, Store.notificationsOf(other.id).get(0).getInt("type"));
        like.performClick();
        assertTrue(host.waitFor(() -> likes(other, 0) == 0, 10000));
        assertEquals("赞一下", like.getText().toString());

        Button report = viewer.findViewById(R.id.bt_top_delete);
        assertEquals("举报", report.getText().toString());
        report.performClick();
        // The report sheet's first reason is picked.
        clickSheet(R.string.the_first_to_report_of_clues);
        assertTrue(host.waitFor(() -> "举报成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
        JSONObject reported = Store.abuseReports.get(Store.abuseReports.size() - 1);
        // The report record names module 5 and the photo's id as its target.
        assertEquals(5, reported.getInt("module"));
        assertEquals(photo, reported.getLong("targetId"));
        // The number of reports is noted so the second tap can be shown to add none.
        int reports = Store.abuseReports.size();
        report.performClick();
        // The refusal toast is read right after the tap with no wait, so the repeat report is
        // stopped on the device and the record count stays the same.
        assertEquals("您已举报过了，管理员会即时认真审查的，请放心等待", ShadowToast.getTextOfLatestToast());
        assertEquals(reports, Store.abuseReports.size());
    }

    /**
     * The user's own photo gets a comment from someone else. The user then comments, replies to
     * that comment, and deletes their own first comment.
     */
    @Test
    public void commentsOnMyPhotoAnswerAReplyAndDeleteMine() throws Exception {
        User me = Host.savedUser("comment1", true);
        addPhotos(me, Color.RED);
        long photo = PhotoApi.album(me.id, 0, 1).getJSONObject(0).getLong("id");
        User other = Store.newUser();
        other.nickName = "comment2";
        // The other user's comment id is kept so the reply's referId can be checked against it.
        int theirs = PhotoApi.comment(other, photo, 0, "nice photo");
        Host host = loggedIn();
        host.tab(3).findViewById(R.id.rl_photo).performClick();
        openPhoto(host, host.waitFor(AlbumActivity.class, 5000), 1, 0).findViewById(R.id.comment).performClick();
        PhotoCommentListActivity comments = host.waitFor(PhotoCommentListActivity.class, 5000);
        ListView list = comments.findViewById(R.id.lv_mood_comment);
        assertTrue(host.waitFor(() -> comment(list, 0) != null, 10000));
        assertEquals("nice photo", comment(list, 0).getContent());

        // The user's own comment shows at index 0, so the list is newest first; the server now
        // holds 2 comments.
        send(comments, "my own words");
        assertTrue(host.waitFor(() -> comment(list, 1) != null, 10000));
        assertEquals("my own words", comment(list, 0).getContent());
        assertEquals(2, PhotoApi.reviews(photo, 0, 10).length());

        // Row 1 is the other user's comment (the user's own is row 0). Tapping it turns the box
        // into a reply, with a hint naming that user.
        row(list, 1).findViewById(R.id.rl_comment_item).performClick();
        EditText box = comments.findViewById(R.id.topic_comment_bottom_msget);
        assertTrue(host.waitFor(() -> "回复：comment2".equals(String.valueOf(box.getHint())), 5000));
        send(comments, "thank you");
        assertTrue(host.waitFor(() -> comment(list, 2) != null, 10000));
        // The newest comment on the server is the reply; it refers to the other user's comment and
        // names that user as receiver.
        JSONObject reply = PhotoApi.reviews(photo, 0, 1).getJSONObject(0);
        assertEquals(theirs, reply.getInt("referId"));
        assertEquals(other.id, reply.getInt("receiver"));
        // The other user had no notifications before this reply, so get(0) is the reply's
        // notification, type 14.
        assertEquals(14, Store.notificationsOf(other.id).get(0).getInt("type"));

        // The list is now [thank you, my own words, nice photo], so row 1 is the user's first
        // comment. Deleting it leaves two comments, with the reply first.
        row(list, 1).findViewById(R.id.rl_comment_item).performLongClick();
        clickSheet(R.string.delete_review);
        assertTrue(host.waitFor(() -> comment(list, 2) == null, 10000));
        assertEquals("thank you", comment(list, 0).getContent());
        assertEquals("nice photo", comment(list, 1).getContent());
        assertEquals(2, PhotoApi.reviews(photo, 0, 10).length());
    }

    /**
     * Ten comments from another user plus one of the user's own make 11, which is more than the
     * first page holds.
     */
    @Test
    public void deletingMyCommentThenLoadingMoreShowsEveryOtherComment() throws Exception {
        User me = Host.savedUser("paged1", true);
        addPhotos(me, Color.RED);
        long photo = PhotoApi.album(me.id, 0, 1).getJSONObject(0).getLong("id");
        User other = Store.newUser();
        other.nickName = "paged2";
        for (int i = 0; i < 10; i++) {
            PhotoApi.comment(other, photo, 0, "comment " + i);
        }
        PhotoApi.comment(me, photo, 0, "mine");
        Host host = loggedIn();
        host.tab(3).findViewById(R.id.rl_photo).performClick();
        openPhoto(host, host.waitFor(AlbumActivity.class, 5000), 1, 0).findViewById(R.id.comment).performClick();
        ListView list = host.waitFor(PhotoCommentListActivity.class, 5000).findViewById(R.id.lv_mood_comment);
        // Index 9 exists and the user's own comment is newest at index 0. The first page shows ten
        // comments.
        assertTrue(host.waitFor(() -> comment(list, 9) != null, 10000));
        assertEquals("mine", comment(list, 0).getContent());
        row(list, 0).findViewById(R.id.rl_comment_item).performLongClick();
        clickSheet(R.string.delete_review);
        // After deleting, index 9 is gone. Had all 11 been shown, ten would remain and index 9
        // would still exist, so the first page held at most ten.
        assertTrue(host.waitFor(() -> comment(list, 9) == null, 10000));
        ((ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)).getChildAt(0).performClick();
        assertTrue(host.waitFor(() -> comment(list, 9) != null, 10000));
        // The ten comments left are comment 9 down to comment 0, newest first, so the oldest,
        // comment 0, lands at index 9.
        assertEquals("comment 0", comment(list, 9).getContent());
    }

    @Test
    public void commentLikeAndReportOnAnotherUsersPhoto() throws Exception {
        User me = Host.savedUser("comment3", true);
        User other = otherWithPhotos("comment4", Color.GREEN);
        long photo = PhotoApi.album(other.id, 0, 1).getJSONObject(0).getLong("id");
        // The owner comments on their own photo; that comment's id is the target of the report at
        // the end.
        int theirs = PhotoApi.comment(other, photo, 0, "my photo");
        Host host = loggedIn();
        othersPhoto(host, other).findViewById(R.id.comment).performClick();
        PhotoCommentListActivity comments = host.waitFor(PhotoCommentListActivity.class, 5000);
        ListView list = comments.findViewById(R.id.lv_mood_comment);
        assertTrue(host.waitFor(() -> comment(list, 0) != null, 10000));

        comments.findViewById(R.id.ll_mood_love).performClick();
        // The like count is read with no wait, so the screen raises it to 1 before the server
        // catches up, which is awaited on the next line.
        assertEquals("1", ((TextView) comments.findViewById(R.id.tv_photo_support_num)).getText().toString());
        assertTrue(host.waitFor(() -> likes(other, 0) == 1, 10000));

        comments.findViewById(R.id.ll_mood_comment).performClick();
        send(comments, "lovely");
        assertTrue(host.waitFor(() -> comment(list, 1) != null, 10000));
        // The user's comment gives the owner a notification of type 13, read as the owner's last
        // one.
        assertEquals(13, Store.notificationsOf(other.id).get(Store.notificationsOf(other.id).size() - 1).getInt("type"));
        assertEquals(me.id, PhotoApi.reviews(photo, 0, 1).getJSONObject(0).getInt("reviewer"));

        // The user's new comment is row 0, so row 1 is the owner's comment; long-pressing it
        // offers the report action.
        row(list, 1).findViewById(R.id.rl_comment_item).performLongClick();
        clickSheet(R.string.report_review);
        clickSheet(R.string.the_second_to_report_of_clues);
        assertTrue(host.waitFor(() -> "举报成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
        JSONObject reported = Store.abuseReports.get(Store.abuseReports.size() - 1);
        // A comment report is recorded under module 6, with the comment's id as target.
        assertEquals(6, reported.getInt("module"));
        assertEquals(theirs, reported.getInt("targetId"));
    }

    /**
     * A birth date of 2000-05-07 must show the matching sign and age and be saved as yyyy-MM-dd. A
     * new nickname must reach both the server and the profile screen.
     */
    @Test
    public void birthdayShowsAgeAndConstellationAndNicknameChanges() throws Exception {
        User me = Host.savedUser("profile1", true);
        Host host = loggedIn();
        PersonalDataOfMyselfActivity profile = profile(host, me);
        profile.findViewById(R.id.rl_age).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The dialog is set to 7 May 2000; Calendar.MAY is the month constant, which the stored
        // date shows as 05.
        date.updateDate(2000, Calendar.MAY, 7);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The test expects 金牛座 for 7 May.
        assertTrue(host.waitFor(() -> "金牛座".equals(text(profile, R.id.tv_constellation)), 5000));
        // The expected age comes from the app's own UtilComm.getAge for year 2000 and month 5, so
        // the check follows whatever date the test runs on.
        assertEquals(UtilComm.getAge(2000, 5), text(profile, R.id.tv_age));
        assertTrue(host.waitFor(() -> "2000-05-07".equals(me.birthday), 10000));

        profile.findViewById(R.id.rl_nick_name).performClick();
        ModifyNickNameActivity nickName = host.waitFor(ModifyNickNameActivity.class, 5000);
        // An empty nickname is refused with a toast read straight after the tap, so the check is
        // made on the device.
        submit(nickName, R.id.et_nick_name, "");
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
        submit(nickName, R.id.et_nick_name, "profile1b");
        // A successful save returns to the profile screen.
        host.waitFor(PersonalDataOfMyselfActivity.class, 10000);
        assertEquals("profile1b", me.nickName);
        assertEquals("profile1b", text(profile, R.id.tv_nick_name));
    }

    /**
     * The new email is saved, a mail with a verification link goes out, and opening that link over
     * HTTP marks the address verified.
     */
    @Test
    public void emailIsBoundAndVerifiedThroughTheMailedLink() throws Exception {
        User me = Host.savedUser("profile2", true);
        Host host = loggedIn();
        PersonalDataOfMyselfActivity profile = profile(host, me);
        // Before verification the label reads 未验证 (unverified).
        assertEquals("未验证", text(profile, R.id.tv_auth_email));
        profile.findViewById(R.id.tv_auth_email).performClick();
        ModifyEmailActivity email = host.waitFor(ModifyEmailActivity.class, 5000);
        submit(email, R.id.et_new_email, "new.profile2@mail.example");
        host.waitFor(PersonalDataOfMyselfActivity.class, 10000);
        assertEquals("new.profile2@mail.example", text(profile, R.id.tv_user_email));
        assertEquals("new.profile2@mail.example", me.email);

        // The newest mail in Store is the one the change sent; it goes to the new address.
        Store.Mail mail = Store.mails.get(Store.mails.size() - 1);
        assertEquals(me.email, mail.to);
        // The first http URL in the body is taken as the verification link.
        Matcher link = Pattern.compile("http://\\S+").matcher(mail.body);
        assertTrue(link.find());
        // The link is opened with a plain HttpURLConnection, so the server answers real HTTP
        // requests; a 200 response means it accepted the link.
        HttpURLConnection browser = (HttpURLConnection) new URL(link.group()).openConnection();
        assertEquals(200, browser.getResponseCode());
        browser.disconnect();
        // Leaving and reopening the profile reloads it, after which the verified label is empty.
        profile.findViewById(R.id.title_bar).findViewById(R.id.titlebar_left).performClick();
        assertEquals("", text(profile(host, me), R.id.tv_auth_email));
    }

    /**
     * The area is filled first from a location, then by picking a province and a city; the names
     * the locator yields are also checked against the area table.
     */
    @Test
    public void areaIsLocatedOrPickedFromTheProvinceList() throws Exception {
        User me = Host.savedUser("profile3", true);
        // These properties supply the location the app reads. They are cleared in the finally
        // block so later tests never see them.
        System.setProperty("homi.location.latitude", "30.59");
        System.setProperty("homi.location.longitude", "114.30");
        try {
            Host host = loggedIn();
            PersonalDataOfMyselfActivity profile = profile(host, me);
            profile.findViewById(R.id.rl_user_area).performClick();
            ChooseAreaActivity area = host.waitFor(ChooseAreaActivity.class, 5000);
            TextView located = area.findViewById(R.id.tv_auto_get_address);
            // The located address must start with the province and city for these coordinates
            // before it is tapped.
            assertTrue(host.waitFor(() -> located.getText().toString().startsWith("湖北省 武汉市"), 10000));
            located.performClick();
            host.waitFor(PersonalDataOfMyselfActivity.class, 10000);
            assertEquals("湖北省 武汉市", text(profile, R.id.tv_user_area));
            assertEquals("武汉市", me.city);

            profile.findViewById(R.id.rl_user_area).performClick();
            area = host.waitFor(ChooseAreaActivity.class, 5000);
            ListView provinces = area.findViewById(R.id.lv_province), cities = area.findViewById(R.id.lv_city);
            // The province list has 34 entries, and picking 湖北省 fills the city list with its 13
            // cities.
            assertEquals(34, provinces.getAdapter().getCount());
            pick(provinces, "湖北省");
            assertEquals(13, cities.getAdapter().getCount());
            pick(cities, "宜昌市");
            host.waitFor(PersonalDataOfMyselfActivity.class, 10000);
            assertEquals("湖北省 宜昌市", text(profile, R.id.tv_user_area));
            assertEquals("湖北省", me.province);
            assertEquals("宜昌市", me.city);

            // PLACES is a private static table on MKSearch and is read by reflection. Each entry's
            // province and city name must come back unchanged from AreaDao's lookups.
            Field places = MKSearch.class.getDeclaredField("PLACES");
            places.setAccessible(true);
            for (String[] place : (String[][]) places.get(null)) {
                assertEquals(place[0], AreaDao.getInstance().getProvinceName(place[0]));
                assertEquals(place[1], AreaDao.getInstance().getCityName(place[1]));
            }
        } finally {
            System.clearProperty("homi.location.latitude");
            System.clearProperty("homi.location.longitude");
        }
    }

    /**
     * A mismatched confirmation is refused on the device. A matching one saves the new password,
     * which the server stores as Base64 of its MD5.
     */
    @Test
    public void passwordChangesOnlyWhenTheTwoNewOnesMatch() throws Exception {
        User me = Host.savedUser("profile4", true);
        Host host = loggedIn();
        host.tab(3).findViewById(R.id.rl_function_setting).performClick();
        host.waitFor(FunctionSettingActivity.class, 5000).findViewById(R.id.modify_password).performClick();
        ModifyPassWordActivity password = host.waitFor(ModifyPassWordActivity.class, 5000);
        ((EditText) password.findViewById(R.id.et_old_pw)).setText("secret1");
        ((EditText) password.findViewById(R.id.et_new_pw)).setText("secret2");
        // The new and confirmed passwords differ (secret2 against secret3), so a toast refuses
        // them with no wait.
        submit(password, R.id.et_confirm_new_pw, "secret3");
        assertEquals("两次密码的输入不相同", ShadowToast.getTextOfLatestToast());
        submit(password, R.id.et_confirm_new_pw, "secret2");
        host.waitFor(FunctionSettingActivity.class, 10000);
        // The expected value is built with the app's own UtilComm helpers, so the test checks how
        // the password is sent and stored, not any fixed digest.
        assertEquals(UtilComm.base64encode(UtilComm.MD5("secret2"), "UTF-8"), me.passwd);
    }

    @Test
    public void eachSettingsRowOpensItsScreen() {
        Host.savedUser("setting1", true);
        Host host = loggedIn();
        // rows and screens are parallel arrays: row i must open screens[i], so both must keep the
        // same order and length (nine each).
        int[] rows = {R.id.rl_myself_data, R.id.rl_photo, R.id.rl_friend, R.id.rl_receiving_the_mood,
            R.id.rl_matching_problem, R.id.rl_function_setting, R.id.rl_about_us, R.id.rl_topic_gategory, R.id.rl_opinion};
        Class<?>[] screens = {PersonalDataOfMyselfActivity.class, AlbumActivity.class, FriendListActivity.class,
            ReceivingTheMoodSetActivity.class, TopicMacthListActivity.class, FunctionSettingActivity.class,
            HelpActivity.class, TopicSquareActivity.class, OpinionActivity.class};
        for (int i = 0; i < rows.length; i++) {
            host.tab(3).findViewById(rows[i]).performClick();
            // asSubclass narrows Class<?> to a Class of an Activity subtype, so waitFor returns a
            // screen that can be finished.
            host.waitFor(screens[i].asSubclass(Activity.class), 5000).finish();
            // Waiting for the main page before the next row makes sure the previous screen has
            // closed.
            host.waitFor(MainPageActivity.class, 5000);
        }
    }

    /**
     * Sound off leaves vibration only on a posted notification. Push off posts nothing, and both
     * switches keep their state when the settings screen is reopened.
     */
    @Test
    public void soundVibrationAndPushSwitchesAreKeptAndUsedByNotifications() throws Exception {
        User me = Host.savedUser("setting2", true);
        addPhotos(me, Color.RED);
        long photo = PhotoApi.album(me.id, 0, 1).getJSONObject(0).getLong("id");
        User other = Store.newUser();
        other.nickName = "setting3";
        Host host = loggedIn();
        host.tab(3).findViewById(R.id.rl_function_setting).performClick();
        FunctionSettingActivity settings = host.waitFor(FunctionSettingActivity.class, 5000);
        CheckBox sound = settings.findViewById(R.id.voice_remind);
        CheckBox push = settings.findViewById(R.id.push_notificatin);
        // All three switches start checked for a new user.
        assertTrue(sound.isChecked() && push.isChecked() && ((CheckBox) settings.findViewById(R.id.vibration_remind)).isChecked());
        sound.performClick();
        NotificationManager notices = (NotificationManager) settings.getSystemService(Context.NOTIFICATION_SERVICE);
        // A comment made on the server side, not through the app, must still reach the device as a
        // notification.
        PhotoApi.comment(other, photo, 0, "one");
        // The notification is looked up under id 100000, the id the app posts this kind of
        // notification with.
        assertTrue(host.waitFor(() -> shadowOf(notices).getNotification(100000) != null, 10000));
        Notification notice = shadowOf(notices).getNotification(100000);
        // With sound off, the notification carries no sound, and its defaults hold only vibration.
        assertEquals(null, notice.sound);
        assertEquals(Notification.DEFAULT_VIBRATE, notice.defaults);

        push.performClick();
        // Earlier notifications are cleared so the final lookup cannot find the one from the first
        // comment.
        notices.cancelAll();
        settings.finish();
        host.waitFor(MainPageActivity.class, 5000);
        host.tab(3).findViewById(R.id.rl_function_setting).performClick();
        settings = host.waitFor(FunctionSettingActivity.class, 5000);
        // Reopening the screen shows both switches still off, so their state was stored and not
        // just held by the old screen.
        assertFalse(((CheckBox) settings.findViewById(R.id.voice_remind)).isChecked());
        assertFalse(((CheckBox) settings.findViewById(R.id.push_notificatin)).isChecked());
        PhotoApi.comment(other, photo, 0, "two");
        // The test waits until Store holds no notifications for the user, then runs the host 500
        // ms more before checking that nothing was posted.
        assertTrue(host.waitFor(() -> Store.notificationsOf(me.id).isEmpty(), 10000));
        host.run(500);
        assertEquals(null, shadowOf(notices).getNotification(100000));
    }

    /**
     * Binding reads each account's token and id from system properties. The finally block clears
     * all four keys, so later tests start with none.
     */
    @Test
    public void qqAndSinaAreBoundUnboundAndTheOfficialAccountFollowed() throws Exception {
        User me = Host.savedUser("bind1", true);
        String[] accounts = {"homi.qq.token", "homi.qq.openid", "homi.sina.token", "homi.sina.uid"};
        try {
            Host host = loggedIn();
            PersonalDataOfMyselfActivity profile = profile(host, me);
            Button qq = profile.findViewById(R.id.qq_bind_btn);
            Button sina = profile.findViewById(R.id.sina_bind_btn);
            // No Sina properties are set yet, so the bind tap changes nothing: the label still
            // reads 绑定 (bind) and no account is recorded.
            sina.performClick();
            host.run(500);
            assertEquals("绑定", sina.getText().toString());
            assertTrue(me.thirdParts.isEmpty());

            System.setProperty("homi.qq.token", "qq-token-bind1");
            System.setProperty("homi.qq.openid", "QQOPENIDBIND1");
            qq.performClick();
            assertTrue(host.waitFor(() -> "解绑".equals(qq.getText().toString()), 10000));
            // The QQ button's account is kept as thirdPart(2), and Sina's below as thirdPart(1).
            // Following the official account happens after binding, so followed is awaited
            // separately.
            assertEquals("QQOPENIDBIND1", me.thirdPart(2).accountId);
            assertTrue(host.waitFor(() -> me.thirdPart(2).followed, 10000));
            qq.performClick();
            // Unbinding asks for confirmation; the confirm view removes the QQ record.
            ShadowDialog.getLatestDialog().findViewById(R.id.dialog_mood_user_layout_b_space).performClick();
            assertTrue(host.waitFor(() -> "绑定".equals(qq.getText().toString()), 10000));
            assertEquals(null, me.thirdPart(2));

            System.setProperty("homi.sina.token", "sina-token-bind1");
            System.setProperty("homi.sina.uid", "20001");
            sina.performClick();
            assertTrue(host.waitFor(() -> "解绑".equals(sina.getText().toString()), 10000));
            assertEquals("20001", me.thirdPart(1).accountId);
            assertTrue(host.waitFor(() -> me.thirdPart(1).followed, 10000));

            // followed is reset by hand so that the follow entry in the about screen can be shown
            // to set it again.
            me.thirdPart(1).followed = false;
            profile.finish();
            host.waitFor(MainPageActivity.class, 5000);
            host.tab(3).findViewById(R.id.rl_about_us).performClick();
            host.waitFor(HelpActivity.class, 5000).findViewById(R.id.rl_focus_on_sina_web).performClick();
            assertTrue(host.waitFor(() -> "关注成功!".equals(ShadowToast.getTextOfLatestToast()), 10000));
            assertTrue(host.waitFor(() -> me.thirdPart(1).followed, 10000));
        } finally {
            for (String account : accounts) {
                System.clearProperty(account);
            }
        }
    }

    /**
     * Each refusal is checked, then the end shows the nickname and email were left as saved.
     */
    @Test
    public void profileChangesAreRefusedAsTheCodeSays() throws Exception {
        // The other user is saved first, so its nickname and email are already taken when the user
        // tries them.
        User other = Host.savedUser("refuse2", true);
        User me = Host.savedUser("refuse1", true);
        Host host = loggedIn();
        PersonalDataOfMyselfActivity profile = profile(host, me);
        profile.findViewById(R.id.rl_age).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The first of January next year is always in the future, so the date is refused and the
        // birthday stays empty.
        date.updateDate(Calendar.getInstance().get(Calendar.YEAR) + 1, Calendar.JANUARY, 1);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(host.waitFor(() -> "不能选择未来的日期,请重新选择".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals("", me.birthday);

        profile.findViewById(R.id.rl_nick_name).performClick();
        ModifyNickNameActivity nickName = host.waitFor(ModifyNickNameActivity.class, 5000);
        // An all-digit nickname is refused on the device, since the toast is read with no wait. A
        // nickname already in use is refused only after the server answers, so that toast is
        // awaited.
        submit(nickName, R.id.et_nick_name, "12345");
        assertEquals("昵称不能全部为数字", ShadowToast.getTextOfLatestToast());
        submit(nickName, R.id.et_nick_name, other.nickName);
        assertTrue(host.waitFor(() -> "保存失败,昵称已经存在".equals(ShadowToast.getTextOfLatestToast()), 10000));
        nickName.finish();

        host.waitFor(PersonalDataOfMyselfActivity.class, 5000).findViewById(R.id.tv_auth_email).performClick();
        ModifyEmailActivity email = host.waitFor(ModifyEmailActivity.class, 5000);
        // A malformed address is refused on the device; an address already used by the other user
        // is refused by the server.
        submit(email, R.id.et_new_email, "not-an-address");
        assertEquals("邮箱格式不正确", ShadowToast.getTextOfLatestToast());
        submit(email, R.id.et_new_email, other.email);
        assertTrue(host.waitFor(() -> "邮箱已存在，请重新输入！".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertEquals("refuse1", me.nickName);
        // The saved user starts with this email, and none of the refused changes may alter it.
        assertEquals("refuse1@mail.example", me.email);
    }

    /** My profile, opened from the settings tab, once it has loaded. */
    private static PersonalDataOfMyselfActivity profile(Host host, User me) {
        // The main page is awaited first, so this also works when called while a sub-screen is
        // closing back to it.
        host.waitFor(MainPageActivity.class, 5000);
        host.tab(3).findViewById(R.id.rl_myself_data).performClick();
        PersonalDataOfMyselfActivity profile = host.waitFor(PersonalDataOfMyselfActivity.class, 5000);
        // The profile has loaded once its user-id text equals the user's id, turned to a string by
        // the "" + concatenation.
        assertTrue(host.waitFor(() -> text(profile, R.id.tv_user_id).equals("" + me.id), 10000));
        return profile;
    }

    /** Types the text into the screen's field and taps the title bar's right button (save, submit). */
    private static void submit(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
        screen.findViewById(R.id.titlebar_right).performClick();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps the list's item that shows that text. */
    private static void pick(ListView list, String text) {
        // Each row is built fresh through getView with no recycled view, so rows not laid out on
        // screen are searched too.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View item = list.getAdapter().getView(i, null, list);
            if (withText(item, text) != null) {
                // The row's position is passed as both position and id.
                list.performItemClick(item, i, i);
                return;
            }
        }
        // No row shows that text, so the test fails and the message names the text it looked for.
        throw new AssertionError("no " + text);
    }

    @Test
    public void aBlankCommentIsRefusedAndADeletedPhotosCommentsClose() throws Exception {
        Host.savedUser("deleted1", true);
        User other = otherWithPhotos("deleted2", Color.BLUE);
        long photo = PhotoApi.album(other.id, 0, 1).getJSONObject(0).getLong("id");
        Host host = loggedIn();
        PhototShowActivity viewer = othersPhoto(host, other);
        viewer.findViewById(R.id.comment).performClick();
        PhotoCommentListActivity comments = host.waitFor(PhotoCommentListActivity.class, 5000);
        assertTrue(host.waitFor(() -> comments.findViewById(R.id.lv_mood_comment).isShown(), 10000));
        comments.findViewById(R.id.ll_mood_comment).performClick();
        // A space, a newline and a space make no comment: the app refuses it with a toast, and the
        // server holds no comments.
        send(comments, " \n ");
        assertEquals("写点东西吧！", ShadowToast.getTextOfLatestToast());
        assertEquals(0, PhotoApi.reviews(photo, 0, 10).length());
        comments.finish();

        host.waitFor(PhototShowActivity.class, 5000);
        // The photo is deleted on the server side while the viewer still shows it.
        PhotoApi.delete(other, photo);
        viewer.findViewById(R.id.comment).performClick();
        // The viewer must stay the top screen, so the comment list does not open for a deleted
        // photo.
        assertTrue(host.waitFor(() -> "该照片已被主人删除！".equals(ShadowToast.getTextOfLatestToast()) && host.top() == viewer, 10000));
    }

    /** Types the text into the comment box and sends it. */
    private static void send(PhotoCommentListActivity comments, String text) {
        ((EditText) comments.findViewById(R.id.topic_comment_bottom_msget)).setText(text);
        // The send button is tapped; the text is left in the box.
        comments.findViewById(R.id.topic_comment_top_sendbtn).performClick();
    }

    /** The comment at that place in the list, null when there is none. */
    private static CommentInfo comment(ListView list, int index) {
        // A list with no adapter yet gives null, so waitFor can poll this before the comments have
        // loaded.
        ListAdapter adapter = list.getAdapter();
        int seen = 0;
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // Only CommentInfo items are counted, so any other items are skipped. seen++ compares
            // before it counts: for items [x, c0, c1] and index 1, c0 is checked at 0, then c1 at
            // 1 is returned.
            if (adapter.getItem(i) instanceof CommentInfo && seen++ == index) {
                return (CommentInfo) adapter.getItem(i);
            }
        }
        return null;
    }

    /** The row the list shows for the comment at that place. */
    private static View row(ListView list, int index) {
        // Adapter positions include header views, so the place is offset by their count; with one
        // header, row(list, 1) builds adapter position 2.
        return list.getAdapter().getView(list.getHeaderViewsCount() + index, null, list);
    }

    /** The user's only photo in the viewer, opened from their timeline's album. */
    private static PhototShowActivity othersPhoto(Host host, User other) {
        // The other user has one photo, so the album shows one cell and cell 0 opens it.
        timeLineOf(host, other).findViewById(R.id.picture_layout).performClick();
        return openPhoto(host, host.waitFor(AlbumActivity.class, 5000), 1, 0);
    }

    private static PhototShowActivity openPhoto(Host host, AlbumActivity album, int photos, int position) {
        GridView grid = album.findViewById(R.id.album);
        // The cell count must equal the expected number exactly, so the grid has laid out every
        // photo before one is tapped.
        assertTrue(host.waitFor(() -> grid.getChildCount() == photos, 10000));
        grid.getChildAt(position).findViewById(R.id.picture).performClick();
        return host.waitFor(PhototShowActivity.class, 5000);
    }

    /** The picture on the viewer's page in view. */
    private static ImageView page(PhototShowActivity viewer) {
        // The page in view is the child whose left edge equals the pager's scroll offset; with
        // 480-px pages, a scroll of 480 picks the page laid out at left 480.
        ViewGroup pager = viewer.findViewById(R.id.viewPager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (child.getLeft() == pager.getScrollX()) {
                // The picture is taken as the page's first child.
                return (ImageView) ((ViewGroup) child).getChildAt(0);
            }
        }
        // While a scroll is between pages, no child lines up, so null comes back and shows()
        // returns false until the scroll settles.
        return null;
    }

    /** A finger drags from the right to the left across the view, quickly. */
    private static void swipeLeft(Host host, View view) {
        // Every event shares the same down time, as one gesture needs; only the event time moves
        // on.
        long down = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        // The drag starts at 90% of the width, halfway down the view.
        float x = view.getWidth() * 0.9f;
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Eight moves of 10% each, 10 ms apart, end the drag at 10% of the width. The finger lifts
        // at 90 ms, which makes a long, fast drag.
        for (int i = 1; i <= 8; i++) {
            x -= view.getWidth() * 0.1f;
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + 10 * i, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 90, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Draws the activity's window as the platform does each frame (Robolectric does not), which
     * is when views run their scroll animations (computeScroll); true.
     */
    private static boolean drawn(Activity activity) {
        // Bitmap.createBitmap needs a positive width and height, so the window must have been laid
        // out before this runs.
        View root = activity.getWindow().getDecorView();
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        // Always true, so this can sit inside an && condition of a waitFor poll and render once
        // per poll.
        return true;
    }

    private static int likes(User owner, int index) {
        // Up to 100 photos are fetched, and the entry at that place gives numOfLike; optInt gives
        // 0 when the field is missing.
        return PhotoApi.album(owner.id, 0, 100).optJSONObject(index).optInt("numOfLike");
    }

    /** Adds photos of these colours to the user's album, the last the newest. */
    private static void addPhotos(User user, int... colors) {
        for (int color : colors) {
            // Each colour becomes a 200×200 PNG saved under the user's id and the colour's int
            // value. Opaque colours are negative ints, so Color.RED is saved as -65536.png.
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            picture(color).compress(Bitmap.CompressFormat.PNG, 100, png);
            // The saved file's result is added to the album, so later colours are newer.
            PhotoApi.add(user.id, HomiServer.saveFile("photo/" + user.id + "/" + color + ".png", png.toByteArray()));
        }
    }

    /** Another user with photos of these colours, the last the newest. */
    private static User otherWithPhotos(String nickName, int... colors) {
        // Store.newUser creates a server-side user directly, not through the app; only the
        // nickname is set here.
        User other = Store.newUser();
        other.nickName = nickName;
        addPhotos(other, colors);
        return other;
    }

    /** The user's timeline, opened as a tap on their avatar in a comment or list opens it. */
    private static TimeLineOfOthersActivity timeLineOf(Host host, User user) {
        // The timeline is started from the front screen with the user's id, nickname, avatar and
        // gender under the extra keys the screen reads.
        host.front().startActivity(new Intent(host.front(), TimeLineOfOthersActivity.class).putExtra("UserId", user.id)
                .putExtra("NickName", user.nickName).putExtra("HeadPortraitUrl", user.avatar).putExtra("Gender", user.gender));
        return host.waitFor(TimeLineOfOthersActivity.class, 5000);
    }

    /** The app started with the saved user, on its main page. */
    private static Host loggedIn() {
        // Host.start launches the app with the saved user, and the main page is awaited before any
        // test taps.
        Host host = Host.start();
        host.waitFor(MainPageActivity.class, 10000);
        return host;
    }

    // ---------------------------------------------------------------- the host's part: gallery, camera, crop


    private static void clickSheet(int text) {
        // The newest dialog is taken as the sheet, so this must run right after the tap that
        // opened it.
        Dialog sheet = ShadowDialog.getLatestDialog();
        // The sheet's whole view tree is searched for the resource string's exact text.
        TextView item = withText(sheet.getWindow().getDecorView(), sheet.getContext().getString(text));
        assertNotNull(item);
        item.performClick();
    }

    private static TextView withText(View view, String text) {
        // The match must be the whole text, not a part of it.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        // The search goes depth first in child order and returns the first match, so duplicate
        // labels resolve to the earliest one.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void assertShows(int color, View view) {
        assertTrue(shows(color, view));
    }

    /** The image view shows a picture of about that colour (the app stores pictures as JPEG). */
    private static boolean shows(int color, View view) {
        // A missing view or a drawable that is not a bitmap counts as not shown, so polls keep
        // retrying while a picture is still loading.
        Drawable drawable = view == null ? null : ((ImageView) view).getDrawable();
        if (!(drawable instanceof BitmapDrawable)) {
            return false;
        }
        Bitmap shown = ((BitmapDrawable) drawable).getBitmap();
        // Only the centre pixel is compared, and alpha is ignored.
        int pixel = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
        // Each channel may be off by at most 15, which absorbs JPEG loss; against blue (0,0,255),
        // a pixel (3,2,250) passes and (0,0,239) fails.
        return Math.abs(Color.red(pixel) - Color.red(color)) < 16 && Math.abs(Color.green(pixel) - Color.green(color)) < 16
                && Math.abs(Color.blue(pixel) - Color.blue(color)) < 16;
    }

    private static Bitmap picture(int color) {
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        // eraseColor fills all 200×200 pixels with the one colour, so any pixel checked reads that
        // colour.
        bitmap.eraseColor(color);
        return bitmap;
    }

    /** The camera writes a photo where the app asked (EXTRA_OUTPUT) and answers RESULT_OK. */
    private static void camera(Host host, Activity asker, int color) throws Exception {
        // The newest outside intent must be the capture request. The PNG goes to the file behind
        // its EXTRA_OUTPUT Uri, and RESULT_OK comes back with no data, so the app has to read the
        // file it asked for.
        Intent capture = external(host, MediaStore.ACTION_IMAGE_CAPTURE);
        write(Host.Media.file((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)), color);
        shadowOf(asker).receiveResult(capture, Activity.RESULT_OK, null);
    }

    /** The gallery answers with the content Uri of a picture it holds. */
    private static void gallery(Host host, Activity asker, int color) throws Exception {
        Intent pick = external(host, Intent.ACTION_GET_CONTENT);
        // The picture is written to the app's cache directory, named by colour, and Host.Media.add
        // turns it into the Uri set as the answer's data.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gallery" + color + ".png");
        write(file, color);
        shadowOf(asker).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Host.Media.add(file)));
    }

    private static void write(File file, int color) throws Exception {
        // try-with-resources closes the stream even when compress throws.
        try (FileOutputStream stream = new FileOutputStream(file)) {
            picture(color).compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
    }

    /** The crop activity answers with the cropped bitmap in the "data" extra. */
    private static void crop(Host host, Activity asker, int color) {
        // The crop answer carries the bitmap itself in the "data" extra, not a file.
        Intent crop = external(host, "com.android.camera.action.CROP");
        shadowOf(asker).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", picture(color)));
    }

    private static Intent external(Host host, String action) {
        // An outside intent must be recorded within 5 seconds. The newest is removed, so the next
        // helper sees the one after it; the helpers must therefore run in the order the app
        // launches these intents.
        assertTrue(host.waitFor(() -> !host.external.isEmpty(), 5000));
        Intent intent = host.external.remove(host.external.size() - 1);
        // The action must match, so a helper answering the wrong request fails here rather than
        // feeding a result to it.
        assertEquals(action, intent.getAction());
        return intent;
    }
}
