package com.obrorix.loadpic.util;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;

public class LocationService {
    private static LocationService instance = null;
    private LocationManager locationManager = null;
    private Context mContext = null;
    private String bestProvider;
    private Location lastLocation;

    /**
     * 컨텍스트 설정
     * 기본 위치 서비스 객체로 LocationManager 객체 얻어오기
     */
    public LocationService(Context context) {
        this.mContext = context;
        locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * LocationService 객체 리턴, 이미 있으면 컨텍스트만 교체
     */
    public synchronized static LocationService getInstance(Context context) {
        if (instance == null) {
            instance = new LocationService(context);
        } else {
            instance.setContext(context);
        }

        return instance;
    }

    /**
     * Clears the Context only; the instance and LocationManager are kept.
     */
    public void release() {
        mContext = null;
    }

    public void setContext(Context context) {
        mContext = context;
    }

    /**
     * 마지막 위치를 리턴한다.
     */
    public Location getLastLocation() {
        return lastLocation;
    }

    /**
     * 높은 정밀도로 최적 위치 조회, 실패 시 낮은 정밀도로 다시 조회.
     */
    private void locationSearch() {
        final Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        criteria.setPowerRequirement(Criteria.POWER_HIGH);
        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(false);
        criteria.setSpeedRequired(false);
        criteria.setCostAllowed(true);

        // getBestProvider may return null when no provider is enabled; there is then no fix.
        bestProvider = locationManager.getBestProvider(criteria, true);
        // Reads only the cached fix; no new location request is made, so lastLocation can stay
        // null.
        lastLocation = (bestProvider != null) ? locationManager.getLastKnownLocation(bestProvider) : null;

        // Falls back to coarse accuracy when the fine provider is off or has no stored fix.
        if (bestProvider == null || !locationManager.isProviderEnabled(bestProvider)
                || lastLocation == null) {
            criteria.setAccuracy(Criteria.ACCURACY_COARSE);
            bestProvider = locationManager.getBestProvider(criteria, true);

            lastLocation = (bestProvider != null) ? locationManager.getLastKnownLocation(bestProvider) : null;
        }
    }

    /**
     * 위치 정보 동기 업데이트
     */
    public void Refresh() {
        locationSearch();
    }

    /**
     * 위치 정보 비동기 업데이트 처리
     */
    public void RefreshAsync(final Handler callback) {
        // The search runs on a new thread each time; lastLocation is written without locking.
        new Thread(new Runnable() {
            public void run() {
                locationSearch();

                // Sends message 0 after the search whether or not a location was found.
                callback.sendEmptyMessage(0);
            }
        }).start();
    }
}
