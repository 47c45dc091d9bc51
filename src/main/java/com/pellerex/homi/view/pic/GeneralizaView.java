/*
 * Shows a full-screen background that slides slowly to the left, with a wrapped quote drawn over
 * it; a leftward swipe opens the main tab screen and later closes the host activity. init picks a
 * local background and quote, then starts a thread that asks for mood statistics (which can
 * replace the quote) and for a figure list that fills NetBmp and TempwhisperStr. Each onDraw moves
 * the image by MoveSpeed, asks updateApp whether its right edge has been reached, and redraws
 * itself. At the end, mHandler plays a fade animation that selects the next background and quote
 * by index. NetBmp and NetNum are written by the download callbacks and read on the drawing side.
 */
package com.pellerex.homi.view.pic;

import java.io.IOException;
import java.io.InputStream;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.pellerex.homi.R;
import com.pellerex.homi.common.app.CurrentUserInfo;
import com.pellerex.homi.common.http.RequestBeanMood;
import com.pellerex.homi.common.http.ResponseCallBack;
import com.pellerex.homi.common.parse.DataParseMood;
import com.pellerex.homi.common.util.UtilComm;
import com.pellerex.homi.common.util.UtilDevice;
import com.pellerex.homi.common.util.UtilImage;
import com.pellerex.homi.common.util.UtilRes;
import com.pellerex.homi.model.mood.MoodFigureList;
import com.pellerex.homi.model.other.MoodUserNumInfo;
import com.pellerex.homi.model.other.ResponseInfo;
import com.pellerex.homi.view.MainTabActivity;

public class GeneralizaView extends View {

	private Context context;  
	
	/**
	 * Controls whether onDraw moves the background. It is cleared when the image's right edge is
	 * reached and set again when the fade animation ends.
	 */
	private boolean isDraw = true;
	
	public  boolean isRun = true; 
	
	/**
	 * Set by the first leftward swipe, so the main screen is started once per view.
	 */
	private boolean isSwiped = false;
	
	/**
	 * Filled from UtilDevice screen metrics in init, not from the view's measured size.
	 */
	private int Width,Height;
	
	/**
	 * NetNum counts the filled slots of NetBmp. It also shifts the index into BgId once index
	 * passes the network slots.
	 */
	private int NetNum;//从网络获取到的壁纸数量		
	
	public  Bitmap filp_bitmap;
	/**
	 * Static, so every instance of this view shares the current background.
	 */
	public static Bitmap bmp;  
	Canvas M_canvas;  
	
	/**
	 * alpha here is the horizontal draw offset of bmp: it starts at 0 and decreases by MoveSpeed
	 * each frame. index picks the slot used for the next background and quote.
	 */
	private int 
			alpha,           //透明度
			start_x,stop_x, //滑动的起始和终止X
			start_y,stop_y,//滑动的起始和终止Y
			random = 0  ,//现在背景的随机数 
			MoveSpeed = 2,//移动速度
			handelCount = 0,//控制线程句柄  
			index;//背景切换++-标识 
	
	private Bitmap[] NetBmp   = new Bitmap[8] ;//长度为8的网络网络背景
	
	private String 
			      whisper,  //寄语
			      TempwhisperStr[]  = new String[8];//长度为8的网络网络背景对应的寄语
	/**
	 * Eight local quotes. At start only entry 0 or 1 is chosen; later entries are used by index
	 * when no network quote exists for that slot.
	 */
	private String whisperStr[] = new String[]{					  
									"开心的时候要想起我，难受的时候要记得你还有我！",
									"有时候，我们注定活得很累，并非生活过于刻薄，而是我们太容易被外界的氛围所感染，被他人的情绪所左右！",
									"没有不可治愈的伤痛，没有不能结束的沉沦，所有失去的，会以另一种方式归来！",
									"决定我们成为什么样人的，不是我们的能力，而是我们的选择！\n- by邓布利多",
									"生活难免要受些委屈和伤害，与其耿耿于怀郁郁寡欢，倒不如坦坦荡荡泰然处之。只有经受住狂风与暴雨的洗礼，才能练就波澜不惊的淡定。\n- by  Via",
									"在物欲横流且充满诱惑的社会里，最大的幸福莫过于守住一颗淡定而宁静的心，丢下一切包袱，超越自己，打开心窗！\n -by悟光法师",
									"想获得成功和幸福，想过得快乐和欢欣，首先要把失败，不幸，挫折和痛苦读懂。\n- by佚名",
									"人在烦恼中是控制不了自己的，烦恼不仅伤害了你，也伤害了当事者，认识到这个道理，就会从对立仇恨转为同情。\n-by 智慧观察"
							};  
	
