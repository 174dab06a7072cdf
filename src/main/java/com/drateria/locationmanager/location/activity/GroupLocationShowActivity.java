/*
 * Shows the last known positions of a group's members on an AMap map, with a pager of member cards
 * that stays in step with the markers. onCreate reads uid, gid and grpName from the launching
 * Intent, sets up the map view, shows a waiting dialog and sends a getlastlbsinfoforgu request
 * whose reply comes back through handler. The handler parses the reply into grpLastLbsList and
 * draws one marker per member with setMarkers. It then gives the same list to the pager adapter,
 * so marker index, list index and page index all point to the same member. Tapping a marker
 * selects its page, and selecting a page redraws the markers with that member highlighted and
 * moves the camera there.
 */
package com.drateria.locationmanager.location.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.drateria.locationmanager.R;
import com.drateria.locationmanager.application.WhereApplication;
import com.drateria.locationmanager.base.WhereBaseActivity;
import com.drateria.locationmanager.chat.audio.TranscodeUtils;
import com.drateria.locationmanager.util.NetworkChecker;
import com.drateria.locationmanager.util.VolleyUtils;
import com.drateria.locationmanager.location.adapter.GrpLocShowMarkersPagerAdapter;
import com.drateria.locationmanager.location.bean.GroupMemberLastLbs;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Function  : 群成员定位显示界面
 * ClassName : GroupLocationShowActivity
 */
