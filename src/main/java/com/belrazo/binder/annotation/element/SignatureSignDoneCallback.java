/*
 * Final step of the mode 4 signature chain, reaching SignatureCreateCallback through two parent
 * links. On success it tells the view the element was signed, but only when both a name and a path
 * were sent, and then completes the caller's callback with null. On failure it goes through the
 * presenter's reportError.
 */
package com.belrazo.binder.annotation.element;

import com.belrazo.binder.service.BaseApi;
import com.belrazo.util.Log;

class SignatureSignDoneCallback implements BaseApi.Callback<Void> {
  final SignatureSignCallback parent;

  SignatureSignDoneCallback(SignatureSignCallback parent) {
    this.parent = parent;
  }

  @Override
  public void onCompleted(Void response) {
    Log.i(
        PageElementPresenter.TAG,
        "signElementOffline - onCompleted() called with: response = {}",
        response);
    if (this.parent.parent.presenter.view != null) {
      // With a null name or path, for example after createElement with empty names, signing
      // succeeds without onSignatureSigned.
      if (this.parent.signName != null && this.parent.signPath != null) {
        this.parent.parent.presenter.view.onSignatureSigned(this.parent.elementId);
      }
    }
    if (this.parent.parent.callback != null) {
      this.parent.parent.callback.onCompleted(null);
    }
  }

  @Override
  public void onError(int errorCode, String errorMessage) {
    Log.e(
        PageElementPresenter.TAG,
        "signElementOffline - onError() called with: errorCode = {}, message = {}",
        errorCode,
        errorMessage);
    this.parent.parent.presenter.reportError(
        errorCode, errorMessage, this.parent.parent.callback);
  }
}
