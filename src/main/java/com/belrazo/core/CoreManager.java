package com.belrazo.core;

import com.belrazo.binder.sdk.SdkProvider;
import com.belrazo.isdk.SdkConnection;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Entry to the app's core managers.
 */
public final class CoreManager {

    private static final CoreManager INSTANCE = new CoreManager();

    private final OwnerProvider ownerProvider = new OwnerProvider();
    private final ConversationManager conversationManager = new ConversationManager();
    private final ConversationState conversationState = new ConversationState();
    private final FeatureConfig featureConfig = new FeatureConfig();
    private final OrgConfig orgConfig = new OrgConfig();
    private final UserManager userManager = new UserManager();
    private final LiveChatManager liveChatManager = new LiveChatManager();
    private final BinderProvider binderProvider = new BinderProvider();
    private final OrgManager orgManager = new OrgManager();
    private final BinderSubscriptions binderSubscriptions = new BinderSubscriptions();
    private final BinderManager binderManager = new BinderManager(binderSubscriptions);
    private final PresenceManager presenceManager = new PresenceManager();
    private final GroupManager groupManager = new GroupManager();
    private final OrgContext orgContext = new OrgContext(groupManager);
    private final ContactManager contactManager = new ContactManager();
    private final SuggestionManager suggestionManager = new SuggestionManager();
    private final RelationProvider relationProvider = new RelationProvider();
    private final ContactsManager contactsManager = new ContactsManager();
    private final BoardList boardList = new BoardList();

    private final List<ConnectionListener> connectionListeners = new CopyOnWriteArrayList<>();

    /** Hears when the connection to the server comes up or goes down. */
    public interface ConnectionListener {
        void onConnectionChanged(boolean connected);
    }

    private CoreManager() {
    }

    public static CoreManager getInstance() {
        return INSTANCE;
    }

    public GroupManager getGroupManager() {
        return groupManager;
    }

    public OrgContext getOrgContext() {
        return orgContext;
    }

    public ContactManager getContactManager() {
        return contactManager;
    }

    public SuggestionManager getSuggestionManager() {
        return suggestionManager;
    }

    public OwnerProvider getOwnerProvider() {
        return ownerProvider;
    }

    public ConversationManager getConversationManager() {
        return conversationManager;
    }

    public ConversationState getConversationState() {
        return conversationState;
    }

    public FeatureConfig getFeatureConfig() {
        return featureConfig;
    }

    /** The app's settings: the same features as getFeatureConfig. */
    public FeatureConfig getSettings() {
        return featureConfig;
    }

    public OrgConfig getOrgConfig() {
        return orgConfig;
    }

    public UserManager getUserManager() {
        return userManager;
    }

    /** The current user's binder list, shared by its listeners. */
    public BinderProvider getBinderProvider() {
        return binderProvider;
    }

    public OrgManager getOrgManager() {
        return orgManager;
    }

    public ContactsManager getContactsManager() {
        return contactsManager;
    }

    public RelationProvider getRelationProvider() {
        return relationProvider;
    }

    public BoardList getBoardList() {
        return boardList;
    }

    public BinderSubscriptions getBinderSubscriptions() {
        return binderSubscriptions;
    }

    public BinderManager getBinderManager() {
        return binderManager;
    }

    public PresenceManager getPresenceManager() {
        return presenceManager;
    }

    public LiveChatManager getLiveChatManager() {
        return liveChatManager;
    }

    /** Whether the client SDK is joined to the server now. */
    public boolean isConnected() {
        return SdkProvider.getSdk().getConnectionState() == SdkConnection.State.CONNECTED;
    }

    public void addConnectionListener(ConnectionListener listener) {
        connectionListeners.add(listener);
    }

    public void removeConnectionListener(ConnectionListener listener) {
        connectionListeners.remove(listener);
    }

    /** The SDK's state listener (MepConnectionManager) hands on each change of the connection. */
    public void notifyConnectionChanged(boolean connected) {
        for (ConnectionListener listener : connectionListeners) {
            listener.onConnectionChanged(connected);
        }
    }
}
