// Stands in for AMap's search SDK (com.amap.api:search 6.9.2, served, but it asks AMap's search
// servers with a key): the answer of a geocoding request, which no caller makes.
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
