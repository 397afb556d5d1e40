/*
 * Drives the client-channel screen: attachView stores the view and at once pushes a welcome text
 * taken from the profile's invitation tag or from a string resource. The two create methods reach
 * a channel ID either by confirming a relation or by requesting a social connection, then
 * fetchBinder turns that ID into a Binder3 for the view. The RelationManager in interactor is
 * shared by every create path, so initInteractor has to run before any create call, and cleanup
 * releases it. A message given to the confirm path is forwarded into the new binder, and the
 * outcome of that is only logged.
 */
package com.belrazo.mepsdk.social;

import android.text.TextUtils;

import com.belrazo.binder.api.SdkProvider;
import com.belrazo.binder.service.BaseApi;
import com.belrazo.binder.api.interactor.MessageInteractor;
import com.belrazo.binder.api.interactor.MessageInteractorImpl;
import com.belrazo.binder.service.ProfileInteractorImpl;
import com.belrazo.binder.service.RelationManager;
import com.belrazo.binder.service.Tag;
import com.belrazo.binder.common.base.BasePresenter;
import com.belrazo.binder.model.entity.BaseMember;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.Binder3;
import com.belrazo.binder.model.entity.Relation;
import com.belrazo.binder.ui.app.AppEnvironment;
import com.belrazo.binder.ui.util.FeatureFlags;
import com.belrazo.core.CoreManager;
import com.belrazo.mepsdk.R;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.util.Log;

import java.util.List;

/**
 * social == 0 takes the confirmRelation path; any other value goes through createSocialConnection.
 * Every view callback checks for null, because detachView may run before an async call returns.
 */
public class ChannelPresenter implements BasePresenter<ChannelView, Void> {
    /**
     * Written by attachView and detachView and read by every async callback when it completes, so
     * a result that arrives after detach is dropped.
     */
    private ChannelView view;
    /**
     * Created and subscribed in initInteractor, released and set to null in cleanup;
     * createChannelForNewClient and addNewContact quietly do nothing while it is null.
     */
    private RelationManager interactor;

    /**
     * Uses the value of the first profile tag whose key is invitation_message; with no tag list,
     * no such tag or an empty value it falls back to the localized thank-you string.
     */
    void sendWelcomeMessage() {
        String welcomeMessage = null;
        List<Tag> tags = ProfileInteractorImpl.getInstance().getTags();
        if (tags != null) {
            for (Tag tag : tags) {
                if ("invitation_message".equals(tag.getKey())) {
                    welcomeMessage = tag.getValue();
                    break;
                }
            }
        }
        // isEmpty covers both cases: null when no tag matched, and a matching tag whose value is
        // empty.
        if (TextUtils.isEmpty(welcomeMessage)) {
            welcomeMessage = AppEnvironment.getString(R.string.Welcome_Thank_you_for_accepting_my_invitation);
        }
        if (view != null) {
            view.showWelcomeMessage(welcomeMessage);
        }
    }

    /**
     * Finds the stored relation by the client's user ID; with no relation it returns and the view
     * gets no callback at all.
     */
    public void createChannelWithContact(BaseMember client, int social, final String message) {
        Relation relation = CoreManager.getInstance().getRelationProvider().findRelation(client.getUserId());
        if (relation == null) {
            return;
        }

        if (social == 0) {
            interactor.confirmRelation(relation, false, new BaseApi.Callback<String>() {
                @Override
                public void onCompleted(String binderId) {
                    // A fresh MessageInteractor is bound to a Binder2 that holds only the new
                    // binder ID; it is used just to post the optional first message.
                    MessageInteractor messageInteractor = new MessageInteractorImpl();
                    Binder2 b2 = new Binder2();
                    b2.setId(binderId);
                    messageInteractor.init(b2, null);

                    if (!TextUtils.isEmpty(message)) {
                        // Any failure here is logged and nothing else happens; channel creation
                        // still goes ahead.
                        messageInteractor.forwardTextMessage(message, null, new BaseApi.Callback<Void>() {
                            @Override
                            public void onCompleted(Void aVoid) {
                                Log.i("ChannelContract", "forwardTextMessage: success");
                            }

                            @Override
                            public void onError(int errorCode, String message) {
                                Log.e("ChannelContract", "forwardTextMessage: errorCode={}, message={}", errorCode, message);
                            }
                        });
                    }

                    // Runs straight after the forward is started, not after it finishes, so the
                    // view can get onChannelCreated before the message has been posted.
                    fetchBinder(binderId);
                }

                @Override
                public void onError(int errorCode, String message) {
                    if (view != null) {
                        view.showError(errorCode, message);
                    }
                }
            });

        } else {
            // For a nonzero social type an existing channel is reused first, so picking the same
            // client and type twice opens the same channel instead of making a new one.
            Binder3 channel = findExistingChannel(relation, social);
            if (channel == null) {
                // Passes the relation's own user ID, unlike createChannelForNewClient, which
                // passes null because no relation exists yet.
                addNewContact(relation.getEmail(), relation.getFirstName(), relation.getLastName(), relation.getPhone(), relation.getUserId(), social, new BaseApi.Callback<String>() {
                    @Override
                    public void onCompleted(String binderId) {
                        fetchBinder(binderId);
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        if (view != null) {
                            view.showError(errorCode, message);
                        }
                    }
                });
            } else {
                // A reused channel goes to the view as it is, without the query fetchBinder makes.
                if (view != null) {
                    view.onChannelCreated(channel);
                }
            }
        }
    }

