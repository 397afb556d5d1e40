/*
 * View contract for the result screen; adds nothing to SendResetLinkView.
 */
package com.belrazo.mepwl.password;

interface ResetLinkResultView extends SendResetLinkView {
}
