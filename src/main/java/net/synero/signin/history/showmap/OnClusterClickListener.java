package net.synero.signin.history.showmap;

import com.amap.api.maps.model.Marker;

import java.util.List;

/**
 * 点按聚合物监听器
 */
public interface OnClusterClickListener
{
    /**
     * 点按聚合物
     *
     * @param marker 所属展示图层
     * @param items  所属元素列表
     */
    void onClusterClick(Marker marker, List<ClusterItem> items);
}