    /**
     * Scans the provider's binders in list order and returns the first social binder owned by the
     * current user whose social type equals social and whose client has the relation's user ID;
     * returns null when none match.
     */
    private Binder3 findExistingChannel(Relation relation, int social) {
        Binder3 channel = null;
        List<Binder3> channels = CoreManager.getInstance().getRelationProvider().getBinders();
        for (Binder3 binder : channels) {
            BaseMember clientInBinder = FeatureFlags.getClient(binder);
            if (clientInBinder != null && FeatureFlags.isSocialBinder(binder)
                    && binder.getOwner().isMyself() && binder.getSocialType() == social
                    && TextUtils.equals(clientInBinder.getUserId(), relation.getUserId())) {
                channel = binder;
                break;
            }
        }

        return channel;
    }

    /**
     * With social 0 it first creates a relation from name and email (phone is not passed on this
     * path), then confirms it and forwards the message exactly as createChannelWithContact does;
     * any other social value goes to createSocialConnection with a null user ID.
     */
    public void createChannelForNewClient(String firstName, String lastName, String email, String phone, final int social, final String message) {
        if (social == 0) {
            // While interactor is null the call is ignored and the view hears nothing back.
            if (interactor != null) {
                interactor.create(firstName, lastName, email, "", null, new BaseApi.Callback<Relation>() {
                    @Override
                    public void onCompleted(Relation relation) {
                        // A successful create that returns no relation ends here silently, with no
                        // error shown.
                        if (relation != null) {
                            interactor.confirmRelation(relation, false, new BaseApi.Callback<String>() {
                                @Override
                                public void onCompleted(String binderId) {
                                    MessageInteractor messageInteractor = new MessageInteractorImpl();
                                    Binder2 b2 = new Binder2();
                                    b2.setId(binderId);
                                    messageInteractor.init(b2, null);

                                    if (!TextUtils.isEmpty(message)) {
                                        messageInteractor.forwardTextMessage(message, null, new BaseApi.Callback<Void>() {
                                            @Override
                                            public void onCompleted(Void aVoid) {
                                                Log.i("ChannelContract", "forwardTextMessage: success");
                                            }

                                            @Override
                                            public void onError(int errorCode, String message) {
                                                Log.e("ChannelContract", "forwardTextMessage: errorCode={}, message={}", errorCode, message);
                                            }
                                        });
                                    }

                                    fetchBinder(binderId);
                                }

                                @Override
                                public void onError(int errorCode, String message) {
                                    if (view != null) {
                                        view.showError(errorCode, message);
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        if (view != null) {
                            view.showError(errorCode, message);
                        }
                    }
                });
            }
        } else {
            addNewContact(email, firstName, lastName, phone, null, social, new BaseApi.Callback<String>() {
                @Override
                public void onCompleted(String binderId) {
                    fetchBinder(binderId);
                }

                @Override
                public void onError(int errorCode, String message) {
                    if (view != null) {
                        view.showError(errorCode, message);
                    }
                }
            });
        }
    }

    /**
     * Forwards to createSocialConnection; with no interactor the callback is never called.
     */
    private void addNewContact(String email, String firstName, String lastName, String phone, String userId, int social, final BaseApi.Callback<String> callback) {
        if (interactor != null) {
            interactor.createSocialConnection(email, firstName, lastName, phone, userId, social, callback);
        }
    }

    /**
     * Asks the user binders interactor for the full Binder3 behind an ID and hands it to the view,
     * or passes the error code and text on.
     */
    private void fetchBinder(String binderId) {
        InteractorFactory.getInstance().makeUserBindersInteractor().queryBinder(binderId, new BaseApi.Callback<Binder3>() {
            @Override
            public void onCompleted(Binder3 binder) {
                if (view != null) {
                    view.onChannelCreated(binder);
                }
            }

            @Override
            public void onError(int i, String s) {
                if (view != null) {
                    view.showError(i, s);
                }
            }
        });
    }

    @Override
    public void cleanup() {
        if (interactor != null) {
            interactor.cleanup();
            interactor = null;
        }
    }

    /**
     * The parameter is ignored; each call replaces interactor with a new RelationManager
     * subscribed to the SDK instance.
     */
    public void initInteractor(Void param) {
        interactor = new RelationManager();
        interactor.subscribe(SdkProvider.get(), null);
    }

    /**
     * The welcome text is sent as part of attaching, so the view receives it before any create
     * call has been made.
     */
    public void attachView(ChannelView view) {
        this.view = view;
        sendWelcomeMessage();
    }

    @Override
    public void detachView() {
        this.view = null;
    }
}
