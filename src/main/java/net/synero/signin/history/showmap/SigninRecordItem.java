/*
 * Wraps a cloud record with the map position it should cluster at; the caller computes the
 * position and it is returned unchanged.
 */
package net.synero.signin.history.showmap;

import com.amap.api.maps.model.LatLng;
import com.avos.avoscloud.AVObject;

/**
 * 签到记录聚合点
 */
public class SigninRecordItem implements ClusterItem
{
    private LatLng position;
    private String title;
    private AVObject record;

    public SigninRecordItem(LatLng position, String title, AVObject record)
    {
        this.position = position;
        this.title = title;
        this.record = record;
    }

    /**
     * 获取Item所在经纬度
     */
    @Override
    public LatLng getPosition()
    {
        return position;
    }

    /**
     * Gives the record back for the info window rows.
     */
    public AVObject getRecord()
    {
        return record;
    }
}
