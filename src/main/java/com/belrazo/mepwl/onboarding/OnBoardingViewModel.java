/*
 * Holds the state the onboarding pages share: the register link's invitation fields and observable
 * fields that report request status and results. The constructor creates the account API and a
 * user list loader and registers itself as the loader's listener, whose updates fill preferredUser
 * and latestUser; onCleared releases the loader. register validates its input, closes the session,
 * registers with the invitation token, links with the same email and password, refreshes the user
 * list and then reports SUCCESS; each failure reports FAILURE. fetchSuggestedContacts fetches
 * contacts, saves them as suggestions and keeps up to five, preferring rank 100.
 */
package com.belrazo.mepwl.onboarding;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.databinding.ObservableField;
import android.text.TextUtils;

import com.belrazo.binder.service.AccountApi;
import com.belrazo.binder.service.AccountApiImpl;
import com.belrazo.binder.service.BaseApi;
import com.belrazo.binder.data.service.UserListLoader;
import com.belrazo.binder.data.service.UserListLoaderImpl;
import com.belrazo.binder.model.entity.BaseMember;
import com.belrazo.binder.model.entity.Binder3;
import com.belrazo.core.ContactManager;
import com.belrazo.core.CoreManager;
import com.belrazo.isdk.protocol.ResponseData;
import com.belrazo.mepsdk.MepClient;
import com.belrazo.mepwl.R;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.util.Log;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class OnBoardingViewModel extends AndroidViewModel implements UserListLoader.Listener {

    /**
     * Created in the constructor and never reassigned.
     */
    private final AccountApi accountRepository;
    /**
     * Null until the first contact fetch completes; the same list is then cleared and refilled on
     * each successful save.
     */
    private List<BaseMember> suggestedContacts;

    private String name;
    private String email;
    private String region;

    private UserListLoader userListLoader;

    /**
     * Each status starts at NONE; INIT marks a request in flight, and SUCCESS or FAILURE its
     * outcome.
     */
    private ObservableField<RequestStatus> registerStatus = new ObservableField<>(RequestStatus.NONE);
    private ObservableField<RequestStatus> resendStatus = new ObservableField<>(RequestStatus.NONE);
    private ObservableField<RequestStatus> suggestedStatus = new ObservableField<>(RequestStatus.NONE);

    private ObservableField<Binder3> preferredUser = new ObservableField<>();
    private ObservableField<Binder3> latestUser = new ObservableField<>();
    private ObservableField<ResponseData> binderInfo = new ObservableField<>();
    private ObservableField<URL> termsUrl = new ObservableField<>();

    /**
     * Filled by setInvitation from the register link's query.
     */
    private String token;
    private String password;

    public OnBoardingViewModel(Application application) {
        super(application);
        // Both collaborators are created directly here rather than passed in.
        this.accountRepository = new AccountApiImpl();
        this.userListLoader = new UserListLoaderImpl();
        // The view model listens until onCleared hands the loader to cleanup.
        this.userListLoader.addListener(this);
    }

    private void refreshUserList() {
        if (userListLoader != null) {
            // Both refresh callbacks are empty; this view model reads users only through its
            // listener methods.
            userListLoader.refresh(true, new BaseApi.Callback<Collection<Binder3>>() {
                @Override
                public void onCompleted(Collection<Binder3> collection) { }

                @Override
                public void onError(int i, String s) { }
            });
        }
    }

    private void releaseUserListLoader() {
        if (userListLoader != null) {
            userListLoader.cleanup();
            // Nulling the field makes a second release, and any later refreshUserList, do nothing.
            userListLoader = null;
        }
    }

    public ObservableField<Binder3> getPreferredUser() {
        return preferredUser;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public ObservableField<RequestStatus> getSuggestedStatus() { return suggestedStatus; }

    public String getToken() {
        return token;
    }

    public String getPassword() {
        return password;
    }

    public ObservableField<RequestStatus> getResendStatus() {
        return resendStatus;
    }

    public ObservableField<ResponseData> getBinderInfo() {
        return binderInfo;
    }

    public ObservableField<URL> getTermsUrl() {
        return termsUrl;
    }

    public ObservableField<RequestStatus> getRegisterStatus() {
        return registerStatus;
    }

    public List<BaseMember> getSuggestedContacts() {
        return suggestedContacts;
    }

    @Override
    protected void onCleared() {
        releaseUserListLoader();
    }

    public String getRegion() {
        return region;
    }

    /** The invitation a register link carries; register sends its email and token. */
    public void setInvitation(String name, String email, String region, String token) {
        this.name = name;
        this.email = email;
        this.region = region;
        this.token = token;
    }

    public ObservableField<Binder3> getLatestUser() {
        return latestUser;
    }

    @Override
    public void onPreferredUserChanged(List<Binder3> list) {
        // Each element is set in turn, so the last one in the list is the value left; an empty or
        // null list keeps the previous user.
        if (list != null) {
            for (Binder3 user: list) {
                preferredUser.set(user);
            }
        }
    }

    @Override
    public void onUserListRemoved(List<Binder3> list) {
    }

    @Override
    public void onUserListUpdated(List<Binder3> list) {
        if (list != null) {
            // Same pattern as above: the last updated user stays in latestUser.
            for (Binder3 user: list) {
                latestUser.set(user);
            }
        }
    }

    public void loadTermsUrl() {
        Application app = getApplication();
        String termsUrlStr = app.getApplicationContext().getString(R.string.terms_and_conditions_url);

        // An empty string leaves termsUrl unchanged, while a malformed one sets it to null.
        if (!TextUtils.isEmpty(termsUrlStr)) {
            try {
                URL url = new URL(termsUrlStr);
                termsUrl.set(url);
            } catch (MalformedURLException e) {
                e.printStackTrace();
                termsUrl.set(null);
            }
        }
    }

    public void fetchSuggestedContacts() {
        // The INIT check keeps a second fetch from starting while one runs; after SUCCESS or
        // FAILURE, a new call fetches again.
        if (suggestedStatus.get() == RequestStatus.INIT) {
            Log.w("OnBoardingViewModel", "fetchSuggestedContacts: fetching");
        } else {
            suggestedStatus.set(RequestStatus.INIT);

            final ContactManager contactManager = CoreManager.getInstance().getContactManager();
            contactManager.fetchContacts(false, 0L, 200, new ContactManager.FetchCallback() {
                @Override
                public void onCompleted(final List<BaseMember> contacts, boolean finished, long batchFetched) {
                    // The list is created lazily on the first completed fetch and then reused.
                    if (suggestedContacts == null) {
                        suggestedContacts = new ArrayList<>();
                    }

                    CoreManager.getInstance().getSuggestionManager().saveSuggestions(contacts, new BaseApi.Callback<Void>() {
                        @Override
                        public void onCompleted(Void aVoid) {
                            // Cleared only after the save succeeds, so a failed save keeps the
                            // previous suggestions.
                            suggestedContacts.clear();

                            if (contacts != null) {
                                for (BaseMember contact : contacts) {
                                    // Two passes fill at most five: first contacts with rank 100,
                                    // then the others in order, skipping ones already taken.
                                    // Example: A(100), B, C(100), D, E, F gives A, C, B, D, E.
                                    if (suggestedContacts.size() >= 5) {
                                        break;
                                    }
                                    if (contact.getRank() == 100) {
                                        suggestedContacts.add(contact);
                                    }
                                }

                                if (suggestedContacts.size() < 5) {
                                    for (BaseMember contact : contacts) {
                                        if (suggestedContacts.size() >= 5) {
                                            break;
                                        }
                                        // indexOf compares with equals, so the skip depends on how
                                        // BaseMember defines equality.
                                        if (suggestedContacts.indexOf(contact) != -1) {
                                            continue;
                                        }
                                        suggestedContacts.add(contact);
                                    }
                                }
                            }

                            // SUCCESS is reported even when contacts is null, leaving an empty
                            // list.
                            suggestedStatus.set(RequestStatus.SUCCESS);
                        }

                        @Override
                        public void onError(int i, String s) {
                            suggestedStatus.set(RequestStatus.FAILURE);
                        }
                    });
                }

                @Override
                public void onError(int i, String s) {
                    suggestedStatus.set(RequestStatus.FAILURE);
                }
            });
        }
    }

    public void fetchBinderInfo() {
        if (accountRepository != null) {
            // The password rule response is published through binderInfo.
            accountRepository.getPasswordRule(new BaseApi.Callback<ResponseData>() {
                @Override
                public void onCompleted(ResponseData binderInfo) {
                    OnBoardingViewModel.this.binderInfo.set(binderInfo);
                }

                @Override
                public void onError(int i, String s) {
                    // A failure clears any earlier value.
                    OnBoardingViewModel.this.binderInfo.set(null);
                }
            });
        }
    }

    public void register(final String email, final String password, String token) {
        // Empty input fails at once through registerStatus, without any network call.
        if (TextUtils.isEmpty(email) || TextUtils.isEmpty(password)) {
            Log.w("OnBoardingViewModel", "register: invalid email/password");
            registerStatus.set(RequestStatus.FAILURE);
            return;
        }

        if (TextUtils.isEmpty(token)) {
            Log.w("OnBoardingViewModel", "register: invalid token");
            registerStatus.set(RequestStatus.FAILURE);
            return;
        }

        registerStatus.set(RequestStatus.INIT);
        // The current session is closed before the account request is sent.
        MepClient.closeSession();

        accountRepository.registerWithInvitationToken(email, password, token, null, null, null, new BaseApi.Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                Log.i("OnBoardingViewModel", "registerWithInvitationToken: success");

                // Registration alone is not success: the new account is then linked with the same
                // email and password, and a link error reports FAILURE although the registration
                // went through.
                MepClient.linkWithEmail2(email, password, null, true, new ApiCallback<Void>() {
                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        registerStatus.set(RequestStatus.FAILURE);
                    }

                    @Override
                    public void onCompleted(Void result) {
                        // The user list refresh is started before SUCCESS is posted.
                        refreshUserList();
                        registerStatus.set(RequestStatus.SUCCESS);
                    }
                });
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e("OnBoardingViewModel", "registerWithInvitationToken: errorCode={}, message={}",
                        errorCode, errorMessage);
                registerStatus.set(RequestStatus.FAILURE);
            }
        });
    }

    public void resendConfirmationEmail(String email) {
        // No INIT is set here; observers learn the outcome only through setResendStatus.
        accountRepository.resendConfirmationEmail(email, new BaseApi.Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                Log.i("OnBoardingViewModel", "resendConfirmationEmail: success");
                setResendStatus(RequestStatus.SUCCESS);
            }

            @Override
            public void onError(int i, String s) {
                Log.e("OnBoardingViewModel", "resendConfirmationEmail: errorCode={}, message={}",
                        i, s);
                setResendStatus(RequestStatus.FAILURE);
            }
        });
    }

    /** Observers hear each answer once: set tells them of a new value, notifyChange of a repeated one. */
    private void setResendStatus(RequestStatus status) {
        // Example: two failed resends in a row leave resendStatus at FAILURE, and the second
        // triggers notifyChange.
        if (resendStatus.get() == status) {
            resendStatus.notifyChange();
        } else {
            resendStatus.set(status);
        }
    }

    public enum RequestStatus {
        /**
         * NONE is the initial value of every status field.
         */
        SUCCESS, FAILURE, INIT, NONE
    }
}
