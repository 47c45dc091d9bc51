/*
 * Shows the current user's mood statistics as a bar chart, one bar per mood with its share in
 * percent, for one of four time ranges picked on a timeline. Cached chart JSON is loaded from the
 * local database and drawn first, then a network request replaces the cache and redraws. Data
 * loading waits for the first pre-draw pass, because bar heights are scaled to the chart
 * background's measured height. The range can be chosen by tapping a timeline point or dragging
 * the slider, which snaps to the nearest point. Rows are drawn by the inner adapter, and each
 * adapter is handed to the list through the handler.
 */
package com.pellerex.homi.view.home;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pellerex.homi.R;
import com.pellerex.homi.common.app.ActivityManager;
import com.pellerex.homi.common.app.CurrentUserInfo;
import com.pellerex.homi.common.db.MoodChartCacheInfoDao;
import com.pellerex.homi.common.http.RequestBeanMood;
import com.pellerex.homi.common.http.ResponseCallBack;
import com.pellerex.homi.common.parse.DataParseMood;
import com.pellerex.homi.common.util.UtilComm;
import com.pellerex.homi.model.mood.MoodChartCacheInfo;
import com.pellerex.homi.model.mood.MoodChartInfo;
import com.pellerex.homi.model.mood.MoodConfigureInfo;
import com.pellerex.homi.model.other.ResponseInfo;
import com.pellerex.homi.view.BaseActivity;
import com.pellerex.homi.view.custom.LinearLayoutForListView;
import com.pellerex.homi.view.custom.TitleBarView;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 心情图表
 */
public class MyselfMoodsChartActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener{

    private TitleBarView titleBarView;

    /**
     * Custom list container that receives each new ChartAdapter through the handler.
     */
    private LinearLayoutForListView mListView;
    private ChartAdapter mAdapter;

    /**
     * The four clickable timeline points, in range order: two weeks, one month, two months, all.
     */
    private LinearLayout mTwoWeekMoodsLayout, mOneMonthMoodsLayout, mTwoMonthMoodsLayout, mAllmoodsLayout;
    /**
     * Draggable marker whose left margin gives the selected timeline point.
     */
    private ImageView mSlidingImageView;
    /** 图表 */
    private RelativeLayout mChartBgLayout; 
    /**
     * Usable bar area in pixels. Zero means the chart has not been measured yet, which is what
     * lets the pre-draw listener run its setup only once.
     */
    private int mListViewHeight = 0;
    /** 单位刻度 */
    private Double mUnit = 3.0; 
    /** 选中项下标 */
    private int mSelectIndex = 0; 
    /**
     * Horizontal distance in pixels between neighbouring timeline points, used for point
     * placement, slider clamping and snapping.
     */
    private int mWidth;
    /** 时间轴图片 */
    private ImageView mPromptAllImageView, mPromptTwoWeekImageview, mPromptOneMonthImageView, mPromptTwoMonthImageView; 
    /**
     * Labels under the timeline points; the selected one is recoloured by selectIndex.
     */
    private TextView mTimeTwoWeekTextView, mTimeOneMonthTextView, mTimeTwoMonthTextView, mTimeAllTextView;
    /**
     * Shows the total of all mood sums in the current range; the adapter's getCount writes it.
     */
    private TextView mMoodCountTextView;

    /** 统计时间 */
    private TextView mStatisticalTimeTextView; 

    /** 数据加载中 / 数据请求出错 */
    private RelativeLayout mLoadingLayout, mLoadingFailLayout;
    private ImageView mLoadingImageView;
    /**
     * Frame animation taken from the loading image's background; it is started, stopped and
     * restarted as the loading overlay is shown or hidden.
     */
    private AnimationDrawable mAnimationDrawable;
    private Button mLoadingAgainButton;

    private Activity mActivity;

    /**
     * Layout params shared by every move of the slider marker. Taps and drags change leftMargin on
     * this one object and reapply it.
     */
    private RelativeLayout.LayoutParams mLayoutParams;

