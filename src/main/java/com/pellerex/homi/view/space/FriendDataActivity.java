/*
 * Shows another user's profile, read from a serializable UserInfo intent extra. init inflates the
 * detail layout into an ElasticScrollView, finds every field view and the title bar, then calls
 * setUserData only when the extra is present. setUserData fills the texts, derives age and star
 * sign from the birthday string, and loads the avatar and background images with sizes picked from
 * screen width and density. The pull-to-refresh listener completes at once, and any click routed
 * to this activity closes it.
 */
package com.pellerex.homi.view.space;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pellerex.homi.R;
import com.pellerex.homi.common.util.ImageLoader;
import com.pellerex.homi.common.util.UtilComm;
import com.pellerex.homi.common.util.UtilImage;
import com.pellerex.homi.model.other.UserInfo;
import com.pellerex.homi.view.custom.ElasticScrollView;
import com.pellerex.homi.view.custom.TitleBar;

/**
 * 用户信息详细查询界面
 * 用户信息管理
 */
public class FriendDataActivity extends Activity implements View.OnClickListener {
	/**
	 * 用户头像图片显示
	 */
	private ImageView iv_head;
	private ImageView iv_bg;
	/**
	 * 用户个人信息对象
	 */
	private UserInfo userInfo;
	private ElasticScrollView scrollview;

	//缩放
	private DisplayMetrics dm;
	private Bitmap bitmap_bg;
	
