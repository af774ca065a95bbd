/*
 * Holds a group of clustered items under one fixed position, given at creation, together with the
 * map marker drawn for them.
 */
package net.synero.signin.history.showmap;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

/**
 * 标记多个元素的Marker信息
 */
public class MarkerCluster
{
    private LatLng position;
    private Marker marker;
    private List<ClusterItem> items;

    MarkerCluster(LatLng position)
    {
        this.position = position;
        this.items = new ArrayList<>();
    }

    int size()
    {
        return items.size();
    }

    void setMarker(Marker marker)
    {
        this.marker = marker;
    }

    void addItem(ClusterItem item)
    {
        items.add(item);
    }

    LatLng getPosition()
    {
        return this.position;
    }

    Marker getMarker()
    {
        return this.marker;
    }

    /**
     * Returns the live list, so the click listener and the info window see the same items the
     * cluster holds.
     */
    List<ClusterItem> getItems()
    {
        return this.items;
    }
}
