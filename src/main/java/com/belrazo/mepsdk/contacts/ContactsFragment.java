/*
 * Shows the user's contacts and suggested contacts in a RecyclerView, as the view side of a
 * ContactsContract presenter made in onCreate. A contact-type bit mask from the arguments (1 all,
 * 2 internal, 4 client) chooses the presenter's load or search call and the filter tabs a company
 * user gets. Presenter callbacks feed the ContactsAdapter. A search item in the menu toggles
 * search mode; while searching, submitted queries and tab changes clear the list and start a new
 * search, and scrolling to the end asks the presenter for more.
 */
package com.belrazo.mepsdk.contacts;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.belrazo.binder.model.entity.ContactInfo;
import com.belrazo.binder.model.entity.UserProfile;
import com.belrazo.binder.model.session.SessionManager;
import com.belrazo.binder.ui.app.BinderApplication;
import com.belrazo.binder.ui.base.BaseFragment;
import com.belrazo.binder.ui.branding.BrandingConfig;
import com.belrazo.binder.ui.common.FragmentHostType;
import com.belrazo.binder.ui.util.ActivityLauncher;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.profile.ProfileDetailsActivity;
import com.belrazo.mepsdk.widget.MXNoDataView;
import com.belrazo.util.Log;

import java.util.List;

/**
 * Displays a list of contacts.
 */
