/*
 * Shows the user's position on an AMap map view, lets the user search local friends by mark or
 * nickname and open a friend's location screen, and uploads the user's position to a server.
 * onCreateView injects the views, creates the map, adds a custom marker and starts location
 * updates through LocationManagerProxy; the map also drives updates through activate and
 * deactivate, since the fragment is its location source. Each fix arrives in
 * onLocationChanged(AMapLocation), which moves the marker and camera and may send a JSON payload
 * through VolleyUtils, with the reply handled by uploadHandler. The search box and the contacts
 * button share one result list, and onItemClick tells which data is shown by comparing the list's
 * adapter with friendAdapter.
 */
package com.drateria.locationmanager.location;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.drateria.base.util.Logger;
import com.drateria.locationmanager.R;
import com.drateria.locationmanager.adapter.SearchAdapter;
import com.drateria.locationmanager.application.WhereApplication;
import com.drateria.locationmanager.base.WhereBaseFragment;
import com.drateria.locationmanager.base.WhereBaseFragmentActivity;
import com.drateria.locationmanager.bean.MessageEvent;
import com.drateria.locationmanager.chat.cache.ContactsDatabase;
import com.drateria.locationmanager.chat.bean.FriendInfo;
import com.drateria.locationmanager.util.KeyboardUtils;
import com.drateria.locationmanager.util.VolleyUtils;
import com.drateria.locationmanager.util.PermissionUtil;
import com.drateria.locationmanager.location.activity.FriendLocationShowActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * 位置界面
 */
