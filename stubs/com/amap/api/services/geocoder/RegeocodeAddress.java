// Stand-in for the AMap search SDK (com.amap.api.services, not served): the address of a point.
package com.amap.api.services.geocoder;

import android.location.Address;

import com.amap.api.services.core.PlaceLookup;

/**
 * Read from a platform Address: building from its premises, neighbourhood from a named feature,
 * township from the street, district from the sub-locality (else the county or city).
 */
public class RegeocodeAddress {
    private final String formatAddress;
    private final String building;
    private final String neighborhood;
    private final String township;
    private final String district;

    RegeocodeAddress(Address address) {
        formatAddress = PlaceLookup.addressText(address);
        building = PlaceLookup.firstOf(address.getPremises());
        String feature = address.getFeatureName();
        boolean named = feature != null && !feature.equals(address.getSubThoroughfare())
                && !feature.equals(address.getThoroughfare()) && !feature.equals(building);
        neighborhood = named ? feature : "";
        township = PlaceLookup.firstOf(address.getThoroughfare());
        district = PlaceLookup.firstOf(address.getSubLocality(), address.getSubAdminArea(),
                address.getLocality());
    }

    public String getFormatAddress() {
        return formatAddress;
    }

    public String getBuilding() {
        return building;
    }

    public String getNeighborhood() {
        return neighborhood;
    }

    public String getTownship() {
        return township;
    }

    public String getDistrict() {
        return district;
    }
}
