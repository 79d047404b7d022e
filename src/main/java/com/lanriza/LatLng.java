/*
 * Holds one latitude-longitude pair that ExcelReader, EarthQuadGrid and the tests pass around;
 * both fields are final and are set once by the constructor.
 */
package com.lanriza;

/**
 * A point given by latitude and longitude in degrees. Values are kept as given, with no clamping
 * or wrapping, so EarthQuadGrid can use latitude plus or minus 180 for its corners.
 */
public class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
