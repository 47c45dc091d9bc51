/*
 * Renders one user's mood timeline with one WorldMoodInfo per row, and decides for each row what
 * content text to show and what a tap does. The decision checks the block flag first, then
 * isMySelf, then, for other viewers, viewPrivilege, visibility, friendship and allowedToApply. A
 * tap can open MoodCommentListActivity with the mood, open DeedShareActivity to rewrite an empty
 * fresh mood, or call applyforCheck to ask for access. applyforCheck saves each successful request
 * in CommonInfoDao and reports the outcome through handler, which dismisses the shared dialog pd
 * and shows a toast.
 */
package com.pellerex.homi.view.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pellerex.homi.R;
import com.pellerex.homi.common.app.CurrentUserInfo;
import com.pellerex.homi.common.constants.ConstantsDate;
import com.pellerex.homi.common.db.CommonInfoDao;
import com.pellerex.homi.common.http.HttpRequestManager;
import com.pellerex.homi.common.http.RequestBeanMood;
import com.pellerex.homi.common.http.ResponseCallBack;
import com.pellerex.homi.common.util.UtilComm;
import com.pellerex.homi.model.mood.WorldMoodInfo;
import com.pellerex.homi.model.other.ResponseInfo;
import com.pellerex.homi.view.deed.DeedShareActivity;
import com.pellerex.homi.view.dialog.CustomProgressdialog;
import com.pellerex.homi.view.world.MoodCommentListActivity;

import java.util.Date;
import java.util.List;

public class HoWorldMoodAdapter extends BaseAdapter {
	/**
	 * Held by reference; getCount and getView read it directly.
	 */
	private List<WorldMoodInfo> mList;
	private Context mContext;
	private TextPaint tp;
	private int userId;
	private String userNickName;
	private String userHeadUrl;
	/**
	 * Selects the owner's branch in getView. The mark value is worked out separately by comparing
	 * userId with the logged-in user.
	 */
	private boolean isMySelf;
	/**
	 * Replaced each time applyforCheck sends a request; handler dismisses whichever dialog was
	 * created last.
	 */
	private CustomProgressdialog pd;
	/**
	 * Id returned by the latest doGetMoodApply call, kept so that cancelling the dialog can cancel
	 * that request. It stays -1 until a request is sent.
	 */
	private int nRequestId = -1;

	public HoWorldMoodAdapter(Context context, List<WorldMoodInfo> list,
			int userId, String userNickName, String userHeadUrl, boolean isMyself) {
		mContext = context;
		this.mList = list;
		this.userId = userId;
		this.userHeadUrl = userHeadUrl;
		this.userNickName = userNickName;
		this.isMySelf = isMyself;
	}

	@Override
	public int getCount() {

		return mList.size();
	}

