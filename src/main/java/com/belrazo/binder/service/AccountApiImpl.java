/*
 * Implements the account operations by turning each call into a named Request that is sent through
 * the Sdk taken from SdkProvider when the object is built. Each method gives the request a fresh
 * random UUID as its id and puts its arguments under fixed keys, often leaving out empty ones. It
 * then passes an anonymous Sdk.ResponseListener to sdk.request. That listener checks the
 * ResponseStatus and forwards either a completion or the status error code and message to the
 * caller's Callback, and does nothing with the outcome when the callback is null. Only
 * getPasswordRule and retrieveSsoOptions hand data back; the other methods complete with null.
 */
package com.belrazo.binder.service;

import android.text.TextUtils;

import com.belrazo.binder.core.SdkProvider;
import com.belrazo.binder.core.util.ListUtils;
import com.belrazo.binder.model.entity.SsoOptions;
import com.belrazo.isdk.Sdk;
import com.belrazo.isdk.protocol.Request;
import com.belrazo.isdk.protocol.ResponseData;
import com.belrazo.isdk.protocol.ResponseStatus;
import com.belrazo.util.Log;

import java.util.List;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

public class AccountApiImpl implements AccountApi {

    private static final String TAG = AccountApiImpl.class.getSimpleName();

    /**
     * The single Sdk through which every request in this class is sent; it is assigned once in the
     * constructor and read by each method, and some methods reject a null value before building
     * their request.
     */
    private Sdk sdk;

    public AccountApiImpl() {
        // The Sdk is fetched once, at construction, so an instance keeps whatever SdkProvider
        // returned at that moment for its whole life.
        sdk = SdkProvider.getSdk();
    }

    @Override
    public void getPasswordRule(final Callback<ResponseData> callback) {
        Request request = new Request("GET_PASSWORD_RULE");
        request.setId(UUID.randomUUID().toString());
        sdk.request(request, new Sdk.ResponseListener() {
            @Override
            public void onResponse(ResponseStatus status, String s) {
                Log.d(TAG, "getPasswordRule(), response={}", status);
                if (status.getResult() == ResponseStatus.Result.SUCCESS) {
                    ResponseData resp = status.getData();
                    // On success the callback is invoked only when the response carries data; with
                    // no data, neither onCompleted nor onError runs.
                    if (resp != null) {
                        // Narrows the response to its "rule" child, so the callback gets that
                        // sub-object rather than the whole response data.
                        resp = resp.getData("rule");
                        if (callback != null) {
                            callback.onCompleted(resp);
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.onError(status.getErrorCode(), status.getErrorMessage());
                    }
                }
            }
        });
    }

    @Override
    public void verifyLocalEmailCode(String email, String verification_code, final Callback<Void> callback) {
        // Throws IllegalStateException before any request is built, so a missing Sdk fails at the
        // call site instead of inside sdk.request.
        if (sdk == null) {
            throw new IllegalStateException("The SDK must not be null");
        }

        Request request = new Request("VERIFY_LOCAL_EMAIL_CODE");
        request.setId(UUID.randomUUID().toString());

        // A null or empty email or code is left out of the request, so that key is absent instead
        // of being sent blank.
        if (!TextUtils.isEmpty(email)) {
            request.put("email", email);
        }

        if (!TextUtils.isEmpty(verification_code)) {
            request.put("verification_code", verification_code);
        }

        Log.d(TAG, "verifyLocalEmailCode: email={}", email);

        sdk.request(request, new Sdk.ResponseListener() {
            @Override
            public void onResponse(ResponseStatus status, String s2) {
                Log.d(TAG, "verifyLocalEmailCode: response={}", status);
                if (status.getResult() == ResponseStatus.Result.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(status.getErrorCode(), status.getErrorMessage());
                    }
                }
            }
        });
    }

