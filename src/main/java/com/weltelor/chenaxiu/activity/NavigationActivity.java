/*
 * Shows a Baidu map with a driving route from the device's current position to a destination
 * passed in the intent extras, plus an info window at the destination. onCreate wires the shared
 * RoutePlanSearch to the listener and schedules the driving search on a Timer 200 ms later. The
 * listener's driving callback then draws the first route or closes the screen. The info window's
 * navigate button routes through onClick, which checks which map apps are installed, and then to
 * showMapAppDialog, which hands the trip to the chosen app. onPause, onResume and onDestroy
 * forward to the MapView, and onDestroy also stops the timer and releases the search object.
 */
package com.weltelor.chenaxiu.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.DrivingRouteOverlay;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.weltelor.chenaxiu.R;
import com.weltelor.chenaxiu.base.BaseActivity;
import com.weltelor.chenaxiu.widget.ActionSheetDialog;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.net.URISyntaxException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 驾车导航界面
 */
@ContentView(R.layout.activity_location_layout)
public class NavigationActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Created and bound to the listener in onCreate, used by the timer task, and released in
     * onDestroy.
     */
    private RoutePlanSearch mSearch = null;
    // 定义浮动窗口布局
    private View view;
    @ViewInject(R.id.left_image)
    private ImageView leftView;
    @ViewInject(R.id.map_location)
    private MapView mapView;
    /**
     * Route start, taken from the device position that BaseActivity keeps.
     */
    private LatLng slatLng;
    /**
     * Route end, read from the "toLat"/"toLong" extras; either one falls back to 0 when the extra
     * is missing.
     */
    private LatLng elatLng;
    private BaiduMap baiduMap;
    private ActionSheetDialog mapAppDialog;
    private Timer timer;
    @ViewInject(R.id.title)
    private TextView title;
    /**
     * 路线检索结果监听
     */
    OnGetRoutePlanResultListener listener = new OnGetRoutePlanResultListener() {
        public void onGetWalkingRouteResult(WalkingRouteResult result) {
        }

        public void onGetTransitRouteResult(TransitRouteResult result) {
        }

        public void onGetDrivingRouteResult(DrivingRouteResult result) {
            // Any of four conditions counts as failure: an error code, a null route list, an empty
            // route list, or a null first route. Each one shows a toast and closes the activity,
            // so the map is never left without a route.
            if (result.error != SearchResult.ERRORNO.NO_ERROR || result.getRouteLines() == null
                    || result.getRouteLines().isEmpty() || result.getRouteLines().get(0) == null) {
                Toast.makeText(NavigationActivity.this, "没有该位置的导航", Toast.LENGTH_SHORT).show();
                NavigationActivity.this.finish();
            } else {
                /**
                 * 显示驾车路线图的功能
                 */
                DrivingRouteOverlay overlay = new MyDrivingRouteOverlay(baiduMap);
                // Marker taps on the map go to the overlay, which forwards route-node taps to
                // onRouteNodeClick.
                baiduMap.setOnMarkerClickListener(overlay);
                overlay.setData(result.getRouteLines().get(0));
                overlay.addToMap();
                // Fits the camera to the whole route, replacing the centering on the start point
                // done in onCreate.
                overlay.zoomToSpan();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The category extra only picks the title: "oil" gives the gas-station title, and any
        // other value or no value gives the store title.
        if ("oil".equals(getIntent().getStringExtra("category"))) {
            title.setText("加油站地址");
        } else {
            title.setText("门店地址");
        }
        leftView.setVisibility(View.VISIBLE);
        baiduMap = mapView.getMap();
        // 初始化搜索模块，注册事件监听
        mSearch = RoutePlanSearch.newInstance();
        mSearch.setOnGetRoutePlanResultListener(listener);
        slatLng = new LatLng(currentLatitude, currentLongitude);
        final PlanNode stNode = PlanNode.withLocation(slatLng);
        elatLng = new LatLng(getIntent().getDoubleExtra("toLat", 0), getIntent().getDoubleExtra("toLong", 0));
        final PlanNode enNode = PlanNode.withLocation(elatLng);
        // Centers the map on the start point until a route arrives and zoomToSpan refits it.
        MapStatusUpdate msu = MapStatusUpdateFactory.newLatLng(slatLng);
        baiduMap.setMapStatus(msu);
        // 延迟发起驾车路线检索
        timer = new Timer();
        // The search runs on the Timer's background thread 200 ms after onCreate rather than
        // inline. The start and end nodes are final locals so the anonymous task can capture them.
        timer.schedule(new TimerTask() {

            @Override
            public void run() {

                mSearch.drivingSearch((new DrivingRoutePlanOption())
                        .from(stNode).to(enNode));
            }
        }, 200);
        // Builds the destination popup from the "name" and "address" extras; its navigate button
        // is handled by this activity's onClick.
        view = View.inflate(this, R.layout.map_popup_layout, null);
        ((TextView) view.findViewById(R.id.map_popup_name)).setText(getIntent().getStringExtra("name"));
        ((TextView) view.findViewById(R.id.map_popup_address)).setText(getIntent().getStringExtra("address"));
        view.findViewById(R.id.map_popup_navigate).setOnClickListener(this);
        // The popup is anchored at the destination, with a y offset of -60 passed to InfoWindow.
        InfoWindow mInfoWindow = new InfoWindow(view, elatLng, -60);
        baiduMap.showInfoWindow(mInfoWindow);
    }

    @OnClick(R.id.left_image)
    public void onLeftOnclick(View v) {
        finish();
    }

    public class MyDrivingRouteOverlay extends DrivingRouteOverlay {

        public MyDrivingRouteOverlay(BaiduMap baiduMap) {
            super(baiduMap);
        }

        /**
         * Replaces the default start icon with the mylocation drawable; other markers keep the
         * base overlay's icons.
         */
        public BitmapDescriptor getStartMarker() {


            return BitmapDescriptorFactory.fromResource(R.drawable.mylocation);

        }

        public boolean onRouteNodeClick(int i) {
            return super.onRouteNodeClick(i);
        }

    }

    /**
     * Builds an action sheet with one entry per installed map app. The isbaidu and isgaode flags
     * come from onClick, so at least one entry is always present when this runs.
     */
    public void showMapAppDialog(boolean isbaidu, boolean isgaode) {
        mapAppDialog = new ActionSheetDialog(this).builder();
        // Back presses and touches outside the sheet do not dismiss it.
        mapAppDialog.setCancelable(false);
        mapAppDialog.setCanceledOnTouchOutside(false);
        if (isbaidu) {
            mapAppDialog.addSheetItem("百度地图", ActionSheetDialog.SheetItemColor.Red,
                    new ActionSheetDialog.OnSheetItemClickListener() {
                        @Override
                        public void onClick(int which) {
                            Intent intent = null;
                            try {
                                // Builds an intent: URI for the Baidu map app with a driving
                                // request. The origin is the current latitude and longitude, and
                                // the destination is the URI-encoded name plus "toLat"/"toLong".
                                // Intent.getIntent turns the #Intent section into the scheme and
                                // the target package. If parsing throws URISyntaxException, the
                                // code logs it and shows the no-navigation toast instead.
                                intent = Intent.getIntent("intent://map/direction?" +
                                        "origin=latlng:" + currentLatitude + "," + currentLongitude + "|name:我的位置" + "&" +
                                        "destination=name:" + Uri.encode(getIntent().getStringExtra("name")) + "|latlng:" + getIntent().getDoubleExtra("toLat", 0) + "," + getIntent().getDoubleExtra("toLong", 0) +
                                        "&mode=driving&" +
                                        "src=yourCompanyName|yourAppName" +
                                        "#Intent;" +
                                        "scheme=bdapp;" +
                                        "package=com.baidu.BaiduMap;end");
                                startActivity(intent);

                            } catch (URISyntaxException e) {
                                e.printStackTrace();
                                Toast.makeText(NavigationActivity.this, "没有该位置的导航", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
        }
        if (isgaode) {
            mapAppDialog.addSheetItem("高德地图", ActionSheetDialog.SheetItemColor.Red,
                    new ActionSheetDialog.OnSheetItemClickListener() {
                        @Override
                        public void onClick(int which) {
                            Intent intent = new Intent();
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The Gaode intent is a plain data URI carrying only the destination
                            // latitude and longitude, with no name and no origin.
                            intent.setData(Uri.parse("androidamap://navi?sourceApplication=appname&lat=" + getIntent().getDoubleExtra("toLat", 0) + "&lon=" + getIntent().getDoubleExtra("toLong", 0) + "&dev=1&style=2"));
                            startActivity(intent);
                        }
                    });
        }
        mapAppDialog.show();
    }

    /**
     * 判断软件是否安装
     */
    private boolean isInstallByread(String packagename) {
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed, so
            // the catch maps that case to false.
            getPackageManager().getPackageInfo(packagename, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // The MapView must be told about pause, resume and destroy by its host activity.
        mapView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the timer drops the delayed search if the activity closes within 200 ms,
        // before mSearch is destroyed on the next line.
        timer.cancel();
        // 释放检索对象
        mSearch.destroy();
        //在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
        mapView.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Checks both apps on every click, so an app installed or removed while this screen is
        // open is noticed the next time the button is tapped.
        boolean isbaidu = isInstallByread("com.baidu.BaiduMap");
        boolean isgaode = isInstallByread("com.autonavi.minimap");
        if (!isbaidu && !isgaode) {
            Toast.makeText(this, "请安装百度地图或高德地图", Toast.LENGTH_SHORT).show();
        } else {
            showMapAppDialog(isbaidu, isgaode);
        }

    }
}