	/**
	 * 返回按钮
	 */
	private Button ib_return;
	/**
	 * 标题栏
	 */
	private TitleBar titleBar;
	/**
	 * 用户ID
	 */
	private TextView tv_user_id;
	/**
	 * 微星昵称、用户名
	 */
	private TextView tv_nick_name, tv_user_name, tv_age, tv_constellation,
			tv_user_gender, tv_user_area;
	/**
	 * 绑定状态
	 */
	private TextView tvSinaStatus, tvQQStatus;
	/**
	 * 性别的变量标示
	 */
	private int userGender;
	/**
	 * 所在地的变量标示
	 */
	private String province, city, area;
	private View view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friend_data_layout);
		init();
	}

	public void init() {
		dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        
		scrollview = (ElasticScrollView) findViewById(R.id.scrollview);
		scrollview = (ElasticScrollView) findViewById(R.id.scrollview);
		view = LayoutInflater.from(this).inflate(R.layout.user_data_layout,
				null);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		// 负的上边距，使内容上移
		params.setMargins(0, -100, 0, 0);
		view.setLayoutParams(params);
		scrollview.addChild(view);
		scrollview.setonRefreshListener(new ElasticScrollView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// The refresh ends immediately; nothing is reloaded.
				scrollview.onRefreshComplete();
			}
		});
		new ImageLoader();
		titleBar = (TitleBar) findViewById(R.id.title_bar);
		titleBar.setBtnBg(R.drawable.top_back, Color.WHITE);
		titleBar.setListener(this);
		// 微星昵称、用户名
		tv_nick_name = (TextView) view.findViewById(R.id.tv_nick_name);
		tv_user_name = (TextView) view.findViewById(R.id.tv_user_name);
		// 性别
		tv_user_gender = (TextView) view.findViewById(R.id.tv_user_gender);
		// 所在地
		tv_user_area = (TextView) view.findViewById(R.id.tv_user_area);
		// 图像
		iv_head = (ImageView) view.findViewById(R.id.iv_user_head);
		iv_bg = (ImageView) view.findViewById(R.id.iv_bg);
		// 用户ID
		tv_user_id = (TextView) view.findViewById(R.id.tv_user_id);
		// 年龄
		tv_age = (TextView) view.findViewById(R.id.tv_age);
		// 星座
		tv_constellation = (TextView) view.findViewById(R.id.tv_constellation);
		// 微博绑定状态
		tvSinaStatus = (TextView) view.findViewById(R.id.tv_sina_status);
		// QQ绑定状态
		tvQQStatus = (TextView) view.findViewById(R.id.tv_qq_status);
		userInfo = (UserInfo) this.getIntent().getSerializableExtra("userInfo");
		// Without the extra, the fields keep their layout defaults.
		if (userInfo != null) {
			setUserData();
		}
	}

	public void setUserData() {
		tv_nick_name.setText(userInfo.getNickName());
		tv_user_name.setText(userInfo.getNickName());
		titleBar.setTitle(userInfo.getNickName() + "的个人资料", "");
		userGender = userInfo.getGender();
		// 生日按固定位置截取年、月、日
		String birthdayStr = userInfo.getBirthday();
		// The birthday is cut at fixed offsets, so it must have at least ten characters in a form
		// such as "1990-05-12": year 1990 and month 05 go to getAge, and month 05 with day 12 go
		// to getConstellation. Shorter strings throw StringIndexOutOfBoundsException, and
		// non-digits throw NumberFormatException.
		String age = UtilComm.getAge(Integer.parseInt(birthdayStr.substring(0, 4)),
				Integer.parseInt(birthdayStr.substring(5, 7)));
		String constellation = UtilComm.getConstellation(birthdayStr.substring(5, 7), birthdayStr.substring(8, 10));

		tv_age.setText(age);
		tv_constellation.setText(constellation);
		// Gender code 1 shows male; every other value, including 0, shows female.
		if (userGender == 1) {
			tv_user_gender.setText("男");
		} else {
			tv_user_gender.setText("女");
		}
		tv_user_id.setText(userInfo.getUserId() + "");
		province = userInfo.getProvince();
		city = userInfo.getCity();
		area = userInfo.getDistance();
		// An empty province shows a fixed placeholder instead of a location; the third part of the
		// location comes from getDistance.
		if (province.equals("")) {
			tv_user_area.setText("火星");
		} else {
			tv_user_area.setText(province + " " + city + " " + area);
		}
		
		//头像
		bitmap_bg=UtilImage.decodeRawBitmap(this, R.drawable.ho_world_user_head);
		// The avatar size is the head drawable's width adjusted by screen-width bucket: below 480
		// subtract 55, below 720 subtract 12, below 1000 add 30, otherwise double it and subtract
		// 20. For example, a 100 px drawable on a 720 px wide screen yields 130.
		if(dm.widthPixels<480){
        	new ImageLoader().displayImage(userInfo.getUserIconUrl(), this, iv_head,R.drawable.chat_msg_loading_img, true, bitmap_bg.getWidth()-55, bitmap_bg.getWidth()-55);
        }else if(dm.widthPixels<720){
        	new ImageLoader().displayImage(userInfo.getUserIconUrl(), this, iv_head,R.drawable.chat_msg_loading_img, true, bitmap_bg.getWidth()-12, bitmap_bg.getWidth()-12);
        }else if(dm.widthPixels<1000){
        	new ImageLoader().displayImage(userInfo.getUserIconUrl(), this, iv_head,R.drawable.chat_msg_loading_img, true, bitmap_bg.getWidth()+30, bitmap_bg.getWidth()+30);
        }else{
        	new ImageLoader().displayImage(userInfo.getUserIconUrl(), this, iv_head,R.drawable.chat_msg_loading_img, true, bitmap_bg.getWidth()*2-20, bitmap_bg.getWidth()*2-20);
        }
		
		// A bind flag of 1 shows bound; any other value shows unbound.
		tvSinaStatus.setText(userInfo.getSinaBind() == 1 ? "已绑定" : "未绑定");
		tvQQStatus.setText(userInfo.getQqBind() == 1 ? "已绑定" : "未绑定");
		
		//用户背景
		boolean isDefaultBg=false;
		if (!TextUtils.isEmpty(userInfo.getUserPotoUrl())) {
			// A URL containing "recommend" marks one of the built-in backgrounds; any other
			// non-empty URL is downloaded.
			if(userInfo.getUserPotoUrl().indexOf("recommend")!=-1){
				isDefaultBg=true;
			}
			if(!isDefaultBg){
				bitmap_bg=UtilImage.decodeRawBitmap(this, R.drawable.recommend_howorld_default_bg1);
				
				float ratio = 1;
				float screenRatio=1;
		        // Density 1.0 gives ratio 0.5 and screenRatio 0.75, 2.0 gives ratio 1.5, 3.0 gives
		        // ratio 2.0, and others keep 1. For example, at density 1.0 with a 300 px tall
		        // drawable on a 480 px screen, the loader receives 150 and 360.
		        if (dm.density == 1.0) {
		            ratio = 0.5f;
		            screenRatio=0.75f;
		        } else if (dm.density == 2.0) {
		            ratio = 1.5f;
		        } else if (dm.density == 1.5) {
		          
		        } else if (dm.density == 3.0) {
		            ratio = 2.0f;
		        }
				ImageLoader loader = new ImageLoader();
				loader.displayImage(userInfo.getUserPotoUrl(), FriendDataActivity.this,iv_bg, (int)(bitmap_bg.getHeight()*ratio), (int)(dm.widthPixels*screenRatio), true);
			}else{
				// The built-in background is chosen by the URL's last character, so a URL ending
				// in 3 selects the third default background. A non-digit throws
				// NumberFormatException, and digits outside 1 to 4 leave bitmap_bg as the head
				// drawable decoded above.
				int bgNumber=Integer.parseInt(userInfo.getUserPotoUrl().substring(userInfo.getUserPotoUrl().length()-1,userInfo.getUserPotoUrl().length()));
				
				switch(bgNumber){
				case 1:
					bitmap_bg=UtilImage.decodeRawBitmap(this, R.drawable.recommend_howorld_default_bg1);
					break;
				case 2:
					bitmap_bg=UtilImage.decodeRawBitmap(this, R.drawable.recommend_howorld_default_bg2);
					break;
				case 3:
					bitmap_bg=UtilImage.decodeRawBitmap(this, R.drawable.recommend_howorld_default_bg3);
					break;
				case 4:
					bitmap_bg=UtilImage.decodeRawBitmap(this, R.drawable.recommend_howorld_default_bg4);
					break;
				}
				bitmap_bg = UtilImage.lessenWidthBitmap(bitmap_bg, dm.widthPixels);
				iv_bg.setImageBitmap(bitmap_bg);
			}
		}else{
			// With no background URL, the first default background is shown after passing through
			// lessenWidthBitmap with the screen width.
			bitmap_bg=UtilImage.decodeRawBitmap(this, R.drawable.recommend_howorld_default_bg1);
			bitmap_bg = UtilImage.lessenWidthBitmap(bitmap_bg, dm.widthPixels);
			iv_bg.setImageBitmap(bitmap_bg);
		}
	}

	@Override
	public void onClick(View v) {
		// Registered as the title bar's listener, so its button closes the screen.
		finish();
	}
}
