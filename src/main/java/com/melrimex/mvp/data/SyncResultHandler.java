/*
 * Stateless Rx mapping step that runs ParkingRepository.checkResponse on each ShareResponse and
 * passes the same object on unchanged. One shared INSTANCE serves every stream.
 */
package com.melrimex.mvp.data;

import com.melrimex.mvp.data.api.model.ShareResponse;

import rx.functions.Func1;

public final class SyncResultHandler implements Func1<ShareResponse, ShareResponse> {
  public static final SyncResultHandler INSTANCE = new SyncResultHandler();

  private SyncResultHandler() {}

  public final ShareResponse call(ShareResponse it) {
     ParkingRepository.checkResponse(it);
    return it;
  }
}
