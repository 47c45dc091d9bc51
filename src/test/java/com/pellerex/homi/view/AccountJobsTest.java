/*
 * Drives the whole app under Robolectric through Host, against the HomiServer test server, to
 * check account flows end to end. These cover first run, register, login by email or user id,
 * password reset, third-party sign-in, reconnection, token renewal, boot start, forced logout,
 * crash reports, menus, help, feedback and logout. Each test first builds state on the server
 * (users, topics, stats in Store) and in the app's shared preferences. It then taps through the
 * screens and waits on the Host until a screen, a dialog or a server-side fact appears. The host
 * and user fields carry state from the helpers into the tests.
 */
package com.pellerex.homi.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.ClipboardManager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.pellerex.homi.Host;
import com.pellerex.homi.R;
import com.pellerex.homi.common.app.ApplicationData;
import com.pellerex.homi.common.app.CurrentUserInfo;
import com.pellerex.homi.common.socket.SocketServer;
import com.pellerex.homi.common.util.ErrorCatch;
import com.pellerex.homi.common.util.SharedPreferencesHelper;
import com.pellerex.homi.common.util.UtilComm;
import com.pellerex.homi.common.util.UtilRes;
import com.pellerex.homi.view.chat.HomiSessionActivity;
import com.pellerex.homi.view.dialog.TimeOutActivity;
import com.pellerex.homi.view.home.TimeLineActivity;
import com.pellerex.homi.view.mood.ChooseTheMoodActivity;
import com.pellerex.homi.view.mood.MoodUserListActivity;
import com.pellerex.homi.view.topic.TopicJobsTest;
import com.pellerex.homi.view.topic.TopicUserListActivity;
import com.pellerex.homi.view.world.FunctionSettingActivity;
import com.pellerex.homi.view.world.OpinionActivity;
import com.pellerex.homi.view.world.SettingActivity;