public class LocationFragment extends WhereBaseFragment implements TextWatcher, AdapterView.OnItemClickListener,
        AMapLocationListener, AMap.OnMapTouchListener, LocationSource{
    /**
     * 地图控件
     */
    @ViewInject(R.id.mv_loc_map)
    private MapView mapView;


    /**
     * 搜索框
     */
    @ViewInject(R.id.et_loc_search)
    private EditText etSearch;
    /**
     * 搜索结果列表
     */
    @ViewInject(R.id.lv_loc_search_res)
    private ListView lvSearchResult;
    /**
     * 列表按钮
     */
    @ViewInject(R.id.btn_loc_contacts)
    private Button btnLocContacts;
    /**
     * Adapter built from the latest text search; onItemClick compares the list's current adapter
     * against it by identity to know whether rows come from searchResults or friends.
     */
    private SearchAdapter friendAdapter;
    private AMap aMap;
    private Marker curMarker;
    /**
     * Last position drawn on the map; a fix is processed only when latitude, longitude or altitude
     * differ from these values.
     */
    private double latitude;
    private double longitude;
    private double altitude;
    /**
     * Time of the last upload attempt in milliseconds; it starts at 0, so the first eligible fix
     * passes the five-minute check at once.
     */
    private long lastUploadTime;
    /**
     * Last position recorded for upload decisions, kept apart from the displayed position so a fix
     * that changes only altitude can be told apart.
     */
    private double lastLongitude;
    private double lastLatitude;
    /**
     * 上传位置信息后接收服务器返回String的标识
     */
    private final int uploadMessageWhat = 1;
    /**
     * 数据库中的好友
     */
    private List<FriendInfo> friends;
    /**
     * 搜索列表展示状态
     */
    private boolean searchListShown = false;
    /**
     * 是否首次定位
     */
    private boolean firstLocation = true;
    /**
     * 当前界面是否是可见的
     */
    private boolean fragmentVisible = false;
    /**
     * Picks the reaction to a fix with time 0: a toast when set, a permission request otherwise;
     * becoming visible resets it to false.
     */
    private boolean showServiceClosedTip;
    /**
     * Listener handed over by the map in activate; fixes are forwarded to it so the map's own
     * location display follows them, and it is cleared in deactivate.
     */
    private OnLocationChangedListener onLocationChangedListener;
    private LocationManagerProxy locationManagerProxy;
    /**
     * Called from onCreateView after view injection, because the injected views are null before
     * that.
     */
    private void initListeners() {
        etSearch.addTextChangedListener(this);
        btnLocContacts.setOnClickListener(this);
        lvSearchResult.setOnItemClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        logWarning(className, "LocationFragment ----  onActivityCreated");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps fields such as friends and the last position across
        // configuration changes, and onCreate and onDestroy are then not called for those changes.
        setRetainInstance(true);
        logWarning(className, "LocationFragment ----  onCreate");
    }

    @Nullable
    @Override /* 初始化 View 对象 */
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        logWarning(className, "LocationFragment ----  onCreateView");
        View view = inflater.inflate(R.layout.fragment_location, container, false);
        if (mapView != null) {
            // A retained instance gets a new map view here, so the previous one and its map are released.
            mapView.onDestroy();
            aMap = null;
        }
        ViewUtils.inject(this, view);
        logWarning(className, "页面可见  初始化 View 对象 ");
        initMapView(savedInstanceState);
        initListeners();
        logWarning(className, "初始化View结束view=" + view);
        return view;
    }

    /**
     * Records visibility for the upload and state-saving checks, and clears showServiceClosedTip
     * each time the fragment becomes visible.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        logWarning(className, "setUserVisibleHint  : " + isVisibleToUser);
        fragmentVisible = isVisibleToUser;
        if (isVisibleToUser) {
            showServiceClosedTip = false;
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * 设置地图
     */
    private void initMapView(Bundle savedInstanceState) {
        // mapView.onCreate must run before initAMap calls getMap, which is why initMapView keeps
        // this order.
        mapView.onCreate(savedInstanceState);
        initAMap();
    }

    /**
     * 初始化地图
     */
    private void initAMap() {
        // The map is fetched only when absent; onCreateView nulls it first for a recreated view so
        // the new map view's map is used.
        if (aMap == null) {
            aMap = mapView.getMap();
        }
        UiSettings uiSettings = aMap.getUiSettings();
        uiSettings.setLogoPosition(0);
        uiSettings.setZoomControlsEnabled(true);//显示默认的缩放按钮
        uiSettings.setZoomPosition(1);
        uiSettings.setMyLocationButtonEnabled(true);//设置默认定位按钮是否显示，非必需设置。
        uiSettings.setTiltGesturesEnabled(true);//设置为true表示启动手势操作地图
        uiSettings.setRotateGesturesEnabled(true);//设置为true表示开启旋转手势操作
        uiSettings.setScaleControlsEnabled(true);
        uiSettings.setCompassEnabled(true);
        // Registering the fragment as location source makes the map call activate and deactivate,
        // which start and stop updates alongside the direct startLocation call below.
        aMap.setLocationSource(this);//通过aMap对象设置定位数据源的监听
        uiSettings.setMyLocationButtonEnabled(true);//显示默认的定位按钮
        aMap.setMyLocationEnabled(true);// 可触发定位并显示当前位置
        aMap.setOnMapTouchListener(this);
        // 自定义系统定位蓝点   --  自定义移动圆点
        MarkerOptions markerOption = new MarkerOptions();
        // The marker icon is anchored at its centre (0.5, 0.5) so the drawn point sits on the
        // position, not at the icon's bottom edge.
        markerOption.icon(BitmapDescriptorFactory.
                fromResource(R.drawable.location_marker)).
                anchor(0.5f, 0.5f).
                setFlat(false);
        Logger.log("TAG", "LocationFragment.initAMap: aMap=" + aMap);
        // The marker is added without a position; onLocationChanged places it when the first
        // changed fix arrives.
        curMarker = aMap.addMarker(markerOption);
        Logger.log("TAG", "LocationFragment.initAMap: curMarker=" + curMarker);
        // Starting here as well as in activate means startLocation can run twice; its isValid
        // check picks between building a proxy and re-requesting updates on the existing one.
        startLocation();
        Logger.log("TAG", "LocationFragment.initAMap: proxt=" + locationManagerProxy);
    }

    /**
     * 开始定位
     *
     */
    private void startLocation() {
        // 实例为空时创建实例并请求定位
        if (isValid(locationManagerProxy)) {
            // GPS is switched off and network location ("lbs") requested every 60 * 1000 = 60000
            // ms with 5 as the distance argument, delivering fixes to this fragment.
            locationManagerProxy = LocationManagerProxy.getInstance(getWhereApplication());
            locationManagerProxy.setGpsEnable(false);
            locationManagerProxy.requestLocationData("lbs", 60 * 1000, 5, this);
        } else {
            // Reuses the existing proxy and registers the fragment again with the same interval
            // and distance.
            locationManagerProxy.requestLocationUpdates("lbs", 60 * 1000, 5, this);
        }
    }
    /**
     * 停止定位
     */
    private void stopLocation() {
        // 如果为空  不销毁 实例
        if (!isValid(locationManagerProxy)) {
            // Updates are removed before the proxy is destroyed, and the field is nulled
            // afterwards either way so the next startLocation takes the branch chosen by isValid
            // for a missing proxy.
            locationManagerProxy.removeUpdates(this);
            locationManagerProxy.destory();
        }
        locationManagerProxy = null;
    }
    @Override
    public void onResume() {
        super.onResume();
        // The flag is set before the check, so the map view is resumed on every resume.
        fragmentVisible = true;
        if (fragmentVisible) {
            mapView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The map view is paused on every pause, matching the call in onResume.
        if (mapView != null) {
            mapView.onPause();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Map state is saved into the bundle only while the fragment is marked visible.
        if (fragmentVisible) {
            mapView.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onDestroy() {
        logWarning(className, "onDestroy");
        stopLocation();
        // Clearing the text fires afterTextChanged with an empty string, which hides the search
        // list before teardown.
        if (etSearch != null && etSearch.getText().length() > 0) {
            logWarning(className, "搜索输入框:" + etSearch.getText());
            etSearch.setText("");
            logWarning(className, "搜索输入框:" + etSearch.getText());
        }
        if (mapView != null) {
            // Location updates are stopped above before the map view is destroyed.
            mapView.onDestroy();
        }
        super.onDestroy();
    }

    /**
     * 视图移动   --   移动摄像机 -- 重定位
     *
     */
    private void moveCamera(LatLng lng) {
        // 改变可视区域为指定位置
        CameraUpdate cameraUpdate =
                CameraUpdateFactory.newCameraPosition(new CameraPosition(lng, aMap.getCameraPosition().zoom, 0, 0));

        // The camera keeps the current zoom and resets tilt and bearing to 0, so each new fix
        // recentres the map without changing scale.
        aMap.animateCamera(cameraUpdate);//地图移向指定区域
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }
    /**
     * 控件变化的最终数据  -- 好友列表
     * */
    private List<FriendInfo> searchResults = null;
    /**
     * An empty box hides the list; otherwise friends whose mark or nickname contains the text are
     * collected and shown, and no match hides the list.
     */
    @Override
    public void afterTextChanged(Editable s) {
        //输入框为空则隐藏列表
        if ("".equals(s.toString())) {
            hideSearchList();
        } else {
            // 查询好友   本地数据库中的好友信息
            if (friends == null) {
                // Friends are read from the local contacts database only on the first search and
                // then reused, and because the instance is retained they persist across
                // configuration changes.
                friends = ContactsDatabase.getInstance(getWhereApplication(), getPreference("uid"))
                        .queryAllFriends();
            }
            logWarning(className, "位置页 搜索好友输入框内的文字:" + s.toString());
            // searchResults is replaced only when isValid allows; it is cleared below before
            // refilling, so it never keeps rows from an earlier query.
            if (isValid(searchResults)) {
                searchResults = new ArrayList<>();
            }
            // 根据好友信息筛选好友
            Set<FriendInfo> frdSet = new HashSet<>();
            // Matching uses String.contains, which is case-sensitive: a mark of "abc" matches "bc"
            // but not "BC". The HashSet drops duplicates, so row order follows hash iteration, not
            // database order.
            for (FriendInfo frd : friends) {
                //标记中包含搜索内容或者好友昵称包含搜索内容则添加进lvSearchResult
                if (frd.getMark().contains(s.toString()) || frd.getNm().contains(s.toString())) {
                    frdSet.add(frd);
                }
            }
            logWarning(className, "frdSet.toString():" + frdSet.toString());
            searchResults.clear();
            boolean isCanAdd = searchResults.addAll(frdSet);
            logWarning(className, "isCanAdd：" + isCanAdd);
            if (searchResults.size() > 0) {
                // A new adapter is stored in friendAdapter so onItemClick can recognise search
                // results by adapter identity.
                friendAdapter = new SearchAdapter(getActivity(), searchResults);
                lvSearchResult.setAdapter(friendAdapter);
                showSearchList();
            } else {
                hideSearchList();
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            //点击搜索页面的列表按钮显示所有好友
            case R.id.btn_loc_contacts:
                KeyboardUtils.hideKeyboard(getActivity());
                // The button toggles the list; when shown, it lists all friends instead of search
                // results.
                if (searchListShown) {
                    hideSearchList();
                } else {
                    if (isValid(friends)) {
                        friends = ContactsDatabase.getInstance(getWhereApplication(),
                                getPreference("uid")).queryAllFriends();
                    }
                    // This adapter is not friendAdapter, so a tap on one of these rows reads from
                    // friends in onItemClick.
                    lvSearchResult.setAdapter(new SearchAdapter(getActivity(), friends));
                    showSearchList();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //点击列表跳转至好友位置界面
        // 搜索结果与全部好友共用同一个列表，按当前适配器取对应的数据
        List<FriendInfo> shownFriends = lvSearchResult.getAdapter() == friendAdapter ? searchResults : friends;
        // position indexes the same list the adapter was built from, so it maps straight to a
        // FriendInfo.
        FriendInfo friendInfo = shownFriends.get(position);
        Intent goMap = new Intent(getActivity(), FriendLocationShowActivity.class);
        // The extras tell FriendLocationShowActivity that the data came from this list and carry
        // the selected friend.
        goMap.putExtra("whos_data", "locfg_onitem");
        goMap.putExtra("data_content", friendInfo);
        ((WhereBaseFragmentActivity) getActivity()).startEnterActivity(goMap, false);
        hideSearchList();
    }

    //搜索结果列表展示
    private void showSearchList() {
        lvSearchResult.setVisibility(View.VISIBLE);
        searchListShown = true;
    }
    //搜索结果列表隐藏
    private void hideSearchList() {
        lvSearchResult.setVisibility(View.GONE);
        searchListShown = false;
    }


    /**
     * Created without a Looper argument, the handler uses the thread that constructs the fragment,
     * so upload replies are handled there.
     */
    @SuppressLint("HandlerLeak")
    private Handler uploadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            logWarning(className, msg.toString());
            switch (msg.what) {
                // Matches the 1 passed to VolleyUtils.request in onLocationChanged; the reply
                // string is only logged.
                case uploadMessageWhat:
                    String response = (String) msg.obj;
                    logWarning(className, "上传位置信息服务器返回串:" + response);
                    break;
                default:
                    break;
            }
            // Runs for every message, ending the loading indicator started before the upload
            // request.
            getFragmentActivity().stopLoading();
        }
    };


    /**
     * Called by the map after setMyLocationEnabled(true); it keeps the listener for forwarding
     * fixes and starts updates.
     */
    @Override
    public void activate(OnLocationChangedListener listener) {
        onLocationChangedListener = listener;
        startLocation();
    }

    /**
     * Called by the map when its location display stops; updates stop and later fixes are no
     * longer forwarded.
     */
    @Override
    public void deactivate() {
        onLocationChangedListener = null;
        stopLocation();
    }

    /**
     * 地址变化的回调
     * @param location
     */

    @Override
    public void onLocationChanged(Location location) {
        // This platform-level callback only logs; position handling happens in the AMapLocation
        // overload below.
        Logger.log("TAG", "LocationFragment.onLocationChanged: location=" + location);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        Logger.log("TAG", "LocationFragment.onStatusChanged: provider=" + provider + ", status=" + status);

    }

    @Override
    public void onProviderEnabled(String provider) {
        Logger.log("TAG", "LocationFragment.onProviderEnabled: provider=" + provider);
    }

    @Override
    public void onProviderDisabled(String provider) {
        Logger.log("TAG", "LocationFragment.onProviderDisabled: provider=" + provider);
    }

    /**
     * Handles each AMap fix: a time of 0 is treated as a failed fix, otherwise the fix is
     * forwarded, drawn if it moved, and possibly uploaded.
     */
    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {

        Logger.log("TAG", "LocationFragment.onLocationChanged: Location.add=" + aMapLocation.getAddress() + ";\n "
                + "Location.latitude=" + aMapLocation.getLatitude() + ";\n "
                + "Location.longitude=" + aMapLocation.getLongitude() + ";\n "
                + "Location.code=" + aMapLocation.getAdCode() + ";\n "
                + "Location.district=" + aMapLocation.getDistrict() + ";\n "
                + "Location.floor=" + aMapLocation.getFloor() + ";\n "
                + "Location.poiName=" + aMapLocation.getPoiName() + ";\n "
                + "Location.Exception=" + aMapLocation.getAMapException() + ";\n "
                + "Location.accuracy=" + aMapLocation.getAccuracy() + ";\n "
                + "Location.nanos=" + aMapLocation.getElapsedRealtimeNanos() + ";\n "
                + "Location.speed=" + aMapLocation.getSpeed() + ";\n "
                + "Location.time=" + aMapLocation.getTime() + ";\n "
                + "Lcation.Extras" + aMapLocation.getExtras());

        // A fix with time 0 gets no drawing or upload, and updates are stopped afterwards.
        if (aMapLocation.getTime() == 0) {
            if(showServiceClosedTip){
                showToastShort(R.string.location_service_closed);
            }else {
                // 118 is the request code under which the fine location permission result comes
                // back to this fragment.
                PermissionUtil.requestPermissions3(this, 118, new String[]{Manifest.permission.ACCESS_FINE_LOCATION});
            }
            // The proxy is released so a later activate or view creation starts location afresh.
            stopLocation();
        } else {
            // Forwarding happens before the change check, so the map's own location layer receives
            // every valid fix.
            if (onLocationChangedListener != null) {
                onLocationChangedListener.onLocationChanged(aMapLocation);
            }
            // Exact double comparison: a fix repeating the drawn position and altitude skips all
            // drawing and upload work.
            if(aMapLocation.getLongitude() !=  longitude || aMapLocation.getLatitude() != latitude || aMapLocation.getAltitude() != altitude){
                longitude = aMapLocation.getLongitude();
                latitude = aMapLocation.getLatitude();
                altitude = aMapLocation.getAltitude();
                // The address text comes from the "desc" extra, with a localised fallback when it
                // is missing or empty.
                String locDesc = aMapLocation.getExtras().getString("desc");
                if (locDesc == null || locDesc.isEmpty()) {
                    locDesc = getResources().getString(R.string.location_unknown);
                }
                LatLng lng = new LatLng(latitude, longitude);
                // The custom marker and camera follow each changed fix whether or not the fragment
                // is visible.
                curMarker.setPosition(lng);
                moveCamera(lng);

                Logger.log("TAG", "LocationFragment.onLocationChanged: 上次位置  longLast:" + lastLongitude + ", latLast:" + lastLatitude);
                Logger.log("TAG", "LocationFragment.onLocationChanged: 本次位置  longitude:" + longitude + ", latitude:" + latitude);

                /**
                 * 如果上次保存的位置信息与当前一致不需要上传
                 */

                if(firstLocation && (lastLongitude == 0 && lastLatitude == 0)) {
                    // The first fix, with no recorded position (both 0), is recorded and goes
                    // straight to the throttle check.
                    logWarning(className, "sp中无保存的位置信息");
                    lastLongitude = longitude;
                    lastLatitude = latitude;
                    firstLocation = false;
                } else {
                    // Reached when only altitude changed since the last fix, since latitude and
                    // longitude were copied into the last values earlier; such fixes return before
                    // any upload.
                    if((lastLongitude == longitude && lastLatitude == latitude)) {
                        logWarning(className, "位置没有发生变化  跳出位置上传");
                        return;
                    } else {
                        logWarning(className, "位置不同   赋值给上次位置");
                        // The last position is updated before the throttle check, so a move that
                        // is not uploaded still counts as seen.
                        lastLongitude = longitude;
                        lastLatitude = latitude;
                    }
                }
                // Uploads are throttled to one per 5 * 60 * 1000 = 300000 ms; a move 120000 ms
                // after an upload is drawn but not sent, and the timer resets even if the upload
                // is then skipped.
                if (System.currentTimeMillis() - lastUploadTime >= 5 * 60 * 1000) {
                    lastUploadTime = System.currentTimeMillis();
                    /**
                     * Fragment当前可见才上传位置
                     */
                    if (fragmentVisible) {
                        // An upload needs the fragment visible, a description, and positive
                        // longitude and latitude, so positions south of the equator or west of
                        // Greenwich are never sent.
                        logWarning(className, "用户可见上传 位置。。。。");
                        if (!locDesc.isEmpty() && (longitude > 0 && latitude > 0)) {
                            //上传位置
                            logInfo(className, "上传到服务器");
                            // The JSON is built by string concatenation: localtm is the upload
                            // time in seconds (lastUploadTime / 1000), numbers are written as
                            // quoted strings, and only desc goes through JSONObject.quote.
                            String coorInfoReu = "{\"uid\":\"" + ((WhereApplication) (getActivity().getApplication())).getUserInfo().getUid()
                                    + "\",\"localtm\":\"" + lastUploadTime / 1000 + "\","
                                    + "\"lbs\":{\"longitude\" :\"" + lng.longitude + "\","
                                    + "\"latitude\" :\"" + lng.latitude + "\"\t,"
                                    + "\"altitude\" :\"" + altitude + "\"\t,"
                                    + "\"type\":\"GPS\",\"desc\" :" + JSONObject.quote(locDesc) + "}}";
                            // The loading indicator stays on until uploadHandler receives the
                            // reply message.
                            getFragmentActivity().startLoading();
                            // The request goes to the "newlbsinfo" endpoint name, and the reply
                            // comes back to uploadHandler with message code 1.
                            VolleyUtils.getInstance().request(getWhereApplication(), "newlbsinfo", coorInfoReu, uploadHandler, 1);
                        } else {
                            logInfo(className, "取消上传");
                        }
                    }
                }
            }

        }
    }

    /**
     * Every map touch posts a MessageEvent(true) on the default EventBus for any subscribers to
     * react to.
     */
    @Override
    public void onTouch(MotionEvent motionEvent) {
        EventBus.getDefault().post(new MessageEvent(true));
    }
}
