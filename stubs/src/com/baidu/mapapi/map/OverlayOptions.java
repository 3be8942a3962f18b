/*
 * Stand-in for the Baidu Map SDK's OverlayOptions: what BaiduMap.addOverlay
 * takes. MarkerOptions is the only kind here.
 */
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}
