/*
 * Shows nine mood icons above the current user's nickname, avatar and background, and hands the
 * tapped mood to DeedShareActivity. onCreate reads the launch bundle in receiveMessage before
 * initControl builds the views, because the setup reads the MoodByHoword flag and the preselected
 * whichone. Each icon's listener records its index, shows that icon pressed and the other eight
 * normal, then calls menuOpenDeepShareActivity, which starts the share page and closes this one.
 * MoodByHoword decides whether the title bar shows, which prompt text appears and what the back
 * key does, and it is passed on to the share page.
 */
package com.pellerex.homi.view.mood;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pellerex.homi.R;
import com.pellerex.homi.common.app.CurrentUserInfo;
import com.pellerex.homi.common.constants.ConstantsApp;
import com.pellerex.homi.common.util.ImageLoader;
import com.pellerex.homi.common.util.UtilComm;
import com.pellerex.homi.common.util.UtilImage;
import com.pellerex.homi.view.BaseActivity;
import com.pellerex.homi.view.custom.TitleBar;
import com.pellerex.homi.view.deed.DeedShareActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * 选择他的今日心情页面
 */
public class ChooseMoodActivity extends BaseActivity {
	private TitleBar titleBar;

	/**
	 * Holds the mood index. It is set from the incoming "moodId" and read by setMorenMood, then
	 * overwritten with a 0-based index (0 for happy through 8 for noninductive) when an icon is
	 * tapped.
	 */
	private int whichone;

	ImageButton report;

	ImageView happy_exp;
	ImageView anger_exp;
	ImageView sad_exp;
	ImageView gloomy_exp;
	ImageView rejoice_exp;
	ImageView bored_exp;
	ImageView intertwin_exp;
	ImageView wronge_exp;
	ImageView noninductive_exp;

	private ImageView iv_head, iv_bg;
	private TextView tv_user_name;
	private TextView tv_today_the_mood;
	/**
	 * Filled in onCreate before initControl runs, since the layout margin, avatar size and
	 * background scaling all depend on its height, width and density.
	 */
	private DisplayMetrics dm;
	private RelativeLayout rl_head;

