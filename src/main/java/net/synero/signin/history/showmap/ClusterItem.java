/*
 * Contract for objects the cluster manager can group by position.
 */
package net.synero.signin.history.showmap;

import com.amap.api.maps.model.LatLng;

public interface ClusterItem
{
    /**
     * 获取Item所在经纬度
     */
    LatLng getPosition();
}
