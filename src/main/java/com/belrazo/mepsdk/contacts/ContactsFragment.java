/*
 * Runs the contacts screen: a list of contacts whose kind (all, internal, clients) comes from the
 * "contact_type" bit flags in the arguments, with optional tabs, keyword search and inviting an
 * e-mail address. onCreate builds the ContactsPresenter, and onCreateViewLazy then sets up the
 * views and adapter, registers with the presenter and calls reload(). The presenter answers
 * through the ContactsView callbacks, each of which wraps BaseMember objects in ItemWrapper and
 * hands them to ContactsAdapter. The fields contactType, keyword, searchMode and lastReloadTime
 * are shared by reload, search, tab handling and scroll paging. onDestroyView and onDestroy undo
 * the registrations in reverse order.
 */
package com.belrazo.mepsdk.contacts;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.belrazo.binder.common.config.FeatureConfig;
import com.belrazo.binder.common.mvp.BaseFragment;
import com.belrazo.binder.service.ProfileInteractorImpl;
import com.belrazo.binder.model.entity.BaseMember;
import com.belrazo.binder.model.entity.Relation;
import com.belrazo.binder.service.BaseApi;
import com.belrazo.binder.service.RelationManager;
import com.belrazo.binder.sdk.SdkProvider;
import com.belrazo.binder.ui.app.AppResources;
import com.belrazo.binder.ui.util.InputValidator;
import com.belrazo.binder.ui.util.ToastUtils;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.internal.landing.MainActivity;
import com.belrazo.mepsdk.profile.ProfileDetailsActivity;
import com.belrazo.mepsdk.widget.MXNoDataView;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

public class ContactsFragment extends BaseFragment implements ContactsContract,ContactsAdapter.ContactsAdapterListener, ContactsView, TabLayout.OnTabSelectedListener, View.OnClickListener, ContactsPresenter.ContactCountListener,  ContactsAdapter.ContactsAdapterCallback {
    public static final String TAG = ContactsFragment.class.getSimpleName();

    protected RecyclerView recyclerView;
    public ContactsAdapter adapter;
    protected MXNoDataView noDataView;
    protected TextView  emailText;
    private TextView inviteButton;
    private View searchEmailLayout;
    private ContactsPresenter presenter;
    /**
     * Set only in showSearchView; it decides whether search() runs, which page loader the scroll
     * listener calls, and whether the invite row may show.
     */
    private boolean searchMode;
    /**
     * Time of the last reload that passed the 5-second throttle; 0 means none yet, so the next
     * reload always runs.
     */
    private long lastReloadTime = 0;
    private TabLayout tabLayout;
    // bit flags: 1 = all, 2 = internal, 4 = clients
    private int contactType = 1;
    /**
     * Current search text, sent to the presenter after the debounce and used for search paging;
     * cleared when search mode ends.
     */
    private String keyword = "";
    private String openFrom;
    private View progressView;
    /**
     * True while the list is dragging or settling, which holds back full refreshes in
     * onContactDetailsLoaded.
     */
    private boolean scrolling = false;

    /**
     * True only when the arguments hold "invite_support_email" set to true and the
     * enable_invite_email feature flag is also on; with no arguments it is false.
     */
    private boolean hasInviteEmailEnabled() {
        boolean hasInviteEmailEnabled = false;
        if (getArguments() != null && getArguments().containsKey("invite_support_email")) {
            boolean supportInviteEmailConfig = FeatureConfig.getInstance().getBoolean(R.bool.enable_invite_email);
            if (getArguments().getBoolean("invite_support_email") && supportInviteEmailConfig) {
                hasInviteEmailEnabled = true;
            }
        }
        return hasInviteEmailEnabled;
    }

    @Override
    protected void onResumeLazy() {
        super.onResumeLazy();
        Log.i(TAG, "onResumeLazy mKeyword = " + keyword + " mIsSearchModel = " + searchMode);
    }

