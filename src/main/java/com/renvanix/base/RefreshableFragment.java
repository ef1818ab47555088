/*
 * Contract for fragments that reload their own data, with a loading flag.
 */
package com.renvanix.base;

/**
 * @Package com.renvanix.base
 * fragment需要回调自己刷新自己数据的接口
 */
public interface RefreshableFragment {

  void refreshContent(boolean isLoading);

}
