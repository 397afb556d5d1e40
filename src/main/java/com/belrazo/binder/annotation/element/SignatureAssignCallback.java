/*
 * Finishes the assign step that SignatureCreateCallback starts in mode 1. On success it records
 * the assignment with the annotation manager and tells the presenter's view the signature changed.
 * It then either signs the element through signElementOffline with the first name and path, or
 * completes the original callback directly when no names were given. All shared state is read
 * through the parent callback and its presenter, whose repository must still be set, and failures
 * go to reportError with the original callback.
 */
package com.belrazo.binder.annotation.element;

import com.belrazo.binder.service.BaseApi;
import com.belrazo.binder.model.entity.PageElement;
import com.belrazo.binder.model.entity.Signature;
import com.belrazo.binder.ui.annotation.model.AnnotationManager;
import com.belrazo.util.Log;

class SignatureAssignCallback implements BaseApi.Callback<Void> {
  final SignatureCreateCallback parent;
  final String id;
  final PageElement element;
  final Signature signature;

  SignatureAssignCallback(
      SignatureCreateCallback parent, String signatureId, PageElement element, Signature signature) {
    this.parent = parent;
    this.id = signatureId;
    this.element = element;
    this.signature = signature;
  }

  @Override
  public void onCompleted(Void response) {
    // Uses the service's id of the created element and the assignee captured by the parent.
    AnnotationManager.getInstance().assignElement(this.id, this.parent.assignee);
    if (this.parent.presenter.view != null) {
      this.parent.presenter.view.onSignatureChanged(this.element);
    }
    Log.i(
        PageElementPresenter.TAG,
        "assignSignatureElementTo() - onCompleted() called with: response = {}",
        this.element);

    // The sign step hands the caller's original callback straight to the repository, so its result
    // bypasses this class. Whenever names has an entry, paths must have at least one too.
    if (this.parent.names != null && !this.parent.names.isEmpty()) {
      this.parent.presenter.elementRepository.signElementOffline(
          this.signature,
          this.parent.svgTag,
          (String) this.parent.names.get(0),
          (String) this.parent.paths.get(0),
          this.parent.callback);
    } else {
      if (this.parent.callback != null) {
        this.parent.callback.onCompleted(null);
      }
    }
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
