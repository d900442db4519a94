/* Stand-in for the Baidu map SDK: a search result kind the stand-in search never produces. */
package com.baidu.mapapi.search;

public class MKWalkingRouteResult {
}
