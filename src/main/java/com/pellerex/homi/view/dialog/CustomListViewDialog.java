/*
 * Shows a list dialog of string items with optional subtitles and an optional marker showing the
 * currently selected value. The constructors store their arguments and call show(), which runs
 * onCreate right away, so the views exist once the constructor returns. Callers then attach an
 * item listener and a title through the two setters, which rely on those views.
 */
package com.pellerex.homi.view.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pellerex.homi.R;

/**
 * 自定义 ListDialog 对话框
 */
public class CustomListViewDialog extends CustomDialog {

    private ListView listView;
    private String[] item = null;
    private Context context = null;
    private TextView titleTextView;
    /**
     * Stays null when the two-argument constructor is used and is passed to the adapter as is.
     */
    private String[] subTitle;
    private String selectedContent;

    public CustomListViewDialog(final Context context, String[] item) {
        super(context);
        this.item = item;
        this.context = context;
        this.setCanceledOnTouchOutside(true);
        // show() runs onCreate synchronously, which sets listView and titleTextView before
        // setOnItemClickListener or setTitleView can be called.
        super.show();
    }
    public CustomListViewDialog(final Context context, String[] item,String[] subTitle,String selectedContent) {
        super(context);
        this.item = item;
        this.subTitle=subTitle;
        this.context = context;
        this.selectedContent=selectedContent;
        this.setCanceledOnTouchOutside(true);
        super.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_listview_layout);
        titleTextView = (TextView) this.findViewById(R.id.dialog_layout_title);
        listView = (ListView) this.findViewById(R.id.dialog_listview_layout_listview);
        listView.setAdapter(new DialogListViewAdapter(context, this.item,subTitle));
        // Returns true for every key event, so the list consumes all keys; only the release of the
        // back key cancels the dialog.
        listView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        CustomListViewDialog.this.cancel();
                    }
                }
                return true;
            }
        });
        // A null or empty selectedContent leaves the marker text and icon at whatever visibility
        // the layout gives them.
        if(selectedContent!=null && !"".equals(selectedContent)){
            TextView tv_selected=(TextView) findViewById(R.id.dialog_listview_layout_tv);
        	tv_selected.setText(selectedContent);
             tv_selected.setVisibility(View.VISIBLE);
             ImageView iv_selected=(ImageView) findViewById(R.id.dialog_listview_layout_iv);
             iv_selected.setVisibility(View.VISIBLE);
    	}
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.listView.setOnItemClickListener(onItemClickListener);
    }

    public void setTitleView(String v) {
        titleTextView.setText(v);
    }
}
