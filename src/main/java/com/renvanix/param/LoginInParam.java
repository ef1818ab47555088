/*
 * Login request parameters, adding nothing to BaseParam beyond a serial id.
 */
package com.renvanix.param;

public class LoginInParam extends BaseParam{
    private static final long serialVersionUID = -5874883189420638658L;

    public LoginInParam() {
        super();
    }
}
