/*
 * Holds the invite form as observable fields and runs the server steps behind it, publishing
 * progress through inviteStatus and errorCode for the screen to observe. An invite either confirms
 * the channel of a relation given through setExistingRelation, or first creates a relation from
 * the trimmed form values and then confirms its channel. On success the chat id and relation are
 * stored and the invite message is posted into that chat. searchRelation looks up each distinct
 * email once, and lastSearchedEmail ties it to isEmailChanged so callers can run a lookup before
 * inviting.
 */
package com.belrazo.mepsdk.provision;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.databinding.ObservableField;
import android.databinding.ObservableInt;
import android.text.TextUtils;

import com.belrazo.binder.model.entity.BaseMember;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.Relation;
import com.belrazo.binder.sdk.SdkProvider;
import com.belrazo.binder.service.BaseApi;
import com.belrazo.binder.sdk.service.ChatService;
import com.belrazo.binder.sdk.service.ChatServiceImpl;
import com.belrazo.binder.service.ItemStore;
import com.belrazo.binder.service.ProfileInteractorImpl;
import com.belrazo.binder.sdk.service.RelationApi;
import com.belrazo.binder.service.RelationManager;
import com.belrazo.binder.service.Tag;
import com.belrazo.binder.ui.app.AppEnvironment;
import com.belrazo.binder.ui.util.InputValidator;
import com.belrazo.mepsdk.R;
import com.belrazo.util.Log;

import java.util.List;

public class UserProvisionViewModel extends AndroidViewModel {
    private static final String TAG = UserProvisionViewModel.class.getSimpleName();

    private ObservableField<String> firstName = new ObservableField<>();

    private ObservableField<String> lastName = new ObservableField<>();

    private ObservableField<String> email = new ObservableField<>();

    private ObservableField<String> phone = new ObservableField<>();

    private ObservableField<String> message = new ObservableField<>();

    /**
     * Starts null; set to SENDING when a request starts and to SUCCESS or FAILED when it ends.
     */
    private ObservableField<InviteStatus> inviteStatus = new ObservableField<>();

    /**
     * The member found by the latest email lookup, or null when none matched.
     */
    private ObservableField<BaseMember> searchedRelation = new ObservableField<>();

    /**
     * 0 means no error; reset at the start of each attempt and set from the failing callback's
     * code.
     */
    private ObservableInt errorCode = new ObservableInt();

    private ItemStore provisionService;

    /**
     * Set together with chatId when a channel confirmation succeeds.
     */
    private Relation createdRelation;

    private String chatId;

    private Relation existingRelation; // used if user picks a existing relation

    /**
     * Recorded when a lookup is sent, not when it returns, so isEmailChanged turns false at once.
     */
    private String lastSearchedEmail;

    public UserProvisionViewModel(Application application) {
        super(application);
        searchedRelation.set(null);//reset searched channel when creating this view model instance
        provisionService = new RelationManager();
        provisionService.subscribe(SdkProvider.getSdk(), null);
    }

    /**
     * The first tag keyed "invitation_message" ends the scan even if its value is empty, and then
     * the bundled welcome text is used. Example: a tag list with invitation_message set to ""
     * gives the default text, as does a null tag list.
     */
    void loadDefaultMessage() {
        String inviteMessage = null;
        List<Tag> tags = ProfileInteractorImpl.getInstance().getTags();
        if (tags != null) {
            for (Tag tag : tags) {
                if ("invitation_message".equals(tag.getKey())) {
                    String value = tag.getValue();
                    if (!TextUtils.isEmpty(value)) {
                        inviteMessage = value;
                    }
                    break;
                }
            }
        }
        if (TextUtils.isEmpty(inviteMessage)) {
            inviteMessage = AppEnvironment.getString(R.string.Welcome_Thank_you_for_accepting_my_invitation);
        }
        message.set(inviteMessage);
    }

    public void setExistingRelation(Relation relation) {
        this.existingRelation = relation;
    }

