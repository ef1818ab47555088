// Stand-in for the map SDK's MapView: an empty view holding one BaiduMap, which it reports loaded after its first layout.
package com.baidu.mapapi.map;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

    private final BaiduMap map = new BaiduMap();

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaiduMap getMap() {
        return map;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        map.loaded();
    }

    public void onResume() {
    }

    public void onPause() {
    }

    /**
     * Empty in this stub; the map SDK frees the map's resources here.
     */
    public void onDestroy() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }
}