    @Override
    public void resendLocalEmailCode(String email, String qrToken, final Callback<Void> callback) {
        if (sdk == null) {
            throw new IllegalStateException("The SDK must not be null");
        }

        Request request = new Request("RESEND_LOCAL_VERIFICATION_CODE_EMAIL");
        request.setId(UUID.randomUUID().toString());

        if (!TextUtils.isEmpty(email)) {
            request.put("email", email);
        }

        if (!TextUtils.isEmpty(qrToken)) {
            request.put("qr_token", qrToken);
        }

        Log.d(TAG, "sendLocalEmailCode: email={}", email);

        sdk.request(request, new Sdk.ResponseListener() {
            @Override
            public void onResponse(ResponseStatus status, String s2) {
                Log.d(TAG, "sendLocalEmailCode: response={}", status);
                if (status.getResult() == ResponseStatus.Result.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(status.getErrorCode(), status.getErrorMessage());
                    }
                }
            }
        });
    }

    @Override
    public void resendConfirmationEmail(String email, final Callback<Void> callback) {
        if (sdk == null) {
            throw new IllegalStateException("The SDK must not be null");
        }

        Request request = new Request("RESEND_INVITATION_EMAIL");
        request.setId(UUID.randomUUID().toString());
        if (!StringUtils.isEmpty(email)) {
            request.put("email", email);
        }

        Log.d(TAG, "resendConfirmationEmail: email={}", email);

        sdk.request(request, new Sdk.ResponseListener() {
            @Override
            public void onResponse(ResponseStatus status, String s1) {
                Log.d(TAG, "resendConfirmationEmail: response={}", status);
                if (status.getResult() == ResponseStatus.Result.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(status.getErrorCode(), status.getErrorMessage());
                    }
                }
            }
        });
    }

    @Override
    public void loginWithAccessToken(String accessToken, final Callback<Void> callback) {
        if (sdk == null) {
            throw new IllegalStateException("The SDK must not be null");
        }

        Request request = new Request("LOGIN");
        request.setId(UUID.randomUUID().toString());
        // The "type" value selects the login variant: this class sends "token" here, "local_user"
        // for email login and "client" for org login.
        request.put("type", "token");
        request.put("token", accessToken);
        sdk.request(request, new Sdk.ResponseListener() {
            @Override
            public void onResponse(ResponseStatus status, String s) {
                Log.d(TAG, "loginWithAccessToken(), response={}", status);
                if (status.getResult() == ResponseStatus.Result.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(status.getErrorCode(), status.getErrorMessage());
                    }
                }
            }
        });
    }

    @Override
    public void sendPasswordResetLink(String email, final Callback<Void> callback) {
        Log.d(TAG, "sendPasswordResetLink(), email={}", email);
        Request request = new Request("RESET_PASSWORD");
        request.setId(UUID.randomUUID().toString());
        if (!TextUtils.isEmpty(email)) {
            request.put("email", email);
        }
        sdk.request(request, new Sdk.ResponseListener() {
            @Override
            public void onResponse(ResponseStatus status, String s1) {
                Log.d(TAG, "sendPasswordResetLink(), response={}", status.toString());
                if (status.getResult() == ResponseStatus.Result.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        Log.w(TAG, "sendPasswordResetLink(), errorCode={}, description={}",
                                status.getErrorCode(), status.getErrorMessage());
                        callback.onError(status.getErrorCode(), status.getErrorMessage());
                    }
                }
            }
        });
    }

    @Override
    public void retrieveSsoOptions(final Callback<SsoOptions> callback) {
        Request request = new Request("READ_SSO_OPTIONS");
        request.setId(UUID.randomUUID().toString());
        Log.d(TAG, "retrieveSsoOptions, req={}", request);
        sdk.request(request, new Sdk.ResponseListener() {
            @Override
            public void onResponse(ResponseStatus status, String s) {
                Log.d(TAG, "retrieveSsoOptions, resp={}", status.toString());
                if (status.isSuccess()) {
                    // With no callback there is nobody to report to, so the response is not parsed
                    // at all.
                    if (callback == null) {
                        return;
                    }

                    ResponseData data = status.getData();
                    // A response without data, or with an empty "idps" list, completes with a
                    // default SsoOptions rather than an error.
                    if (data == null) {
                        callback.onCompleted(new SsoOptions());
                        return;
                    }

                    List<ResponseData> dataList = data.getDataList("idps");
                    if (ListUtils.isEmpty(dataList)) {
                        callback.onCompleted(new SsoOptions());
                        return;
                    }

                    // Holds the chosen providers; a slot stays null when no valid entry carries
                    // its role, and is then passed to SsoOptions as null.
                    String samlIdpName = null, samlIdpId = null,
                            localIdpName = null, localIdpId = null;
                    for (ResponseData idp : dataList) {
                        String idp_name = idp.getString("idp_name");
                        String idp_id = idp.getString("idp_id");
                        List<String> idp_rols = idp.getStringList("idp_roles");
                        // An entry missing its name, id or roles is logged and skipped, so one bad
                        // entry does not stop providers being picked from the rest.
                        if (TextUtils.isEmpty(idp_name) ||
                                TextUtils.isEmpty(idp_id) ||
                                ListUtils.isEmpty(idp_rols)) { // protocol error.
                            Log.w(TAG, "retrieveSsoOptions, malformed response data ={}", status.toString());
                            continue;
                        }

                        // An entry may list several roles and so fill both slots:
                        // "ROLE_TYPE_NORMAL" selects the SAML slot and "ROLE_TYPE_LOCAL" the local
                        // slot. For example, entry A (id 1, roles [ROLE_TYPE_LOCAL]) followed by
                        // entry B (id 2, roles [ROLE_TYPE_NORMAL, ROLE_TYPE_LOCAL]) gives local
                        // A/1 and SAML B/2. The local slot is already taken when B is read.
                        for (int i = 0; i < idp_rols.size(); i++) {
                            if ("ROLE_TYPE_NORMAL".equals(idp_rols.get(i))) {
                                // The emptiness check keeps the first match, so a later entry with
                                // the same role does not overwrite it.
                                if (TextUtils.isEmpty(samlIdpId)) {
                                    samlIdpName = idp_name;
                                    samlIdpId = idp_id;
                                }
                            } else if ("ROLE_TYPE_LOCAL".equals(idp_rols.get(i))) {
                                if (TextUtils.isEmpty(localIdpId)) {
                                    localIdpName = idp_name;
                                    localIdpId = idp_id;
                                }
                            } else {
                                // An unrecognised role is logged with the whole status, but the
                                // loop goes on with the entry's remaining roles.
                                Log.w(TAG, "retrieveSsoOptions, malformed response data ={}", status.toString());
                            }
                        }

                        // Once both slots are filled, later entries cannot change the result, so
                        // the scan stops early.
                        if (!TextUtils.isEmpty(samlIdpId) && !TextUtils.isEmpty(localIdpId)) {
                            break;
                        }
                    }

                    // The constructor arguments are in the order local name, local id, SAML name,
                    // SAML id.
                    SsoOptions ret = new SsoOptions(localIdpName, localIdpId, samlIdpName, samlIdpId);
                    callback.onCompleted(ret);
                } else {
                    if (callback != null) {
                        callback.onError(status.getErrorCode(), status.getErrorMessage());
                    }
                }
            }
        });
    }

    @Override
    public void loginWithEmail(String email, String password, String orgId, boolean buddyToken, final Callback<Void> callback) {
        if (sdk == null) {
            throw new IllegalStateException("The SDK must not be null");
        }

        Request request = new Request("LOGIN");
        request.setId(UUID.randomUUID().toString());
        request.put("type", "local_user");
        request.put("email", email);
        request.put("password", password);

        // The org id is sent only when it is non-empty.
        if (!StringUtils.isEmpty(orgId)) {
            request.put("org_id", orgId);
        }

        sdk.request(request, new Sdk.ResponseListener() {
            @Override
            public void onResponse(ResponseStatus status, String s) {
                Log.d(TAG, "loginWithEmail(), response={}", status);
                if (status.getResult() == ResponseStatus.Result.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(status.getErrorCode(), status.getErrorMessage());
                    }
                }
            }
        });
    }

    @Override
    public void registerWithInvitationToken(String email, String passcode, String token,
                                            String first_name, String last_name, String timezone, final Callback<Void> callback) {
        if (sdk == null) {
            throw new IllegalStateException("The SDK must not be null");
        }

        Request request = new Request("REGISTER");
        request.setId(UUID.randomUUID().toString());
        request.put("email", email);
        if (!TextUtils.isEmpty(token)) {
            request.put("invitation_token", token);
        }
        request.put("first_name", first_name);
        request.put("last_name", last_name);
        request.put("passcode", passcode);
        request.put("timezone", timezone);

        Log.d(TAG, "registerWithInvitationToken(), email={}, fn={}, ln={}, tz={}",
                email, first_name, last_name, timezone);
        sdk.request(request, new Sdk.ResponseListener() {
            @Override
            public void onResponse(ResponseStatus status, String s) {
                Log.d(TAG, "register(), response={}", status);
                if (status.getResult() == ResponseStatus.Result.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(status.getErrorCode(), status.getErrorMessage());
                    }
                }
            }
        });
    }

    @Override
    public void loginWithOrgId(String clientId, String secret, String org_id,
                               String uniqueId, final Callback<Void> callback) {
        Log.d(TAG, "loginWithOrgId() called ");
        if (sdk == null) {
            throw new IllegalStateException("The SDK must not be null");
        }

        Request request = new Request("LOGIN");
        request.setId(UUID.randomUUID().toString());
        request.put("type", "client");
        request.put("client_id", clientId);
        request.put("secret", secret);
        request.put("unique_id", uniqueId);

        if (!StringUtils.isEmpty(org_id)) {
            request.put("org_id", org_id);
        }

        sdk.request(request, new Sdk.ResponseListener() {
            @Override
            public void onResponse(ResponseStatus status, String s) {
                Log.d(TAG, "loginWithOrgId(), response={}", status);
                if (status.getResult() == ResponseStatus.Result.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(status.getErrorCode(), status.getErrorMessage());
                    }
                }
            }
        });
    }

    @Override
    public void registerWithQrToken(String email, String verification_code, String first_name,
                                    String last_name, String pass_code, String qrToken, final Callback<Void> callback) {
        if (sdk == null) {
            throw new IllegalStateException("The SDK must not be null");
        }

        Request request = new Request("REGISTER_LOCAL_USER_WITH_QR_TOKEN");
        request.setId(UUID.randomUUID().toString());

        if (!TextUtils.isEmpty(email)) {
            request.put("email", email);
        }
        if (!TextUtils.isEmpty(verification_code)) {
            request.put("verification_code", verification_code);
        }
        request.put("first_name", first_name);
        request.put("last_name", last_name);
        if (!TextUtils.isEmpty(pass_code)) {
            request.put("passcode", pass_code);
        }
        if (!TextUtils.isEmpty(qrToken)) {
            request.put("qr_token", qrToken);
        }

        Log.d(TAG, "registerWithQRToken(), email={}", email);
        sdk.request(request, new Sdk.ResponseListener() {
            @Override
            public void onResponse(ResponseStatus status, String s) {
                Log.d(TAG, "registerWithQRToken(), response={}", status);
                if (status.getResult() == ResponseStatus.Result.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(status.getErrorCode(), status.getErrorMessage());
                    }
                }
            }
        });
    }

    @Override
    public void contactUs(String email, String name, String message, final Callback<Void> callback) {

        Log.d(TAG, "contactUs(), email={}, name={}, message={}", email, name, message);
        Request request = new Request("CONTACT_US");
        request.setId(UUID.randomUUID().toString());
        request.put("email", email);
        request.put("name", name);
        request.put("message", message);
        sdk.request(request, new Sdk.ResponseListener() {
            @Override
            public void onResponse(ResponseStatus status, String s) {
                Log.d(TAG, "contactUs(), response={}", status.toString());
                if (status.getResult() == ResponseStatus.Result.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        Log.w(TAG, "contactUs(), errorCode={}, description={}",
                                status.getErrorCode(), status.getErrorMessage());
                        callback.onError(status.getErrorCode(), status.getErrorMessage());
                    }
                }
            }
        });
    }
}