    /**
     * With an existing relation nothing is looked up and the result is cleared. Otherwise a null
     * email, or one equal to lastSearchedEmail, starts no request.
     */
    public void searchRelation(String email) {
        if (existingRelation != null) {
            searchedRelation.set(null);
        } else {
            if (email != null && !TextUtils.equals(email, lastSearchedEmail)) {
                lastSearchedEmail = email;
                RelationApi api = new RelationApi();
                api.searchByEmail(email, new BaseApi.Callback<BaseMember>() {
                    @Override
                    public void onCompleted(BaseMember channel) {
                        // ObservableField.set notifies only when the stored reference changes, so
                        // when the lookup returns an equal member or null again, notifyChange is
                        // forced and observers still hear of the finished lookup. Example: two
                        // misses in a row both give null, and the second still fires.
                        if (channel != null ? !channel.equals(searchedRelation.get()) : searchedRelation.get() != null) {
                            searchedRelation.set(channel);
                        } else {
                            searchedRelation.notifyChange();
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        // An error is reported the same way as "no member found", which lets the
                        // caller go ahead with the invite.
                        if (searchedRelation.get() != null) {
                            searchedRelation.set(null);
                        } else {
                            searchedRelation.notifyChange();
                        }
                    }
                });
            }
        }
    }

    /**
     * Names and email are trimmed while the phone is sent as typed; for example " Ann " becomes
     * "Ann".
     */
    private void createRelation() {
        String firstName = this.firstName.get();
        if (firstName != null) {
            firstName = firstName.trim();
        }
        String lastName = this.lastName.get();
        if (lastName != null) {
            lastName = lastName.trim();
        }
        String email = this.email.get();
        if (email != null) {
            email = email.trim();
        }

        if (provisionService != null) {
            // errorCode is reset along with SENDING so a code left by an earlier failure cannot
            // choose the dialog text.
            inviteStatus.set(InviteStatus.SENDING);
            errorCode.set(0);
            provisionService.create(firstName, lastName, email, null, phone.get(), new BaseApi.Callback<Relation>() {
                @Override
                public void onCompleted(Relation relation) {
                    Log.i(TAG, "createRelation: success");

                    if (relation != null) {
                        createChannel(relation);
                    } else {
                        // The attempt fails with errorCode still 0, which gives the generic error
                        // text.
                        inviteStatus.set(InviteStatus.FAILED);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    // The code is stored before FAILED is published because the activity reads
                    // getErrorCode inside its FAILED handler.
                    UserProvisionViewModel.this.errorCode.set(errorCode);
                    Log.e(TAG, "createRelation: errorCode={}, message={}", errorCode, errorMsg);
                    inviteStatus.set(InviteStatus.FAILED);
                }
            });
        }
    }

    /**
     * Confirms the relation's channel and stores chatId and createdRelation before changing the
     * status, so both can be read once SUCCESS fires. A blank chat id counts as failure.
     */
    private void createChannel(final Relation relation) {
        if (provisionService != null) {
            provisionService.confirmRelation(relation, false, new BaseApi.Callback<String>() {
                @Override
                public void onCompleted(String chatId) {
                    Log.i(TAG, "createBelrazoChannel: chatID={}", chatId);
                    UserProvisionViewModel.this.chatId = chatId;
                    UserProvisionViewModel.this.createdRelation = relation;
                    if (!InputValidator.isBlank(chatId)) {
                        inviteStatus.set(InviteStatus.SUCCESS);
                        // SUCCESS is published before the message is sent, and the message outcome
                        // is only logged, so a failed send does not change the invite result.
                        forwardTextMessage(chatId, getMessage().get());
                    } else {
                        inviteStatus.set(InviteStatus.FAILED);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e(TAG, "createBelrazoChannel: errorCode={}, message={}", errorCode, errorMsg);
                    UserProvisionViewModel.this.errorCode.set(errorCode);
                    inviteStatus.set(InviteStatus.FAILED);
                }
            });
        }
    }

    /**
     * Binds a chat service to the chat id through createChat, with no callback, and then sends the
     * text; whitespace-only text such as "   " is replaced by the bundled welcome string.
     */
    private void forwardTextMessage(String chatId, String text) {
        ChatService chatService = new ChatServiceImpl();
        Binder2 binder = new Binder2();
        binder.setId(chatId);
        chatService.createChat(binder, null);
        text = TextUtils.isEmpty(text.trim()) ?
                AppEnvironment.getString(R.string.Welcome_Thank_you_for_accepting_my_invitation) : text;
        chatService.sendTextMessage(text, null, new BaseApi.Callback<Void>() {

            @Override
            public void onCompleted(Void aVoid) {
                Log.i(TAG, "forwardTextMessage: success");
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(TAG, "forwardTextMessage: errorCode={}, message={}", errorCode, errorMsg);
            }
        });
    }

    /**
     * Check if E-Mail change from user.
     *
     * @return false if user pick a existing relation or E-Mail never change
     */
    public boolean isEmailChanged() {
        if (existingRelation != null) {
            return false;
        }
        // TextUtils.equals treats two nulls as equal, so an empty email before any lookup counts
        // as unchanged.
        return !TextUtils.equals(getEmail().get(), lastSearchedEmail);
    }

    public boolean isFormValid() {
        String firstName = getFirstName().get();
        boolean validFirstName = !TextUtils.isEmpty(firstName) && !TextUtils.isEmpty(firstName.trim());
        boolean validLastName = !TextUtils.isEmpty(getLastName().get());
        boolean validateEmail = !TextUtils.isEmpty(getEmail().get()) && InputValidator.isValidEmail(getEmail().get());
        // the phone number is optional
        boolean validatePhoneNumber = TextUtils.isEmpty(getPhone().get()) || InputValidator.isValidPhone(getPhone().get());

        return validFirstName && validLastName && validateEmail && validatePhoneNumber;
    }

    /**
     * An existing relation skips creation and goes straight to channel confirmation, after the
     * same SENDING status and errorCode reset that createRelation does.
     */
    public void sendInvite() {
        Log.i(TAG, "sendInvite: mExistingRelation={}", existingRelation);
        if (existingRelation != null) {
            inviteStatus.set(InviteStatus.SENDING);
            errorCode.set(0);
            createChannel(existingRelation);
        } else {
            createRelation();
        }
    }

    public ObservableField<String> getFirstName() {
        return firstName;
    }

    public ObservableField<String> getLastName() {
        return lastName;
    }

    public ObservableField<String> getEmail() {
        return email;
    }

    public ObservableField<BaseMember> getSearchedRelation() {
        return searchedRelation;
    }

    int getErrorCode() {
        return errorCode.get();
    }

    public ObservableField<String> getPhone() {
        return phone;
    }

    public ObservableField<String> getMessage() {
        return message;
    }

    public ObservableField<InviteStatus> getInviteStatus() {
        return inviteStatus;
    }

    public String getChatId() {
        return chatId;
    }

    public Relation getCreatedRelation() {
        return createdRelation;
    }

    /**
     * Clearing it makes isEmailChanged true for any non-null email and lets searchRelation query
     * the same address again.
     */
    public void resetLastSearchedEmail() {
        lastSearchedEmail = null;
    }

    public enum InviteStatus {SENDING, SUCCESS, FAILED}
}
