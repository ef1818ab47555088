package stubs;

import static org.junit.Assert.assertEquals;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

import org.junit.Test;

public class DistanceUtilTest {

    @Test
    public void greatCircleMetres() {
        // one degree along the equator, and Beijing to Shanghai (about 1067 km)
        assertEquals(111195, DistanceUtil.getDistance(new LatLng(0, 0), new LatLng(0, 1)), 1);
        assertEquals(1067000, DistanceUtil.getDistance(new LatLng(39.9042, 116.4074), new LatLng(31.2304, 121.4737)), 2000);
    }
}