    /**
     * Parsed result of the latest cache read or network response; it stays null until one of them
     * succeeds.
     */
    private MoodChartInfo mMoodChartInfo; // 心情图表返回值
    /**
     * True when a cached chart was drawn, so a failed request keeps the cached chart instead of
     * showing the failure layout.
     */
    private boolean isCache = false; // 有无缓存
    /**
     * Guards against starting a second request while one is in flight; every callback of the
     * request clears it.
     */
    private boolean isLoading = false; // 是否正在下载数据

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityManager.getInstance().pushActivity(this);
        setContentView(R.layout.myself_moods_chart_layout);

        mActivity = this;

        // Only builds views here. Data loading and listeners wait for the chart's first pre-draw
        // pass, set up in initView.
        initView();
    }

    /**
     * Draws the cached chart for the current user if one exists, otherwise shows the loading
     * overlay; a fresh request is made in both branches.
     */
    private void initData() {
        // 从数据库获取数据
        MoodChartCacheInfo moodChartCacheInfo = MoodChartCacheInfoDao.getInstance().find(CurrentUserInfo.getInstance().getUserInfo().getUserId());
        // An empty cached content string counts as no cache.
        if(!TextUtils.isEmpty(moodChartCacheInfo.getChartContent())) {
            mMoodChartInfo = DataParseMood.parseNearlyMoods(moodChartCacheInfo.getChartContent());
            // The first adapter always uses the two-week list, matching the initial selection
            // index 0.
            mAdapter = new ChartAdapter(mActivity, mMoodChartInfo.getNearlyTwoWeeksMoodsList());
            // The handler sets the adapter on the list afterwards, on the main looper.
            handler.sendEmptyMessage(1);
            isCache = true;
            // The cached path adds its own prefix and uses a different time formatter from the
            // network path.
            mStatisticalTimeTextView.setText("统计时间截止至" + UtilComm.commentTimeFormat(mMoodChartInfo.getStatAt()));
            // Unlike onResume and the retry button, this call does not check isLoading.
            getChartData();
        } else {
            mLoadingLayout.setVisibility(View.VISIBLE);
            isCache = false;
            getChartData();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // Refreshes the chart each time the screen comes back to the foreground, unless a request
        // is still running.
        super.onResume();
        // 获取最近心情图表
        if(!isLoading) {
            getChartData();
        }
    }

    // 请求网络获取最近心情图表
    private void getChartData() {
        // Sets the in-flight flag before the request starts; each callback clears it again.
        isLoading = true;
        RequestBeanMood.doGetNearlyMoods(true, new ResponseCallBack() {

            @Override
            public void onSuccess(int nTaskId, final ResponseInfo responseInfo, Object objExtra) {
                // The callback's thread is not assumed, so all view and field work is moved to the
                // UI thread.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        isLoading = false;
                        // 保存所有心情图表数据至数据库
                        MoodChartCacheInfo moodChartCacheInfo = new MoodChartCacheInfo();
                        // The raw response text is cached as it is, keyed by today's date and the
                        // user id, and parsed again on the next cold start.
                        moodChartCacheInfo.setChartContent(responseInfo.getResult()); 
                        moodChartCacheInfo.setDate(UtilComm.getToday());
                        moodChartCacheInfo.setUserId(CurrentUserInfo.getInstance().getUserInfo().getUserId());
                        MoodChartCacheInfoDao.getInstance().save(moodChartCacheInfo);

                        mMoodChartInfo = DataParseMood.parseNearlyMoods(responseInfo.getResult());
                        //获取心情统计时间
                        mStatisticalTimeTextView.setText(UtilComm.moodsChartTimeFormat(mMoodChartInfo.getStatAt())); 

                        // Rebuilds the adapter for whichever range is selected (0 two weeks, 1 one
                        // month, 2 two months, 3 all) and sums that list into mTempCount first.
                        switch(mSelectIndex) {
                        case 0:
                            getCount(mMoodChartInfo.getNearlyTwoWeeksMoodsList());
                            mAdapter = new ChartAdapter(mActivity, mMoodChartInfo.getNearlyTwoWeeksMoodsList());
                            break;
                        case 1:
                            getCount(mMoodChartInfo.getNearlyOneMonthMoodsList());
                            mAdapter = new ChartAdapter(mActivity, mMoodChartInfo.getNearlyOneMonthMoodsList());
                            break;
                        case 2:
                            getCount(mMoodChartInfo.getNearlyTwoMonthMoodsList());
                            mAdapter = new ChartAdapter(mActivity, mMoodChartInfo.getNearlyTwoMonthMoodsList());
                            break;
                        case 3:
                            getCount(mMoodChartInfo.getAllMoodsList());
                            mAdapter = new ChartAdapter(mActivity, mMoodChartInfo.getAllMoodsList());
                            break;
                        }
                        // mCount holds the total last computed by the shown adapter. The new
                        // adapter is handed to the list only when the fresh total differs, so an
                        // unchanged total does not redraw or re-run the bar animation.
                        if(mTempCount != mCount) {
                            handler.sendEmptyMessage(1);
                        }
                        // Clears whichever overlay is showing once data has arrived.
                        if(mLoadingLayout.getVisibility() == View.VISIBLE) {
                            mLoadingLayout.setVisibility(View.GONE);
                            mAnimationDrawable.stop();
                        }
                        if(mLoadingFailLayout.getVisibility() == View.VISIBLE) {
                            mLoadingFailLayout.setVisibility(View.GONE);
                        }
                    }
                });

            }

            @Override
            public void onFailed(int nTaskId, ResponseInfo responseInfo, Object objExtra) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        isLoading = false;
                        // With a cached chart on screen a failure changes nothing; without one the
                        // spinner is replaced by the retry layout.
                        if(!isCache) {
                            mLoadingLayout.setVisibility(View.GONE);
                            mAnimationDrawable.stop();
                            mLoadingFailLayout.setVisibility(View.VISIBLE);
                        }
                    }
                });

            }

            @Override
            public void onCanceled(int nTaskId) {
                // Only the flag is reset here, without a hop to the UI thread, since no view is
                // touched.
                isLoading = false;
            }

        });
    }

    /**
     * Finds the views, places the four timeline points at fixed steps of mWidth, starts the
     * loading animation and registers the pre-draw hook that starts data loading.
     */
    private void initView() {
        titleBarView = (TitleBarView) findViewById(R.id.title_bar);
        titleBarView.setTitle("心情图形", "", false, "");
        titleBarView.iconShow(true, false);

        mListView = (LinearLayoutForListView) findViewById(R.id.lv);

        mTwoWeekMoodsLayout = (LinearLayout) findViewById(R.id.ll_two_week_moods);
        mOneMonthMoodsLayout = (LinearLayout) findViewById(R.id.ll_one_month_moods);
        mTwoMonthMoodsLayout = (LinearLayout) findViewById(R.id.ll_two_month_moods);
        mAllmoodsLayout = (LinearLayout) findViewById(R.id.ll_all_moods);
        mPromptAllImageView = (ImageView) findViewById(R.id.iv_prompt_all);
        mPromptTwoWeekImageview = (ImageView) findViewById(R.id.iv_prompt_two_week);
        mPromptOneMonthImageView = (ImageView) findViewById(R.id.iv_prompt_one_month);
        mPromptTwoMonthImageView = (ImageView) findViewById(R.id.iv_prompt_two_month);
        mSlidingImageView = (ImageView) findViewById(R.id.iv_sliding);
        mTimeTwoWeekTextView = (TextView) findViewById(R.id.tv_time_two_week);
        mTimeOneMonthTextView = (TextView) findViewById(R.id.tv_time_one_month);
        mTimeTwoMonthTextView = (TextView) findViewById(R.id.tv_time_two_month);
        mTimeAllTextView = (TextView) findViewById(R.id.tv_time_all);
        mStatisticalTimeTextView = (TextView) findViewById(R.id.tv_statistical_time);
        mMoodCountTextView = (TextView) findViewById(R.id.tv_mood_count);
        // Screen width minus a 24dp margin on each side, split into three gaps. Example: 1080px
        // wide at density 3 gives (1080 - 2*72) / 3 = 312px per gap.
        mWidth = (getResources().getDisplayMetrics().widthPixels - UtilComm.dip2px(getApplicationContext(), 24.0f) * 2) / 3;
        //设置时间轴布局位置
        RelativeLayout.LayoutParams params_on2 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params_on2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params_on2.leftMargin = 0;
        mTwoWeekMoodsLayout.setLayoutParams(params_on2);

        RelativeLayout.LayoutParams params_two = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params_two.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        // Points after the first sit one pixel left of each multiple of mWidth. These are the same
        // margins the slider snaps to in onClick and onTouch.
        params_two.leftMargin = mWidth - 1;
        mOneMonthMoodsLayout.setLayoutParams(params_two);

        RelativeLayout.LayoutParams params_three = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params_three.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params_three.leftMargin = mWidth * 2 - 1;
        mTwoMonthMoodsLayout.setLayoutParams(params_three);

        RelativeLayout.LayoutParams params_four = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params_four.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params_four.leftMargin = mWidth * 3 - 1;
        mAllmoodsLayout.setLayoutParams(params_four);

        // 滑动时间轴
        mLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The slider starts with leftMargin 0, on the two-week point, matching mSelectIndex 0.
        mLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

        // 图表
        mChartBgLayout = (RelativeLayout) findViewById(R.id.rl_chart_bg);
        mLoadingLayout = (RelativeLayout) findViewById(R.id.rl_data_loading);
        mLoadingFailLayout = (RelativeLayout) findViewById(R.id.rl_data_loading_fail);
        mLoadingImageView = (ImageView) findViewById(R.id.iv_load);
        mLoadingAgainButton = (Button) findViewById(R.id.btn_load_again);

        // Assumes the loading image's background is an AnimationDrawable; the cast fails
        // otherwise.
        mAnimationDrawable = (AnimationDrawable) mLoadingImageView.getBackground();
        // Started in a post so the animation begins after the view is attached.
        mLoadingImageView.post(new Runnable() {

            @Override
            public void run() {
                mAnimationDrawable.start();
            }
        });

        // 图表高度确定后再加载数据
        ViewTreeObserver vto = mChartBgLayout.getViewTreeObserver();
        // The listener stays registered and returns true every time, so drawing goes on; the
        // height check makes its body run only on the first pass.
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                if(mListViewHeight == 0){
                    // Chart background height minus 15dp is the tallest a bar can be.
                    mListViewHeight = mChartBgLayout.getHeight() - UtilComm.dip2px(mActivity, 15.0f);
                    // Pixels per percentage point. Example: a 415px background at density 2 gives
                    // 415 - 30 = 385px and a unit of 3.85, so a bar at 25% is about 96px tall.
                    mUnit = mListViewHeight / 100.0;
                    // Loading and listeners start only here, so taps and drags before the first
                    // draw are not handled.
                    initData();
                    setListener();
                }
                return true;
            }
        });
    }

    /**
     * Attaches the timeline taps, the retry button, the slider drag and the title bar's back
     * action, which closes the screen.
     */
    private void setListener() {
        mTwoWeekMoodsLayout.setOnClickListener(this);
        mOneMonthMoodsLayout.setOnClickListener(this);
        mTwoMonthMoodsLayout.setOnClickListener(this);
        mAllmoodsLayout.setOnClickListener(this);
        mLoadingAgainButton.setOnClickListener(this);
        mSlidingImageView.setOnTouchListener(this);

        titleBarView.setLeftViewListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Each timeline point moves the slider to its snap position and switches the range only when
     * the index actually changes; the retry button shows the spinner again and requests if no
     * request is running.
     */
    @Override
    public void onClick(View v) {
        int tempIndex = 0;
        switch(v.getId()){
        case R.id.ll_two_week_moods:
            tempIndex = mSelectIndex;
            mSelectIndex = 0;
            if(tempIndex != mSelectIndex) {
                mLayoutParams.leftMargin = 0;
                mSlidingImageView.setLayoutParams(mLayoutParams);
                // 选中
                selectIndex(mSelectIndex);
            }
            break;
        case R.id.ll_one_month_moods:
            tempIndex = mSelectIndex;
            mSelectIndex = 1;
            if(tempIndex != mSelectIndex){
                mLayoutParams.leftMargin = mWidth - 1;
                mSlidingImageView.setLayoutParams(mLayoutParams);
                // 选中
                selectIndex(mSelectIndex);
            }
            break;
        case R.id.ll_two_month_moods:
            tempIndex = mSelectIndex;
            mSelectIndex = 2;
            if(tempIndex != mSelectIndex){
                mLayoutParams.leftMargin = mWidth * 2 - 1;
                mSlidingImageView.setLayoutParams(mLayoutParams);
                // 选中
                selectIndex(mSelectIndex);
            }
            break;
        case R.id.ll_all_moods:
            tempIndex = mSelectIndex;
            mSelectIndex = 3;
            if(tempIndex != mSelectIndex){
                mLayoutParams.leftMargin = mWidth * 3 - 1;
                mSlidingImageView.setLayoutParams(mLayoutParams);
                // 选中
                selectIndex(mSelectIndex);
            }
            break;
        case R.id.btn_load_again:
            // 重新获取图表数据
            mLoadingLayout.setVisibility(View.VISIBLE);
            // The overlay was hidden and its animation stopped when the failure layout appeared,
            // so both are turned back on here.
            mAnimationDrawable.start();
            mLoadingFailLayout.setVisibility(View.GONE);
            if(!isLoading) {
                getChartData();
            }
            break;
        }
    }
    /**
     * mCount is the total of the list in the shown adapter, written by ChartAdapter.getCount.
     * mTempCount is the total of the freshly fetched list for the selected range, written by
     * getCount below.
     */
    private int mCount, mTempCount = 0;

    // 计算图表总数
    private void getCount(List<MoodConfigureInfo> list) {
        // Sums getSum over every item; a null list leaves the total at 0.
        mTempCount = 0;
        if(list != null){
            int size = list.size();
            for(int i = 0; i < size; i++) {
                mTempCount += list.get(i).getSum();
            }
        }
    }

    /**
     * Highlights the chosen timeline point and, when parsed data holds a list for that range,
     * swaps in a new adapter. With no data yet only the highlight changes.
     */
    private void selectIndex(int index) {
        switch(index) {
        case 0:
            // 最近两周
            mSelectIndex = 0;
            // All four points are reset first so exactly one stays highlighted.
            resetTimeLine();
            mPromptTwoWeekImageview.setImageResource(R.drawable.chart_timeline_selected);
            mTimeTwoWeekTextView.setTextColor(getResources().getColor(R.color.timeline_selected_color));
            if(mMoodChartInfo != null && mMoodChartInfo.getNearlyTwoWeeksMoodsList() != null) {
                mAdapter = new ChartAdapter(mActivity, mMoodChartInfo.getNearlyTwoWeeksMoodsList());
                handler.sendEmptyMessage(1);
            }
            break;
        case 1:
            // 最近一个月
            mSelectIndex = 1;
            resetTimeLine();
            mPromptOneMonthImageView.setImageResource(R.drawable.chart_timeline_selected);
            mTimeOneMonthTextView.setTextColor(getResources().getColor(R.color.timeline_selected_color));
            if(mMoodChartInfo != null && mMoodChartInfo.getNearlyOneMonthMoodsList() != null) {
                mAdapter = new ChartAdapter(mActivity, mMoodChartInfo.getNearlyOneMonthMoodsList());
                handler.sendEmptyMessage(1);
            }
            break;
        case 2:
            // 最近两个月
            mSelectIndex = 2;
            resetTimeLine();
            mPromptTwoMonthImageView.setImageResource(R.drawable.chart_timeline_selected);
            mTimeTwoMonthTextView.setTextColor(getResources().getColor(R.color.timeline_selected_color));
            if(mMoodChartInfo != null && mMoodChartInfo.getNearlyTwoMonthMoodsList() != null) {
                mAdapter = new ChartAdapter(mActivity, mMoodChartInfo.getNearlyTwoMonthMoodsList());
                handler.sendEmptyMessage(1);
            }
            break; 
        case 3:
            // 总体
            mSelectIndex = 3;
            resetTimeLine();
            mPromptAllImageView.setImageResource(R.drawable.chart_timeline_selected);
            mTimeAllTextView.setTextColor(getResources().getColor(R.color.timeline_selected_color));
            if(mMoodChartInfo != null && mMoodChartInfo.getAllMoodsList() != null) {
                mAdapter = new ChartAdapter(mActivity, mMoodChartInfo.getAllMoodsList());
                handler.sendEmptyMessage(1);
            }
            break;
        }
    }

    /**
     * Puts every timeline image and label back to the unselected look.
     */
    private void resetTimeLine() {
        mPromptAllImageView.setImageResource(R.drawable.chart_timeline_normal);
        mPromptTwoWeekImageview.setImageResource(R.drawable.chart_timeline_normal);
        mPromptOneMonthImageView.setImageResource(R.drawable.chart_timeline_normal);
        mPromptTwoMonthImageView.setImageResource(R.drawable.chart_timeline_normal);
        mTimeTwoWeekTextView.setTextColor(getResources().getColor(R.color.timeline_normal_color));
        mTimeOneMonthTextView.setTextColor(getResources().getColor(R.color.timeline_normal_color));
        mTimeTwoMonthTextView.setTextColor(getResources().getColor(R.color.timeline_normal_color));
        mTimeAllTextView.setTextColor(getResources().getColor(R.color.timeline_normal_color));
    }


    /**
     * Every message, whatever its what, only hands the current mAdapter to the list. Created on
     * the main thread, it runs that work on the main looper.
     */
    Handler handler = new Handler(){
        @Override
        public void dispatchMessage(Message msg) {
            if(mAdapter != null) {
                mListView.setAdapter(mAdapter);
            }
        }
    }; 

    /**
     * Raw x of the previous touch event, stored whole because of the int cast, so each move adds
     * only the distance since the last event.
     */
    float down_x = 0;

    /**
     * Drags the slider along the timeline and, on release, snaps it to the nearest point and
     * switches range if the point changed. It returns true to consume the whole gesture.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if(event.getAction() == MotionEvent.ACTION_DOWN){
            down_x = (int) event.getRawX();
        } else if(event.getAction() == MotionEvent.ACTION_MOVE){
            float move_x = (int) event.getRawX();
            float distance_x = move_x - down_x;
            // Re-reads the slider's own params so the drag starts from its current margin.
            mLayoutParams = (RelativeLayout.LayoutParams) mSlidingImageView.getLayoutParams();
            int s = mLayoutParams.leftMargin;
            mLayoutParams.leftMargin = (int)(s + distance_x);
            // The margin is clamped to 0 .. 3*mWidth-1, the first and last snap positions.
            if((int)(s + distance_x) >= mWidth * 3) {
                mLayoutParams.leftMargin = mWidth * 3 - 1;
            }
            if((int)(s + distance_x) <= 0) {
                mLayoutParams.leftMargin = 0;
            }
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    mSlidingImageView.setLayoutParams(mLayoutParams);
                }
            });
            // Moving the anchor makes the next move relative to this position.
            down_x = move_x;
        } else if(event.getAction() == MotionEvent.ACTION_UP){
            // Snap borders are the half-way points between timeline points, using integer halves.
            // With mWidth 312 they are 156, 468 and 780: a margin of 500 snaps to index 2 at
            // margin 623.
            int index = mSelectIndex;
            mLayoutParams = (RelativeLayout.LayoutParams) mSlidingImageView.getLayoutParams();
            int s = mLayoutParams.leftMargin;
            // 松手时吸附到最近的时间点
            if(s < mWidth / 2) {
                mLayoutParams.leftMargin = 0;
                mSelectIndex = 0;
            } else if(s < mWidth / 2 * 3) {
                mLayoutParams.leftMargin = mWidth - 1;
                mSelectIndex = 1;
            } else if(s < mWidth / 2 * 5) {
                mLayoutParams.leftMargin = mWidth * 2 - 1;
                mSelectIndex = 2;
            } else {
                mLayoutParams.leftMargin = mWidth * 3 - 1;
                mSelectIndex = 3;
            }

            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    mSlidingImageView.setLayoutParams(mLayoutParams);
                }
            });

            // The chart is rebuilt only when the snap lands on a different range than before the
            // drag.
            if(index != mSelectIndex) {
                // 选中
                selectIndex(mSelectIndex);
            }
        }
        return true;
    }

    /**
     * Builds one bar row per mood. As a side effect it writes the outer total count and its label,
     * and it reads that total to size the bars and percentages.
     */
    public class ChartAdapter extends BaseAdapter {

        Activity mContext;
        List<MoodConfigureInfo> list;

        public ChartAdapter(Activity context,List<MoodConfigureInfo> list){
            this.mContext = context;
            this.list = list;
        }

        /**
         * Recomputes mCount from this adapter's list and shows it. getView divides by mCount, so
         * this count must be read before the rows are built.
         */
        @Override
        public int getCount() {
            mCount = 0;
            if (list != null) {
                int size = list.size();
                for (int i = 0; i < size; i++) {
                    mCount += list.get(i).getSum();
                }
            }
            mMoodCountTextView.setText(""+mCount); 
            // A null list gives an empty chart.
            return list != null ? list.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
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

                // Inflated without a parent, and the row is reused through the Holder tag.
                convertView = mContext.getLayoutInflater().inflate(
                        R.layout.moods_chart_adapter_item, null);
                holder.tv_title = (TextView) convertView
                        .findViewById(R.id.title);
                holder.tv_chart = (TextView) convertView.findViewById(R.id.tv_chart);
                holder.tv_percent = (TextView) convertView.findViewById(R.id.tv_percent);

                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            // 设置条形图高度
            int height = (int) ( mUnit * list.get(position).getSum() * 100 / mCount);
            // Height is the unit times the item's share in percent: mUnit * sum * 100 / total.
            // When both the sum and the total are zero, the double division gives NaN, which the
            // int cast turns into 0.
            holder.tv_chart.setHeight(height);

            // 添加平移动画:fromXDelta toXDelta fromYDelta toYDelta
            TranslateAnimation animation = new TranslateAnimation(0.0f, 0.0f, height, 0.0f);
            //动画的执行时间
            final int time = 800;
            // The bar slides up from its own height below to its final place over 800 ms.
            animation.setDuration(time);
            animation.setRepeatCount(0);//动画的反复次数
            animation.setRepeatMode(0);//设置反复模式

            // Captured for the listener, which sets the text only after the animation ends.
            final TextView percentTextView = holder.tv_percent;

            // Rows with a zero sum get no animation and show 0.0% straight away.
            if(list.get(position).getSum() == 0) {
                if(mCount == 0 || list.get(position).getSum() == 0){
                    percentTextView.setText("0.0%");
                } else {
                    percentTextView.setText("" + new DecimalFormat("0.0%").format(list.get(position).getSum() / mCount));
                }
            } else {
                holder.tv_chart.setAnimation(animation);
                animation.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation arg0) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation arg0) {
                    }

                    // The percentage appears when the rise finishes. It reads the list and mCount
                    // at that moment, not when the row was built.
                    @Override
                    public void onAnimationEnd(Animation arg0) {
                        if(mCount == 0 || list.get(position).getSum() == 0){
                            percentTextView.setText("0.0%");
                        } else {
                            // A row holding the whole total uses the format without decimals,
                            // giving 100%. Other rows keep one decimal, for example a ratio of
                            // 0.25 shows as 25.0%.
                            if(list.get(position).getSum() == mCount) {
                                percentTextView.setText(""
                                        + new DecimalFormat("0%").format(list.get(position).getSum() / mCount));
                            } else {
                                percentTextView.setText(""
                                        + new DecimalFormat("0.0%").format(list.get(position).getSum() / mCount));
                            }
                        }
                    }
                });
            }

            // Every reused row sets its bar visible, title and percent again, so nothing is left
            // over from the row it held before.
            holder.tv_chart.setVisibility(View.VISIBLE);
            holder.tv_title.setText(list.get(position).getName());

            return convertView;
        }

        /**
         * Holds the title, bar and percent views of one row, stored as the row view's tag.
         */
        class Holder {
            TextView tv_title;
            TextView tv_chart,tv_percent;
        }
    }

}