	@Override
	public Object getItem(int position) {

		return null;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.adapter_item_mood_layout, null);
			holder.rl_date_mood = (RelativeLayout) convertView
					.findViewById(R.id.rl_date_mood);
			holder.iv_mood_face = (ImageView) convertView
					.findViewById(R.id.iv_mood_face);
			holder.tv_mood_content = (TextView) convertView
					.findViewById(R.id.tv_mood_content);
			holder.tv_mood_date = (TextView) convertView
					.findViewById(R.id.tv_mood_date);
			holder.tv_mood_text = (TextView) convertView
					.findViewById(R.id.tv_mood_text);
			holder.tv_mood_location = (TextView) convertView
					.findViewById(R.id.tv_mood_location_text);
			holder.tv_mood_time = (TextView) convertView
					.findViewById(R.id.tv_mood_time);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
			// Recycled rows are cleared first so the previous position's text and face do not stay
			// behind.
			reSet(holder);
		}
		final WorldMoodInfo worldMoodInfo = mList.get(position);
		// 日期

		holder.tv_mood_date.setText(UtilComm.getMonth(worldMoodInfo
				.getCreateAt())
				+ "月"
				+ UtilComm.getDay(worldMoodInfo.getCreateAt()) + "日");
		// tp holds the paint of the most recently bound date view, and faux bold is set on it at
		// each bind.
		tp = holder.tv_mood_date.getPaint();
		tp.setFakeBoldText(true);

		// 心情表情文字
		holder.tv_mood_text.setText(UtilComm.getMoodText(worldMoodInfo
				.getMoodId()));
		// 心情所在位置
		if (worldMoodInfo.getPublishingAddress().equals("")) {
			holder.tv_mood_location.setText("火星");
		} else {
			holder.tv_mood_location.setText(worldMoodInfo
					.getPublishingAddress());

		}

		// 时间
		holder.tv_mood_time.setText(UtilComm.formatDate(
				worldMoodInfo.getCreateAt(), "HH:mm"));
		// 心情表情
		holder.iv_mood_face.setImageResource(UtilComm.getMoodFace(worldMoodInfo
				.getMoodId()));
		// 心情内容
		if(worldMoodInfo.getBlock()== 1){//被屏蔽
			holder.tv_mood_content.setTextColor(0xff999999);
			holder.tv_mood_content.setText("此条内容违规已被删除，有疑问请联系客服。");
		}else if (isMySelf) {
			// The re-describe prompt appears only on the first row of the owner's own timeline. It
			// needs empty content, and UtilComm.countDays must return less than 1 for the creation
			// time (formatted as yyyy-MM-dd HH:mm:ss) against the current date.
			if (position == 0
					&& TextUtils.isEmpty(worldMoodInfo.getContent())
					&& UtilComm.countDays(
							UtilComm.formatDate(worldMoodInfo.getCreateAt()
									+ "", "yyyy-MM-dd HH:mm:ss"),
							ConstantsDate.DF_NORMAL.format(new Date())) < 1) {
				holder.tv_mood_content.setTextColor(mContext.getResources()
						.getColor(R.color.session_setting_text_color));
				holder.tv_mood_content.setText("没有心情描述,点击可以重新描述喔 !");
				// 点击重新描述
				holder.rl_date_mood.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent();
								Bundle bundle = new Bundle();
								bundle.putString("moodName","");
								bundle.putInt("moodId", worldMoodInfo.getMoodId());
								bundle.putBoolean("MoodByHoword", true);
								bundle.putBoolean("isFirstLogin", false);
								bundle.putBoolean("isModify", true);
								// The bundle is added as a single extra keyed by
								// DeedShareActivity's class name, not through putExtras, so it is
								// found under that key and not among the top-level extras.
								intent.putExtra(DeedShareActivity.class.getName(), bundle);
								intent.setClass(mContext, DeedShareActivity.class);
								mContext.startActivity(intent);
							}
						});
			} else {
				if (!TextUtils.isEmpty(worldMoodInfo.getContent())) {
					// The six leading spaces indent the first line. "&nbsp;" entities are shown as
					// plain spaces.
					holder.tv_mood_content.setText("      "
							+ worldMoodInfo.getContent()
									.replace("&nbsp;", " "));
				} else {
					holder.tv_mood_content.setTextColor(mContext
							.getResources().getColor(
									R.color.session_setting_text_color));
					// With no content, the row shows grey text and UtilComm's default description
					// for the mood id.
					holder.tv_mood_content.setText(UtilComm.getDefaultDescribe(worldMoodInfo.getMoodId()));
				}
				holder.rl_date_mood.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// An owner's row opens comments only when the mood has content; a
								// tap on a row with empty content does nothing.
								if (!TextUtils.isEmpty(worldMoodInfo.getContent())) {
									Intent intent = new Intent();
									Bundle bundle = new Bundle();
									// mark is 2 when this timeline's userId equals the logged-in
									// user's id, otherwise 1. For example, userId 42 with
									// logged-in user 42 gives 2.
									if (userId == CurrentUserInfo.getInstance().getUserInfo().getUserId()) {
										bundle.putInt("mark", 2);// 主人本人
									} else {
										bundle.putInt("mark", 1);// 路人
									}
									// The list item itself is changed before it is serialized, so
									// it keeps this adapter's name and head URL from then on.
									worldMoodInfo.setUserHeadUrl(userHeadUrl);
									worldMoodInfo.setUserName(userNickName);
									bundle.putSerializable("timeMoodBean",worldMoodInfo);
									// 只有特定一条才可以分享
									if (position == 0) {
										bundle.putBoolean("canBroadcast", true);
									} else {
										bundle.putBoolean("canBroadcast", false);
									}
									intent.putExtras(bundle);
									intent.setClass(mContext,MoodCommentListActivity.class);
									mContext.startActivity(intent);
								}
							}
						});
			}
		} else {
			// A viewer with granted privilege sees the content whatever the visibility, and the
			// tap opens comments even when the content is empty.
			if (worldMoodInfo.isViewPrivilege()) {//被授权
				if (!TextUtils.isEmpty(worldMoodInfo.getContent())) {
					holder.tv_mood_content.setTextColor(mContext
							.getResources().getColor(R.color.black));
					holder.tv_mood_content.setText("      "
							+ worldMoodInfo.getContent()
									.replace("&nbsp;", " "));
				} else {
					holder.tv_mood_content.setTextColor(mContext
							.getResources().getColor(
									R.color.session_setting_text_color));
					holder.tv_mood_content.setText(UtilComm.getDefaultDescribe(worldMoodInfo.getMoodId()));
				}
				holder.rl_date_mood
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent();
								Bundle bundle = new Bundle();

								if (userId == CurrentUserInfo.getInstance()
										.getUserInfo().getUserId()) {
									bundle.putInt("mark", 2);// 主人本人
								} else {
									bundle.putInt("mark", 1);// 路人
								}
								worldMoodInfo.setUserHeadUrl(userHeadUrl);
								worldMoodInfo.setUserName(userNickName);
								bundle.putSerializable("timeMoodBean",
										worldMoodInfo);
								intent.putExtras(bundle);
								intent.setClass(mContext,
										MoodCommentListActivity.class);
								mContext.startActivity(intent);
							}
						});
			} else {
				// Visibility 1 shows content and opens comments the same way as granted privilege.
				if (worldMoodInfo.getVisibility() == 1) {//公开授权
					if (!TextUtils.isEmpty(worldMoodInfo.getContent())) {
						holder.tv_mood_content.setTextColor(mContext
								.getResources().getColor(R.color.black));
						holder.tv_mood_content.setText("      "
								+ worldMoodInfo.getContent().replace(
										"&nbsp;", " "));
					} else {
						holder.tv_mood_content.setTextColor(mContext
								.getResources().getColor(
										R.color.session_setting_text_color));
						holder.tv_mood_content.setText(UtilComm.getDefaultDescribe(worldMoodInfo.getMoodId()));
					}
					holder.rl_date_mood
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									Intent intent = new Intent();
									Bundle bundle = new Bundle();

									if (userId == CurrentUserInfo
											.getInstance().getUserInfo()
											.getUserId()) {
										bundle.putInt("mark", 2);// 主人本人
									} else {
										bundle.putInt("mark", 1);// 路人
									}
									worldMoodInfo
											.setUserHeadUrl(userHeadUrl);
									worldMoodInfo
											.setUserName(userNickName);
									bundle.putSerializable("timeMoodBean",
											worldMoodInfo);
									intent.putExtras(bundle);
									intent.setClass(mContext,
											MoodCommentListActivity.class);
									mContext.startActivity(intent);
								}
							});
				} else {
					if (worldMoodInfo.getVisibility() == 2) {//仅限好友授权
						// For visibility 2, friends see the content. Non-friends see a grey
						// notice, and the row sends an access request on tap only when
						// allowedToApply is 1.
						if (!worldMoodInfo.isFriend()) {//不是好友
							if (worldMoodInfo.getAllowedToApply() == 1) {//申请使能
								holder.tv_mood_content.setTextColor(mContext
										.getResources().getColor(
												R.color.session_setting_text_color));
								holder.tv_mood_content.setText("心情设置了隐私，点击申请查看");
								holder.rl_date_mood
										.setOnClickListener(new View.OnClickListener() {

											@Override
											public void onClick(View v) {
												applyforCheck(worldMoodInfo.getId());
											}
										});
							} else {
								holder.tv_mood_content.setTextColor(mContext
										.getResources().getColor(
												R.color.session_setting_text_color));
								holder.tv_mood_content.setText("心情设置了隐私，主人不想让别人看到喔");
							}
						} else {
							if (!TextUtils.isEmpty(worldMoodInfo.getContent())) {
								holder.tv_mood_content.setTextColor(mContext
										.getResources().getColor(R.color.black));
								holder.tv_mood_content.setText("      "
										+ worldMoodInfo.getContent().replace(
												"&nbsp;", " "));
							} else {
								holder.tv_mood_content.setTextColor(mContext
										.getResources().getColor(
												R.color.session_setting_text_color));
								holder.tv_mood_content.setText(UtilComm.getDefaultDescribe(worldMoodInfo.getMoodId()));
							}
							holder.rl_date_mood
									.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											Intent intent = new Intent();
											Bundle bundle = new Bundle();
											if (userId == CurrentUserInfo
													.getInstance().getUserInfo()
													.getUserId()) {
												bundle.putInt("mark", 2);// 主人本人
											} else {
												bundle.putInt("mark", 1);// 路人
											}
											worldMoodInfo
													.setUserHeadUrl(userHeadUrl);
											worldMoodInfo
													.setUserName(userNickName);
											bundle.putSerializable(
													"timeMoodBean",
													worldMoodInfo);
											intent.putExtras(bundle);
											intent.setClass(mContext,
													MoodCommentListActivity.class);
											mContext.startActivity(intent);
										}
									});
						}
					} else if (worldMoodInfo.getVisibility() == 3){//私密授权
						if (worldMoodInfo.getAllowedToApply() == 1) {//申请使能
							holder.tv_mood_content.setTextColor(mContext
									.getResources().getColor(
											R.color.session_setting_text_color));
							holder.tv_mood_content.setText("心情设置了隐私，点击申请查看");
							holder.rl_date_mood
									.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											applyforCheck(worldMoodInfo.getId());
										}
									});
						} else {
							holder.tv_mood_content.setTextColor(mContext
									.getResources().getColor(
											R.color.session_setting_text_color));
							holder.tv_mood_content.setText("心情设置了隐私，主人不想让别人看到喔");
						}

					} else {//其他
						// Any other visibility only logs the value and sets neither text nor
						// listener.
						UtilComm.log("moodContent", "权限"+worldMoodInfo.getVisibility());
					}
				}
			}
		}
		return convertView;
	}

	public void reSet(Holder holder) {

		holder.tv_mood_date.setText("");
		holder.tv_mood_text.setText("");
		holder.tv_mood_content.setText("");
		holder.tv_mood_location.setText("");
		holder.tv_mood_time.setText("");
		holder.iv_mood_face.setImageBitmap(null);
		// Black is restored because the placeholder branches set grey, and the owner's branch with
		// content sets no color of its own.
		holder.tv_mood_content.setTextColor(mContext.getResources().getColor(
				R.color.black));

	}

	/**
	 * Built with the no-argument constructor, so it is tied to the looper of the thread that
	 * creates the adapter. The request callbacks post here so that pd and the toast are handled on
	 * that thread. what 0 means success, 1 means failure, and other values are ignored.
	 */
	Handler handler = new Handler() {

		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case 0:
				pd.dismiss();
				UtilComm.showToast(mContext, "已经申请,等待主人处理", false);
				break;
			case 1:
				pd.dismiss();
				UtilComm.showToast(mContext, " 提交失败", false);
				break;
			default:
				break;
			}
		}

	};

	public class Holder {
		RelativeLayout rl_date_mood;
		ImageView iv_mood_face;
		TextView tv_mood_content, tv_mood_date, tv_mood_text, tv_mood_location,
				tv_mood_time;
	}

	/**
	 * Asks for access to the mood with this id. If a record with value yes and type apply exists
	 * for this id and the current user, a request has already succeeded, so only the toast is
	 * shown and nothing is sent.
	 */
	private void applyforCheck(final long id) {
		boolean exist = CommonInfoDao.getInstance().find(id + "",
				"yes", "apply",
				CurrentUserInfo.getInstance().getUserInfo().getUserId());
		if (exist) {
			UtilComm.showToast(mContext, "已经申请,等待主人处理", false);
		} else {
			pd = new CustomProgressdialog(mContext, "提交中,请稍等", true, true);
			// Cancelling the dialog cancels the pending request through nRequestId; onCanceled
			// below then does nothing.
			pd.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					HttpRequestManager.cancelRequest(nRequestId);
				}
			});
			 nRequestId =RequestBeanMood.doGetMoodApply(id, true, new ResponseCallBack() {
						@Override
						public void onSuccess(int nTaskId,
								ResponseInfo responseInfo, Object objExtra) {
							// The record is saved only on success, so a failed request can be
							// tried again while a successful one is never resent.
							CommonInfoDao.getInstance().save(id + "",	"yes", "apply",
											CurrentUserInfo.getInstance().getUserInfo().getUserId());
							handler.sendEmptyMessage(0);

						}

						@Override
						public void onFailed(int nTaskId,
								ResponseInfo responseInfo, Object objExtra) {

							handler.sendEmptyMessage(1);
						}

						@Override
						public void onCanceled(int nTaskId) {
						}
					});
		}
	}
	
	
		}
