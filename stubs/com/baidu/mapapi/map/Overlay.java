// Stand-in for the Baidu map SDK: something added to a map, kept with the options it was made from.
package com.baidu.mapapi.map;

public class Overlay {
    final OverlayOptions options;

    Overlay(OverlayOptions options) {
        this.options = options;
    }
}
