/*
 * Wraps the Baidu LocationClient to get a high-accuracy position with address details and report
 * it through a LocationCallback. location() first runs stop() to tear down any earlier client,
 * then init() builds and configures a new client with the shared listener, and then starts it.
 * When MyLocationListener receives a result, it stops the client and routes the result to
 * locationSuccess or locationFail. Call setLocationCallback before location(), or results are
 * dropped.
 */
package cn.com.torreren.util;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class LocationService {

    private LocationClient mLocationClient = null;

    /**
     * One listener instance is reused across restarts, so stop() must unregister it from the old
     * client before init() registers it on the new one.
     */
    private BDLocationListener myListener = new MyLocationListener();
    private Context context;

    public LocationService(Context context) {
        this.context = context;
    }

    private void init() {
        mLocationClient = new LocationClient(context.getApplicationContext());     //声明LocationClient类
        mLocationClient.registerLocationListener(myListener);    //注册监听函数
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式为高精度
        option.setCoorType("bd09ll");//设置返回的定位结果坐标系
        option.setOpenGps(true);
        // The interval is 1000 ms, but the listener stops the client on its first result, so each
        // location() call normally reports once.
        int span = 1000;
        option.setScanSpan(span);//设置发起定位请求的间隔
        option.setIsNeedAddress(true);//设置需要地址信息
        mLocationClient.setLocOption(option);
    }

    private LocationCallback locationCallback;

    public void location() {
        // Stopping first keeps an earlier client from running on and feeding the same listener
        // alongside the new one.
        stop();
        init();
        mLocationClient.start();
    }

    public void setLocationCallback(LocationCallback locationCallback) {
        this.locationCallback = locationCallback;
    }

    public void stop() {
        if (mLocationClient != null)
            mLocationClient.stop();
        if (mLocationClient != null && myListener != null)
            mLocationClient.unRegisterLocationListener(myListener);
    }

    /**
     * 实现实时位置回调监听
     */
    public class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            mLocationClient.stop();
            // The address decides the outcome: a fix without address information goes to
            // locationFail, even though the client returned a result.
            boolean result = location.hasAddr();
            if (result) {
                // With no callback set, the result is discarded silently.
                if (null != locationCallback) {
                    mLocationClient.stop();
                    locationCallback.locationSuccess(location);
                }
            } else {
                if (null != locationCallback) {
                    locationCallback.locationFail(location);
                }
            }
        }

    }

    public interface LocationCallback {
        public void locationSuccess(BDLocation location);

        public void locationFail(BDLocation location);
    }

}
