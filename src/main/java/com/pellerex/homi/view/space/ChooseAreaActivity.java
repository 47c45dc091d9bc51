/*
 * Lets the user set their home province and city, either from the device's located address or by
 * picking from a province list and then a city list, and saves the choice with a user-info update
 * request. onCreate builds the views, then getData, then setListener; getData registers three
 * listeners with the shared LocationManager and either shows a cached address or starts locating.
 * The flags isGetAddress, getAddressFail and canClick are shared between the tap handler on the
 * address line and the location callbacks, and they decide whether a tap relocates, saves or does
 * nothing. On success, saveArea returns "province city" to the caller, updates the cached user
 * info, sends a refresh broadcast and finishes. onDestroy removes the listeners that getData
 * added.
 */
package com.pellerex.homi.view.space;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.LocationListener;
import com.baidu.mapapi.MKAddrInfo;
import com.baidu.mapapi.MKBusLineResult;
import com.baidu.mapapi.MKDrivingRouteResult;
import com.baidu.mapapi.MKGeneralListener;
import com.baidu.mapapi.MKPoiResult;
import com.baidu.mapapi.MKSearchListener;
import com.baidu.mapapi.MKSuggestionResult;
import com.baidu.mapapi.MKTransitRouteResult;
import com.baidu.mapapi.MKWalkingRouteResult;
import com.pellerex.homi.R;
import com.pellerex.homi.common.app.CurrentUserInfo;
import com.pellerex.homi.common.app.LocationManager;
import com.pellerex.homi.common.db.AreaDao;
import com.pellerex.homi.common.http.HttpRequestManager;
import com.pellerex.homi.common.http.RequestBeanUser;
import com.pellerex.homi.common.http.ResponseCallBack;
import com.pellerex.homi.common.util.UtilComm;
import com.pellerex.homi.common.util.UtilDialog;
import com.pellerex.homi.model.other.AreaInfo;
import com.pellerex.homi.model.other.ResponseInfo;
import com.pellerex.homi.model.req.ReqUpdateUserInfo;
import com.pellerex.homi.view.BaseActivity;
import com.pellerex.homi.view.adapter.CityAdapter;
import com.pellerex.homi.view.custom.TitleBarView;
import com.pellerex.homi.view.dialog.CustomProgressdialog;

import java.util.List;

/**
 *  更改所在地界面(省市选择)
 *
 */
public class ChooseAreaActivity extends BaseActivity{
	private Context mContext;//上下文
	private ListView mProvinceListView,mCityListView,mDistrictListView;
	private CityAdapter cityAdapter,provinceAdapter;
	/**
	 * Id returned by doUpdateUserInfo, kept so the progress dialog's dismiss listener can cancel
	 * that request; it is -1 until the first save.
	 */
	private int nRequestId=-1;
	private AreaDao areaDao;
	/**
	 * saveArea sends mPronvinceStr and mCityStr as they stand, whether they came from the located
	 * address or from list taps.
	 */
	private String mPronvinceStr,mCityStr,mDistrictStr;//保存的地址
	
