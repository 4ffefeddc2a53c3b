// Stands in for AMap's search SDK (com.amap.api:search 6.9.2, served, but it asks AMap's search
// servers with a key): a result type of RouteSearch's listener for a search no caller makes.
package com.amap.api.services.route;

public class DriveRouteResult {
}
