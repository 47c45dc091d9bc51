/*
 * Shows a drop-down menu of four chat actions about one other user and passes the chosen action to
 * the caller's Handler. The popup and its list are built on the first showWindow call and kept
 * until the popup is dismissed; the dismiss listener then clears popupWindow, so the next call
 * rebuilds the menu with fresh shield and friend state. Positions 0 to 2 only post message codes
 * 4, 5 and 6. Position 3 either deletes or adds a friend over HTTP, shows a progress dialog while
 * the request runs, and reports the outcome with code 12, 13 or 14. The local friend table and a
 * saved per-user record of earlier add requests decide which branch runs.
 */
package com.pellerex.homi.view.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.pellerex.homi.R;
import com.pellerex.homi.common.app.CurrentUserInfo;
import com.pellerex.homi.common.db.CommonInfoDao;
import com.pellerex.homi.common.db.GoodFriendInfoDao;
import com.pellerex.homi.common.http.HttpRequestManager;
import com.pellerex.homi.common.http.RequestBeanUser;
import com.pellerex.homi.common.http.ResponseCallBack;
import com.pellerex.homi.model.chat.GoodFriendInfo;
import com.pellerex.homi.model.other.ResponseInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天菜单弹窗
 */
public class ChatMenuDialog {
	private PopupWindow popupWindow = null;
	private View view;
	private ListView lv_group;
	private MenuAdapter groupAdapter;
	private List<String> groups;
	/**
	 * Reset to false whenever the popup is dismissed; callers read it through isOpen_state.
	 */
	private boolean open_state = false;
	private Context mContext;
	private Handler handler;

	private CustomProgressdialog pd;
	/**
	 * Id returned by the latest friend request and read by the progress dialog's dismiss listener
	 * to cancel that request; -1 until a request has been sent.
	 */
	private int nRequestId = -1;

	private int userId;

	private GoodFriendInfoDao goodFriendInfoDao = GoodFriendInfoDao.getInstance();

	/**
	 * Captured when the menu is built and reused by the click handler, so the label of item 3 and
	 * the action it runs stay in step.
	 */
	private boolean isFriend;

	public ChatMenuDialog(Context _mContext, Handler _handler, int userId) {
		this.userId = userId;
		mContext = _mContext;
		handler = _handler;
	}