public class ContactsFragment extends BaseFragment implements ContactsContract.Presenter.Callback,
        TabLayout.OnTabSelectedListener, View.OnClickListener, ContactsContract.ContactsView, ContactsAdapter.ContactActionListener, ContactFilters {
    public static final String TAG = "f";
    private MXNoDataView noDataView;
    public ContactsAdapter adapter;
    private TextView viewAllView;
    private View progressView;
    private RecyclerView recyclerView;
    private ContactsContract.Presenter presenter;
    boolean searchMode;
    /**
     * Time of the last reload in milliseconds; 0 means none yet, which lets the next reload
     * through the throttle.
     */
    private long lastReloadTime = 0;
    private TabLayout tabLayout;
    /**
     * Bit mask from the contact_type argument; without arguments it stays 1, while a Bundle
     * lacking the key gives 0.
     */
    private int contactType = 1;
    /**
     * Last submitted query; performSearch does nothing while it is empty.
     */
    String searchQuery = "";

    /**
     * Refresh the contacts.
     */
    public void reload() {
        // Reloads are ignored until the presenter exists, and at most one runs per 5 seconds: a
        // reload at 10000 ms blocks one at 13000 ms but lets one at 15000 ms through.
        if (presenter == null) {
            Log.w(TAG, "reload: presenter not initialized!");
            return;
        }
        long current = System.currentTimeMillis();
        if (lastReloadTime != 0 && (current - lastReloadTime) < 5000) {
            return;
        }
        lastReloadTime = current;
        // Bit 1 wins and loads everything; only bit 2 loads internal contacts; only bit 4 loads
        // client contacts; any other mix, such as 6 or 0, loads everything.
        if ((contactType & 1) != 0) {
            presenter.loadContacts(ContactScope.ALL);
        } else if (((contactType & 2) != 0) && ((contactType & 4) == 0)) {
            presenter.loadContacts(ContactScope.INTERNAL);
        } else if (((contactType & 2) == 0) && ((contactType & 4) != 0)) {
            presenter.loadClientContacts();
        } else {
            presenter.loadContacts(ContactScope.ALL);
        }
    }

    @Override
    public void showContacts(List<? extends ContactInfo> data) {
        // The hook runs first, then the adapter copies the list and rebuilds; the raw List cast
        // bridges List<? extends ContactInfo> to the adapter's List<ContactInfo>.
        onContactsChanged(data);
        // Add it to the contact list.
        if (adapter != null) {
            adapter.setContacts((List) data);
            adapter.rebuildItems();
        }
        // The empty view depends only on this batch of own contacts, not on suggestions.
        if (data != null && !data.isEmpty()) {
            noDataView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            noDataView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        // Leaving the user's view hides a multi-tab bar and pushes the type mask to the adapter;
        // becoming visible again asks for a reload, still subject to the 5-second throttle.
        if (!visible) {
            if (tabLayout != null && tabLayout.getTabCount() > 1) {
                tabLayout.setVisibility(View.GONE);
            }
            if (adapter != null) {
                adapter.setContactType(contactType);
            }
        } else {
            if (presenter != null) {
                reload();
            }
        }
    }

    @Override
    public void showProgress() {
        progressView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgress() {
        progressView.setVisibility(View.GONE);
    }

    @Override
    public void onContactsAdded(List<? extends ContactInfo> data) {
        onContactsChanged(data);
        if (adapter != null) {
            adapter.addContacts((List) data);
        }
    }

    @Override
    public void onContactsRemoved(List<? extends ContactInfo> data) {
        if (adapter != null) {
            adapter.removeContacts((List) data);
        }
    }

    @Override
    public void onContactsUpdated(List<? extends ContactInfo> data) {
        // Only redraws the rows from the adapter's current lists; the data argument is not read.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void updateInvitationCount(int total) {
        // Sent through LocalBroadcastManager, so only receivers registered with it in this process
        // get the new count in the total extra.
        Intent intent = new Intent();
        intent.setAction("com.belrazo.ACTION_UPDATE_INVITATION_COUNT");
        intent.putExtra("total", total);
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state is restored before the presenter is built, and the presenter is made here so
        // it already exists when initView calls onViewCreate and reload.
        ContactsState.Bundler.restore(this, savedInstanceState);
        setHasOptionsMenu(true);
        // create the presenter
        presenter = new ContactsPresenterImpl(this);
        presenter.initialize(null);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        ContactsState.Bundler.save(this, outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        super.setContentView(R.layout.mep_fragment_contacts);
        if (getArguments() != null) {
            contactType =  getArguments().getInt("contact_type");
        }
        UserProfile user = SessionManager.getInstance().getCurrentUser();
        tabLayout = super.findViewById(R.id.tabs);
        // Tabs are built only for a company user and stay hidden until search mode; with bit 1 all
        // three tabs are added, otherwise one for each of bits 2 and 4 that is set.
        if (user != null) {
            boolean isCompanyState = user.isCompanyUser();
            // The 4 dp action-bar elevation below is turned into pixels by multiplying by the
            // screen density.
            tabLayout.setVisibility(View.GONE);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setElevation(4 *
                    getContext().getResources().getDisplayMetrics().density);

            if (isCompanyState) {
                if ((contactType & 1) != 0) {
                    TabLayout.Tab tabAll  = tabLayout.newTab().setText(R.string.All).setTag(1);
                    tabLayout.addTab(tabAll);
                    TabLayout.Tab tabInternal  = tabLayout.newTab().setText(R.string.Internal).setTag(2);
                    tabLayout.addTab(tabInternal);
                    TabLayout.Tab tabClient = tabLayout.newTab().setText(R.string.Client).setTag(4);
                    tabLayout.addTab(tabClient);
                } else {
                    if ((contactType & 2) != 0) {
                        TabLayout.Tab tabInternal  = tabLayout.newTab().setText(R.string.Internal).setTag(2);
                        tabLayout.addTab(tabInternal);
                    }
                    if ((contactType & 4) != 0) {
                        TabLayout.Tab tabClient = tabLayout.newTab().setText(R.string.Client).setTag(4);
                        tabLayout.addTab(tabClient);
                    }
                }

                // If only one type is supported, hide the tab list.
                if (tabLayout.getTabCount() == 1) {
                    // With no tabs left, the tab-count check in setSearchMode keeps the bar hidden
                    // in search mode too.
                    tabLayout.removeAllTabs();
                }
                // Removed again in onDestroyView.
                tabLayout.addOnTabSelectedListener(this);
            }
        }
        int color = BrandingConfig.getInstance().getBrandingColor();
        // State lists match in order, so the selected state must come before the empty catch-all:
        // selected tabs use the branding colour, others the contact-type text colour.
        tabLayout.setTabTextColors(new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_selected},
                        new int[]{}
                },
                new int[]{
                        color,
                        getResources().getColor(R.color.mep_contact_type_text_color)
                }
        ));
        tabLayout.setSelectedTabIndicatorColor(BrandingConfig.getInstance().getBrandingColor());
        //get contact recycle view and set the adapter for it
        recyclerView = super.findViewById(R.id.contact_recycleview);
        // No item animator, so notifyItemChanged and rebuilds redraw rows without change
        // animations.
        recyclerView.setItemAnimator(null);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);

        adapter = new ContactsAdapter(getActivity());
        // getContactType returns -1 here, so the adapter starts in click mode and tapping a row
        // opens a profile.
        adapter.setSelectionMode(getContactType());
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Paging trigger: when scrolling stops with the last item visible, the presenter
                // fetches the next page of search results or contacts. For example, with 20 items
                // and position 19 visible it calls loadMore; with no items both sides are -1 and
                // it fires as well.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int lastVisiblePosition = -1;

                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

                    if (layoutManager instanceof LinearLayoutManager) {
                        lastVisiblePosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                    }

                    if (lastVisiblePosition == recyclerView.getLayoutManager().getItemCount() - 1) {
                        // if reach the end
                        if (presenter != null) {
                            if (ContactsFragment.this.searchMode) {
                                presenter.searchMore(ContactsFragment.this.searchQuery);
                            } else {
                                presenter.loadMore();
                            }
                        }
                    }
                }

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        viewAllView = super.findViewById(R.id.tv_view);
        viewAllView.setOnClickListener(this);

        noDataView = super.findViewById(R.id.no_data_contacts);

        progressView = super.findViewById(R.id.progressbar_contacts);

        // Needs noDataView to be found first, since updateEmptyView writes to it; the presenter is
        // attached before the first reload.
        updateEmptyView(false);

        presenter.onViewCreate(this);

        // default there is no data in this fragment, so start the loading.
        reload();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The search field in the host's toolbar drives setSearchMode and setSearchQuery.
        MenuItem item = menu.add(R.string.Search);
        SearchView searchView = new SearchView(getContext());
        item.setActionView(searchView);
        // COLLAPSE_ACTION_VIEW makes the item expand into the SearchView, and expanding or
        // collapsing it is what toggles search mode.
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        item.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem menuItem) {
                setSearchMode(true);
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem menuItem) {
                setSearchMode(false);
                return true;
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                setSearchQuery(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Only a submitted query searches; returning false lets the SearchView handle
                // typing as usual.
                return false;
            }
        });
    }

    @Override
    protected boolean isNeedToRegisterKeyboardListener() {
        return true;
    }

    @Override
    protected void onViewReleased() {
        super.onViewReleased();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (presenter != null) {
            presenter.onResume();
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        Log.d(TAG, "onTabSelected()");

        // A tab change drops the shown items and hides both views; outside search mode nothing
        // reloads, and in search mode the current query runs with the new tab's scope.
        if (adapter != null) {
            adapter.clearItems();
        }
        if (noDataView != null) {
            noDataView.setVisibility(View.GONE);
        }
        if (recyclerView != null) {
            recyclerView.setVisibility(View.GONE);
        }

        if (searchMode) {
            performSearch();
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    @Override
    public void onDestroyView() {
        // The presenter is told the view is going away, and the tab listener is removed so the
        // destroyed view gets no tab events.
        if (presenter != null) {
            presenter.onViewDestroy();
        }
        if (tabLayout != null) {
            tabLayout.removeOnTabSelectedListener(this);
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (presenter != null) {
            // Clearing the presenter makes any later reload log a warning and return.
            presenter.cleanup();
            presenter = null;
        }
        super.onDestroy();
    }

    private void openProfile(ContactInfo contact) {
        if (contact != null) {
            startActivity(ProfileDetailsActivity.createIntent(getActivity(), contact));
        }
    }

    @Override
    public void onClick(View view) {
        // The view-all text is the only view registered with this listener, and it opens the
        // invitations screen.
        if (view.getId() == R.id.tv_view) {
            ActivityLauncher.start(getActivity(), FragmentHostType.from(8), InvitationsFragment.class.getName(), null, false);
        }
    }

    public void setSearchMode(boolean search) {
        // Order matters: empty-view texts switch first, the flag is set before tab selection so
        // onTabSelected sees the new mode, and the presenter is told before any reload.
        updateEmptyView(search);
        searchMode = search;

        if (noDataView != null) {
            noDataView.setVisibility(View.GONE);
        }
        if (recyclerView != null) {
            recyclerView.setVisibility(View.GONE);
        }

        if (presenter != null) {
            presenter.setSearchMode(search);
        }
        if (search == false) {
            if (adapter != null) {
                adapter.setContactType(contactType);
            }
        }

        // The tab bar shows only while searching and only with more than one tab, with the action
        // bar's elevation set to 0 meanwhile. Selecting tab 0 resets the scope to the first tab;
        // if another tab was selected this runs onTabSelected.
        if (tabLayout != null && tabLayout.getTabCount() > 1) {
            if (search) {
                tabLayout.setVisibility(View.VISIBLE);
                ((AppCompatActivity) getActivity()).getSupportActionBar().setElevation(0);
            } else {
                tabLayout.setVisibility(View.GONE);
                ((AppCompatActivity) getActivity()).getSupportActionBar().setElevation(4 *
                        getContext().getResources().getDisplayMetrics().density);
            }
            tabLayout.getTabAt(0).select();
        }

        if (!search) {
            // Leaving search clears the throttle time and the query so the normal list reloads at
            // once.
            lastReloadTime = 0;
            searchQuery = "";
            reload();
        }

    }

    public void setSearchQuery(String query) {
        // A new query clears the list and hides both views before the presenter is asked.
        if (adapter != null) {
            adapter.clearItems();
        }
        if (noDataView != null) {
            noDataView.setVisibility(View.GONE);
        }
        if (recyclerView != null) {
            recyclerView.setVisibility(View.GONE);
        }
        searchQuery = query;
        performSearch();
    }

    private void performSearch() {
        // Maps the mask and selected tab to a scope. With bit 1 the tab position decides: 0 all, 1
        // internal, any other external. Without it, only 2 gives internal, only 4 external, and
        // anything else all; for example 6 searches all.
        if (presenter != null && !TextUtils.isEmpty(searchQuery)) {
            ContactScope contactScope = ContactScope.ALL;
            if ((contactType & 1) != 0) {
                contactScope = ContactScope.ALL;
                if (tabLayout.getSelectedTabPosition() == 0) {
                    contactScope = ContactScope.ALL;
                } else if (tabLayout.getSelectedTabPosition() == 1) {
                    contactScope = ContactScope.INTERNAL;
                } else {
                    contactScope = ContactScope.EXTERNAL;
                }
            } else {
                if (((contactType & 2) != 0) && ((contactType & 4) == 0)) {
                    contactScope = ContactScope.INTERNAL;
                } else if (((contactType & 2) == 0) && ((contactType & 4) != 0)) {
                    contactScope = ContactScope.EXTERNAL;
                } else {
                    contactScope = ContactScope.ALL;
                }
            }

            presenter.search(searchQuery, contactScope);
        }
    }

    @Override
    public void showSuggestedContacts(List<? extends ContactInfo> data) {
        Log.i(TAG, "suggested data size==" + data.size());
        onContactsChanged(data);
        if (adapter != null) {
            adapter.setSuggestedContacts((List) data);
            adapter.rebuildItems();
        }
    }

    /**
     * Empty hook called with each batch from showContacts, onContactsAdded and
     * showSuggestedContacts before the adapter is updated; subclasses may override it.
     */
    public void onContactsChanged(List<? extends ContactInfo> data) {
    }

    @Override
    public void onContactChecked(ContactInfo contact, boolean isChecked) {

    }

    @Override
    public void onContactClicked(ContactInfo contact) {
        openProfile(contact);
    }


    public void updateEmptyView(boolean isSearch) {
        // Search mode shows no-match texts, normal mode an invitation prompt; noDataView must
        // already be set.
        if (isSearch) {
            noDataView.setTitle(BinderApplication.getResString(R.string.No_Matches_Found));
            noDataView.setInfo(BinderApplication.getResString(R.string.There_are_no_users_with_the_name_or_email_address_you_ve_provided));
        } else {
            noDataView.setTitle(BinderApplication.getResString(R.string.Add_Contacts));
            noDataView.setInfo(BinderApplication.getResString(R.string.Click_to_invite_clients));
        }
    }

    @Override
    public void onSuggestedContactsAdded(List<ContactInfo> addedContacts) {
        if (adapter != null) {
            adapter.addSuggestedContacts(addedContacts);
        }
    }

    @Override
    public void onSuggestedContactsUpdated(List<ContactInfo> changedContacts) {
        // Rebuilds from the adapter's current suggestion list; the changed list itself is not
        // read.
        if (adapter != null) {
            adapter.refreshItems();
        }
    }

    @Override
    public void onSuggestedContactsRemoved(List<ContactInfo> removedContacts) {
        if (adapter != null) {
            adapter.removeSuggestedContacts(removedContacts);
        }
    }

    public int getContactType() {
        // Used as the adapter's selection mode; -1 keeps checkbox selection off.
        return -1;
    }
}