public class GroupLocationShowActivity extends WhereBaseActivity
        implements DialogInterface.OnDismissListener, ViewPager.OnPageChangeListener, AMap.OnMapLoadedListener, AMap.OnMarkerClickListener {
    /**
     * Bound by ViewUtils.inject in onCreate; null before that call.
     */
    @ViewInject(R.id.mv_frdlocshow_map)
    private MapView mv_frdlocshow_map;
    @ViewInject(R.id.vp_frdlocshow_marker)
    private ViewPager vp_frdlocshow_marker;
    /**
     * Taken from the map view in initAMap; setMarkers, onPageSelected and showNewPosition all use
     * it after onCreate has finished.
     */
    private AMap aMap;
    /**
     * The what code passed with the request in initData and matched in handler, so the reply
     * reaches the group-location branch.
     */
    private static final int HANLDER_WHAT_GET_GROUP_LBS = 1;
    private String uid;                                               //所有人的uid(也就是当前用户)
    private String gid;                                               //群组ID
    private String grpName;
    /**
     * Replaced by parseGrpLocRes only when rt is 1; while it is null, setMarkers shows the
     * no-group-location toast instead of drawing.
     */
    private List<GroupMemberLastLbs> grpLastLbsList;            //群成员的上一位置
    /**
     * Rebuilt by each setMarkers call; entry i belongs to grpLastLbsList entry i, and
     * onPageSelected changes icons on these options before re-adding them all.
     */
    private ArrayList<MarkerOptions> markerOptionsList;         //群成员定位标志的选项列表
    /**
     * Markers returned by the map for markerOptionsList, in the same order, so indexOf on a tapped
     * marker gives the member index.
     */
    private ArrayList<Marker> addMarkers;                           //加载群组成员定位标志的数据列表

    @Override
    protected void initTitle() {
        setLeft(true, R.drawable.selector_btn_back, R.string.back);
    }

    /**
     * Called when the activity is starting. This is where most initialization/
     *
     * @param savedInstanceState If the activity is being re-initialized after previously being shut down then this
     *                           Bundle contains the data it most recently supplied in onSaveInstanceState(Bundle).  <b>Note: Otherwise it is null.</b>
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: inject needs the layout set first, getIntentData must fill uid and gid
        // before initData builds the request, and initData forwards onCreate to the map view
        // before initAMap calls getMap.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_locations);
        ViewUtils.inject(this);
        init(this);

        initDialogUtils(this);
        getmDialogUtils().setOnDismissListener(this);

        getIntentData();                                                //获取被启动时传来的参数
        initData(savedInstanceState);
        initAMap();
        setSwipeBackEnable(false);                            //关闭滑动返回功能
    }

    /**
     * 在地图上绘制群成员位置的图标
     */
    protected void setMarkers() {
        markerOptionsList = new ArrayList<>(); //记录位置的list归为空
        if (grpLastLbsList != null) {
            for (GroupMemberLastLbs grpLastLbs : grpLastLbsList) {
                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.icon(markerOptions.getIcon());                                                  //显示非点选中标志的条目样式
                markerOptions.position(new LatLng(grpLastLbs.getLatitude(), grpLastLbs.getLongitude()));     //设置条目位置
                markerOptionsList.add(markerOptions);
            }
            // A non-null but empty list, such as rt 1 with an empty info array, stops here with a
            // toast and leaves addMarkers unset.
            if (markerOptionsList.isEmpty()) {
                showToastShort("\u6ca1\u6709\u4f4d\u7f6e\u4fe1\u606f");
                return;
            }
            // The first member starts highlighted to match page 0, which the pager shows first.
            markerOptionsList.get(0).icon(BitmapDescriptorFactory.fromResource(R.drawable.currend_position)); //点选第一项的位置标志图
            // Clearing first removes markers from any earlier call before the new set is added.
            aMap.clear();                                                                                    //清除地图加载项

            addMarkers = aMap.addMarkers(markerOptionsList, true);  //显示地图加载项
            // Keeps the current zoom, resets tilt and bearing to 0 and animates to the first
            // member over 1000 ms.
            CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition(markerOptionsList.get(0).getPosition(), aMap.getCameraPosition().zoom, 0, 0));
            aMap.animateCamera(cameraUpdate, 1000, null);//加载动画
        } else {
            showToastShort(getResources().getString(R.string.no_group_location));
            return;
        }
        // Registered only once markers exist, so a tap can be matched against addMarkers.
        aMap.setOnMarkerClickListener(this);
        // An immediate move to the first member follows the animation request. showNewPosition
        // repeats it from addMarkers, which covers a map that finished loading before the reply
        // arrived.
        aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(grpLastLbsList.get(0).getLatitude(), grpLastLbsList.get(0).getLongitude())));
        showNewPosition();
    }

    /**
     * 解析群成员位置的响应串
     *
     * @param msg 服务器返回串
     */
    protected void parseGrpLocRes(String msg) {
        // Expected reply: an integer rt; on 1, an info array whose objects each carry uid, type,
        // latitude, longitude, altitude, tm and desc; otherwise msg.txt is shown as a toast. A
        // missing key throws JSONException, which is only logged, so entries parsed before the bad
        // one stay in the new list.
        try {
            JSONObject jsonObject = new JSONObject(msg);
            int result = jsonObject.getInt("rt");
            if (result == 1) { //请求成功
                JSONArray grpLocationInfos = jsonObject.getJSONArray("info");
                // A successful reply replaces the previous list rather than adding to it.
                grpLastLbsList = new ArrayList<>();
                for (int i = 0; i < grpLocationInfos.length(); i++) {
                    JSONObject locationJSON = grpLocationInfos.getJSONObject(i);
                    String uid = locationJSON.getString("uid");
                    String type = locationJSON.getString("type");
                    double latitude = locationJSON.getDouble("latitude");
                    double longitude = locationJSON.getDouble("longitude");
                    double altitude = locationJSON.getDouble("altitude");
                    long tm = locationJSON.getLong("tm");
                    String desc = locationJSON.getString("desc");
                    GroupMemberLastLbs groupMemberLastLbs = null;

                    i(TAG, "\u7fa4\u7ec4\u6210\u5458\u7684\u7ecf\u7eac\u5ea6:" + latitude + "\u7eac\u5ea6" + longitude);

                    // When desc is empty, a fixed placeholder text is stored in its place so the
                    // pager card still shows a description.
                    if (desc == null || "".endsWith(desc)) {
                        groupMemberLastLbs = new GroupMemberLastLbs(uid, type, tm, latitude, longitude, altitude, "\u8be5\u6210\u5458\u7684\u4f4d\u7f6e\u65e0\u5bf9\u5e94\u7684\u63cf\u8ff0\u4fe1\u606f");
                    } else {
                        groupMemberLastLbs = new GroupMemberLastLbs(uid, type, tm, latitude, longitude, altitude, desc);
                    }
                    grpLastLbsList.add(groupMemberLastLbs);
                }
                i(TAG, "\u7fa4\u7ec4\u6210\u5458\u4f4d\u7f6e\u4fe1\u606f:" + grpLastLbsList.toString());
            } else { //请求失败
                // On any rt other than 1, grpLastLbsList keeps its earlier value, which is null on
                // the first request.
                showToastShort(jsonObject.getJSONObject("msg").getString("txt"));
            }
        } catch (JSONException e) {
            e(TAG, "json\u9519\u8bef");
            e.printStackTrace();
        }
    }

    /**
     * 初始化界面数据
     */
    private void initData(Bundle savedInstanceState) {

        // The MapView has to receive onCreate with the saved state before getMap is used in
        // initAMap.
        mv_frdlocshow_map.onCreate(savedInstanceState);

        //获取群成员位置请求串
        String requestUrlParameters = "{\"uid\":" + uid + ",\"groupid\":" + gid + "}";

        // uid and gid are inserted without quotes, so the body is valid JSON only for numeric ids;
        // for example, uid 12 and gid 7 give {"uid":12,"groupid":7}.
        i(TAG, "\u7fa4\u7ec4\u4f4d\u7f6e\u8bbf\u95ee\u4e32:" + requestUrlParameters);
        //显示对话框
        getmDialogUtils().showHintOnly(R.string.dialog_being_group_location_information_hint);
        // The dialog stays up until handler dismisses it after the reply message.
        getmDialogUtils().show();

        //请求群成员位置
        VolleyUtils.getInstance().request(getApplicationWhere(), "getlastlbsinfoforgu", requestUrlParameters,
                handler, HANLDER_WHAT_GET_GROUP_LBS);

    }

    /**
     * 初始化AMap对象
     */
    private void initAMap() {
        // getMap runs only while aMap is null; later calls reuse the stored map.
        if (aMap == null) {
            aMap = mv_frdlocshow_map.getMap();
        }
        // The map-loaded callback calls showNewPosition, which does nothing until markers exist.
        aMap.setOnMapLoadedListener(this);
        UiSettings uiSettings = aMap.getUiSettings();
        uiSettings.setLogoPosition(0);
        uiSettings.setZoomControlsEnabled(true);
        uiSettings.setZoomPosition(0);
        uiSettings.setMyLocationButtonEnabled(false);
        uiSettings.setTiltGesturesEnabled(true);
        uiSettings.setRotateGesturesEnabled(true);
        uiSettings.setScaleControlsEnabled(true);
        uiSettings.setCompassEnabled(true);
    }

    /**
     * 获取用户刚进入当前界面时给它传来的数据
     */
    private void getIntentData() {
        Intent intent = getIntent();
        // The extras must carry uid, gid and grpName; grpName is decoded by TranscodeUtils before
        // it becomes part of the title.
        uid = intent.getExtras().getString("uid");
        gid = intent.getExtras().getString("gid");
        grpName = intent.getExtras().getString("grpName");
        setTitle(TranscodeUtils.getInstance().decode(grpName) + getResources().getString(R.string.member_position));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The MapView depends on each lifecycle call being forwarded to it; onPause,
        // onSaveInstanceState and onDestroy below do the same.
        mv_frdlocshow_map.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mv_frdlocshow_map.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mv_frdlocshow_map.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mv_frdlocshow_map.onDestroy();
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // indexOf works because addMarkers keeps member order; an unknown marker gives -1 and is
        // ignored. Setting the page fires onPageSelected, which redraws the markers. Returning
        // false leaves the map's default click handling in place.
        int which = addMarkers.indexOf(marker);
        if ((which >= 0) && (which < markerOptionsList.size()))
            vp_frdlocshow_marker.setCurrentItem(which);
        return false;
    }

    /**
     * 这个方法在当前页面滚动期间调用。
     *
     * @param position             当前页面起始位置
     * @param positionOffset       辅助页面距离当前页面的偏移量
     * @param positionOffsetPixels 以像素为单位的偏移量值
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * A plain MarkerOptions supplies the default icon for every member that is not selected. For
     * example, with three members and pos 1, options 0 and 2 get the default icon and option 1
     * gets the current-position icon.
     */
    @Override
    public void onPageSelected(int pos) {
        //为所有的位置生成默认的图标
        BitmapDescriptor bitmapDescriptor = new MarkerOptions().getIcon();
        if (pos >= 0 && pos < markerOptionsList.size()) {
            for (int i = 0; i < markerOptionsList.size(); i++) {
                //选中项 - 显示当前位置样式
                if (i == pos) {
                    markerOptionsList.get(i).icon(BitmapDescriptorFactory.fromResource(R.drawable.currend_position));
                    continue;
                }
                //其他项 - 显示默认标记
                markerOptionsList.get(i).icon(bitmapDescriptor);
            }
            // The new icons take effect only by clearing the map and re-adding every option, and
            // addMarkers is replaced with the new markers so onMarkerClick keeps matching indexes.
            aMap.clear(); //清除之前的标记重新加载
            addMarkers.clear();
            addMarkers = aMap.addMarkers(markerOptionsList, true);  //显示地图加载项
        }
        // Recentres on the selected member at the current zoom, with tilt and bearing reset,
        // animated over 1000 ms.
        GroupMemberLastLbs groupMemberLastLbs = grpLastLbsList.get(pos);
        LatLng latLngTarget = new LatLng(groupMemberLastLbs.getLatitude(), groupMemberLastLbs.getLongitude());
        float zoom = aMap.getCameraPosition().zoom;
        CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition(latLngTarget, zoom, 0, 0));
        //加载动画
        aMap.animateCamera(cameraUpdate, 1000, null);
    }

    /**
     * 当滚动状态改变时调用
     *
     * @param state 新的滚动状态
     */
    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * 地图加载完成后显示最新位置
     */
    @Override
    public void onMapLoaded() {
        showNewPosition();
    }

    /**
     * 将地图中心移到第一个标记的位置。
     */
    private void showNewPosition() {
        // Needs both markers and the member list. It is called from setMarkers and onMapLoaded, so
        // whichever of the two happens later moves the camera.
        if (!isNull(addMarkers) && !isNull(grpLastLbsList)) {
            aMap.moveCamera(CameraUpdateFactory.changeLatLng(addMarkers.get(0).getPosition()));
        }
    }

    @Override
    public void onClick(View v) {
        // Only the left title button is handled; it leaves through startExitActivity.
        switch (v.getId()) {
            case R.id.tv_left:
                startExitActivity();
                break;
            default:
                break;
        }
    }

    /**
     * This method will be invoked when dialog is dismissed.
     *
     * @param dialog     The dialog that was dismissed will be passed into the
     *                   method.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
    }

    /**
     * 响应网络链接返回的数据
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The Handler is created as an activity field, so it runs on the main thread and can
            // touch the map and views. The waiting dialog is dismissed after every message,
            // whether the reply was used or not.
            switch (msg.what) {
                case HANLDER_WHAT_GET_GROUP_LBS: //群成员定位列表
                    // Network state is checked again when the reply arrives; if no network is
                    // available, the reply is dropped and only a toast is shown.
                    if (NetworkChecker.getInstance().isNetworkAvailable(WhereApplication.getInstance())) {
                        String result = (String) msg.obj;
                        i(TAG, "\u7fa4\u6210\u5458\u4f4d\u7f6e\u670d\u52a1\u5668\u8fd4\u56de\u4e32:" + result);

                        // Order matters: parsing fills grpLastLbsList, setMarkers draws from it,
                        // and the adapter receives the same list so page indexes match marker
                        // indexes.
                        parseGrpLocRes(result);
                        setMarkers();

                        GrpLocShowMarkersPagerAdapter grpLocShowMarkersPagerAdapter = new GrpLocShowMarkersPagerAdapter(GroupLocationShowActivity.this, grpLastLbsList, uid);
                        vp_frdlocshow_marker.setAdapter(grpLocShowMarkersPagerAdapter);
                        // The page listener is attached after the adapter, so later page changes
                        // go through onPageSelected.
                        vp_frdlocshow_marker.setOnPageChangeListener(GroupLocationShowActivity.this);
                    } else {
                        showToastShort(R.string.network_is_not_available_check_your_network_link);
                    }
                    break;
            }
            //销毁对话框
            if (!isNull(getmDialogUtils()))
                getmDialogUtils().dismiss();
        }
    };
}
