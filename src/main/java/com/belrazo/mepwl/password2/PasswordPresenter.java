/*
 * Drives the sign-up and password screens through a SignUpView that may be absent, so every
 * callback checks the view and drops the result when it is null. attachView stores the view and
 * loads the server's password rules for it. Sign-up takes one of two routes. submitSignUp
 * registers with an email code and the QR token, then links with the same email and password.
 * submitSignUpWithToken registers with the invitation token and the invitation's email, then
 * links, and when a QR token is present it resolves that invite before calling signUp. For a guest
 * invitation it keeps the returned session token as the ticket. Error code 3000 is reported as a
 * network error across these flows.
 */
package com.belrazo.mepwl.password2;

import com.belrazo.binder.service.AccountApi;
import com.belrazo.binder.service.AccountApiImpl;
import com.belrazo.binder.service.BaseApi;
import com.belrazo.binder.model.entity.Attachment2;
import com.belrazo.binder.model.entity.Relation;
import com.belrazo.binder.ui.util.InputValidator;
import com.belrazo.binder.ui.vo.PasswordRule;
import com.belrazo.core.CoreManager;
import com.belrazo.isdk.protocol.ResponseData;
import com.belrazo.isdk.util.StringUtils;
import com.belrazo.mepsdk.MepClient;
import com.belrazo.mepsdk.helper.InviteLinkHandler;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

class PasswordPresenter implements SignUpPresenter {

    /**
     * One account API instance per presenter, used by every request below.
     */
    private final AccountApi api = new AccountApiImpl();

    private static final String TAG = "n";

    /**
     * The view is null before attachView and after cleanup. Requests that are already running
     * still complete, but their results are dropped.
     */
    private SignUpView view;
    private String signupToken;
    /**
     * Null until an invite resolves for a guest invitation; getSessionToken returns it.
     */
    private String ticket;
    /**
     * Sent with resend-code and QR registration requests. In the token route, a non-empty value
     * triggers invite resolution.
     */
    private String qrToken;
    private Attachment2 user;

    /**
     * signupToken is used only as the token of registerWithInvitationToken.
     * submitSignUpWithToken takes the address from invitation, so invitation must not be null when
     * that method runs.
     */
    PasswordPresenter(String signupToken, Attachment2 invitation, String qrToken) {
        this.signupToken = signupToken;
        user = invitation;
        this.qrToken = qrToken;
    }

    static String getTag() {
        return TAG;
    }

    @Override
    public String getSessionToken() { return ticket; }

    @Override
    public void cleanup() {
        // Only detaches the view; no request is cancelled.
        view = null;
    }