	public void showWindow(View v, boolean isShield) {
		if (popupWindow == null) {
			LayoutInflater factory = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = factory.inflate(R.layout.chat_group_list, null);
			lv_group = (ListView) view.findViewById(R.id.lvGroup);
			groups = new ArrayList<String>();

			// The first label depends on isShield, but clicking it always posts code 4, so the
			// receiving handler has to know which state applies.
			if (isShield) {
				groups.add("解除屏蔽");
			} else {
				groups.add("屏蔽此人");
			}
			groups.add("举报此人");
			groups.add("清除消息");

			GoodFriendInfo goodFriendInfo = new GoodFriendInfo();
			goodFriendInfo.setFriendId(userId);
			goodFriendInfo.setUserId(CurrentUserInfo.getInstance().getUserInfo()
					.getUserId());
			// Needs the current user's id, so CurrentUserInfo must already hold a logged-in user.
			isFriend = goodFriendInfoDao.check(goodFriendInfo);

			if (isFriend) {
				groups.add("解除关系");
			} else {
				groups.add("加为好友");
			}

			popupWindow = new PopupWindow(view, LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			groupAdapter = new MenuAdapter(mContext, groups, "chat");
			lv_group.setAdapter(groupAdapter);
		}
		// These settings and listeners are applied on every call, including when the cached popup
		// is reused.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				setOpen_state(false);
				// Clearing the field here makes the next showWindow rebuild the list, so a changed
				// shield or friend state shows up.
				if (popupWindow != null) {
					popupWindow.dismiss();
					popupWindow = null;
				}
			}
		});
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// Places the popup directly below anchor v, shifted 120 px to the right of its left edge.
		popupWindow.showAsDropDown(v, 120, 0);

		// Position matches the order in which labels were added to groups, so the four cases
		// follow that list.
		lv_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				// Any exception from a branch is caught and printed; if it is thrown before the
				// dismiss at the end, the popup stays open.
				try {
					switch (position) {
					case 0:
						Message mg1 = Message.obtain();
						mg1.what = 4;
						handler.sendMessage(mg1);
						break;
					case 1:
						Message mg2 = Message.obtain();
						mg2.what = 5;
						handler.sendMessage(mg2);
						break;
					case 2:
						Message mg3 = Message.obtain();
						mg3.what = 6;
						handler.sendMessage(mg3);

						break;
					case 3:
						if (isFriend) {
							// Dismissing this progress dialog, including when the user cancels it,
							// cancels the request stored in nRequestId.
							pd = new CustomProgressdialog(mContext, "提交中,请稍等", true,
									true);
							pd.setOnDismissListener(new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface dialog) {
									HttpRequestManager.cancelRequest(nRequestId);
								}
							});
							// On success the local friend row is removed, a broadcast asks friend
							// lists to refresh, the progress dialog closes and code 13 is posted;
							// on failure code 14 is posted instead.
							nRequestId = RequestBeanUser.doGetRequestDeleteFriend(
									userId, true, new ResponseCallBack() {

										@Override
										public void onSuccess(int nTaskId,
												ResponseInfo responseInfo,
												Object objExtra) {
											goodFriendInfoDao.delete(
													CurrentUserInfo.getInstance()
															.getUserInfo()
															.getUserId(), userId);
											Intent intentFriend = new Intent();
											intentFriend.setAction("com.ho.in.mi.update.friendlist");
											mContext.sendBroadcast(intentFriend);

											pd.dismiss();
											handler.sendEmptyMessage(13);
										}

										@Override
										public void onFailed(int nTaskId,
												ResponseInfo responseInfo,
												Object objExtra) {
											pd.dismiss();
											handler.sendEmptyMessage(14);
										}

										@Override
										public void onCanceled(int nTaskId) {

										}
									});
						} else {
							// 验证是否 第一次操作
							boolean isFirstAdd = CommonInfoDao
									.getInstance()
									.find("friendId",
											new StringBuilder(String
													.valueOf(userId)).toString(),
											"addFriend",
											CurrentUserInfo.getInstance()
													.getUserInfo().getUserId());

							// When find reports a saved addFriend record for this friend, no
							// request is sent and code 12 is posted at once; otherwise the request
							// runs and, on success, saves that record so a repeated click skips
							// the network.
							if (!isFirstAdd) {
								pd = new CustomProgressdialog(mContext, "提交中,请稍等",
										true, true);
								pd.setOnDismissListener(new DialogInterface.OnDismissListener() {
									@Override
									public void onDismiss(DialogInterface dialog) {
										HttpRequestManager
												.cancelRequest(nRequestId);
									}
								});
								nRequestId = RequestBeanUser.doGetRequestAddFriend(
										userId, true, new ResponseCallBack() {

											@Override
											public void onSuccess(int nTaskId,
													ResponseInfo responseInfo,
													Object objExtra) {

												CommonInfoDao
														.getInstance()
														.save("friendId",
																String.valueOf(userId),
																"addFriend",
																CurrentUserInfo
																		.getInstance()
																		.getUserInfo()
																		.getUserId());

												pd.dismiss();
												handler.sendEmptyMessage(12);
											}

											@Override
											public void onFailed(int nTaskId,
													ResponseInfo responseInfo,
													Object objExtra) {
												pd.dismiss();
												handler.sendEmptyMessage(14);
											}

											@Override
											public void onCanceled(int nTaskId) {

											}
										});
							} else {
								handler.sendEmptyMessage(12);
							}

						}
						break;
					}

					// The menu closes after every handled click, even while a friend request is
					// still running; the progress dialog is a separate window.
					if (popupWindow != null) {
						popupWindow.dismiss();
						popupWindow = null;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		});
	}

	public boolean isOpen_state() {
		return open_state;
	}

	public void setOpen_state(boolean open_state) {
		this.open_state = open_state;
	}

	public PopupWindow getPopupWindow() {
		return popupWindow;
	}

	public void setPopupWindow(PopupWindow popupWindow) {
		this.popupWindow = popupWindow;
	}
}
