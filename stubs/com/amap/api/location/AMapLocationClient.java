// Stand-in for the AMap location SDK's com.amap.api.location.AMapLocationClient, working as the device does:
// the fix is the newest last-known location of the platform LocationManager's providers (gps and network in
// Hight_Accuracy mode, network in Battery_Saving mode; gps first when the option asks), the place names come
// from the platform Geocoder when the option needs the address (it has no city code: that stays "").
// The listener is called on the main thread, once for a once-only option, else again every interval until
// onDestroy.
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AMapLocationClient {

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private volatile boolean destroyed;

    public AMapLocationClient(Context context) {
        this.context = context;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    /**
     * Repeats stop only through onDestroy. The AMap SDK also offers stopLocation for this.
     */
    public void startLocation() {
        final AMapLocationClientOption current = option;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final AMapLocation location = locate(current);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (destroyed) {
                            return;
                        }
                        if (listener != null) {
                            listener.onLocationChanged(location);
                        }
                        if (!current.onceLocation) {
                            mainHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (!destroyed) {
                                        startLocation();
                                    }
                                }
                            }, current.interval);
                        }
                    }
                });
            }
        }).start();
    }

    public void onDestroy() {
        destroyed = true;
        mainHandler.removeCallbacksAndMessages(null);
        listener = null;
    }

    private AMapLocation locate(AMapLocationClientOption current) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = new ArrayList<String>();
        // Every mode other than Hight_Accuracy reads only the network provider. In the AMap SDK,
        // Device_Sensors mode locates by GPS alone.
        if (current.locationMode == AMapLocationClientOption.AMapLocationMode.Hight_Accuracy && current.gpsFirst) {
            providers.add(LocationManager.GPS_PROVIDER);
        }
        providers.add(LocationManager.NETWORK_PROVIDER);
        if (current.locationMode == AMapLocationClientOption.AMapLocationMode.Hight_Accuracy && !current.gpsFirst) {
            providers.add(LocationManager.GPS_PROVIDER);
        }

        Location best = null;
        try {
            for (String provider : providers) {
                Location fix = manager.getLastKnownLocation(provider);
                if (fix == null || (!current.mockEnable && fix.isMock())) {
                    continue;
                }
                if (best == null || (!current.gpsFirst && fix.getTime() > best.getTime())) {
                    best = fix;
                }
            }
        } catch (SecurityException e) {
            return new AMapLocation(AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION, "no location permission");
        }
        if (best == null) {
            return new AMapLocation(AMapLocation.ERROR_CODE_FAILURE_LOCATION, "no location fix");
        }

        AMapLocation location = new AMapLocation(best);
        if (LocationManager.GPS_PROVIDER.equals(best.getProvider())) {
            location.locationType = AMapLocation.LOCATION_TYPE_GPS;
        } else if (LocationManager.NETWORK_PROVIDER.equals(best.getProvider())) {
            location.locationType = AMapLocation.LOCATION_TYPE_NETWORK;
        } else {
            location.locationType = AMapLocation.LOCATION_TYPE_OTHER;
        }
        if (current.needAddress && Geocoder.isPresent()) {
            try {
                List<Address> addresses = new Geocoder(context, Locale.getDefault())
                        .getFromLocation(best.getLatitude(), best.getLongitude(), 1);
                if (addresses != null && !addresses.isEmpty()) {
                    fillAddress(location, addresses.get(0));
                }
            } catch (IOException e) {
                location.errorInfo = "address lookup failed: " + e.getMessage();
            }
        }
        return location;
    }

    private static void fillAddress(AMapLocation location, Address address) {
        location.address = address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : "";
        location.country = emptyIfNull(address.getCountryName());
        location.province = emptyIfNull(address.getAdminArea());
        location.city = emptyIfNull(address.getLocality());
        location.district = emptyIfNull(address.getSubLocality());
        location.street = emptyIfNull(address.getThoroughfare());
        location.streetNum = emptyIfNull(address.getSubThoroughfare());
    }

    private static String emptyIfNull(String text) {
        return text == null ? "" : text;
    }
}