    @Override
    public void verifyCode(String email, String code) {
        if (view != null) {
            view.showProgress();
        }
        api.verifyLocalEmailCode(email, code, new BaseApi.Callback<Void>() {
            @Override
            public void onCompleted(Void v) {
                if (view != null) {
                    view.hideProgress();
                    view.showVerificationConfirmed();
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (view != null) {
                    view.hideProgress();
                    if (errorCode == 400) {
                        view.showVerifyError(100);
                    } else if (errorCode == 2070) {
                        view.showVerifyError(200);
                    } else if (errorCode == 3000) {
                        view.showNetworkError();
                        view.showVerifyError(0);
                    } else {
                        view.showGeneralError();
                        view.showVerifyError(0);
                    }
                }
            }
        });
    }

    @Override
    public void requestVerificationCode(String email) {
        if (view != null) {
            view.showProgress();
        }
        api.resendLocalEmailCode(email, qrToken, new BaseApi.Callback<Void>() {
            @Override
            public void onCompleted(Void v) {
                if (view != null) {
                    view.hideProgress();
                    view.resetVerifyCodeInput();
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (view != null) {
                    view.hideProgress();
                    if (errorCode == 3000) {
                        view.showNetworkError();
                    } else {
                        view.showGeneralError();
                    }
                    view.resetVerifyCodeInput();
                }
            }
        });
    }

    @Override
    public void sendVerificationEmail(String newEmail) {
        if (view != null) {
            view.showProgress();
        }
        api.resendLocalEmailCode(newEmail, qrToken, new BaseApi.Callback<Void>() {
            @Override
            public void onCompleted(Void v) {
                if (view != null) {
                    view.hideProgress();
                    view.showVerifyPage();
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (view != null) {
                    view.hideProgress();
                    if (errorCode == 3000) {
                        view.showNetworkError();
                    } else {
                        view.showGeneralError();
                    }
                }
            }
        });
    }

    @Override
    public boolean isEmailEntryRequired() {
        // Assumes a current group is loaded, since the chain has no null checks.
        return CoreManager.getInstance().getGroupManager().getCurrentGroup().isEmailRequired();
    }

    /**
     * Builds the rule list in a fixed order: character, lowercase, uppercase, digit, special. A
     * rule is added only when its key is present and its count is above zero, and "special" also
     * needs a non-empty "special_characters". For example, {"character":8,"digit":0,"special":1}
     * with no special_characters gives only the character rule of 8. A null rule set never calls
     * setPasswordRules.
     */
    private void loadPasswordRules() {
        api.getPasswordRule(new BaseApi.Callback<ResponseData>() {
            @Override
            public void onCompleted(ResponseData ruleSet) {
                if (ruleSet != null) {
                    List<PasswordRule> passwordRuleList = new ArrayList<>();
                    if (ruleSet.has("character")) {
                        PasswordRule vo = new PasswordRule("character", ruleSet.getInt("character"));
                        if (vo.getCount() > 0) {
                            passwordRuleList.add(vo);
                        }
                    }
                    if (ruleSet.has("lowercase")) {
                        PasswordRule vo = new PasswordRule("lowercase", ruleSet.getInt("lowercase"));
                        if (vo.getCount() > 0) {
                            passwordRuleList.add(vo);
                        }
                    }
                    if (ruleSet.has("uppercase")) {
                        PasswordRule vo = new PasswordRule("uppercase", ruleSet.getInt("uppercase"));
                        if (vo.getCount() > 0) {
                            passwordRuleList.add(vo);
                        }
                    }
                    if (ruleSet.has("digit")) {
                        PasswordRule vo = new PasswordRule("digit", ruleSet.getInt("digit"));
                        if (vo.getCount() > 0) {
                            passwordRuleList.add(vo);
                        }
                    }
                    if (ruleSet.has("special")) {
                        if (ruleSet.has("special_characters") && !InputValidator.isEmpty(ruleSet.getString("special_characters"))) {
                            PasswordRule vo = new PasswordRule("special", ruleSet.getInt("special"), ruleSet.getString("special_characters"));
                            if (vo.getCount() > 0) {
                                passwordRuleList.add(vo);
                            }
                        }
                    }

                    if (view != null) {
                        view.setPasswordRules(passwordRuleList);
                    }
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
            }
        });
    }


    @Override
    public void attachView(SignUpView view) {
        this.view = view;
        // Each attach loads the rules again.
        loadPasswordRules();
    }


    @Override
    public void submitSignUp(final String email, final String verificationCode, final String firstName,
                             final String lastName, final String password, final String clientId) {
        if (view != null) {
            view.showProgress();
        }
        Log.d(getTag(), "submitSignUp(), clientId={}", clientId);
        api.registerWithQrToken(email, verificationCode, firstName, lastName, password, qrToken, new BaseApi.Callback<Void>() {
            @Override
            public void onCompleted(Void v) {
                // Links on the domain the app is joined to.
                MepClient.linkWithEmail2(email, password, null, true, new ApiCallback<Void>() {
                    @Override
                    public void onCompleted(Void v) {
                        if (PasswordPresenter.this.view != null) {
                            PasswordPresenter.this.view.hideProgress();
                            PasswordPresenter.this.view.signUp();
                        }

                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        if (view != null) {
                            view.hideProgress();
                            if (errorCode == 3000) {
                                view.showNetworkError();
                            } else {
                                view.showGeneralError();
                            }
                        }
                    }
                });

            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(getTag(), "onError(), errorCode={}, message={}", errorCode, errorMsg);
                if (view != null) {
                    view.hideProgress();
                    if (errorCode == 3000) {
                        view.showNetworkError();
                    } else if (errorCode == 409) {
                        // A 409 shows "email in use" only when email entry is required; otherwise
                        // the progress is hidden with no message.
                        if (isEmailEntryRequired()) {
                            view.showEmailInUseError();
                        }
                    } else {
                        view.showGeneralError();
                    }
                }
            }
        });
    }

    /**
     * The email comes from the constructor's account, not from a parameter. After linking, a
     * non-empty qrToken means an invite must be resolved before signUp().
     */
    @Override
    public void submitSignUpWithToken(final String password, final String firstName, final String lastName,
                                      final String clientId) {
        final String email = user.getEmail();
        Log.d(getTag(), "submitSignUpWithToken(), clientId={}", clientId);

        // The callback is built first and passed to registerWithInvitationToken at the end.
        BaseApi.Callback<Void> cb = new BaseApi.Callback<Void>() {
            @Override
            public void onCompleted(Void v) {
                // Links on the domain the app is joined to.
                MepClient.linkWithEmail2(email, password, null, true, new ApiCallback<Void>() {
                    @Override
                    public void onCompleted(Void v) {
                        if (PasswordPresenter.this.view != null) {
                            PasswordPresenter.this.view.hideProgress();
                            // The progress is hidden before the invite is resolved; the invite
                            // callback can show it again.
                            if (!StringUtils.isEmpty(PasswordPresenter.this.qrToken)) {
                                handleInvite();
                            } else {
                                PasswordPresenter.this.view.signUp();
                            }
                        }
                    }

                    // Resolves the pending invitation before finishing the sign-up.
                    private void handleInvite() {
                        InviteLinkHandler.handleInviteToken(PasswordPresenter.this.qrToken, new InviteLinkHandler.InviteCallback() {
                            @Override
                            public void onTokenResolved(String sessionToken) {
                                // Only a guest invitation keeps the token. Every resolved token
                                // then ends sign-up through onSelfInvite.
                                if (user.isGuest()) {
                                    ticket = sessionToken;
                                }
                                onSelfInvite();
                            }

                            @Override
                            public void onSelfInvite() {
                                if (view != null) {
                                    view.signUp();
                                }
                            }

                            @Override
                            public void hideProgress() {
                                if (view != null) {
                                    view.hideProgress();
                                }
                            }

                            @Override
                            public void showProgress() {
                                if (view != null) {
                                    view.showProgress();
                                }
                            }

                            @Override
                            public void onConversationReady(Relation relation) {
                                onSelfInvite();
                            }

                            @Override
                            public void onFailed(int errorCode) {
                                if (PasswordPresenter.this.view != null) {
                                    // handleInviteToken reports the network error 3000 as 200.
                                    if (errorCode == 200) {
                                        PasswordPresenter.this.view.showNetworkError();
                                    } else {
                                        PasswordPresenter.this.view.showGeneralError();
                                    }
                                }
                            }
                        });
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        if (view != null) {
                            view.hideProgress();
                            if (errorCode == 3000) {
                                view.showNetworkError();
                            } else {
                                view.showGeneralError();
                            }
                        }
                    }
                });
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(getTag(), "onError(), errorCode={}, message={}", errorCode, errorMsg);
                if (view != null) {
                    view.hideProgress();
                    if (errorCode == 3000) {
                        view.showNetworkError();
                    } else if (errorCode == 409) {
                        view.showEmailInUseError();
                    } else {
                        view.showGeneralError();
                    }
                }
            }
        };
        if (view != null) {
            view.showProgress();
        }
        // signupToken is used only here, as the registration token.
        api.registerWithInvitationToken(email, password, signupToken, firstName, lastName, null, cb);
    }

    @Override
    public void release() {

    }

}
