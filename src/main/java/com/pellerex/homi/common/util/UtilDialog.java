/*
 * Builds and shows the app's dialogs: a bottom-anchored menu, a report flow, alerts for account,
 * network and request errors, and an emoji grid bound to a text field. showReportDialog feeds
 * DialogItems into createBottomDialog, and choosing a reason calls submit, which sends the report,
 * keeps its request id in a shared static field so dismissing the progress dialog can cancel it,
 * and records the report locally on success. The alert helpers post their work through
 * runOnUiThread, so they can be called from callbacks on other threads.
 */
package com.pellerex.homi.common.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pellerex.homi.R;
import com.pellerex.homi.common.app.ApplicationData;
import com.pellerex.homi.common.app.CurrentUserInfo;
import com.pellerex.homi.common.db.CommonInfoDao;
import com.pellerex.homi.common.http.HttpRequestManager;
import com.pellerex.homi.common.http.RequestBeanSys;
import com.pellerex.homi.common.http.ResponseCallBack;
import com.pellerex.homi.model.other.ResponseInfo;
import com.pellerex.homi.view.dialog.CustomProgressdialog;
import com.pellerex.homi.view.dialog.DialogItem;
import com.pellerex.homi.view.dialog.OnItemClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UtilDialog {

	/**
	 * Holds the id of the most recent report request so the progress dialog's dismiss listener can
	 * cancel it; it is -1 before any request.
	 */
	private static int nRequestId = -1;

	public static void showReportDialog(final Context context,
			final int defendant, final int module, final long targetId) {

		List<DialogItem> mItems = new ArrayList<DialogItem>();

		mItems.add(new DialogItem(R.string.the_first_to_report_of_clues,
				R.layout.custom_bottom_dialog_normal) {
			@Override
			public void onClick() {
				String content = context.getResources().getString(
						R.string.the_first_to_report_of_clues);
				submit(content, context, defendant, module, targetId);
			}
		});

		mItems.add(new DialogItem(R.string.the_second_to_report_of_clues,
				R.layout.custom_bottom_dialog_normal) {
			@Override
			public void onClick() {
				String content = context.getResources().getString(
						R.string.the_second_to_report_of_clues);
				submit(content, context, defendant, module, targetId);
			}
		});

		mItems.add(new DialogItem(R.string.cancel,
				R.layout.custom_bottom_dialog_cancel));

		UtilDialog.createBottomDialog(context, mItems, R.style.CustomDialog);
	}

	private static void submit(String content, final Context context,
			int defendant, final int module, final long targetId) {
		final CustomProgressdialog pd = new CustomProgressdialog(context,
				"举报中...", true, true, true);
		// Dismissing the progress dialog, whether by the user or by the callbacks below, also
		// calls cancelRequest with the stored id.
		pd.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				pd.dismiss();
				HttpRequestManager.cancelRequest(nRequestId);
			}
		});
		nRequestId = RequestBeanSys.doGetReportResult(defendant, module,
				targetId, content, true, new ResponseCallBack() {

					@Override
					public void onSuccess(int nTaskId, ResponseInfo rspInfo,
							Object objExtra) {
						pd.dismiss();
						// Stores the target id, the text yes, the module and the current user's
						// id, recording the report locally.
						CommonInfoDao.getInstance().save(
								targetId + "",
								"yes",
								module + "",
								CurrentUserInfo.getInstance().getUserInfo()
										.getUserId());
						// The toast is posted through runOnUiThread so it shows on the UI thread
						// whichever thread delivers the callback; this cast requires context to be
						// an Activity.
						Activity activity = (Activity) context;
						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(context, "举报成功", Toast.LENGTH_SHORT)
										.show();
							}
						});
					}
					
					@Override
					public void onFailed(int nTaskId, ResponseInfo rspInfo,
							Object objExtra) {
						pd.dismiss();
						Activity activity = (Activity) context;
						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(context, "举报失败", Toast.LENGTH_SHORT)
										.show();
							}
						});
					}

					// Cancellation shows nothing; the progress dialog is closed by its own dismiss
					// path.
					@Override
					public void onCanceled(int nTaskId) {

					}
				});
	}

	public static void showAccountWorngDialog(final Activity activity,
			final String WoringReason) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				AlertDialog.Builder builder1 = new AlertDialog.Builder(activity);
				builder1.setIcon(R.drawable.icon);
				builder1.setTitle("温馨提示");
				builder1.setMessage(WoringReason);

				// The button only closes the dialog, since its listener does nothing.
				builder1.setPositiveButton("确定",
						new android.content.DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}

						});

				builder1.create().show();
			}
		});

	}

	public static void showNoNetWorkDialog(final Activity activity) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setIcon(R.drawable.icon);
				builder.setTitle("温馨提示");
				builder.setMessage(R.string.no_network);
				builder.setNegativeButton(R.string.cancel,
						new android.content.DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}

						});
				builder.setPositiveButton(R.string.setting,
						new android.content.DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Opens the system wireless settings screen; request code 0 is
								// what the activity's onActivityResult receives afterwards.
								activity.startActivityForResult(
										new Intent(
												Settings.ACTION_WIRELESS_SETTINGS),
										0);
							}

						});

				builder.create().show();
			}
		});
	}

	public static void showCommonErrorDialog(Activity activity,
			final ResponseInfo responseInfo, final Runnable runWithRetry,
			final Runnable runWithoutRetry) {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				String strErrorInfo = "";
				final boolean bNeedReTry;
				// Three status codes show the server message with a single OK button and no retry;
				// any other status shows the generic connection message with cancel and retry
				// buttons.
				if (responseInfo.getStatus() == 400001
						|| responseInfo.getStatus() == 400004
						|| responseInfo.getStatus() == 400007) {
					bNeedReTry = false;
					strErrorInfo = responseInfo.getMessage();
				} else {
					bNeedReTry = true;
					strErrorInfo = activity.getString(R.string.connect_message);
				}
				AlertDialog.Builder builder1 = null;
				builder1 = new AlertDialog.Builder(activity);
				builder1.setIcon(R.drawable.icon);
				builder1.setTitle("温馨提示");
				builder1.setMessage(strErrorInfo);
				if (bNeedReTry) {
					builder1.setNegativeButton("取消",
							new android.content.DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

								}

							});
				}
				builder1.setPositiveButton(bNeedReTry ? "重试" : "确定",
						new android.content.DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Exactly one of the two runnables is chosen per press by
								// bNeedReTry; a null runnable is skipped.
								if (bNeedReTry) {
									if (runWithRetry != null) {
										runWithRetry.run();
									}
								} else {
									if (runWithoutRetry != null) {
										runWithoutRetry.run();
									}
								}
							}

						});

				// Back cancels the dialog and consumes the key; in the no-retry case it also runs
				// runWithoutRetry, as the OK button does, while in the retry case neither runnable
				// runs.
				builder1.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						boolean bResult = false;
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							dialog.cancel();
							if (!bNeedReTry) {
								if (runWithoutRetry != null) {
									runWithoutRetry.run();
								}
							}
							bResult = true;
						}
						return bResult;
					}
				});
				builder1.create().show();
			}
		});
	}

	public static Dialog createBottomDialog(final Context context,
			final List<DialogItem> items, int themeid) {

		LayoutInflater inflator = LayoutInflater.from(context);
		LinearLayout dialogView = (LinearLayout) inflator.inflate(
				R.layout.custom_bottom_dialog_layout, null);
		Dialog customDialog = new Dialog(context, themeid);

		// Each item inflates its own layout, which must contain a TextView with id popup_text; the
		// click handler receives both the item and the dialog.
		for (DialogItem item : items) {
			LinearLayout itemView = (LinearLayout) LayoutInflater.from(context)
					.inflate(item.getViewId(), null);

			TextView textView = (TextView) itemView
					.findViewById(R.id.popup_text);
			textView.setText(item.getTextId());
			textView.setOnClickListener(new OnItemClick(item, customDialog));
			dialogView.addView(itemView);
		}

		// 设置Dialog的出现效果
		WindowManager.LayoutParams localLayoutParams = customDialog.getWindow()
				.getAttributes();
		localLayoutParams.x = 0;
		localLayoutParams.y = -1000;
		// Bottom gravity together with a very large minimum width keeps the menu stretched along
		// the bottom edge of the screen.
		localLayoutParams.gravity = Gravity.BOTTOM;
		dialogView.setMinimumWidth(10000);

		// Pushes the changed attributes to the window before the content view is set.
		customDialog.onWindowAttributesChanged(localLayoutParams);

		customDialog.setCanceledOnTouchOutside(true);
		customDialog.setCancelable(true);
		customDialog.setContentView(dialogView);

		// Shows only for an Activity that is not finishing; for any other context the dialog is
		// returned unshown and the caller must show it.
		if (context instanceof Activity) {
			Activity activity = (Activity) context;
			if (!activity.isFinishing()) {
				customDialog.show();
			}
		}

		return customDialog;
	}

	/**
	 * 在表情网格中列出表情（ApplicationData.emojiData），点击时把表情文字加到输入框
	 */
	public static void showFaceDlg(final Context context, GridView gridView, final EditText editText) {
		// Each map in this shared list must hold an Integer under coverId and a String under
		// MsgContext, or the casts below fail.
		final ArrayList<HashMap<String, Object>> faces = ApplicationData.emojiData;
		gridView.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return faces.size();
			}

			@Override
			public Object getItem(int position) {
				return faces.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Reuses the recycled view when it is an ImageView, otherwise creates a new one.
				ImageView imageView = (convertView instanceof ImageView) ? (ImageView) convertView
						: new ImageView(context);
				imageView.setImageResource((Integer) faces.get(position).get("coverId"));
				return imageView;
			}
		});
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// append adds the entry's text at the end of the field, not at the cursor
				// position.
				editText.append((String) faces.get(position).get("MsgContext"));
			}
		});
	}
}
