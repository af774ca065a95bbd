// Stand-in for the AMap map SDK (com.amap.api.maps, not served): the map fragment that renders into a
// TextureView (for maps inside scrolling or nested layouts); here the same plain map view.
package com.amap.api.maps;

public class TextureSupportMapFragment extends SupportMapFragment {
}
