/*
 * Builds the cards of a horizontal Gallery on the main page. Position 0 is always a mood card,
 * filled from today's stored mood entry and the stored category record with id 0. Positions from 1
 * onward are topic categories: from the TopicClass list when one is given, otherwise looked up by
 * position through TopicClassifyInfoDao and drawn with the bundled drawables. Every text card
 * reads the shared NewMainActivity.index to pick which of a category's several titles to show,
 * falling back to the first title when the index is out of range. Card and image sizes come from
 * the screen-size bucket that UtilComm.getScrSize returns.
 */
package com.pellerex.homi.view.mainpage;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pellerex.homi.R;
import com.pellerex.homi.common.app.CurrentUserInfo;
import com.pellerex.homi.common.constants.ConstantsDate;
import com.pellerex.homi.common.db.MoodContentInfoDao;
import com.pellerex.homi.common.db.TopicClassifyInfoDao;
import com.pellerex.homi.common.parse.DataParseComm;
import com.pellerex.homi.common.util.ImageLoader;
import com.pellerex.homi.common.util.UtilComm;
import com.pellerex.homi.common.util.UtilDevice;
import com.pellerex.homi.model.topic.TopicCategoryInfo;

import java.util.Date;
import java.util.List;

/**
 *
 * 艺术长廊在主页碎片上排列显示
 *
 */
class GalleryAdapter extends BaseAdapter {

    private LayoutInflater mInflater ;
    private Context mContext;
    private int ScreenWidth = 0;
    private int ScreenHeight = 0;
    private List<TopicCategoryInfo> TopicClass;
    private int selectItem;
    private ImageLoader imageLoader;
    private TopicCategoryInfo infoMacth;
    /**
     * Large card images. With no list, position p uses entry p-1, so positions 1 to 12 cover all
     * twelve entries. With a list, the entry is chosen by getCategoryId()-1, so category ids must
     * lie in 1 to 12 or the lookup throws.
     */
    private int[] TopicCategoryId = {R.drawable.a1, R.drawable.a2, R.drawable.a3, R.drawable.a4,
                                     R.drawable.a5, R.drawable.a6, R.drawable.a7,R.drawable.a8,
                                     R.drawable.a9,R.drawable.a10, R.drawable.a11,R.drawable.a12};
    /**
     * Small icons, indexed exactly like TopicCategoryId so a card's image and icon always belong
     * to the same category.
     */
    private int[] TopicCategoryIconId = {R.drawable.b1, R.drawable.b2, R.drawable.b3, R.drawable.b4,
                                         R.drawable.b5, R.drawable.b6, R.drawable.b7,R.drawable.b8,
                                         R.drawable.b9,R.drawable.b10, R.drawable.b11,R.drawable.b12};

    /**
     * Only the list, the screen size and infoMacth are kept; getView reads infoMacth solely to
     * test it for null on the mood card.
     */
    public GalleryAdapter(Context context, int ScreenWidth, int ScreenHeight, List<TopicCategoryInfo> TopicClass,int status,TopicCategoryInfo infoMacth) {
        mInflater = LayoutInflater.from(context);
        mContext = context;
        this.ScreenWidth = ScreenWidth;
        this.ScreenHeight = ScreenHeight;
        this.TopicClass = TopicClass;
        imageLoader = new ImageLoader();
        this.infoMacth=infoMacth;
    }

    /**
     * The extra slot is the mood card at position 0. A null list gives 13, which is the mood card
     * plus one card for each of the twelve bundled drawables.
     */
    @Override
    public int getCount() {
        if (TopicClass == null) {
            return 13;
        } else {
            return TopicClass.size() + 1;
        }
    }

    /**
     * No data object is exposed; the item is just the boxed position.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Calls notifyDataSetChanged only when the value actually changes, so repeated calls with the
     * same index do not rebind every card.
     */
    public void setSelectItem(int selectItem) {
        if (this.selectItem != selectItem) {
            this.selectItem = selectItem;
            notifyDataSetChanged();
        }
    }

