/*
 * A progress dialog built on CustomDialog that shows a spinner and an optional message from
 * dialog_progress_layout, and can show itself from its constructor. No view is passed to the
 * parent, so the parent's dimming is skipped and this class sets its own content.
 */
package com.pellerex.homi.view.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pellerex.homi.R;

public class CustomProgressdialog extends CustomDialog {

    private String message = null;
    private ProgressBar progress;
    private boolean cancelable = false;
    /**
     * When false, onKeyDown swallows every key, including Back, so the dialog can't be cancelled
     * from the keyboard.
     */
    private boolean cancloes = true;

    public CustomProgressdialog(Context context, String msg, boolean CanceledOnTouchOutside, boolean show, boolean cancloes) {
        super(context);
        message = msg;
        // Despite the parameter name, this value is passed to setCancelable; touching outside is
        // always turned off in onCreate.
        cancelable = CanceledOnTouchOutside;
        this.cancloes = cancloes;
        // show() runs onCreate on first display, so the fields above must be assigned before this
        // call.
        if (show) {
            show();
        }
    }

    public CustomProgressdialog(Context context, String msg, boolean CanceledOnTouchOutside, boolean show) {
        this(context, msg, CanceledOnTouchOutside, show, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setCanceledOnTouchOutside(false);
        this.setCancelable(cancelable);
        this.setContentView(R.layout.dialog_progress_layout);
        TextView tv = (TextView) this.findViewById(R.id.dialog_progress_layout_message);
        progress = (ProgressBar) this.findViewById(R.id.dialog_progress_layout_progressBar);
        // A null or empty message keeps whatever text the layout defines.
        if (message != null && !"".equals(message)) {
            tv.setText(message);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false reports the key as unhandled, so the dialog neither cancels nor
        // dismisses.
        return cancloes ? super.onKeyDown(keyCode, event) : false;
    }

    /**
     * progress is set only in onCreate, so calling this before the dialog has been shown throws a
     * NullPointerException.
     */
    public void setHideProgress() {
        progress.setVisibility(View.GONE);

    }

    public void setMsg(String strMsg) {
        // The message view exists only after onCreate, so this has the same precondition as
        // setHideProgress.
        TextView tv = (TextView) this.findViewById(R.id.dialog_progress_layout_message);
        tv.setText(strMsg);
    }

}
