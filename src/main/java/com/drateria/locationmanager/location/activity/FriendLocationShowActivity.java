/*
 * Shows a friend's recorded locations on an AMap map, paired with a ViewPager of location cards
 * whose pages line up by index with the markers. The "whos_data" extra picks one of two entry
 * paths. From the group member list, the screen asks the server for a page of the friend's
 * locations, then parses the reply in the handler and draws the markers and a connecting route.
 * From the friend card, it shows the single location passed in the intent. markerOptionsList,
 * addMarkers and frdLbsLists are shared by marker clicks and page changes, so all three must keep
 * the same order. initData forwards onCreate to the MapView before either path calls getMap, and
 * the other lifecycle calls are forwarded too.
 */
package com.drateria.locationmanager.location.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.drateria.base.util.CheckUtils;
import com.drateria.locationmanager.R;
import com.drateria.locationmanager.activity.HomeActivity;
import com.drateria.locationmanager.adapter.LocShowMarkerPagerAdapter;
import com.drateria.locationmanager.application.WhereApplication;
import com.drateria.locationmanager.base.WhereBaseActivity;
import com.drateria.locationmanager.chat.bean.FriendInfo;
import com.drateria.locationmanager.location.parser.LbsInfoParser;
import com.drateria.locationmanager.location.bean.FrdLbsInfo;
import com.drateria.locationmanager.util.VolleyUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendLocationShowActivity extends WhereBaseActivity implements DialogInterface.OnDismissListener, AMap.OnMapLoadedListener, AMap.OnMarkerClickListener {

	@ViewInject(R.id.mv_frdlocshow_map)
	private MapView mv_frdlocshow_map; // 可以响应触摸的地图view

	private AMap aMap;

	/**
	 * Built from frdLbsLists in the same order; icons are changed here and the whole list is
	 * re-added, because markers already on the map are not edited.
	 */
	private ArrayList<MarkerOptions> markerOptionsList;
	/**
	 * The markers returned by the last addMarkers call; they stay null until a server reply with
	 * at least one location is drawn.
	 */
	private ArrayList<Marker> addMarkers;

	@ViewInject(R.id.vp_frdlocshow_marker)
	private ViewPager vp_frdlocshow_marker; // 显示标记窗口的ViewPager
	private FriendInfo frdInfo;
	private LocShowMarkerPagerAdapter markerFrdPagerAdapter; // 带标记窗口的好友适配器

	/**
	 * Passed to VolleyUtils as the message what, so the handler can tell this reply from other
	 * messages.
	 */
	private final int HANDLER_WHAT_GET_FRIEND_LBS = 0; // 传递 好友信息 操作　标识
	/**
	 * The adapter is built on this same list object, so its contents are replaced in place and the
	 * field itself is never reassigned.
	 */
	private List<FrdLbsInfo> frdLbsLists = new ArrayList<FrdLbsInfo>(); // 获取　好友地理位置信息　列表

	@Override
	protected void initTitle() {
		setLeft(true, R.drawable.selector_btn_back, R.string.back);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_locations);
		ViewUtils.inject(this);
		init(this);
		initDialogUtils(this);
		getmDialogUtils().setOnDismissListener(this);
		initData(savedInstanceState);
		initAMap();
		setSwipeBackEnable(false);
	}

	private void initAMap() {
		// showFrdLbsSingle may already have fetched the map during initData, so it is only fetched
		// here when still null.
		if (aMap == null) {
			aMap = mv_frdlocshow_map.getMap();
		}

		UiSettings uiSettings = aMap.getUiSettings();
		uiSettings.setLogoPosition(0);
		uiSettings.setZoomControlsEnabled(true);
		uiSettings.setZoomPosition(0);
		uiSettings.setMyLocationButtonEnabled(false);
		uiSettings.setTiltGesturesEnabled(true);
		uiSettings.setRotateGesturesEnabled(true);
		uiSettings.setScaleControlsEnabled(true);
		uiSettings.setCompassEnabled(true);

		aMap.setOnMarkerClickListener(this);
		aMap.setOnMapLoadedListener(this);
	}

	private void initData(Bundle savedInstanceState) {
		// 此方法必须重写
		mv_frdlocshow_map.onCreate(savedInstanceState);

		// Any other value of whos_data leaves the map empty and the title unchanged.
		String wherecomein = getIntent().getExtras().getString("whos_data");
		if ("locfg_onitem".equals(wherecomein)) { // 从地图分组成员页面某个好友项　跳转到显示页面
			frdInfo = (FriendInfo) getIntent().getExtras().getSerializable("data_content");
			i(TAG, "谁传送过来的数据:"+frdInfo);
			getFrdLbsInfos(frdInfo); // 请求好友地理位置信息
			changeTitle(frdInfo); // 修改标题　为　好友+的位置信息
		}else if ("frd_card_loc_item".equals(wherecomein)) { // 从查看好友名片里面的地理位置信息　某一项　跳转显示画面
			FrdLbsInfo frdlbsInfo = (FrdLbsInfo) getIntent().getExtras().getSerializable("data_content");
			frdInfo = (FriendInfo) getIntent().getExtras().getSerializable("frdInfo");
			changeTitle(frdInfo); // 修改标题　为　好友+的位置信息
			showFrdLbsSingle(frdInfo, frdlbsInfo); // 处理点击项的信息
		}
	}

	/**
	 * 显示单独一条好友地理位置信息
	 * @param frdinfo
	 */
	@SuppressWarnings("deprecation")
	private void showFrdLbsSingle(FriendInfo frdinfo, FrdLbsInfo frdlbsInfo) {
		// 此时initAMap尚未执行，先获取地图
		if (aMap == null) {
			aMap = mv_frdlocshow_map.getMap();
		}
		MarkerOptions markerOptions = new MarkerOptions();
		// Sets the options' own current icon back on them, which leaves the default marker icon.
		markerOptions.icon(markerOptions.getIcon());
		LatLng friendLocation = new LatLng(frdlbsInfo.getLatitude(), frdlbsInfo.getLongitude());
		markerOptions.position(friendLocation);
		aMap.addMarker(markerOptions);
		
		@SuppressWarnings("deprecation")
		CameraUpdate newCameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition(friendLocation, 16.0f, 0f, 0f));
		aMap.animateCamera(newCameraUpdate, 1000, null);
		
		// Adds this location to the shared list, so the pager shows exactly one card.
		frdLbsLists.add(frdlbsInfo);
		markerFrdPagerAdapter = new LocShowMarkerPagerAdapter(this, frdinfo, frdLbsLists);
		vp_frdlocshow_marker.setAdapter(markerFrdPagerAdapter);
	}

	/**
	 * 点击标记的处理 地图标记点击
	 */
	@Override
	public boolean onMarkerClick(Marker marker) {
		// Stays null on the single-location path and before the server reply, so clicks are
		// ignored then.
		if (addMarkers == null) {
			return false;
		}
		// Markers and pages share the same order, so the marker's index is also its page; for
		// example, the third marker selects page 2. Selecting the page then fires onPageSelected,
		// which highlights that marker.
		int markPosition = addMarkers.indexOf(marker);
		if (markPosition >= 0 && markPosition < markerOptionsList.size()) {
			vp_frdlocshow_marker.setCurrentItem(markPosition);
		}

		// Returning false leaves the click unconsumed, so the map still runs its default marker
		// handling.
		return false;
	}

	/**
	 * 请求好友位置信息
	 */
	private void getFrdLbsInfos(FriendInfo frdinfo) {
		// Seconds, not milliseconds; with stm set to 0, the range covers every record up to now.
		long currentTime = System.currentTimeMillis()/1000;
		// uid and frduid go in as bare JSON numbers, the times as strings, and the request asks
		// for page 1 with 10 records per page.
		String params = "{\"uid\":" + ((WhereApplication) getApplication()).getUserInfo().getUid() + ",\"frduid\":" + frdinfo.getUid() + ",\"stm\":\"" + 0 + "\",\"etm\":\"" + currentTime + "\",\"page\":{\"pcount\":10 ,\"index\":1}}";
		i(TAG, "获取好友位置信息P参数:" + params);

		getmDialogUtils().showHintOnly(R.string.dialog_being_friends_location_information_hint);
		getmDialogUtils().show();

		// The reply comes back on the handler below with what set to HANDLER_WHAT_GET_FRIEND_LBS.
		VolleyUtils.getInstance().request(getApplicationWhere(), "getfrdlbsinfo", params, handler, HANDLER_WHAT_GET_FRIEND_LBS);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
	}

	/**
	 * 处理获取好友位置信息的返回
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_WHAT_GET_FRIEND_LBS:
				showFrdLbsMarkers((String) msg.obj);
				break;
			}
			// Runs after every message, whatever its what value, so the loading dialog shown by
			// getFrdLbsInfos is closed even when parsing fails.
			if (!isNull(getmDialogUtils()))
				getmDialogUtils().dismiss();
		}
	};

	private void changeTitle(FriendInfo frdinfo) {
		// The remark wins unless it is empty; then the name is used.
		String thetitle = (CheckUtils.isEmpty(frdinfo.getMark()) ? frdinfo.getNm() : frdinfo.getMark()) + "的位置";
		setTitle(thetitle);
	}

	/**
	 * 根据地图上添加的好友位置坐标画路线
	 */
	private void drowRoute() {
		// With n markers this adds n-1 textured segments, each from marker i+1 back to marker i;
		// for 3 markers it draws 1→0 and 2→1. It draws nothing for 0 or 1 marker.
		if (!isNull(markerOptionsList)) {
			for (int i = 0; i < markerOptionsList.size() - 1; i++) {
				aMap.addPolyline(new PolylineOptions().add(markerOptionsList.get(i + 1).getPosition(), markerOptionsList.get(i).getPosition())
						.setCustomTexture(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(this.getResources(), R.drawable.location_drowroute))));
			}
		}
	}

	/**
	 * 画地图标记
	 * @param resultData
	 */
	private void showFrdLbsMarkers(String resultData) {
		i(TAG,"获取好友信息返回json数据:"+resultData);
		try {
			JSONObject jsonRootObject = new JSONObject(resultData);
			// Any rt other than 1 means failure; then the server's message text is shown as a
			// toast instead.
			int rtcode = jsonRootObject.getInt("rt");
			if (rtcode == 1) {
				JSONObject jsonObj = jsonRootObject.getJSONObject("info");

				LbsInfoParser.parseFrdLbsList(jsonObj, new LbsInfoParser.ParseCallback() {
					@Override
					public void onParsed(int total, int index, List<FrdLbsInfo> frdLbsList) {
						i(TAG,"frdLbsList:"+frdLbsList.toString());
						// The parser's list is copied into the shared list and then emptied, so
						// the adapter and the markers both work from frdLbsLists.
						frdLbsLists.clear();
						frdLbsLists.addAll(frdLbsList);
						frdLbsList.clear();

						// An empty result draws nothing, and the previous markers stay on the map.
						if (frdLbsLists.size() > 0) {
							// add markers
							markerOptionsList = new ArrayList<MarkerOptions>();
							for (FrdLbsInfo info : frdLbsLists) {
								MarkerOptions markerOptions = new MarkerOptions();
								markerOptions.position(new LatLng(info.getLatitude(), info.getLongitude()));
								markerOptions.perspective(true);
								markerOptions.draggable(true);
								markerOptions.setFlat(true);
								markerOptionsList.add(markerOptions);
							}
							// The first location starts out highlighted, which matches the pager
							// starting on page 0.
							markerOptionsList.get(0).icon(BitmapDescriptorFactory.fromResource(R.drawable.currend_position));
							// Clears the old markers and route before drawing the new set, so a
							// second reply does not stack on the first.
							aMap.clear();
							aMap.moveCamera(CameraUpdateFactory.changeLatLng(markerOptionsList.get(0).getPosition()));
							drowRoute();
							// Re-added after the route, and stored so onMarkerClick can match a
							// clicked marker to its index.
							addMarkers = aMap.addMarkers(markerOptionsList, true);

							@SuppressWarnings("deprecation")
							CameraUpdate newCameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition(markerOptionsList.get(0).getPosition(), aMap.getCameraPosition().zoom, 0, 0));
							aMap.animateCamera(newCameraUpdate, 1000, null);

							markerFrdPagerAdapter = new LocShowMarkerPagerAdapter(FriendLocationShowActivity.this, frdInfo, frdLbsLists);
							vp_frdlocshow_marker.setAdapter(markerFrdPagerAdapter);
							vp_frdlocshow_marker.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

								@Override
								public void onPageSelected(int position) {
									// A fresh MarkerOptions supplies the default icon for every
									// marker that is not selected.
									BitmapDescriptor descriptor = new MarkerOptions().getIcon();
									if (position >= 0 && position < markerOptionsList.size()) {
										for (int i = 0; i < markerOptionsList.size(); i++) {
											if (i == position)
												markerOptionsList.get(i).icon(BitmapDescriptorFactory.fromResource(R.drawable.currend_position));
											else
												markerOptionsList.get(i).icon(descriptor);
										}
										// Icon changes only show up after the markers are added
										// again, and clear also removes the route, so both are
										// redrawn. addMarkers is then reassigned so that click
										// lookups match the new markers.
										aMap.clear();
										addMarkers.clear();
										drowRoute();
										addMarkers = aMap.addMarkers(markerOptionsList, true);
									}

									// Recenters on the selected location at the current zoom,
									// animated over 500 ms.
									FrdLbsInfo info = frdLbsLists.get(position);
									LatLng showLaLn = new LatLng(info.getLatitude(), info.getLongitude());

									float zoomVal = aMap.getCameraPosition().zoom;
									CameraUpdate newCameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition(showLaLn, zoomVal, 0, 0));
									aMap.animateCamera(newCameraUpdate, 500, null);
								}

								@Override
								public void onPageScrolled(int arg0, float arg1, int arg2) {
								}

								@Override
								public void onPageScrollStateChanged(int arg0) {
								}
							});
							// The pager already sits on page 0, so setCurrentItem(0) alone would
							// not fire onPageSelected. Moving to page 1 and back runs it for page
							// 0. A single location skips this, because it has no page 1.
							if (frdLbsLists.size() > 1) {// 切换两次页面，默认让第一个标记高亮显示
								vp_frdlocshow_marker.setCurrentItem(1); // 假设　position
								vp_frdlocshow_marker.setCurrentItem(0); // 显示　position
							}
							// 显示第一个位置
							aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(frdLbsLists.get(0).getLatitude(), frdLbsLists.get(0).getLongitude())));
							// Whichever comes last, this reply or the map's load callback, centers
							// the map on the first marker.
							showNewPosition();
						}
					}
				});
			} else {
				JSONObject jsonObjMsg = jsonRootObject.getJSONObject("msg");
				String msg = jsonObjMsg.getString("txt");
				showToastShort(msg);
			}
		} catch (JSONException e) {
			e(TAG, "json解析错误");
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mv_frdlocshow_map.onResume();

	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onPause() {
		super.onPause();
		mv_frdlocshow_map.onPause();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mv_frdlocshow_map.onSaveInstanceState(outState);
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onDestroy() {
		// The MapView is destroyed before the activity's own teardown runs.
		mv_frdlocshow_map.onDestroy();
		super.onDestroy();
	}

	@Override
	public void onMapLoaded() {
		showNewPosition();
	}

	/**
	 * Does nothing until a server reply has added markers, so a map load that comes before the
	 * reply leaves the camera where it is.
	 */
	private void showNewPosition() {
		if (!isNull(addMarkers) && !isNull(frdLbsLists)) {
			aMap.moveCamera(CameraUpdateFactory.changeLatLng(addMarkers.get(0).getPosition()));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_left:
			// The back button leaves this screen for HomeActivity.
			startExitActivity(HomeActivity.class, true);
			break;
		}

	}
}
