/*
 * Handles the reply to createSignatureElement and chooses the next step from the annotation
 * manager mode. It first tells the view to replace the local element id with the one the service
 * returned. In mode 1, when no element is assigned under the new id yet, it assigns the element to
 * the captured assignee through SignatureAssignCallback. In mode 4 it loads the signature data and
 * calls signSignatureElement, continuing in SignatureSignCallback. Other modes, and mode 1 with an
 * existing assignment, stop after the view update without completing the caller's callback, and
 * the later callbacks read this object's fields.
 */
package com.belrazo.binder.annotation.element;

import com.belrazo.binder.service.BaseApi;
import com.belrazo.binder.model.entity.BaseMember;
import com.belrazo.binder.model.entity.PageElement;
import com.belrazo.binder.model.entity.Signature;
import com.belrazo.binder.ui.annotation.model.AnnotationManager;
import com.belrazo.isdk.util.StringUtils;
import com.belrazo.util.Log;

import java.util.List;

class SignatureCreateCallback implements BaseApi.Callback<PageElement> {
  final PageElementPresenter presenter;
  final String elementId;
  final BaseMember assignee;
  /**
   * Raw parallel lists of resource names and paths passed from createElement; only the first entry
   * of each is used further down the chain.
   */
  final List names;
  final String svgTag;
  final List paths;
  final BaseApi.Callback callback;

  SignatureCreateCallback(
      PageElementPresenter presenter,
      String elementId,
      BaseMember assignee,
      List names,
      String svgTag,
      List paths,
      BaseApi.Callback callback) {
    this.presenter = presenter;
    this.elementId = elementId;
    this.assignee = assignee;
    this.names = names;
    this.svgTag = svgTag;
    this.paths = paths;
    this.callback = callback;
  }

  @Override
  public void onCompleted(PageElement response) {
    Log.i(
        PageElementPresenter.TAG,
        "createSignatureElement() - onCompleted called with: response = {}",
        response);
    if (this.presenter.view != null) {
      this.presenter.view.onElementCreated(this.elementId, response.getId());
    }

    // Trigger the assignSignatureElementTo
    String signatureId = response.getId();
    // signatureId is the element id returned by the service, not the local elementId supplied by
    // the view.
    Signature signature = response.getSignature();
    if (AnnotationManager.getInstance().getMode() == 1
        && AnnotationManager.getInstance().getAssignedElement(signatureId) == null) {
      // If in signature assign mode, API "assign" will be called
      if (this.assignee == null || StringUtils.isEmpty(this.assignee.getUserId())) {
        // A missing assignee or an empty user id ends the chain after logging, and the caller's
        // callback is never completed.
        Log.e(PageElementPresenter.TAG, "Assignee should not be null");
        return;
      }

      this.presenter.elementRepository.assignSignatureElement(
          response,
          this.assignee,
          new SignatureAssignCallback(this, signatureId, response, signature));
    } else if (AnnotationManager.getInstance().getMode() == 4) {
      // If in signature sign mode, API "sign" will be called
      String name = null;
      // Missing or empty lists give a null name or path, which later stops
      // SignatureSignDoneCallback from calling onSignatureSigned.
      if (this.names != null && this.names.size() > 0) {
        name = (String) this.names.get(0);
      }
      String path = null;
      if (this.paths != null && this.paths.size() > 0) {
        path = (String) this.paths.get(0);
      }
      final Signature finalSignature = response.getSignature();
      // Signature data is looked up by the local elementId, while the following steps use the
      // service's id.
      finalSignature.setSignatureData(AnnotationManager.getInstance().getSignatureData(this.elementId));

      this.presenter.elementRepository.signSignatureElement(
          finalSignature,
          this.assignee,
          new SignatureSignCallback(this, finalSignature, name, path, signatureId));
    }
  }

  @Override
  public void onError(int errorCode, String errorMessage) {
    Log.e(
        PageElementPresenter.TAG,
        "createSignatureElement() - onError called with: errorCode = {}, message = {}",
        errorCode,
        errorMessage);
    this.presenter.reportError(errorCode, errorMessage, this.callback);
  }
}