import homi.server.HomiServer;
import homi.server.Store;
import homi.server.TopicApi;
import homi.server.User;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    @Test
    public void firstRunLeadsToGuide() {
        // With no saved account, the first start must end on GuideActivity; waitFor throws if it
        // is not in front within five seconds.
        Host.start().waitFor(GuideActivity.class, 5000);
    }

    @Test
    public void registerCreatesAccountLogsInAndOpensChooseTheMood() {
        // host is still null here, so fromGuide starts the app.
        RegisterActivity register = fromGuide(R.id.enter_register, RegisterActivity.class);
        fillRegister(register, "Fresh@Mail.example", "secret1", "fresh");
        ((CheckBox) register.findViewById(R.id.register_layout_cb_female)).setChecked(true);
        ConnectivityManager network = (ConnectivityManager) register.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so that the network can be restored after the offline attempt.
        NetworkInfo online = network.getActiveNetworkInfo();
        // With no active network, the register button must stop at the no-network dialog before
        // any request goes out.
        shadowOf(network).setActiveNetworkInfo(null);
        register.findViewById(R.id.reister_layout_button).performClick();
        assertEquals(register.getString(R.string.no_network),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(network).setActiveNetworkInfo(online);
        register.findViewById(R.id.reister_layout_button).performClick();
        // Registration, login and the socket connection must all finish within ten seconds for
        // ChooseTheMoodActivity to appear.
        host.waitFor(ChooseTheMoodActivity.class, 10000);
        // The address was typed in mixed case, but the lookup uses lower case, so the test expects
        // it stored lowered.
        user = Store.byEmail("fresh@mail.example");
        assertEquals("fresh", user.nickName);
        // 2 is the value the checked female box must produce.
        assertEquals(2, user.gender);
        assertTrue(HomiServer.isOnline(user.id));
    }

    @Test
    public void registerWhileThePushServerIsDownThenLoggingInAgainOpensChooseTheMood() {
        RegisterActivity register = fromGuide(R.id.enter_register, RegisterActivity.class);
        fillRegister(register, "late@mail.example", "secret1", "late");
        ((CheckBox) register.findViewById(R.id.register_layout_cb_male)).setChecked(true);
        // Only the push socket stops; the HTTP server keeps running while the register request is
        // sent.
        pushSocket("stop");
        try {
            register.findViewById(R.id.reister_layout_button).performClick();
            assertTrue(host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000));
        } finally {
            // Restarted in finally so that a failed wait does not leave the socket down for the
            // following tests.
            pushSocket("start");
        }
        assertEquals("服务器连接失败", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The dialog's positive button must log in again, now against a running socket, and reach
        // ChooseTheMoodActivity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.waitFor(ChooseTheMoodActivity.class, 10000);
        assertTrue(HomiServer.isOnline(Store.byEmail("late@mail.example").id));
    }

    @Test
    public void registerRefusesAnEmptyOrMalformedField() {
        RegisterActivity register = fromGuide(R.id.enter_register, RegisterActivity.class);
        // Counted before any attempt, so the last assertion proves that none of the three refused
        // attempts created an account.
        int users = Store.users.size();
        fillRegister(register, "", "secret1", "someone");
        register.findViewById(R.id.reister_layout_button).performClick();
        assertEquals("邮箱或密码不能为空！", ShadowToast.getTextOfLatestToast());
        // An address with no dot after the @ must be refused as malformed.
        fillRegister(register, "someone@mail", "secret1", "someone");
        register.findViewById(R.id.reister_layout_button).performClick();
        assertEquals("邮箱格式不正确", ShadowToast.getTextOfLatestToast());
        fillRegister(register, "someone@mail.example", "secret1", "");
        register.findViewById(R.id.reister_layout_button).performClick();
        assertEquals("昵称不能为空！", ShadowToast.getTextOfLatestToast());
        // Gives any request that was sent anyway time to reach the server before the count is
        // compared.
        host.run(500);
        assertEquals(users, Store.users.size());
    }

    @Test
    public void registerWithATakenNicknameShowsTheServersRefusal() {
        // The nickname is taken on the server only; serverUser drops the saved account, so the
        // start still shows the guide.
        serverUser("taken");
        RegisterActivity register = fromGuide(R.id.enter_register, RegisterActivity.class);
        fillRegister(register, "another@mail.example", "secret1", "taken");
        ((CheckBox) register.findViewById(R.id.register_layout_cb_male)).setChecked(true);
        register.findViewById(R.id.reister_layout_button).performClick();
        assertTrue(host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000));
        assertEquals("昵称已经被注册", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The refused registration must leave no account under the new address.
        assertNull(Store.byEmail("another@mail.example"));
    }

    @Test
    public void loginWithEmailOpensMainPageAndJoinsTheHistory() {
        user = serverUser("byMail");
        // Makes the once-per-install statistics count again for this start.
        newInstall();
        // The count before the login screen opens; across the two openings below it must rise by
        // exactly one.
        int opened = stat("/stat/signin/prepare.json");
        LoginActivity login = fromGuide(R.id.enter_login, LoginActivity.class);
        fillLogin(login, user.email, "secret1");
        login.findViewById(R.id.login_layout_button_login).performClick();
        host.waitFor(MainPageActivity.class, 10000);
        assertTrue(HomiServer.isOnline(user.id));
        logOut();
        login = fromGuide(R.id.enter_login, LoginActivity.class);
        AutoCompleteTextView name = login.findViewById(R.id.login_layout_edittext_nickname);
        name.setText("by");
        // Typing a prefix must offer the account used before, from the login history; the wait
        // gives the adapter time to fill.
        assertTrue(host.waitFor(() -> name.getAdapter().getCount() == 1, 5000));
        assertEquals("byMail", name.getAdapter().getItem(0));
        assertEquals("the login screen's statistics go once only", opened + 1, stat("/stat/signin/prepare.json"));
    }

    @Test
    public void loginWithUserIdShowsTheWrongAccountDialogThenOpensChooseTheMoodBeforeAFirstMood() {
        user = serverUser("moodless");
        // With no current mood, a successful login must go to ChooseTheMoodActivity and not the
        // main page.
        user.mood = 0;
        user.moodId = 0;
        LoginActivity login = fromGuide(R.id.enter_login, LoginActivity.class);
        // The login name is the numeric user id and the password is wrong, so the wrong-password
        // dialog shows and LoginActivity stays in front.
        fillLogin(login, "" + user.id, "secret2");
        login.findViewById(R.id.login_layout_button_login).performClick();
        assertTrue(host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000));
        assertEquals("密码错误", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(host.front() instanceof LoginActivity);
        // The retry uses the same screen with the right password; no new LoginActivity is needed.
        fillLogin(login, "" + user.id, "secret1");
        login.findViewById(R.id.login_layout_button_login).performClick();
        host.waitFor(ChooseTheMoodActivity.class, 10000);
    }

    @Test
    public void resetPasswordMailsAKnownAddressAndRefusesAnUnknownOne() {
        user = serverUser("forgetful");
        LoginActivity login = fromGuide(R.id.enter_login, LoginActivity.class);
        login.findViewById(R.id.search_password).performClick();
        ReSetPassWordActivity reset = host.waitFor(ReSetPassWordActivity.class, 5000);
        EditText email = reset.findViewById(R.id.reset_pw_edittext_email);
        Button send = reset.findViewById(R.id.send_reset_password_b);
        // An unknown address brings up the error prompt dialog, which the dialog's space button
        // closes before the second try.
        email.setText("nobody@mail.example");
        send.performClick();
        assertTrue(host.waitFor(() -> ShadowDialog.getLatestDialog() != null, 10000));
        TextView prompt = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_mood_user_layout_tv_description);
        assertEquals(reset.getString(R.string.email_error_prompt), prompt.getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_mood_user_layout_b_space).performClick();
        email.setText(user.email);
        send.performClick();
        // The send button disabling itself marks the mail as sent, and Store.mails then holds it
        // last.
        assertTrue(host.waitFor(() -> !send.isEnabled(), 10000));
        assertEquals(reset.getString(R.string.emailSended), send.getText().toString());
        assertEquals(user.email, Store.mails.get(Store.mails.size() - 1).to);
    }

    @Test
    public void qqSignInRegistersABoundAccountAndLogsIn() {
        // Sets, in key and value pairs, the token, openid, expiry in seconds and nickname that the
        // qq sign-in answers with.
        signIn("qq", "token", "qq-token-1", "openid", "QQOPENID1", "expires", "7776000", "nickname", "qqfriend");
        try {
            ThirdPartConfirmActivity confirm = fromGuide(R.id.qq_layout_button_login, ThirdPartConfirmActivity.class);
            assertEquals("qqfriend", ((EditText) confirm.findViewById(R.id.register_edit_nickname)).getText().toString());
            confirm.findViewById(R.id.titlebar_right).performClick();
            host.waitFor(ChooseTheMoodActivity.class, 10000);
            // The account is found by binding type 2 and the openid, which is how the qq sign-in
            // stores it.
            user = Store.byThirdPart(2, "QQOPENID1");
            assertEquals("qqfriend", user.nickName);
            assertEquals("qq-token-1", user.thirdPart(2).accessToken);
            assertTrue(HomiServer.isOnline(user.id));
        } finally {
            // Clears every property set above so that later tests get no sign-in answer.
            signIn("qq", "token", null, "openid", null, "expires", null, "nickname", null);
        }
    }

    @Test
    public void sinaSignInOfABoundAccountLogsItIn() {
        user = serverUser("weiboer");
        user.passwd = UtilComm.base64encode(UtilComm.MD5("DEFAULT_PASSWORD_PLACEHOLDER"), "UTF-8");
        // Bound with type 1, this uid and an old token; the sign-in must log this account in and
        // replace its token.
        user.bind(1, "5550001", "weiboer", "old-token");
        signIn("sina", "token", "sina-token-1", "uid", "5550001", "expires", "86400", "name", "weiboer");
        try {
            fromGuide(R.id.sina_layout_button_login, ThirdPartConfirmActivity.class)
                    .findViewById(R.id.titlebar_right).performClick();
            host.waitFor(ChooseTheMoodActivity.class, 10000);
            assertTrue(HomiServer.isOnline(user.id));
            assertEquals("sina-token-1", user.thirdPart(1).accessToken);
            // The uid still maps to the same account, so no second account was registered.
            assertEquals(user, Store.byThirdPart(1, "5550001"));
        } finally {
            signIn("sina", "token", null, "uid", null, "expires", null, "name", null);
        }
    }

    @Test
    public void droppedSocketIsLoggedInAgainAndTheThirdFailureOpensTimeOut() {
        startLoggedIn("dropped");
        // With both servers down, the app's attempts to log in again fail until TimeOutActivity
        // opens.
        stopServers();
        try {
            host.waitFor(TimeOutActivity.class, 10000);
        } finally {
            // Restarted before the dialog is answered, so that its positive button can log in
            // again.
            HomiServer.start();
        }
        assertEquals("你停留时间太久没操作，请重新登陆！",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(host.waitFor(() -> HomiServer.isOnline(user.id), 10000));
        host.waitFor(MainPageActivity.class, 5000);
    }

    @Test
    public void expiredTokenAnswer403001LogsInAgain() {
        startLoggedIn("expired");
        // With the token gone on the server, the request from the setting tab's personal data row
        // must fail. The app must then log in again, which gives the user a new token.
        user.token = null;
        host.tab(3).findViewById(R.id.rl_myself_data).performClick();
        assertTrue(host.waitFor(() -> user.token != null, 10000));
        // The app must also keep the new token in ApplicationData, not only cause the server to
        // issue one.
        assertTrue(host.waitFor(() -> user.token.equals(ApplicationData.getInstance().getToken()), 5000));
    }

    @Test
    public void bootStartsRestartServiceWhichLogsInTheSavedAccount() {
        HomiServer.start();
        stopServers();
        // A start, a stop and a start again, so that this test runs on freshly started servers.
        HomiServer.start();
        user = Host.savedUser("rebooted", true);
        // A Host made without Host.start launches no activity, so only the boot broadcast can log
        // the saved account in.
        host = new Host();
        // Precondition: nothing is connected or logged in before the broadcast is sent.
        assertTrue(host.waitFor(() -> !SocketServer.isSocketConnected() && !CurrentUserInfo.getInstance().isLogin(), 5000));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertTrue(host.waitFor(() -> HomiServer.isOnline(user.id), 10000));
    }

    @Test
    public void type4PushBringsLoginWithLoggedInElsewhereDialog() {
        startLoggedIn("elsewhere");
        // A type-4 push with an empty body must bring back LoginActivity with the
        // logged-in-elsewhere dialog.
        HomiServer.push(user.id, 4, new JSONObject());
        host.waitFor(LoginActivity.class, 10000);
        assertEquals("您的账号已在他处登录，请重新登录！",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void afterLoginTheSyncDeviceInfoLocationAndStatisticsReachTheServer() {
        // The location that must reach the server comes from these properties; both are cleared in
        // finally.
        System.setProperty("homi.location.latitude", "31.25");
        System.setProperty("homi.location.longitude", "121.5");
        try {
            user = Host.savedUser("synced", true);
            // A type-3 notification is queued before the start. After login it must show as a
            // badge of 1 on the third tab and leave the server's queue.
            HomiServer.notify(user.id, 3, HomiServer.json("id", 1, "title", "Welcome", "content", "Hello"));
            // Lets the active statistic go out once more at this start.
            newInstall();
            int active = stat("/stat/active.json");
            host = Host.start();
            MainPageActivity main = host.waitFor(MainPageActivity.class, 10000);
            // The indicator at index 2 of the tab bar carries the session count badge.
            TextView sessionBadge = ((ViewGroup) main.findViewById(android.R.id.tabs)).getChildAt(2)
                    .findViewById(R.id.tab_count);
            assertTrue(host.waitFor(() -> "1".contentEquals(sessionBadge.getText()), 10000));
            assertTrue(Store.notificationsOf(user.id).isEmpty());
            // Location and device info arrive after login on their own schedule, hence separate
            // waits.
            assertTrue(host.waitFor(() -> user.latitude == 31.25 && user.longitude == 121.5, 10000));
            assertTrue(host.waitFor(() -> "android".equals(user.device.optString("os")), 10000));
            // Exactly one active-statistic post for this install.
            assertEquals(active + 1, stat("/stat/active.json"));
        } finally {
            System.clearProperty("homi.location.latitude");
            System.clearProperty("homi.location.longitude");
        }
    }

    @Test
    public void aCrashIsRecordedAndReportedAtTheNextStart() throws Exception {
        HomiServer.start();
        // Installs the crash handler as a new process would.
        startProcess();
        // The exception is thrown on a thread of its own, so the test thread survives it.
        Thread crash = new Thread(() -> {
            throw new IllegalStateException("crash for the report");
        });
        crash.start();
        crash.join();
        // The second process start must send the recorded crash to the server.
        startProcess();
        // A Host without a launched activity only turns the looper; the report must go out without
        // any screen.
        assertTrue(new Host().waitFor(() -> Store.crashReports.stream()
                .anyMatch(report -> report.optString("errorInfo").contains("crash for the report")), 10000));
    }

    @Test
    public void loginAndRegisterMenusOpenAboutAndTheAgreement() {
        LoginActivity login = fromGuide(R.id.enter_login, LoginActivity.class);
        chooseMenu(login, "关于哈米");
        // The about item opens HelpActivity; finishing it must bring LoginActivity back in front.
        host.waitFor(HelpActivity.class, 5000).finish();
        host.waitFor(LoginActivity.class, 5000).findViewById(R.id.login_layout_button_register).performClick();
        chooseMenu(host.waitFor(RegisterActivity.class, 5000), "用户协议");
        // One step lets Host record the browser intent, which points outside the app, in external.
        host.run(100);
        Intent browser = host.external.get(host.external.size() - 1);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(HomiServer.url("/sys/protocol.html"), browser.getDataString());
    }

    @Test
    public void mainTabMenusOpenFeedbackTheAgreementAboutAndExit() {
        startLoggedIn("menus");
        // On the main page, host.front() is the first tab's activity, whose menu is used.
        chooseMenu(host.front(), "意见反馈");
        host.waitFor(OpinionActivity.class, 5000).finish();
        host.waitFor(MainPageActivity.class, 5000);
        chooseMenu(host.tab(1), "用户协议");
        host.waitFor(WebViewActivity.class, 5000).finish();
        host.waitFor(MainPageActivity.class, 5000);
        chooseMenu(host.tab(2), "关于哈米");
        host.waitFor(HelpActivity.class, 5000).finish();
        host.waitFor(MainPageActivity.class, 5000);
        // The exit item only asks; the confirmation dialog is left open and checked.
        chooseMenu(host.tab(3), "退出");
        TextView question = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_mood_user_layout_tv_description);
        assertEquals("是否退出软件？", question.getText().toString());
    }

    @Test
    public void helpShowsTheAgreementCopiesTheWeChatIdAndUpdatesTheApp() {
        // A higher version code and a four-byte package on the server make the start offer an
        // update. Both are reset in finally, once the start has run.
        Store.latestVersionCode = 2;
        Store.upgradeSource = HomiServer.saveFile("apk/homi-2.apk", new byte[] {'P', 'K', 3, 4});
        Store.upgradeSummary = "新版本";
        try {
            startLoggedIn("helped");
        } finally {
            Store.latestVersionCode = 0;
            Store.upgradeSource = "";
        }
        // Dismisses the latest dialog left open by the start.
        ShadowDialog.getLatestDialog().dismiss();
        host.tab(3).findViewById(R.id.rl_about_us).performClick();
        HelpActivity help = host.waitFor(HelpActivity.class, 5000);
        // The settings were reset after the start, yet the prompt still shows, so the update found
        // at the start is remembered.
        assertEquals(View.VISIBLE, help.findViewById(R.id.tv_update_prompt).getVisibility());
        help.findViewById(R.id.rl_software_update).performClick();
        // The download ends by starting an install intent outside the app, which Host records in
        // external.
        assertTrue(host.waitFor(() -> !host.external.isEmpty(), 10000));
        Intent install = host.external.get(0);
        assertEquals("application/vnd.android.package-archive", install.getType());
        // A length of 4 shows the saved file holds the four bytes the server served.
        assertTrue(new File(install.getData().getPath()).length() == 4);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        help.findViewById(R.id.rl_focus_on_wechat).performClick();
        // Confirming this dialog must copy the id to the clipboard.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_mood_user_layout_b_space).performClick();
        ClipboardManager clipboard = (ClipboardManager) help.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("demo_wechat_id", clipboard.getText().toString());
        help.findViewById(R.id.rl_user_agreement).performClick();
        WebView page = host.waitFor(WebViewActivity.class, 5000).findViewById(R.id.wv);
        // Only that the page's WebView loaded some URL is checked.
        assertTrue(host.waitFor(() -> shadowOf(page).getLastLoadedUrl() != null, 5000));
    }

    @Test
    public void feedbackIsStoredByTheServer() {
        startLoggedIn("opinionated");
        host.tab(3).findViewById(R.id.rl_opinion).performClick();
        OpinionActivity opinion = host.waitFor(OpinionActivity.class, 5000);
        ((EditText) opinion.findViewById(R.id.et_opinion)).setText("Please add a dark theme");
        opinion.findViewById(R.id.titlebar_right).performClick();
        // Submitting must return to the main page and show the success toast.
        host.waitFor(MainPageActivity.class, 10000);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        // The last stored feedback is the one just sent.
        JSONObject feedback = Store.feedbacks.get(Store.feedbacks.size() - 1);
        assertEquals("Please add a dark theme", feedback.optString("content"));
        assertEquals(user.id, feedback.optInt("userId"));
    }

    @Test
    public void savedAccountLogsInToMainPageWithFourTabs() {
        startLoggedIn("auto");
        MainPageActivity main = host.waitFor(MainPageActivity.class, 10000);
        // The first tab is shown at start without any call to tab().
        assertTrue(host.front() instanceof TimeLineActivity);
        assertTrue(host.tab(1) instanceof MoodUserListActivity);
        assertTrue(host.tab(2) instanceof HomiSessionActivity);
        assertTrue(host.tab(3) instanceof SettingActivity);
        // Four indicators in the tab bar, since Host moves each TabSpec's indicator into it.
        assertEquals(4, ((ViewGroup) main.findViewById(android.R.id.tabs)).getChildCount());
    }

    @Test
    public void logoutSendsType2StopsTheSocketAndOpensGuide() {
        startLoggedIn("leaving");
        // Leaves the third tab shown, so the logout starts away from the first tab.
        host.tab(2);
        logOut();
        assertTrue(host.waitFor(() -> !HomiServer.isOnline(user.id), 5000));
        // The logout must record exit_normal as true.
        assertTrue(SharedPreferencesHelper.getInstance(host.top()).getBoolean("exit_normal", false));
        // no screen that the logout closed still takes broadcasts
        for (ShadowApplication.Wrapper registered : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            Object receiver = registered.getBroadcastReceiver();
            if (receiver.getClass().getEnclosingClass() != null && Activity.class.isAssignableFrom(receiver.getClass().getEnclosingClass())) {
                // this$0 holds the enclosing activity of an inner-class receiver; any such
                // activity still registered must not be destroyed.
                Activity screen = ReflectionHelpers.getField(receiver, "this$0");
                assertTrue(screen + " keeps its receiver", !screen.isDestroyed());
            }
        }
    }

    @Test
    public void aLogoutBroadcastFromAnotherAppLeavesTheMainPageOpen() throws Exception {
        startLoggedIn("spoofed");
        // A second package is installed only so that a context of it can send the broadcast.
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        other.applicationInfo = new ApplicationInfo();
        other.applicationInfo.packageName = other.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(other);
        RuntimeEnvironment.getApplication().createPackageContext(other.packageName, 0)
                .sendBroadcast(new Intent("com.ho.in.mi.logout"));
        // Gives a delivered broadcast time to act before the main page is checked.
        host.run(500);
        assertTrue(host.top() instanceof MainPageActivity);
    }

    @Test
    public void afterALogoutAnotherAccountLogsInWithoutARestart() {
        startLoggedIn("first");
        // The second account exists on the server only, so the app keeps the first account until
        // the logout.
        User second = serverUser("second");
        logOut();
        logIn(second);
        // The current user record must switch to the second account's id and nickname without a
        // restart.
        assertEquals(second.id, CurrentUserInfo.getInstance().getUserInfo().getUserId());
        assertEquals("second", CurrentUserInfo.getInstance().getUserInfo().getNickName());
    }

    @Test
    public void anotherAccountViewingItsOwnTopicLeavesMyFeelTheSameOnIt() throws Exception {
        User author = serverUser("asker");
        TopicApi.Topic topic;
        // The topic is added while holding HomiServer.LOCK, the lock shared with the server's own
        // handling.
        synchronized (HomiServer.LOCK) {
            topic = TopicApi.ask(author, "要不要换工作", 0, "换", "不换");
        }
        startLoggedIn("feeler");
        // The topic must reach the passed state before it can be opened from the square.
        assertTrue(host.waitFor(() -> topic.state == TopicApi.PASSED, 10000));
        openTopic("要不要换工作").findViewById(R.id.ll_replay_experience).performClick();
        // The experience row marks this user in the topic's confused set.
        assertTrue(host.waitFor(() -> topic.confused.contains(user.id), 10000));
        logOut();
        logIn(author);
        // The author opens the topic twice; these views must not change the viewer's feeling on
        // it.
        openTopic("要不要换工作");
        openTopic("要不要换工作");
        logOut();
        logIn(user);
        TopicUserListActivity detail = openTopic("要不要换工作");
        detail.findViewById(R.id.ll_replay_experience).performClick();
        // After another tap by the same user, the confused count must still show 1.
        assertEquals("1", ((TextView) detail.headView.findViewById(R.id.topic_view_list_item_confused_tv)).getText().toString());
    }

    /**
     * fromGuide starts the app only while host is null, so tests that start it another way set it
     * first.
     */
    private Host host;
    /**
     * Set by the helpers and by tests that make an account, and read by later steps such as
     * logIn(user).
     */
    private User user;

    /** A saved account, logged in by the start: MainPageActivity in front, the user online. */
    private void startLoggedIn(String nickName) {
        user = Host.savedUser(nickName, true);
        host = Host.start();
        host.waitFor(MainPageActivity.class, 10000);
        // MainPageActivity can appear before the socket login ends, hence the second wait.
        assertTrue(host.waitFor(() -> HomiServer.isOnline(user.id), 5000));
    }

    /** Opens the screen's options menu, checks its four items and picks the one with that title. */
    private static void chooseMenu(Activity screen, String title) {
        // Robolectric's RoboMenu collects the items that onCreateOptionsMenu adds, with no menu
        // view.
        RoboMenu menu = new RoboMenu(screen);
        screen.onCreateOptionsMenu(menu);
        List<String> titles = new ArrayList<>();
        MenuItem chosen = null;
        for (int i = 0; i < menu.size(); i++) {
            titles.add(menu.getItem(i).getTitle().toString());
            // The last matching item is kept; with no match, null is passed on to
            // onOptionsItemSelected.
            chosen = title.equals(titles.get(i)) ? menu.getItem(i) : chosen;
        }
        // Every screen passed here must offer exactly these four items in this order.
        assertEquals(Arrays.asList("关于哈米", "意见反馈", "用户协议", "退出"), titles);
        screen.onOptionsItemSelected(chosen);
    }

    /** Forgets the statistics sent once per install (their record outlives a test: its path is a static). */
    private static void newInstall() {
        new File(UtilRes.getRootPath() + "/homi/statistical").delete();
    }

    private static int stat(String path) {
        Integer count = Store.stats.get(path);
        // A path never posted counts as zero.
        return count == null ? 0 : count;
    }

    /** What a new process does for ErrorCatch in ApplicationData.onCreate (the test JVM can't restart). */
    private static void startProcess() {
        // Clearing the static field makes onError set the handler up afresh, as at process start.
        ReflectionHelpers.setStaticField(ErrorCatch.class, "errorCatch", null);
        ErrorCatch.onError(RuntimeEnvironment.getApplication());
    }

    /** Stops the replacement servers (as the server's own start does for another sandbox's copy). */
    private static void stopServers() {
        ((Runnable) System.getProperties().get("homi.server.stop")).run();
    }

    /** Stops or starts the replacement's push socket alone; its HTTP server keeps running. */
    private static void pushSocket(String stopOrStart) {
        // Calls the static method named stop or start of homi.server.PushSocket through the test's
        // class loader.
        ReflectionHelpers.callStaticMethod(AccountJobsTest.class.getClassLoader(), "homi.server.PushSocket", stopOrStart);
    }

    /** Sets (or, for null, clears) the stand-in's homi.<service>.<key> properties. */
    private static void signIn(String service, String... keyValues) {
        // Arguments come in key and value pairs; for example, ("qq", "token", "t1") sets
        // homi.qq.token to t1.
        for (int i = 0; i < keyValues.length; i += 2) {
            String key = "homi." + service + "." + keyValues[i];
            if (keyValues[i + 1] == null) {
                System.clearProperty(key);
            } else {
                System.setProperty(key, keyValues[i + 1]);
            }
        }
    }

    /** Back to the main page, setting tab, general settings, logout, yes (keep the password): GuideActivity. */
    private void logOut() {
        backToMain();
        host.tab(3).findViewById(R.id.rl_function_setting).performClick();
        host.waitFor(FunctionSettingActivity.class, 5000).findViewById(R.id.logout).performClick();
        // Two dialogs come in turn: the first confirms the logout, and the same button on the
        // second answers yes, which keeps the password.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_mood_user_layout_b_space).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_mood_user_layout_b_space).performClick();
        host.waitFor(GuideActivity.class, 5000);
    }

    private void logIn(User account) {
        LoginActivity login = fromGuide(R.id.enter_login, LoginActivity.class);
        fillLogin(login, account.email, "secret1");
        login.findViewById(R.id.login_layout_button_login).performClick();
        host.waitFor(MainPageActivity.class, 10000);
    }

    /** Back, screen by screen, to the main page. */
    private void backToMain() {
        // Each finish plus 100 ms lets Host pop the finished screen and resume the one below it.
        while (!(host.top() instanceof MainPageActivity)) {
            host.top().finish();
            host.run(100);
        }
    }

    /** Back to the main page, then the topic from the topic square's newest page. */
    private TopicUserListActivity openTopic(String title) {
        backToMain();
        return TopicJobsTest.openTopic(host, title);
    }

    /** Taps the guide's button (the app started if it isn't) and returns the screen it opens. */
    private <T extends Activity> T fromGuide(int button, Class<T> screen) {
        // Reuses a host that the test has already started.
        host = host == null ? Host.start() : host;
        host.waitFor(GuideActivity.class, 5000).findViewById(button).performClick();
        return host.waitFor(screen, 10000);
    }

    private static void fillLogin(Activity login, String name, String password) {
        ((EditText) login.findViewById(R.id.login_layout_edittext_nickname)).setText(name);
        ((EditText) login.findViewById(R.id.login_layout_edittext_password)).setText(password);
    }

    /** A user on the server only (password "secret1"), not saved in the app. */
    private static User serverUser(String nickName) {
        User user = Host.savedUser(nickName, true);
        // Removing only the saved user id means the start does not log this account in; the
        // password and nickname entries stay.
        SharedPreferencesHelper.getInstance(RuntimeEnvironment.getApplication()).remove("tempuserId");
        return user;
    }

    private static void fillRegister(Activity register, String email, String password, String nickName) {
        ((EditText) register.findViewById(R.id.register_layout_edittext_email)).setText(email);
        ((EditText) register.findViewById(R.id.register_layout_edittext_password)).setText(password);
        ((EditText) register.findViewById(R.id.register_layout_edittext_username)).setText(nickName);
    }
}
