// Stand-in for the AMap map SDK (com.amap.api.maps, not served): the map fragment used as <fragment>
// in layouts; its view is the plain map view and getMap() its controller.
package com.amap.api.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {
    private AMap map;

    /**
     * The same map before and after the view exists; the view binds to it when created.
     */
    public AMap getMap() {
        if (map == null) {
            map = new AMap();
        }
        return map;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new MapSurface(inflater.getContext(), getMap());
    }

    @Override
    public void onDestroyView() {
        View view = getView();
        if (view instanceof MapSurface) {
            getMap().detach((MapSurface) view);
        }
        super.onDestroyView();
    }
}