	/**
	 * Three local backgrounds, used at start (entry 0 or 1) and after the network images in the
	 * cycle.
	 */
	private int[] BgId = { R.drawable.recommend_howorld_default_bg1, R.drawable.recommend_howorld_default_bg2,
			R.drawable.recommend_howorld_default_bg3 };

	protected Animation animation;
	public GeneralizaView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
			init();
	}

	public GeneralizaView(Context context) {
		super(context);
		this.context=context;
			init();
	}

	/**
	 * Math.random() * 2 truncates to 0 or 1, so the first background and quote always come from
	 * the first two entries. The fetch thread starts before the bitmaps are read, so a network
	 * reply can overwrite whisper at any time.
	 */
	public void init(){
		Width    =  UtilDevice.getScreenWidth(context);
		Height   =  UtilDevice.getScreenHeight(context);
		random   =  (int)(Math.random() * 2);
		alpha    =  0;
		index    =  1; 
		whisper  =  whisperStr[random];
	
		getMoodFigureBg();//下载UI数据或者处理本地图片							
		
		textpaint =  new TextPaint();				
		
		 bmp        =   readBitMap(context,BgId[random]);
		 filp_bitmap=   readBitMap(context, R.drawable.generaliza_filp);  	
	}
	
	/**
	 * Draws the background with its vertical centre on the screen's; for example, a
	 * 1000-pixel-tall image on an 800-pixel screen is drawn at y = -100. The flip image is drawn
	 * at the right edge, also vertically centred.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		M_canvas = canvas;
		if (M_canvas != null){    
			
         UtilComm.log("Mini", "MoveSpeed；-----------=" + MoveSpeed);   
		     if(isDraw)alpha -= MoveSpeed;
		        // The end check runs before drawing, so a frame at the edge still shows the old
		        // image while the fade is being posted.
		        updateApp(Width,bmp.getWidth());
  		         M_canvas.drawBitmap(bmp, alpha,-(bmp.getHeight()-Height)/2, null);//同背影  
		         M_canvas.drawBitmap(filp_bitmap, (Width-filp_bitmap.getWidth()), (Height-filp_bitmap.getHeight())/2, null);    
		     //寄语  
		         textpaint.setColor(Color.WHITE);
		         textpaint.setAntiAlias(true); 		                                                                                                                                                                                                                                     
		         textpaint.setShadowLayer(3,2,2,Color.BLACK);	             
		        
		         StaticLayout Bigmylayout = null ;
				 
		         UtilComm.log("Mini", "画bmp；checkScreenWidth-----------=" + checkScreenWidth());     
		         UtilComm.log("Mini", "画bmp；alpha-----------=" + alpha);  
		        
		         // Text size, wrap width and position follow the width group: over 480 px uses 30
		         // px text in 450 px at (65, 820); 321–480 uses 22/350 at (45, 520); 320 or less
		         // uses 16/250 at (25, 320).
		         if(checkScreenWidth() == 0){ 
		        	   textpaint.setTextSize(30);
		             Bigmylayout= new StaticLayout(whisper, textpaint, 450, Layout.Alignment.ALIGN_NORMAL, 1,(float)1.0, true);
		        	 M_canvas.translate(65, 820);
		         }
		         else if(checkScreenWidth() == 1){
		        	 textpaint.setTextSize(22);
		        	 Bigmylayout= new StaticLayout(whisper, textpaint, 350, Layout.Alignment.ALIGN_NORMAL, 1,(float)1.0, true);
		        	 M_canvas.translate(45, 520);
		         }
		         else{
		        	 textpaint.setTextSize(16);
		        	 Bigmylayout= new StaticLayout(whisper, textpaint, 250, Layout.Alignment.ALIGN_NORMAL, 1,(float)1.0, true);
		        	 M_canvas.translate(25, 320);
		         }
		             Bigmylayout.draw(M_canvas);
		        // Each frame sleeps 10 ms on the drawing thread and then invalidates, so the view
		        // keeps redrawing for as long as it is shown.
		        try {   
			          Thread.sleep(10); 
					  invalidate();
		        } catch (InterruptedException e) { 
						e.printStackTrace();	 
				}
			           
			}  
	}

	/**
	 * Builds a copy in which opacity falls linearly with pixel order from number percent down to a
	 * floor of 10. For example, with number 100 the first pixel gets 255 and the pixel halfway
	 * through the array gets about 127. The result is a new ARGB_8888 bitmap.
	 */
	public static Bitmap setAlpha(Bitmap sourceImg, int number) {
		int[] argb = new int[sourceImg.getWidth() * sourceImg.getHeight()];
		sourceImg.getPixels(argb, 0, sourceImg.getWidth(), 0, 0, sourceImg.getWidth(), sourceImg.getHeight());

		int alpha = number*255/100;

		double ApLa = (double)alpha/(double)argb.length;
		for (int i = 0; i < argb.length; i++) {
			if((alpha - ApLa*i )>10){
				argb[i] = (((int)(alpha - ApLa*i )) << 24) | (argb[i] & 0x00FFFFFF); 
			}else{
				argb[i] = (0x0A000000) | (argb[i] & 0x00FFFFFF);
			}
		}
		sourceImg = Bitmap.createBitmap(argb, sourceImg.getWidth(), sourceImg.getHeight(),Bitmap.Config.ARGB_8888);
		return sourceImg;
	}
	
	/**
	 * Maps the screen width to a layout group; for example, 720 gives 0, 480 gives 1 and 320 gives
	 * 2.
	 */
	private int checkScreenWidth() {
		int DetailButtonWidGroupId = 1;
		if(Width > 480) {
			DetailButtonWidGroupId = 0;
		}else{
			if(Width > 320)DetailButtonWidGroupId = 1;
		    else if(Width <=320)DetailButtonWidGroupId = 2;
		}
		return DetailButtonWidGroupId;
	}
	
	private TextPaint textpaint;
	
	/**
	 * Runs both requests one after the other on a new thread. An exception from the first request
	 * skips the second.
	 */
	private void getMoodFigureBg(){
		
			new Thread(new Runnable() {							
							@Override
							public void run() {
								try {			
										getMoodinfo();	//下载寄语
										DownMoodFigureBg();	 //下载UI数据或者处理本地图片
									} catch (Exception e) {
										e.printStackTrace();
									}
							}
						}).start();							
	}
	    
	/**
	 * 背景滚动到尽头时通知切换
	 */
	public  void updateApp(int screen,int bmpScreen) {		
		        // The image's right edge reaches the screen edge when the offset is -(imageWidth -
		        // screenWidth). For example, a 1200 px image on a 720 px screen stops at -480,
		        // after 240 frames at 2 px each.
		        if(alpha <= -(bmpScreen-screen)){				        
				        handelCount = 1;  
				        isDraw = false;	
						Message message = Message.obtain(); 
				        message.what = handelCount;
				        mHandler.sendMessage(message);	
		           }				
			    else{	
			             // Messages with what 0 cause no action in mHandler. They are only sent
			             // while the image is still sliding.
			             Message message = Message.obtain(); 
				         message.what = 0;
				         mHandler.sendMessage(message);
			           }		
		    } 
	
	private Handler mHandler = new Handler() {
		// Only what == 1 does anything. Case 1 falls into default, which just breaks.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {	
			     case 1:	 	       
			    	      load_start_Animation();	      
	            default:
                   break;
			}
		}
	};
		
	/**
	 * 播放动画
	 */
	private void load_start_Animation() {		
			// The next image and quote are chosen here using the index before the listener
			// increments it. The offset is reset at once, so the next frame leaves the end branch
			// of updateApp.
			animation = AnimationUtils.loadAnimation(context,R.anim.my_alpha_action);  //透明度原点改变
		    startAnimation(animation);
		    
		    animation.setAnimationListener(new Animation.AnimationListener() {
					
		    		
					@Override
					public void onAnimationStart(Animation animation) {
						
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						// onAnimationEnd resumes sliding and moves index on for the following
						// switch.
						isDraw = true; 
						index++;
						
						// The cycle length depends on how many network images were loaded. NetNum
						// 2 gives 4, and more than 4 gives 7, the last of NetBmp's eight slots.
						// index goes back to 0 once it passes that length.
						int BGNum = NetNum > 4 ? 7: NetNum + 2;
						if(index > BGNum) {			
							index = 0;					
						}					
					}
				});					
		    
		    /** 有从网络获取到的壁纸则使用，否则使用本地背景 */
		    UtilComm.log("动画播放完毕index。。。。。 =" + index);
		    // Network slots come first, then the local images. With NetNum 0, index cycles 1, 2, 0
		    // and reads BgId[1], BgId[2], BgId[0]. With NetNum 3, indexes 0–2 use NetBmp and 3–5
		    // use BgId[0..2].
		    if(NetBmp[index] == null)
		    	bmp = readBitMap(context,BgId[index-NetNum]);
		    else
		    	bmp = NetBmp[index];
		    
		    /** 有从网络获取到的寄语则使用，否则使用本地寄语 */
		    if(TextUtils.isEmpty(TempwhisperStr[index]))
		    	whisper = whisperStr[index];
		    else
		    	whisper = TempwhisperStr[index];
		    
		    alpha = 0;
		    Message message = Message.obtain(); 
	        message.what = 0;
	        mHandler.sendMessage(message);
	}
	
	/**
	 * Decodes a resource as RGB_565, which uses two bytes per pixel and drops alpha. The stream is
	 * closed in finally, even when decoding throws.
	 */
	public static Bitmap readBitMap(Context context, int resId){        
		        BitmapFactory.Options opt = new BitmapFactory.Options();       
		           opt.inPreferredConfig = Bitmap.Config.RGB_565;       
		           opt.inPurgeable = true;       
		           opt.inInputShareable = true;
		           //获取资源图片       
		    InputStream is = context.getResources().openRawResource(resId);       
		    try {
		    	return BitmapFactory.decodeStream(is,null,opt); 
		    } finally {
		    	try {
		    		is.close();
		    	} catch (IOException e) {
		    		e.printStackTrace();
		    	}
		    }
		    }
	
	//获取心情气泡信息
	public void getMoodinfo(){
		   // Status 200001 marks success. The result is parsed into three user counts that replace
		   // the current quote with a four-line message. On failure, the local quote for the
		   // current index is used instead.
		   RequestBeanMood.doGetMoodinfo(true, new ResponseCallBack() {
				//有返回数据
				@Override
				public void onSuccess(int nTaskId, final ResponseInfo responseInfo,
						Object objExtra) {
					UtilComm.log("MoodFigureList responseInfo.getStatus()   ="+responseInfo.getStatus());

					if (responseInfo.getStatus() == 200001) {//成功
						MoodUserNumInfo mooduserInfo =
						DataParseMood.getMoodUserInfo(responseInfo.getResult());
						whisper ="今天\n"+mooduserInfo.getNumOfSameMoodUser()
             					 +"人跟您现在的心情一样\n"+mooduserInfo.getNumOfMatchMoodUser()
             					 +"人今天可能能帮到您调节好心情\n"+mooduserInfo.getNumOfSameExperienceUser()
             			         +"人可能遇到过跟您类似的问题";
		            }	
		   
				}
				
				@Override
				public void onFailed(int nTaskId, ResponseInfo responseInfo,
							Object objExtra) {
						whisper = whisperStr[index];
				}

				@Override
				public void onCanceled(int nTaskId) {
					
				}		
			});
		
	}
	
	//获取心情气泡背景图片 
	public void DownMoodFigureBg(){
		    // For each figure, any quote goes into TempwhisperStr. The image is looked up on
		    // external storage under /homi/image/mood/, named by the MD5 of its figure URL. If it
		    // is missing, it is downloaded and then loaded with the argument 480, but only when
		    // storage is mounted and writable and Wi-Fi is active. Each bitmap that loads goes
		    // into the next free NetBmp slot.
		    RequestBeanMood.doGetMoodFigure(true, new ResponseCallBack() {
				//有返回数据
				@Override
				public void onSuccess(int nTaskId, final ResponseInfo responseInfo,
						Object objExtra) {

					if (responseInfo.getStatus() == 200001) {//成功  
						MoodFigureList moodFigure =
						DataParseMood.getMoodFigureList(responseInfo.getResult());
					
						UtilComm.log("MoodFigureList moodFigure.getUserInfoList().size()  ="+moodFigure.getUserInfoList().size());

						   //得到所有的背景图片
						for(int i=0;i < moodFigure.getUserInfoList().size();i++){
							
							/**动漫暂时没有寄语（还是没有）把寄语的顺序往后移一个*/														  					    							
							if(!TextUtils.isEmpty(moodFigure.getUserInfoList().get(i).getWhisper())){
									// Items with a whisper write one slot later, at i+1. The last
									// slot, i = 7, keeps its own index.
									TempwhisperStr[i<7?(i+1):i] = (new StringBuilder()
																.append(moodFigure.getUserInfoList().get(i).getWhisper())
																.append("\n")//换一行
																.append(TextUtils.isEmpty(moodFigure.getUserInfoList().get(i).getWhisperAuthor()) ? ""
																		: "-"+moodFigure.getUserInfoList().get(i).getWhisperAuthor())).toString();
							}							
							
							  String filePath = UtilComm.getMD5Str(moodFigure.getUserInfoList().get(i).getFigure());
							  Bitmap b = UtilImage.createBitmapFormSdcard(context,UtilRes.getFilePath("/homi/image/mood/"+filePath));
		
							  if(b == null){
									UtilComm.log("MoodFigureList UtilDevice.isWifiActive(context)  ="+UtilDevice.isWifiActive(context));
									UtilComm.log("MoodFigureList Environment.getExternalStorageDirectory() ="+Environment.getExternalStorageDirectory().canWrite());
									UtilComm.log("MoodFigureList EnvironmentgetExternalStorageState()  ="+Environment.getExternalStorageState());
								
									if((Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
										&&(Environment.getExternalStorageDirectory().canWrite())
										&&(UtilDevice.isWifiActive(context))){
										//下载图片到sd卡
										int i1 = UtilRes.downLoadFileToSdcard(
																					context,
																					moodFigure.getUserInfoList().get(i).getFigure(), 
																					"/homi/image/mood/", 
																					filePath);
										UtilComm.log("MoodFigureList 下载成功代码  ="+i1);
										// A return value of 0 from downLoadFileToSdcard is taken
										// as a finished download. Any other value leaves the slot
										// unfilled.
										if(i1 == 0){												
											   String mCurDownPicFilePath =  UtilRes.getFilePath("/homi/image/mood/"+filePath);
											   if(mCurDownPicFilePath != null){
												   // 取得本地图片
											         b = UtilImage.createBitmapFormSdcard(context, mCurDownPicFilePath,480);
											         if(b != null){
											        	 NetBmp[NetNum] = b;
											        	 NetNum++;
											         }
											   }
										  }
									}
								}
								else{
									UtilComm.log("MoodFigureList NetNum ＝" +NetNum);
									UtilComm.log("MoodFigureList b.getWidth() ＝" +b.getWidth());
									UtilComm.log("MoodFigureList b.getHeight() ＝" +b.getHeight());
									/** 然后把背景图片放在数组*/
									NetBmp[NetNum] = b;
									NetNum++;
								}						
						  }
					}
				}
				@Override
				public void onFailed(int nTaskId, ResponseInfo responseInfo,Object objExtra) {}

				@Override
				public void onCanceled(int nTaskId) {
				}
			});
	}

	 
     @Override 
	 public boolean onTouchEvent(MotionEvent event) { 
		// Returns true for every action, so this view receives the full gesture.
		switch (event.getAction() & MotionEvent.ACTION_MASK) { 
		 case MotionEvent.ACTION_DOWN:          //手指按下事件  
				  start_x = (int) event.getX(); 
				  // start_x is relative to the view, as stop_x is during a move, while ACTION_UP
				  // stores raw screen coordinates in stop_x and stop_y.
				  start_y = stop_y - this.getTop(); 
								  break; 
		 case MotionEvent.ACTION_MOVE:			//滑动的过程，滑动距离足够时进入主界面		  
				  // stop_x takes the current X, so the 150-pixel test measures a leftward swipe
				  // from this press. The main screen is opened only once.
				  stop_x = (int) event.getX();
				  if(!isSwiped && start_x - stop_x > 150){
					  isSwiped = true;
					  menuOpenMainTabActivity();
					  recycleBitmap(bmp);//释放biap（非常重要）
				  }
				  break; 
		 case MotionEvent.ACTION_POINTER_UP:
								  break; 
		 case MotionEvent.ACTION_UP:            //手指抬起 （停止移动） 
				  stop_x = (int) event.getRawX(); 
				  stop_y = (int) event.getRawY();
								  break; 
		 default: 
								  break; 
						  } 
		return true; 
     } 
     /** 
      * 启动MainTabActivity，延时关闭当前Activity 
      */ 
     private void menuOpenMainTabActivity() {  	
    	 // The context must be an Activity for the transition and the delayed finish. The host is
    	 // closed 1000 ms after MainTabActivity starts, using a fade-in and push-left-out
    	 // transition.
    	 CurrentUserInfo.isLoadingIn = true;
         Intent intent = new Intent(context, MainTabActivity.class); 
         context.startActivity(intent); 
         ((Activity) context).overridePendingTransition(R.anim.my_alpha_action, R.anim.push_left_out);	        			
         Handler mHendler = new Handler();
         mHendler.postDelayed(RefreshRunComplete,1000); 	
     }   
            
     /**
      * Finishes the host activity and resets the offset. Any exception is only printed.
      */
     private Runnable RefreshRunComplete=new Runnable() {  
         @Override
		public void run() {
				try {
					 ((Activity) context).finish();alpha = 0;
				} catch (Exception e) {
					e.printStackTrace();			
				}
         }  
     };
         
        public void recycleBitmap(Bitmap bitmap) {
        	if (bitmap != null && !bitmap.isRecycled()) {
					 }
		}

		
}
