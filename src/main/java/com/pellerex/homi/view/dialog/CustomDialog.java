/*
 * A Dialog that attaches to the topmost activity, drops the window background, and, when a view
 * was handed over before creation, shows that view with the screen behind it dimmed. onCreate
 * reads the view only once, so setView has to come before the first show.
 */
package com.pellerex.homi.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.pellerex.homi.R;

public class CustomDialog extends Dialog {

    private View view = null;

    public CustomDialog(Context context) {
        // The context must be an Activity, because getParent casts it; any other Context fails
        // with a ClassCastException here.
        super(CustomDialog.getParent(context));
        getWindow().setBackgroundDrawableResource(R.drawable.blank);
    }

    /**
     * Walks up to the top-level activity when the given activity is embedded as a child.
     */
    private static Context getParent(Context context) {

        // The cast is repeated at each level, so every parent in the chain must be an Activity as
        // well.
        Activity mContext = (Activity) context;

        if (mContext.isChild()) {
            mContext = (Activity) CustomDialog.getParent(mContext.getParent());
        }
        return mContext;
    }

    public void setView(View view) {
        this.view = view;
    }

    public void setViewPosition() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Without a view, neither content nor dimming is applied here, which leaves subclasses to
        // set their own layout. A dimAmount of 0.6 darkens what lies behind the dialog by 60%.
        if (this.view != null) {
            this.setContentView(this.view);
            WindowManager.LayoutParams layout = this.getWindow().getAttributes();
            layout.dimAmount = 0.6f;
            this.getWindow().setAttributes(layout);
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }

    }
}
