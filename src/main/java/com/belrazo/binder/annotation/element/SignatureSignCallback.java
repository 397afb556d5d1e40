/*
 * Second step of the mode 4 chain. After signSignatureElement succeeds, it calls signElement with
 * the signature, the parent's SVG tag and the first name and path chosen by
 * SignatureCreateCallback, continuing in SignatureSignDoneCallback. On failure it reports through
 * the presenter with the caller's original callback, and nothing further runs.
 */
package com.belrazo.binder.annotation.element;

import com.belrazo.binder.service.BaseApi;
import com.belrazo.binder.model.entity.Signature;
import com.belrazo.util.Log;

class SignatureSignCallback implements BaseApi.Callback<Void> {
  final SignatureCreateCallback parent;
  final Signature signature;
  /**
   * Either value may be null when createElement had no names or paths; SignatureSignDoneCallback
   * checks both.
   */
  final String signName, signPath;
  final String elementId;

  SignatureSignCallback(
      SignatureCreateCallback parent,
      Signature signature,
      String name,
      String path,
      String signatureId) {
    this.parent = parent;
    this.signature = signature;
    this.signName = name;
    this.signPath = path;
    this.elementId = signatureId;
  }

  @Override
  public void onCompleted(Void response) {
    Log.i(
        PageElementPresenter.TAG,
        "assignSignatureElementTo() - onCompleted() called with: response = {}",
        response);

    this.parent.presenter.elementRepository.signElement(
        this.signature,
        this.parent.svgTag,
        this.signName,
        this.signPath,
        new SignatureSignDoneCallback(this));
  }

  @Override
  public void onError(int errorCode, String errorMessage) {
    Log.e(
        PageElementPresenter.TAG,
        "assignSignatureElementTo() - onError() called with: errorCode = {}, message = {}",
        errorCode,
        errorMessage);
    this.parent.presenter.reportError(errorCode, errorMessage, this.parent.callback);
  }
}
