// Stand-in for the Baidu location SDK (com.baidu.location), not served by any registry: a location fix, read from
// the device setting (system properties happykitchen.location.*), by default a point in 长春市; an empty address: a fix without one.
package com.baidu.location;

public class BDLocation {
    public static final int TypeGpsLocation = 61, TypeOffLineLocation = 66, TypeNetWorkLocation = 161;
    private final double latitude = Double.parseDouble(System.getProperty("happykitchen.location.latitude", "43.8868"));
    private final double longitude = Double.parseDouble(System.getProperty("happykitchen.location.longitude", "125.3245"));
    private final String coorType;
    private final Address address;

    BDLocation(LocationClientOption option) {
        coorType = option.coorType;
        address = option.needAddress && !"".equals(System.getProperty("happykitchen.location.address"))
                ? new Address(System.getProperty("happykitchen.location.address", "吉林省长春市朝阳区人民大街"),
                        System.getProperty("happykitchen.location.city", "长春市"),
                        System.getProperty("happykitchen.location.district", "朝阳区"))
                : new Address(null, null, null);
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getCoorType() {
        return coorType;
    }

    // 161: a network fix
    public int getLocType() {
        return TypeNetWorkLocation;
    }

    public Address getAddress() {
        return address;
    }

    public String getAddrStr() {
        return address.address;
    }

    public String getCity() {
        return address.city;
    }

    // the setting gives no accuracy, height, speed or heading
    public float getRadius() {
        return 0f;
    }

    public double getAltitude() {
        return 0;
    }

    public float getSpeed() {
        return 0f;
    }

    public float getDirection() {
        return 0f;
    }
}