	private CustomProgressdialog pd;//圆形进度条
	/**
	 * Which list level is showing: 0 is the province list and 1 is the city list; onKeyDown uses
	 * it to step back one level.
	 */
	private int mark=0;//标记
	private TextView mAutoGetAddressTextView;//获取地址
	private TitleBarView titleBar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.choose_area_layout);
		initView();
		getData();
		setListener();
	}

	private void initView() {
		mAutoGetAddressTextView=(TextView)findViewById(R.id.tv_auto_get_address);
		titleBar = (TitleBarView) findViewById(R.id.title_bar);
		titleBar.setTitle("更改所在地", "", false, "");
		titleBar.iconShow(true, true);
		mProvinceListView=(ListView)findViewById(R.id.lv_province);
		mCityListView=(ListView)findViewById(R.id.lv_city);
		mDistrictListView=(ListView)findViewById(R.id.lv_district);
	}

	/**
	 * The located names kept apart from mPronvinceStr and mCityStr, so a tap on the address line
	 * saves the located place even after list taps have overwritten those two fields.
	 */
	private String tempPronvince,tempCity;
	/**
	 * The tap handler reads these flags. While isGetAddress is true, taps are ignored. With
	 * getAddressFail true, a tap starts locating. With canClick true, a tap retries after a map
	 * error. With all three false and an address shown, a tap saves.
	 */
	private boolean getAddressFail=false;
	private boolean canClick=false;
	private boolean isGetAddress=false;
	double latitude;
	double longitude; 
	
	private void getData() {
		areaDao=AreaDao.getInstance();
		// The listeners are registered before any startLocation call below, so the result of that
		// first lookup reaches this screen.
		LocationManager.getInstance().addGeneralListener(mKGeneralListener);
		LocationManager.getInstance().addLocationListener(mLocationListener);
		LocationManager.getInstance().addSearchListener(mKSearchListener);
		
		Location location = LocationManager.getInstance().getLocation();
		MKAddrInfo addrInfo= LocationManager.getInstance().getAddrInfo();
		if(location != null)
		{
			latitude = location.getLatitude();
			longitude = location.getLongitude();
		}
		// A cached address counts only if both city and province are non-empty; otherwise this
		// screen starts its own location lookup.
		if(addrInfo!=null &&!TextUtils.isEmpty(addrInfo.addressComponents.city)&&
				!TextUtils.isEmpty(addrInfo.addressComponents.province))
		{//已获取地址,显示城市
			getAddressFail=false;
			isGetAddress=false;
			canClick=false;
			// The located city and province names are passed whole to areaDao to find the stored name.
			String cityStr=areaDao.getCityName(addrInfo.addressComponents.city);
			String pronvinceStr=areaDao.getProvinceName(addrInfo.addressComponents.province);
			mAutoGetAddressTextView.setText(pronvinceStr+" "+cityStr+"  点击保存为所在地");
			tempPronvince=pronvinceStr;
			tempCity=cityStr;
			mPronvinceStr=pronvinceStr;
			mCityStr=cityStr;
		}
		else
		{//尚未获取地址,开始定位
			getAddressFail=true;
			 // Setting isGetAddress makes taps do nothing until a callback clears it.
			 isGetAddress=true;
			LocationManager.getInstance().startLocation();
		}

		provinceAdapter=new CityAdapter(mContext,areaDao.getProvince(),true);
		mProvinceListView.setAdapter(provinceAdapter);
	}

	private void setListener() {
		mAutoGetAddressTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//获取地址
				if(!isGetAddress)
				{
					//获取地址后数据直接保存
					if(getAddressFail)
					{//获取地址失败,可以点击
						mAutoGetAddressTextView.setText("获取地址中...");
						isGetAddress=true;
						LocationManager.getInstance().startLocation();
					}
					else
					{
						if(canClick)
						{//定位出错,点击重新获取
							mAutoGetAddressTextView.setText("获取地址中...");
							isGetAddress=true;
							LocationManager.getInstance().startLocation();
							
						}
						else
						{
							//canclick=false,点击保存
							mPronvinceStr=tempPronvince;
							mCityStr=tempCity;
							saveArea();
						}

					}
				}

			}
		});
		
		titleBar.setLeftViewListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mProvinceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long arg3) {
				// A province tap looks up its cities by id. If there are any, the city list
				// replaces the province list and mark becomes 1. If there are none, the area is
				// saved at once with the current mCityStr.
				AreaInfo areaInfo=(AreaInfo)adapterView.getItemAtPosition(position);
				mPronvinceStr="";
				mPronvinceStr=areaInfo.getName();
				List<AreaInfo> cityInfos=areaDao.getCity(areaInfo.getId());
				if(cityInfos.size()>0)
				{
					cityAdapter=new CityAdapter(mContext,cityInfos,false);
					mCityListView.setAdapter(cityAdapter);
					mCityListView.setVisibility(View.VISIBLE);
					mProvinceListView.setVisibility(View.GONE);
					mark=1;
				}
				else
				{
					saveArea();
				}

			}
		});
		mCityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long arg3) {
				// A city tap ends the selection and saves it together with the province picked
				// before.
				AreaInfo areaInfo=(AreaInfo)adapterView.getItemAtPosition(position);
				mCityStr="";
				mCityStr=areaInfo.getName();
				saveArea();
			}
		});
	}
	/**
	 * 保存地点
	 */
	private void saveArea()
	{
		ReqUpdateUserInfo reqUpdateUserInfo= new ReqUpdateUserInfo();
		reqUpdateUserInfo.setProvince(mPronvinceStr);
		reqUpdateUserInfo.setCity(mCityStr);
		// The district is always sent empty; only province and city are chosen here.
		reqUpdateUserInfo.setDistrict("");
		pd=new CustomProgressdialog(mContext, "保存中,请稍等...", true, true, true);
		// Dismissing the dialog, whether by the user or by the dismiss calls in onSuccess and
		// onFailed, passes nRequestId to cancelRequest.
		pd.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				HttpRequestManager.cancelRequest(nRequestId);
				
			}
		});
		nRequestId=RequestBeanUser.doUpdateUserInfo(reqUpdateUserInfo,true, new ResponseCallBack() {
			@Override
			public void onSuccess(int nTaskId, final ResponseInfo responseInfo,
					Object objExtra) {
				// The UI work in each callback is posted with runOnUiThread, so dismissing the
				// dialog, setting the result and finishing all run on the main thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						pd.dismiss();
						Intent data=new Intent();
						Bundle bundle=new Bundle();
						// The caller receives both names joined by one space; for example,
						// province "A" and city "B" give "A B".
						bundle.putString("area", mPronvinceStr+" "+mCityStr);
						data.putExtras(bundle);
						ChooseAreaActivity.this.setResult(1414, data);
						UtilComm.showToast(mContext, "更改所在地成功 ", false);
						CurrentUserInfo.getInstance().getUserInfo().setProvince(mPronvinceStr);
						CurrentUserInfo.getInstance().getUserInfo().setCity(mCityStr);
						CurrentUserInfo.getInstance().getUserInfo().setDistance(mDistrictStr);
						
						// Other screens listening for this action can reload the personal data
						// after the change.
						Intent intentUpdateArea=new Intent();
						intentUpdateArea.setAction("com.ho.in.mi.refresh.personal");
						ChooseAreaActivity.this.sendBroadcast(intentUpdateArea);
						finish();
					}
				});
			}

			@Override
			public void onFailed(int nTaskId, final ResponseInfo responseInfo,
					Object objExtra) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						pd.dismiss();
						// Any status other than this one shows the retry toast instead of the
						// network dialog.
						if(responseInfo.getStatus()==310000)
						{
							//用户没有连接网络
							UtilDialog.showNoNetWorkDialog(ChooseAreaActivity.this);
						}
						else
						{
							Toast.makeText(getApplicationContext(), "更改所在地失败,请重试", Toast.LENGTH_SHORT).show();
						}
					}
				});

			}

			@Override
			public void onCanceled(int nTaskId) {

			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key moves from the city list to the province list (mark 1 to 0), and on the
		// province list it closes the screen; other keys go to the base class.
		boolean flag=false;
		if(keyCode==KeyEvent.KEYCODE_BACK)
		{
			switch (mark) {
			case 0:
				finish();
				break;
			case 1:
				mark=0;
				mCityListView.setVisibility(View.GONE);
				mDistrictListView.setVisibility(View.GONE);
				mProvinceListView.setVisibility(View.VISIBLE);
				break;
			case 2:
				mark=1;
				mCityListView.setVisibility(View.VISIBLE);
				mDistrictListView.setVisibility(View.GONE);
				mProvinceListView.setVisibility(View.GONE);
				break;
			}
		}
		else
			flag=super.onKeyDown(keyCode, event);
		return flag;
	}
	
	/**
	 * Both the permission error and the network error leave the same state: canClick is true and
	 * getAddressFail is false, so the next tap goes to the retry branch and calls startLocation
	 * again.
	 */
	MKGeneralListener mKGeneralListener=new MKGeneralListener() {
		@Override
		public void onGetPermissionState(int iError) {
			mAutoGetAddressTextView.setText("获取地址失败，点击重新获取");
			canClick=true;
			isGetAddress=false;
			getAddressFail=false;
		}
		
		@Override
		public void onGetNetworkState(int iError) {
			mAutoGetAddressTextView.setText("获取地址失败，点击重新获取");
			canClick=true;
			isGetAddress=false;
			getAddressFail=false;
		}
	};
	
	/**
	 * Keeps latitude and longitude current from location updates; a null location leaves them
	 * unchanged.
	 */
	LocationListener mLocationListener=new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			//收到位置更新的通知，位置格式请参照baidu api定义
			if(location != null)
			{
				latitude = location.getLatitude();
				longitude = location.getLongitude();
			}
		}
	};
	
	/**
	 * Only onGetAddrResult reacts; the other search callbacks are left empty.
	 */
	MKSearchListener mKSearchListener=new MKSearchListener() {
		
		@Override
		public void onGetTransitRouteResult(MKTransitRouteResult arg0, int arg1) {
		}
		@Override
		public void onGetWalkingRouteResult(MKWalkingRouteResult arg0, int arg1) {
		}
		@Override
		public void onGetSuggestionResult(MKSuggestionResult arg0, int arg1) {
		}
		@Override
		public void onGetRGCShareUrlResult(String arg0, int arg1) {
		}
		@Override
		public void onGetPoiResult(MKPoiResult arg0, int arg1, int arg2) {
		}
		
		@Override
		public void onGetPoiDetailSearchResult(int arg0, int arg1) {
		}
		@Override
		public void onGetDrivingRouteResult(MKDrivingRouteResult arg0, int arg1) {
		}
		@Override
		public void onGetBusDetailResult(MKBusLineResult arg0, int arg1) {
		}
		@Override
		public void onGetAddrResult(MKAddrInfo result, int arg1) {
			// A result with no components, or with an empty city or province, is ignored, which
			// leaves the text and flags as they were.
			if(result!=null&&result.addressComponents!=null&&
					!TextUtils.isEmpty(result.addressComponents.city)&&
					!TextUtils.isEmpty(result.addressComponents.province))
			{
				// Clearing all three flags turns the next tap on the address line into a save of
				// tempPronvince and tempCity.
				getAddressFail=false;
				canClick=false;
				isGetAddress=false;
				String cityStr=areaDao.getCityName(result.addressComponents.city);
				String pronvinceStr=areaDao.getProvinceName(result.addressComponents.province);
				mAutoGetAddressTextView.setText(pronvinceStr+" "+cityStr+"  点击保存为所在地");
				tempPronvince=pronvinceStr;
				tempCity=cityStr;
				mPronvinceStr=pronvinceStr;
				mCityStr=cityStr;
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		// Each listener added in getData is removed here, so the shared LocationManager stops
		// calling into this screen once it is destroyed.
		LocationManager.getInstance().removeGeneralListener(mKGeneralListener);
		LocationManager.getInstance().removeLocationListener(mLocationListener);
		LocationManager.getInstance().removeSearchListener(mKSearchListener);
		super.onDestroy();
	}
}
