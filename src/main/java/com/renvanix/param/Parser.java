/*
 * Contract for turning an OkHttp Response into a typed result T.
 */
package com.renvanix.param;

import com.squareup.okhttp.Response;

public interface Parser<T> {
    public T parse(Response response);
}