    /**
     * A null adapter counts as not empty, so the list, not the empty view, is shown.
     */
    protected void updateEmptyState() {
        if (adapter != null && adapter.getItemCount() == 0) {
            noDataView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            noDataView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Chooses a fetch from the flags: 1 set gives ALL; only 2 gives INTERNAL; only 4 gives
     * relation contacts; both 2 and 4 (6) or neither (0) falls back to ALL.
     */
    public void reload() {
        if (presenter == null) {
            Log.w(TAG, "reload: presenter not initialized!");
            return;
        }

        long curTime = System.currentTimeMillis();
        // Calls closer than 5000 ms to the last accepted one are dropped, e.g. last at 10000 and
        // now 13000 gives 3000 < 5000, so nothing is fetched.
        if (lastReloadTime != 0 && curTime - lastReloadTime < 5 * 1000L) {
            return;
        }
        lastReloadTime = curTime;

        if ((contactType & 1) != 0) {
            presenter.fetchAllContacts(ContactType.ALL);
        } else if ((contactType & 2) != 0 && (contactType & 4) == 0) {
            presenter.fetchAllContacts(ContactType.INTERNAL);
        } else if ((contactType & 2) == 0 && (contactType & 4) != 0) {
            presenter.fetchRelationContacts();
        } else {
            presenter.fetchAllContacts(ContactType.ALL);
        }
    }

    public void updateContactList(List<ItemWrapper> list) {
    }

    /**
     * Search mode gets the no-matches text; otherwise the "open_from_social" origin gets
     * client-specific text and any other origin gets the generic invite text.
     */
    public void updateEmptyMessage(boolean isSearch) {
        if (isSearch) {
            noDataView.setTitle(AppResources.getString(R.string.No_Matches_Found));
            noDataView.setInfo(AppResources.getString(R.string.There_are_no_users_with_the_name_or_email_address_you_ve_provided));
        } else {
            if (TextUtils.equals(openFrom, "open_from_social")) {
                noDataView.setTitle(AppResources.getString(R.string.No_Clients_Added_Yet));
                noDataView.setInfo(AppResources.getString(R.string.You_can_optionally_connect_via_social_when_inviting_a_new_client));
            } else {
                noDataView.setTitle(AppResources.getString(R.string.Add_Contacts));
                noDataView.setInfo(AppResources.getString(R.string.Click_to_invite_clients));
            }
        }
    }

    /**
     * show/hide {@link ContactsFragment#searchEmailLayout}
     *
     * @param contactItems contact-items currently shown to user
     */
    @Override
    public void updateInviteEmailVisibility(List<ItemWrapper> contactItems) {
        if (searchEmailLayout != null && emailText != null) {
            String email = emailText.getText().toString();
            // Leaves the current visibility unchanged when there is no typed text, search mode is
            // off or inviting is disabled.
            if (TextUtils.isEmpty(email) || !searchMode || !hasInviteEmailEnabled()) return;
            boolean isInvite = false;
            // The invite row is hidden when a shown contact already has exactly this e-mail
            // (case-sensitive equals), and shown otherwise.
            for (ItemWrapper item : contactItems) {
                if (item.getEntity().getEmail().equals(email)) {
                    isInvite = true;
                    break;
                }
            }

            if (isInvite) {
                searchEmailLayout.setVisibility(View.GONE);
                return;
            }
            searchEmailLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores saved fields before the presenter exists, matching saveInstanceState in
        // onSaveInstanceState.
        StateRestorer.SavedStateHelper.restoreInstanceState(this, savedInstanceState);
        Log.i(TAG, "onCreate mKeyword = " + keyword + " mIsSearchModel = " + searchMode);
        // Created here so that onCreateViewLazy, which runs later, can use it without a null
        // check.
        presenter = new ContactsPresenterImpl(this);
        presenter.initialize((Void) null);
    }

    @Override
    public void onDestroy() {
        // Clearing the reference makes reload and searchByKeyword return early if they are called
        // after teardown.
        if (presenter != null) {
            presenter.cleanup();
            presenter = null;
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        if (presenter != null) {
            presenter.onViewDestroy();
        }
        // Undoes the addOnTabSelectedListener call in onCreateViewLazy, which is made only when
        // tabs are built.
        if (tabLayout != null) {
            tabLayout.removeOnTabSelectedListener(this);
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "onResume mKeyword = " + keyword + " mIsSearchModel = " + searchMode);
        // Refreshes the pending count and contact details each time the screen comes back to the
        // front.
        if (presenter != null) {
            presenter.updatePendingCount();
            presenter.queryContactDetails();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        StateRestorer.SavedStateHelper.saveInstanceState(this, outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        Log.d(TAG, "onTabSelected()");
        // Hides both the list and the empty view; a new search runs at once, with no debounce,
        // only in search mode, so outside it nothing is refetched here.
        if (adapter != null) {
            adapter.clear();
        }
        if (noDataView != null)
            noDataView.setVisibility(View.GONE);
        if (recyclerView != null)
            recyclerView.setVisibility(View.GONE);
        if (searchMode) {
            searchByKeyword();
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }


    @Override
    public void removeContacts(final List<? extends BaseMember> contacts) {

        // A null or empty input still reaches the adapter, as an empty list.
        List<ItemWrapper> data = new ArrayList<>();
        if (contacts != null && !contacts.isEmpty()) {
            for (BaseMember item : contacts) {
                ItemWrapper itemWrapper = ItemWrapper.wrap(item);
                data.add(itemWrapper);
            }
        }
        if (adapter != null) adapter.removeItems(data);
    }

    @Override
    public void onContactsRemoved(List<BaseMember> contacts) {
        removeContacts(contacts);
    }

    public void updateContacts(final List<BaseMember> contacts) {
        List<ItemWrapper> data = new ArrayList<>();
        if (contacts != null && !contacts.isEmpty()) {
            for (BaseMember item : contacts) {
                ItemWrapper itemWrapper = ItemWrapper.wrap(item);
                data.add(itemWrapper);
            }
        }
        if (adapter != null) {
            adapter.updateItems(data);
        }
    }

    /**
     * Replaces only the suggested section, then refreshes the adapter and recomputes the empty
     * state.
     */
    @Override
    public void setSuggestedContacts(final List<? extends BaseMember> contacts) {
        List<ItemWrapper> data = new ArrayList<>();
        if (contacts != null && !contacts.isEmpty()) {
            Log.i(TAG, "suggested data size==" + contacts.size());
            for (BaseMember item : contacts) {
                ItemWrapper itemWrapper = ItemWrapper.wrap(item);
                data.add(itemWrapper);
            }
        }
        updateContactList(data);
        if (adapter != null) {
            adapter.setSuggestedItems(data);
            adapter.update();
        }

        updateEmptyState();

    }

    /**
     * Replaces the main items, refreshes the adapter, then recomputes the empty state from the new
     * count.
     */
    @Override
    public void setListItems(final List<? extends BaseMember> contacts) {
        Log.i(TAG, "setListItems data = " + contacts);
        List<ItemWrapper> data = new ArrayList<>();
        if (contacts != null && !contacts.isEmpty()) {
            for (BaseMember item : contacts) {
                ItemWrapper itemWrapper = ItemWrapper.wrap(item);
                data.add(itemWrapper);
            }
        }
        updateContactList(data);
        if (adapter != null) {
            adapter.setItems(data);
            adapter.update();
        }

        updateEmptyState();
    }

    /**
     * Adds a further page to the end of the list without a full update() or an empty-state check.
     */
    @Override
    public void appendContacts(final List<BaseMember> contacts) {
        List<ItemWrapper> data = new ArrayList<>();
        if (contacts != null && !contacts.isEmpty()) {
            for (BaseMember item : contacts) {
                ItemWrapper itemWrapper = ItemWrapper.wrap(item);
                data.add(itemWrapper);
            }
        }
        updateContactList(data);
        if (adapter != null) {
            adapter.appendItems(data);
        }
    }

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        super.setContentView(R.layout.mep_fragment_contacts);

        Log.i(TAG, "onCreateViewLazy mKeyword = " + keyword + " mIsSearchModel = " + searchMode);

        if (getArguments() != null) {
            // With arguments but no "contact_type" key this becomes 0; openFrom defaults to an
            // empty string, which keeps the adapter's own default.
            contactType = getArguments().getInt("contact_type");
            openFrom = getArguments().getString("arg_open_from", "");
        }
        BaseMember currentUser = ProfileInteractorImpl.getInstance().getCurrentUser();
        tabLayout = (TabLayout) super.findViewById(R.id.tabs);
        if (currentUser != null) {
            // Tabs are built only for internal users and start hidden; showSearchView shows them
            // when search mode is entered.
            boolean needShowTab = currentUser.isInternalUser();
            tabLayout.setVisibility(View.GONE);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setElevation(getContext().getResources().getDisplayMetrics().density * 4);
            if (needShowTab) {
                if ((contactType & 1) != 0) {
                    // Each tab's tag holds its flag value (1, 2 or 4), which searchByKeyword reads
                    // when both 2 and 4 are set.
                    tabLayout.addTab(tabLayout.newTab().setText(R.string.All).setTag(1));
                    tabLayout.addTab(tabLayout.newTab().setText(R.string.Internal).setTag(2));
                    tabLayout.addTab(tabLayout.newTab().setText(R.string.Clients).setTag(4));
                } else {
                    if ((contactType & 2) != 0) {
                        tabLayout.addTab(tabLayout.newTab().setText(R.string.Internal).setTag(2));
                    }
                    if ((contactType & 4) != 0) {
                        tabLayout.addTab(tabLayout.newTab().setText(R.string.Clients).setTag(4));
                    }
                }
                // A single tab offers no choice, so it is removed; with 0 tabs, showSearchView
                // never shows the tab bar.
                if (tabLayout.getTabCount() == 1) {
                    tabLayout.removeAllTabs();
                }
                tabLayout.addOnTabSelectedListener(this);
            }
        }
        int color = com.belrazo.binder.common.branding.BrandingManager.getInstance().getBrandColor();
        // The selected state maps to the brand color; the empty state set matches every other
        // state, so it must come last.
        tabLayout.setTabTextColors(new ColorStateList(new int[][]{
                new int[]{android.R.attr.state_selected},
                new int[]{}
        }, new int[]{
                color,
                getResources().getColor(R.color.mep_contact_type_text_color)
        }));
        tabLayout.setSelectedTabIndicatorColor(com.belrazo.binder.common.branding.BrandingManager.getInstance().getBrandColor());

        recyclerView = (RecyclerView) super.findViewById(R.id.contact_recycleview);
        recyclerView.setItemAnimator(null);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new ContactsAdapter(getActivity(), this);
        // This class gives -1 here; a subclass can override getDefaultContactType to change it.
        adapter.setDefaultContactType(this.getDefaultContactType());
        if (!TextUtils.isEmpty(openFrom)) {
            adapter.setOpenFrom(openFrom);
        }
        adapter.setCallback(this);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Any change in scroll state hides the soft keyboard.
                ToastUtils.hideKeyboard(getActivity());
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    scrolling = false;
                    final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                    int lastVisibleItemPosition = -1;
                    if (layoutManager instanceof LinearLayoutManager) {
                        lastVisibleItemPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                    }
                    // Loads more only when the list stops at its last item, e.g. 20 items with
                    // position 19 visible; an empty list gives -1 (NO_POSITION) against 0 - 1,
                    // which also matches.
                    if (lastVisibleItemPosition == recyclerView.getLayoutManager().getItemCount() - 1
                            && presenter != null) {
                        // Search mode pages through results for the current keyword; otherwise the
                        // plain list gets its next page.
                        if (searchMode) {
                            presenter.loadSearchNextPage(keyword);
                        } else {
                            presenter.loadNextPage();
                        }
                    }
                } else {
                    scrolling = true;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        adapter.update();
        noDataView = (MXNoDataView) super.findViewById(R.id.no_data_contacts);
        progressView = super.findViewById(R.id.progressbar_contacts);
        // Starts with the non-search empty text; showSearchView swaps it when the mode changes.
        updateEmptyMessage(false);

        inviteButton = (TextView) super.findViewById(R.id.invite_text);
        // The button starts enabled, until search() checks the typed text for a valid e-mail.
        inviteButton.setText("+" + getString(R.string.INVITE));
        inviteButton.setOnClickListener(this);
        emailText = (TextView) super.findViewById(R.id.tv_email);
        searchEmailLayout = super.findViewById(R.id.layout_search_email);

        // The presenter is always set by onCreate before this point, so it is not null-checked.
        // The listener feeds onPendingCountChanged; onViewCreate hands the presenter this view.
        presenter.addCountListener(this);
        presenter.onViewCreate(this);
        // Runs last, after the presenter has this view, so the first results have somewhere to go.
        reload();
    }

    @Override
    public void onPendingCountChanged(int count) {
        // Sends the pending invitation count as the "total" extra in a broadcast local to the app.
        Intent intent = new Intent();
        intent.setAction("com.belrazo.ACTION_UPDATE_INVITATION_COUNT");
        intent.putExtra("total", count);
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }

    /**
     * call search api.
     */
    private void searchByKeyword() {
        Log.i(TAG, "searchByKeyword keyword = " + keyword);
        // Does nothing with no keyword or after onDestroy has cleared the presenter.
        if (presenter != null && !TextUtils.isEmpty(keyword)) {
            ContactType contactType;
            if ((this.contactType & 1) != 0) {
                // With flag 1 the tabs are All, Internal, Clients in that order, so positions 0
                // and 1 map to ALL and INTERNAL and position 2 maps to EXTERNAL.
                if (tabLayout.getSelectedTabPosition() == 0) {
                    contactType = ContactType.ALL;
                } else if (tabLayout.getSelectedTabPosition() == 1) {
                    contactType = ContactType.INTERNAL;
                } else {
                    contactType = ContactType.EXTERNAL;
                }

            } else if ((this.contactType & 2) != 0 && (this.contactType & 4) == 0) {
                contactType = ContactType.INTERNAL;

            } else if ((this.contactType & 2) == 0 && (this.contactType & 4) != 0) {
                contactType = ContactType.EXTERNAL;

            } else {
                // When 2 and 4 are both set, or neither is, the selected tab's tag decides, e.g.
                // tag 4 (Clients) gives EXTERNAL; no selected tab or another tag gives ALL.
                int selectedPosition = tabLayout.getSelectedTabPosition();
                TabLayout.Tab selectedTab = selectedPosition >= 0 ? tabLayout.getTabAt(selectedPosition) : null;
                Object tag = selectedTab != null ? selectedTab.getTag() : null;
                if (Integer.valueOf(2).equals(tag)) {
                    contactType = ContactType.INTERNAL;
                } else if (Integer.valueOf(4).equals(tag)) {
                    contactType = ContactType.EXTERNAL;
                } else {
                    contactType = ContactType.ALL;
                }
            }
            presenter.search(keyword, contactType);
        }

    }

    public void setSearchMode(boolean isSearchMode) {
        showSearchView(isSearchMode, true);
    }

    /**
     * Does nothing when detached from an activity. Otherwise it sets the empty text, passes the
     * mode to the adapter and presenter, and hides the list and empty view until results arrive.
     */
    public void showSearchView(boolean show, boolean syncTab) {
        Log.i(TAG, "showSearchView show={}, showFilterTab={}", show, syncTab);
        if (getActivity() == null) {
            return;
        }
        updateEmptyMessage(show);
        this.searchMode = show;
        if (adapter != null) {
            adapter.setSearchMode(show);
        }
        if (noDataView != null)
            noDataView.setVisibility(View.GONE);
        if (recyclerView != null)
            recyclerView.setVisibility(View.GONE);
        if (presenter != null) {
            presenter.setSearchMode(show);
        }
        // Leaving search puts the adapter back to the fragment's contact-type flags.
        if (!show) {
            if (adapter != null)
                adapter.setContactType(contactType);
        }

        if (tabLayout != null && tabLayout.getTabCount() > 1) {
            // Entering search with syncTab shows the tabs and sets the elevation to 0 so they sit
            // against the action bar; in any other case the tabs are hidden and the 4 dp elevation
            // is restored.
            if (show && syncTab) {
                tabLayout.setVisibility(View.VISIBLE);
                ((AppCompatActivity) getActivity()).getSupportActionBar().setElevation(0);
                if (getActivity() instanceof MainActivity && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    getActivity().findViewById(R.id.elevationHelper).setElevation(0);
                }
            } else {
                tabLayout.setVisibility(View.GONE);
                ((AppCompatActivity) getActivity()).getSupportActionBar().setElevation(getContext().getResources().getDisplayMetrics().density * 4);
                if (getActivity() instanceof MainActivity && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    getActivity().findViewById(R.id.elevationHelper).setElevation(getContext().getResources().getDisplayMetrics().density * 4);
                }
            }
            // Going back to the first tab fires onTabSelected only when another tab was selected.
            tabLayout.getTabAt(0).select();
        }

        // Resetting lastReloadTime lets this reload pass the 5-second throttle straight away.
        if (!show) {
            lastReloadTime = 0;
            keyword = "";
            reload();
        }
    }

    /**
     * Message 200 triggers the delayed search; the Handler runs on the looper of the thread that
     * creates the fragment.
     */
    Handler searchHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 200) {
                searchByKeyword();
            }
        }
    };

    /**
     * The invite button is enabled only for a valid e-mail, and the invite row shows only for
     * non-empty text while in search mode with invites enabled.
     */
    public void search(String keyword) {
        Log.i(TAG, "search keyword = " + keyword);
        if (emailText != null) {
            emailText.setText(keyword);
            inviteButton.setEnabled(InputValidator.isValidEmail(keyword));
        }
        boolean isAvailableEmail = !TextUtils.isEmpty(keyword);
        searchEmailLayout.setVisibility(isAvailableEmail && searchMode && hasInviteEmailEnabled() ? View.VISIBLE : View.GONE);
        // Outside search mode the text is shown but no search is made and the keyword is not
        // stored.
        if (!searchMode) {
            return;
        }
        if (adapter != null) {
            adapter.clear();
        }
        if (noDataView != null)
            noDataView.setVisibility(View.GONE);
        if (recyclerView != null)
            recyclerView.setVisibility(View.GONE);
        this.keyword = keyword;
        // Debounce: each call cancels the pending search and posts a new one 800 ms later, so
        // typing "a", "ab", "abc" less than 800 ms apart searches only "abc".
        searchHandler.removeMessages(200);
        searchHandler.sendEmptyMessageDelayed(200, 800);
    }

    /**
     * Adds the new contacts to the adapter without a full update() or an empty-state check.
     */
    @Override
    public void onContactsAdded(List<? extends BaseMember> contacts) {

        List<ItemWrapper> data = new ArrayList<>();
        if (contacts != null && !contacts.isEmpty()) {
            for (BaseMember item : contacts) {
                ItemWrapper itemWrapper = ItemWrapper.wrap(item);
                data.add(itemWrapper);
            }
        }
        updateContactList(data);
        if (adapter != null) {
            adapter.addItems(data);
        }
    }

    @Override
    public void onContactDetailsLoaded(List<? extends BaseMember> contactsList) {
        Log.i(TAG, "notifyPresenceUpdated mIsScrolling = " + scrolling);
        // Refreshes every row with the new details, but only while the list is not scrolling.
        if (adapter != null && !scrolling) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setContactsAndSuggestions(final List<? extends BaseMember> contacts, final List<? extends BaseMember> suggestedContacts) {
        Log.i(TAG, "setListAndSuggested data = " + contacts + " - suggested =" + suggestedContacts);

        List<ItemWrapper> data = new ArrayList<>();
        if (contacts != null && !contacts.isEmpty()) {
            for (BaseMember item : contacts) {
                ItemWrapper itemWrapper = ItemWrapper.wrap(item);
                data.add(itemWrapper);
            }
        }
        updateContactList(data);
        if (adapter != null) {
            adapter.setItems(data);
        }
        List<ItemWrapper> suggestedData = new ArrayList<>();
        if (suggestedContacts != null && !suggestedContacts.isEmpty()) {
            for (BaseMember item : suggestedContacts) {
                ItemWrapper itemWrapper = ItemWrapper.wrap(item);
                suggestedData.add(itemWrapper);
            }
        }

        updateContactList(suggestedData);

        if (adapter != null) {
            adapter.setSuggestedItems(suggestedData);
            adapter.update();
        }

        updateEmptyState();
    }

    @Override
    public void showProgress() {
        // The list and the progress indicator swap places; the empty view is left as it is.
        progressView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    @Override
    public void hideProgress() {
        progressView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    @Override
    public void resetContacts(List<BaseMember> contacts) {
        if (adapter != null) {
            adapter.update();
        }
    }

    @Override
    protected boolean isNeedToRegisterKeyboardListener() {
        return true;
    }

    /**
     * When hidden, hides a multi-tab bar, resets the adapter's type and turns off search in the
     * presenter; when shown again, it reloads, which is still subject to the 5-second throttle.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!isVisibleToUser) {
            if (tabLayout != null && tabLayout.getTabCount() > 1) {
                tabLayout.setVisibility(View.GONE);
            }

            if (adapter != null) {
                adapter.setContactType(contactType);
            }

            if (presenter != null) {
                presenter.setSearchMode(false);
            }
        } else {
            if (presenter != null) {
                reload();
            }
        }
    }

    private void openProfile(BaseMember member) {
        // A null member is ignored.
        if (member != null) {
            Intent intent = ProfileDetailsActivity.createIntent(getActivity(), member, false, false);
            startActivity(intent);
        }
    }

    @Override
    public void onContactItemBound(ContactsAdapter.ContactViewHolder holder, ItemWrapper itemWrapper) {
    }

    @Override
    public void onContactSelectionChanged(ItemWrapper item, boolean selected) {

    }

    @Override
    public void onContactClicked(ItemWrapper item) {
        openProfile(item.getEntity());
    }

    /**
     * Returns -1, which onCreateViewLazy passes to the adapter as its default contact type.
     */
    public int getDefaultContactType() {
        return -1;
    }

    /** "+INVITE" (the one view this listens to): invites the searched e-mail, a relation with that address. */
    @Override
    public void onClick(View v) {
        // Uses the trimmed text shown in emailText; a new RelationManager is created and
        // subscribed to the SDK on every click.
        final String email = emailText.getText().toString().trim();
        RelationManager relations = new RelationManager();
        relations.subscribe(SdkProvider.getSdk(), null);
        // Only the e-mail is given; success hides the invite row, and an error shows the server
        // message as a warning toast.
        relations.create(null, null, email, null, null, new BaseApi.Callback<Relation>() {
            @Override
            public void onCompleted(Relation relation) {
                Log.i(TAG, "invite: relation={}", relation == null ? null : relation.getId());
                searchEmailLayout.setVisibility(View.GONE);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.w(TAG, "invite: errorCode={}, message={}", errorCode, errorMessage);
                ToastUtils.showWarning(getContext(), errorMessage);
            }
        });
    }
}
