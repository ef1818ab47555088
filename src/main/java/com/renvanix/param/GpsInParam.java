/*
 * Request parameters for GPS uploads, adding nothing to BaseParam.
 */
package com.renvanix.param;

public class GpsInParam extends BaseParam {
    private static final long serialVersionUID = -5874883189420638658L;

    public GpsInParam() {
        super();
    }
}