	boolean MoodByHoword; // 是否发了第二次心情的呢

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The metrics must be read before initControl, which uses them.
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		MobclickAgent.onEvent(this, "open_select_mood_page");
		// Starts a timed analytics event under the same key that onDestroy ends, so the pair
		// measures how long the page stays open.
		MobclickAgent.onEventBegin(this, "stay_select_mood_page");
		setContentView(R.layout.choose_mood_layout);
		// Must run before initControl, which reads MoodByHoword for the title and prompt and
		// whichone for the preselected highlight.
		receiveMessage();
		initControl();
	}

	@Override
	protected void onDestroy() {
		MobclickAgent.onEventEnd(this, "stay_select_mood_page");
		super.onDestroy();
	}

	private void receiveMessage() {
		try {
			Intent intent = getIntent();
			if (intent != null) {
				// The bundle is stored under this class's name as the extra key, the same
				// convention menuOpenDeepShareActivity uses with DeedShareActivity's name.
				Bundle infod = intent
						.getBundleExtra(ChooseMoodActivity.class.getName());
				if (infod != null) {
					// With no such key, getInt yields 0 and getBoolean yields false. The page then
					// opens with no title bar, the "today" prompt and the exit dialog on back.
					whichone = infod.getInt("moodId"); // 默认选择
					MoodByHoword = infod.getBoolean("MoodByHoword");
					UtilComm.log("是否发了第二次心情的呢  ChooseMoodActivity="
							+ MoodByHoword);

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void initControl() {
		titleBar = (TitleBar) findViewById(R.id.title_bar);
		titleBar.setBtnBg(R.drawable.top_back, Color.WHITE);
		titleBar.setListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleBar.setTitle("选择心情", "");
		tv_today_the_mood = (TextView) findViewById(R.id.tv_today_the_mood);

		// A second mood of the day gets a visible title bar with a back button and the "latest
		// mood" prompt. A first mood hides the bar, so back-key handling is left to onKeyDown.
		if (MoodByHoword) {
			titleBar.setVisibility(View.VISIBLE);
			tv_today_the_mood.setText("选择最新心情:");
		} else {
			titleBar.setVisibility(View.GONE);

			tv_today_the_mood.setText("选择今日心情:");
		}

		iv_head = (ImageView) findViewById(R.id.iv_user_head);
		iv_bg = (ImageView) findViewById(R.id.iv_bg);
		rl_head = (RelativeLayout) findViewById(R.id.rl_head);

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// On screens taller than 800 pixels the header block is pulled up 60 pixels with a
		// negative top margin. Shorter screens push it down 60 pixels instead.
		if (dm.heightPixels > 800) {
			layoutParams.setMargins(0, -60, 0, 0);
		} else {
			layoutParams.setMargins(0, 60, 0, 0);
		}
		rl_head.setLayoutParams(layoutParams);

		happy_exp = (ImageView) findViewById(R.id.mood_layout_ll_happy);
		// This listener sets anger_exp and the other icons, which are assigned further down. That
		// works because clicks only arrive after initControl has assigned all nine fields.
		happy_exp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Indexes here are 0-based. menuOpenDeepShareActivity adds one for the outgoing
				// moodId and uses the raw value for the mood name.
				whichone = 0;

				happy_exp.setImageResource(R.drawable.happy_exp_press);

				anger_exp.setImageResource(R.drawable.anger_exp);
				sad_exp.setImageResource(R.drawable.sad_exp);
				gloomy_exp.setImageResource(R.drawable.gloomy_exp);
				rejoice_exp.setImageResource(R.drawable.rejoice_exp);
				bored_exp.setImageResource(R.drawable.bored_exp);
				intertwin_exp.setImageResource(R.drawable.intertwin_exp);
				wronge_exp.setImageResource(R.drawable.wronge_exp);
				noninductive_exp.setImageResource(R.drawable.noninductive_exp);
				menuOpenDeepShareActivity(whichone);
			}
		});

		anger_exp = (ImageView) findViewById(R.id.mood_layout_ll_anger);
		anger_exp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				whichone = 1;

				anger_exp.setImageResource(R.drawable.anger_exp_press);

				happy_exp.setImageResource(R.drawable.happy_exp);
				sad_exp.setImageResource(R.drawable.sad_exp);

				gloomy_exp.setImageResource(R.drawable.gloomy_exp);
				rejoice_exp.setImageResource(R.drawable.rejoice_exp);
				bored_exp.setImageResource(R.drawable.bored_exp);
				intertwin_exp.setImageResource(R.drawable.intertwin_exp);
				wronge_exp.setImageResource(R.drawable.wronge_exp);
				noninductive_exp.setImageResource(R.drawable.noninductive_exp);
				menuOpenDeepShareActivity(whichone);
			}
		});

		sad_exp = (ImageView) findViewById(R.id.mood_layout_ll_sad);

		sad_exp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				whichone = 2;
				sad_exp.setImageResource(R.drawable.sad_exp_press);

				anger_exp.setImageResource(R.drawable.anger_exp);
				happy_exp.setImageResource(R.drawable.happy_exp);
				gloomy_exp.setImageResource(R.drawable.gloomy_exp);
				rejoice_exp.setImageResource(R.drawable.rejoice_exp);
				bored_exp.setImageResource(R.drawable.bored_exp);
				intertwin_exp.setImageResource(R.drawable.intertwin_exp);
				wronge_exp.setImageResource(R.drawable.wronge_exp);
				noninductive_exp.setImageResource(R.drawable.noninductive_exp);
				menuOpenDeepShareActivity(whichone);

			}
		});
		gloomy_exp = (ImageView) findViewById(R.id.mood_layout_ll_gloomy);
		gloomy_exp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gloomy_exp.setImageResource(R.drawable.gloomy_exp_press);

				anger_exp.setImageResource(R.drawable.anger_exp);
				happy_exp.setImageResource(R.drawable.happy_exp);
				sad_exp.setImageResource(R.drawable.sad_exp);
				rejoice_exp.setImageResource(R.drawable.rejoice_exp);
				bored_exp.setImageResource(R.drawable.bored_exp);
				intertwin_exp.setImageResource(R.drawable.intertwin_exp);
				wronge_exp.setImageResource(R.drawable.wronge_exp);
				noninductive_exp.setImageResource(R.drawable.noninductive_exp);
				// The index is set after the images change; only its value at the call below
				// matters.
				whichone = 3;
				menuOpenDeepShareActivity(whichone);

			}
		});

		rejoice_exp = (ImageView) findViewById(R.id.mood_layout_ll_rejoice);
		rejoice_exp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rejoice_exp.setImageResource(R.drawable.rejoice_exp_press);
				anger_exp.setImageResource(R.drawable.anger_exp);
				happy_exp.setImageResource(R.drawable.happy_exp);
				sad_exp.setImageResource(R.drawable.sad_exp);
				gloomy_exp.setImageResource(R.drawable.gloomy_exp);
				bored_exp.setImageResource(R.drawable.bored_exp);
				intertwin_exp.setImageResource(R.drawable.intertwin_exp);
				wronge_exp.setImageResource(R.drawable.wronge_exp);
				noninductive_exp.setImageResource(R.drawable.noninductive_exp);
				whichone = 4;
				menuOpenDeepShareActivity(whichone);
			}
		});

		bored_exp = (ImageView) findViewById(R.id.mood_layout_ll_bored);
		bored_exp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bored_exp.setImageResource(R.drawable.bored_exp_press);
				anger_exp.setImageResource(R.drawable.anger_exp);
				happy_exp.setImageResource(R.drawable.happy_exp);
				sad_exp.setImageResource(R.drawable.sad_exp);
				gloomy_exp.setImageResource(R.drawable.gloomy_exp);
				rejoice_exp.setImageResource(R.drawable.rejoice_exp);

				intertwin_exp.setImageResource(R.drawable.intertwin_exp);
				wronge_exp.setImageResource(R.drawable.wronge_exp);
				noninductive_exp.setImageResource(R.drawable.noninductive_exp);
				whichone = 5;
				menuOpenDeepShareActivity(whichone);
			}
		});

		intertwin_exp = (ImageView) findViewById(R.id.mood_layout_ll_intertwin);
		intertwin_exp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				intertwin_exp.setImageResource(R.drawable.intertwin_exp_press);
				anger_exp.setImageResource(R.drawable.anger_exp);
				happy_exp.setImageResource(R.drawable.happy_exp);
				sad_exp.setImageResource(R.drawable.sad_exp);
				gloomy_exp.setImageResource(R.drawable.gloomy_exp);
				rejoice_exp.setImageResource(R.drawable.rejoice_exp);
				bored_exp.setImageResource(R.drawable.bored_exp);

				wronge_exp.setImageResource(R.drawable.wronge_exp);
				noninductive_exp.setImageResource(R.drawable.noninductive_exp);
				whichone = 6;
				menuOpenDeepShareActivity(whichone);
			}
		});

		wronge_exp = (ImageView) findViewById(R.id.mood_layout_ll_wronge);
		wronge_exp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				wronge_exp.setImageResource(R.drawable.wronge_exp_press);
				anger_exp.setImageResource(R.drawable.anger_exp);
				happy_exp.setImageResource(R.drawable.happy_exp);
				sad_exp.setImageResource(R.drawable.sad_exp);
				gloomy_exp.setImageResource(R.drawable.gloomy_exp);
				rejoice_exp.setImageResource(R.drawable.rejoice_exp);
				bored_exp.setImageResource(R.drawable.bored_exp);
				intertwin_exp.setImageResource(R.drawable.intertwin_exp);

				noninductive_exp.setImageResource(R.drawable.noninductive_exp);
				whichone = 7;
				menuOpenDeepShareActivity(whichone);
			}
		});

		noninductive_exp = (ImageView) findViewById(R.id.mood_layout_ll_noninductive);
		noninductive_exp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				noninductive_exp.setImageResource(R.drawable.noninductive_exp_press);
				anger_exp.setImageResource(R.drawable.anger_exp);
				happy_exp.setImageResource(R.drawable.happy_exp);
				sad_exp.setImageResource(R.drawable.sad_exp);
				gloomy_exp.setImageResource(R.drawable.gloomy_exp);
				rejoice_exp.setImageResource(R.drawable.rejoice_exp);
				bored_exp.setImageResource(R.drawable.bored_exp);
				intertwin_exp.setImageResource(R.drawable.intertwin_exp);
				wronge_exp.setImageResource(R.drawable.wronge_exp);

				whichone = 8;
				menuOpenDeepShareActivity(whichone);
			}
		});

		tv_user_name = (TextView) findViewById(R.id.tv_user_name);
		tv_user_name.setText(CurrentUserInfo.getInstance().getUserInfo()
				.getNickName());

		// The first bitmap decoded is the avatar frame image. Its width, not the screen width, is
		// the base for the avatar size in each screen-width bucket below.
		Bitmap bitmap_bg = UtilImage.decodeRawBitmap(this, R.drawable.ho_world_user_head);

		// Example: a 600-pixel-wide screen falls in the second bucket, so a 100-pixel frame gives
		// a requested avatar size of 88 by 88. A 1080-pixel screen gives 180 by 180.
		if (dm.widthPixels < 480) {
			new ImageLoader().displayImage(CurrentUserInfo.getInstance()
					.getUserInfo().getUserIconUrl(), this, iv_head,
					R.drawable.chat_msg_loading_img, true,
					bitmap_bg.getWidth() - 55, bitmap_bg.getWidth() - 55);

		} else if (dm.widthPixels < 720) {
			new ImageLoader().displayImage(CurrentUserInfo.getInstance()
					.getUserInfo().getUserIconUrl(), this, iv_head,
					R.drawable.chat_msg_loading_img, true,
					bitmap_bg.getWidth() - 12, bitmap_bg.getWidth() - 12);

		} else if (dm.widthPixels < 1000) {
			new ImageLoader().displayImage(CurrentUserInfo.getInstance()
					.getUserInfo().getUserIconUrl(), this, iv_head,
					R.drawable.chat_msg_loading_img, true,
					bitmap_bg.getWidth() + 30, bitmap_bg.getWidth() + 30);

		} else {
			new ImageLoader().displayImage(CurrentUserInfo.getInstance()
					.getUserInfo().getUserIconUrl(), this, iv_head,
					R.drawable.chat_msg_loading_img, true,
					bitmap_bg.getWidth() * 2 - 20, bitmap_bg.getWidth() * 2 - 20);
		}
		// A non-empty background URL is either a recommended built-in background, found by
		// substring, or a user-supplied image loaded remotely.
		if (!TextUtils.isEmpty(CurrentUserInfo.getInstance().getUserInfo()
				.getUserPotoUrl())) {
			boolean isDefaultBg;
			String bg_url = CurrentUserInfo.getInstance().getUserInfo()
					.getUserPotoUrl();
			// Any occurrence of "recommend" in the URL counts, wherever it appears.
			if (CurrentUserInfo.getInstance().getUserInfo().getUserPotoUrl()
					.indexOf("recommend") != -1) {
				isDefaultBg = true;
			} else {
				isDefaultBg = false;
			}

			if (!isDefaultBg) {
				bitmap_bg = UtilImage.decodeRawBitmap(this, R.drawable.recommend_howorld_default_bg1);
				float default_height = 1f;
				float default_width = 1f;
				// Density is compared exactly, so only 1.0, 2.0 and 3.0 change the factors. Any
				// other value, 1.5 included, keeps both at 1.
				if (dm.density == 1.0) {
					default_height = 0.5f;
					default_width = 0.75f;
				} else if (dm.density == 1.5) {
					// keep the default ratios
				} else if (dm.density == 2.0) {
					default_height = 1.5f;
				} else if (dm.density == 3.0) {
					default_height = 2f;
				}
				// Example: at density 2.0 with a 400-pixel-high bg1, the size passed is 600 and
				// the full screen width. The bg1 bitmap only supplies a reference height here; the
				// remote image is what gets shown.
				new ImageLoader().displayImage(bg_url, this,
						iv_bg, (int) (bitmap_bg.getHeight() * default_height),
						(int) (dm.widthPixels * default_width), true);

			} else {
				// the last character of a recommended background url selects the built-in image
				switch (Integer.parseInt(bg_url.substring(bg_url.length() - 1,
						bg_url.length()))) {
				case 1:
					bitmap_bg = UtilImage.decodeRawBitmap(this, R.drawable.recommend_howorld_default_bg1);

					break;
				case 2:
					bitmap_bg = UtilImage.decodeRawBitmap(this, R.drawable.recommend_howorld_default_bg2);
					break;
				case 3:
					bitmap_bg = UtilImage.decodeRawBitmap(this, R.drawable.recommend_howorld_default_bg3);
					break;
				case 4:
					bitmap_bg = UtilImage.decodeRawBitmap(this, R.drawable.recommend_howorld_default_bg4);
					break;
				}

				// The chosen built-in image is scaled to the screen width before display, as in
				// the empty-URL branch.
				bitmap_bg = UtilImage.lessenWidthBitmap(bitmap_bg,
						dm.widthPixels);
				iv_bg.setImageBitmap(bitmap_bg);
			}
		} else {
			// With no background URL, the first built-in background is used, scaled to the screen
			// width.
			bitmap_bg = UtilImage.decodeRawBitmap(this, R.drawable.recommend_howorld_default_bg1);

			bitmap_bg = UtilImage.lessenWidthBitmap(bitmap_bg, dm.widthPixels);
			iv_bg.setImageBitmap(bitmap_bg);
		}

		// Runs last, so every icon field is assigned before the preselected one is highlighted.
		setMorenMood();

	}

	/**
	 * Takes the 0-based index from a click listener. It builds the bundle DeedShareActivity reads
	 * under its own class name, starts it, then closes this page.
	 */
	private void menuOpenDeepShareActivity(int moodId) {
		Intent intent = new Intent();
		Bundle info = new Bundle();
		// Always sent as true with isModify false, whatever the path into this page.
		info.putBoolean("isFirstLogin", true);
		// The outgoing id is 1-based. Tapping happy (0) sends 1, and noninductive (8) sends 9.
		info.putInt("moodId", moodId + 1);
		UtilComm.log("是否发了第二次心情的呢  menuOpenDeepShareActivity=" + MoodByHoword);
		// The flag read in receiveMessage is passed through unchanged, so the share page knows
		// whether this is the day's second mood.
		info.putBoolean("MoodByHoword", MoodByHoword);
		info.putBoolean("isModify", false);
		// MoodName is indexed with the 0-based value, so its order must match the icon order 0 to
		// 8 used by the listeners.
		info.putString("moodName", ConstantsApp.MoodName[moodId]);
		intent.putExtra(DeedShareActivity.class.getName(), info);
		intent.setClass(this, DeedShareActivity.class);
		startActivityForResult(intent, 0);
		// Finishing straight after the launch removes this page from the back stack, so leaving
		// the share page does not return here.
		finish();
	}

	/**
	 * Highlights the icon for the incoming whichone without resetting the others, since at this
	 * point all icons still show their layout drawables.
	 */
	private void setMorenMood() {
		// The switch is on whichone minus one. Example: an incoming 2 gives case 1 and highlights
		// happy, and 10 highlights noninductive. Values outside 2 to 10 match no case and leave
		// every icon unhighlighted.
		switch (whichone - 1) {

		case 1:
			happy_exp.setImageResource(R.drawable.happy_exp_press);
			break;
		case 2:
			anger_exp.setImageResource(R.drawable.anger_exp_press);
			break;
		case 3:
			sad_exp.setImageResource(R.drawable.sad_exp_press);
			break;
		case 4:
			gloomy_exp.setImageResource(R.drawable.gloomy_exp_press);
			break;
		case 5:
			rejoice_exp.setImageResource(R.drawable.rejoice_exp_press);
			break;
		case 6:
			bored_exp.setImageResource(R.drawable.bored_exp_press);
			break;
		case 7:
			intertwin_exp.setImageResource(R.drawable.intertwin_exp_press);
			break;
		case 8:
			wronge_exp.setImageResource(R.drawable.wronge_exp_press);
			break;
		case 9:
			noninductive_exp.setImageResource(R.drawable.noninductive_exp_press);
			break;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The key is consumed in both branches. For a first mood, back opens the exit dialog
		// instead of closing the page; for a second mood, it closes only this page, as the
		// title-bar button does.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!MoodByHoword) {
				UtilComm.exitDialog(ChooseMoodActivity.this); // 退出对话框
			}else {
				finish();
			}
			return true;

		}

		// Other keys go to the default handling.
		return super.onKeyDown(keyCode, event);
	}

}
