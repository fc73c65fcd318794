// Stand-in for the Baidu location SDK (com.baidu.location), not served by any registry: location callback.
package com.baidu.location;

public abstract class BDAbstractLocationListener {
    public abstract void onReceiveLocation(BDLocation location);
}