    /**
     * Uses the view-holder pattern: child views are found once per inflated card and reused
     * through the view's tag.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.gridview_item, null);
            holder = new ViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.griditem_head);
            holder.largeImage = (ImageView) convertView.findViewById(R.id.griditem_image);
            holder.introdus = (TextView) convertView.findViewById(R.id.griditem_introdus);
            holder.name = (TextView) convertView.findViewById(R.id.classify_name);
            holder.bg=(ImageView)convertView.findViewById(R.id.mai_bg);
            holder.progreBar=(ProgressBar)convertView.findViewById(R.id.classify_progrebar);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Reset first because a recycled view may still show the spinner that the position 0
        // branch can turn on.
        holder.progreBar.setVisibility(View.GONE);
        // On SDK strings starting with "4", the intro allows four lines and ends in an ellipsis;
        // on any other SDK it is limited to three lines.
        if(UtilDevice.getSDK().startsWith("4")){
            UtilComm.log("这是4.0的系统");
            holder.introdus.setSingleLine(false);
            holder.introdus.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
            holder.introdus.setMaxLines(4);
        }else{
            holder.introdus.setMaxLines(3);
        }
        UtilComm.log("UtilComm.getScrSize(ScreenWidth) ="+UtilComm.getScrSize(ScreenWidth));
        // -1 is MATCH_PARENT for the image width. For example, in bucket 1 on a 720x1280 screen
        // the image is 320 high and the card is 570 by 960.
        if(UtilComm.getScrSize(ScreenWidth)==0){
            holder.largeImage.setLayoutParams(new RelativeLayout.LayoutParams(-1, 160));
            convertView.setLayoutParams(new Gallery.LayoutParams(ScreenWidth - 130, ScreenHeight - 200));
        }else if(UtilComm.getScrSize(ScreenWidth)==1){
            holder.largeImage.setLayoutParams(new RelativeLayout.LayoutParams(-1, 320));
            convertView.setLayoutParams(new Gallery.LayoutParams(ScreenWidth - 150, ScreenHeight - 320));
        }else if(UtilComm.getScrSize(ScreenWidth)==2){
            holder.largeImage.setLayoutParams(new RelativeLayout.LayoutParams(-1, 620));
            convertView.setLayoutParams(new Gallery.LayoutParams(ScreenWidth - 150, ScreenHeight - 400));
        }else{
            holder.largeImage.setLayoutParams(new RelativeLayout.LayoutParams(-1, 800));
            convertView.setLayoutParams(new Gallery.LayoutParams(ScreenWidth - 150, ScreenHeight - 600));
        }
        // The mood card. Its record is the category entry stored under id 0 for the current user.
        if(position==0){
            TopicCategoryInfo info=TopicClassifyInfoDao.getInstance().find(CurrentUserInfo.getInstance().getUserInfo().getUserId(), 0);
            UtilComm.log("NewMainActivity.info ="+info);
            holder.largeImage.setBackgroundResource(R.drawable.a13);
            holder.image.setBackgroundResource(R.drawable.b0);
            holder.name.setText("现实映射");
            // These three calls only log. Each repeats the MoodContentInfoDao lookup, which the
            // branch conditions below also repeat.
            UtilComm.log("NewMainActivity.今天的登陆的时间 ="+UtilComm.formatDate(MoodContentInfoDao.getInstance().find(CurrentUserInfo.getInstance().getUserInfo().getUserId()).getMoodContentTime(), "yyyy-MM-dd HH:mm:ss"));
            UtilComm.log("NewMainActivity.今天的登陆的间隔="+UtilComm.countDays(UtilComm.formatDate(MoodContentInfoDao.getInstance().find(CurrentUserInfo.getInstance().getUserInfo().getUserId()).getMoodContentTime(),"yyyy-MM-dd HH:mm:ss"), ConstantsDate.DF_NORMAL.format(new Date())));
            UtilComm.log("NewMainActivity.今天的登陆的心情 ="+ MoodContentInfoDao.getInstance().find(CurrentUserInfo.getInstance().getUserInfo().getUserId()).getMoodContent());
            // Characters 0–9 of a "yyyy-MM-dd HH:mm:ss" string are the full date, so year, month
            // and day of month are compared here.
            if(!ConstantsDate.DF_NORMAL.format(new Date()).subSequence(0,10).equals(UtilComm.formatDate(MoodContentInfoDao.getInstance().find(CurrentUserInfo.getInstance().getUserInfo().getUserId()).getMoodContentTime(),"yyyy-MM-dd HH:mm:ss").subSequence(0,10))){
                // Shown when the stored mood entry is not dated today.
                holder.introdus.setText("亲，今天还不知道你心情怎样哦，无法根据你的心情映射出你可能遇到的问题！（点击填写）");
            }else if(UtilComm.countDays(UtilComm.formatDate(MoodContentInfoDao.getInstance().find(CurrentUserInfo.getInstance().getUserInfo().getUserId()).getMoodContentTime(),"yyyy-MM-dd HH:mm:ss"), ConstantsDate.DF_NORMAL.format(new Date())) == 0 && TextUtils.isEmpty(MoodContentInfoDao.getInstance().find(CurrentUserInfo.getInstance().getUserInfo().getUserId()).getMoodContent())){
                // Reached when the mood entry is dated today, countDays also gives 0, and the mood
                // text is empty.
                holder.introdus.setText("亲，今天你最新的心情没描述，无法为你映射出您可能遇到的问题！（点击补填）");
            }else
            if(info!=null&&!TextUtils.isEmpty(info.getFiveTitle())){
                // The titles are joined by "##". With "A##B##C", index 1 shows "B", while index 3
                // fails the length check (2 >= 3 is false) and shows "A".
                String temp[]= UtilComm.split(info.getFiveTitle(),"##");
                Log.d("TAG","NewMainActivity info.getFiveTitle():"+info.getFiveTitle());
                Log.d("TAG","NewMainActivity temp.length :"+temp.length);
                if(temp.length-1>=NewMainActivity.index){
                    holder.introdus.setText(temp[NewMainActivity.index]);
                }else{
                    holder.introdus.setText(temp[0]);
                }
            }else if(NewMainActivity.index ==0&&info==null){
                // With no stored record at index 0, the card shows only the spinner, as if its
                // titles are still to come.
                holder.progreBar.setVisibility(View.VISIBLE);
                holder.introdus.setText("");
            }else if(infoMacth==null){
                // No matching info was passed in, so the intro stays blank.
                holder.introdus.setText("");
            }else{
                holder.progreBar.setVisibility(View.GONE);
                // Reached when a record exists but has no titles, and infoMacth is not null.
                holder.introdus.setText("亲，今天你最新的心情描述不够详细，无法为你映射出你可能遇到的问题！（点击修改）");
            }
        }else{
            if(TopicClass==null){
                // With no list, each card's record is fetched by its position. A missing record
                // leaves both the name and the intro blank.
                TopicCategoryInfo info=TopicClassifyInfoDao.getInstance().find(CurrentUserInfo.getInstance().getUserInfo().getUserId(),position);
                holder.largeImage.setBackgroundResource(TopicCategoryId[position-1]);
                holder.image.setBackgroundResource(TopicCategoryIconId[position-1]);
                holder.name.setText(info==null?"":info.getName());
                if(info==null){
                    holder.introdus.setText("");
                }else{
                    // Same rule as the mood card: the index picks a title if it exists, otherwise
                    // the first title is used. temp must not be empty.
                    String temp[]= DataParseComm.getClassify(info.getFiveTitle());
                    if(temp.length-1>=NewMainActivity.index){
                        holder.introdus.setText(info==null?"":temp[NewMainActivity.index]);
                    }else{
                        holder.introdus.setText(temp[0]);
                    }
                }
            }else{
                // Without an image URL, bundled drawables are chosen by position. With a URL, both
                // images go through ImageLoader, which is passed the bundled drawable for the
                // category id.
                if (TextUtils.isEmpty(TopicClass.get(position - 1).getCategoryImageUrl())) {
                    holder.largeImage.setBackgroundResource(TopicCategoryId[(position - 1)]);
                    holder.image.setBackgroundResource(TopicCategoryIconId[(position - 1)]);
                } else {
                    imageLoader.displayImage(TopicClass.get(position - 1).getCategoryImageUrl(), mContext, holder.largeImage,TopicCategoryId[(TopicClass.get(position-1).getCategoryId()-1)]);
                    imageLoader.displayImage(TopicClass.get(position - 1).getCategoryIconUrl(), mContext, holder.image,TopicCategoryIconId[(TopicClass.get(position-1).getCategoryId()-1)]);
                }
                holder.name.setText(TopicClass.get(position - 1).getName());
                UtilComm.log("TopicClass.get(position - 1) NewMainActivity.index ="+NewMainActivity.index);
                // getTopicCategoryInfoList must be non-empty for every category, since the
                // fallback reads entry 0.
                if (TopicClass.get(position - 1).getTopicCategoryInfoList().size()-1>= NewMainActivity.index) {
                    holder.introdus.setText(TopicClass.get(position - 1).getTopicCategoryInfoList().get(NewMainActivity.index).getTitle());
                } else {
                    holder.introdus.setText(TopicClass.get(position - 1).getTopicCategoryInfoList().get(0).getTitle());
                }
            }
        }
        return convertView;
    }

    /**
     * Holds one card's child views. It is stored with setTag so recycled cards skip the
     * findViewById calls.
     */
    class ViewHolder {
        ImageView image, largeImage,bg;
        TextView name, introdus;
        ProgressBar progreBar;
    }
}
