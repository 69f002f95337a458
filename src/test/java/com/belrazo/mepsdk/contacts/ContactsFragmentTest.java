/*
 * Exercises ContactsFragment hosted in FragmentHostActivity. open logs in, launches the fragment
 * from a MainActivity through ActivityLauncher, builds the host from the intent that was started,
 * and waits until the adapter has items. row creates and binds a fresh holder for any position, so
 * the views of rows off screen can be read; rowNamed searches every position by title. The tests
 * cover the sectioned list with paging, subtitles, disabled rows, opening a profile, the
 * invitation count broadcast, search scope tabs, and reload throttling.
 */
package com.belrazo.mepsdk.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belrazo.binder.ui.common.FragmentHostActivity;
import com.belrazo.binder.ui.common.FragmentHostType;
import com.belrazo.binder.ui.util.ActivityLauncher;
import com.belrazo.mepsdk.MEPClient;
import com.belrazo.mepsdk.MepAuth;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.internal.landing.MainActivity;
import com.belrazo.mepsdk.profile.ProfileDetailsActivity;
import com.belrazo.mepsdk.widget.MXCoverView;
import com.belrazo.testing.AppTest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

public class ContactsFragmentTest extends AppTest {
    private FragmentHostActivity host;
    /**
     * Set by open or by the main-screen test, and read by the row helpers.
     */
    private ContactsFragment fragment;

    /** Logs alice (a company user) in and opens the contacts with {@code contactType}. */
    private void open(int contactType) {
        open("alice@example.com", contactType);
    }

    /** As open, for the user with {@code email}. */
    private void open(String email, int contactType) {
        MepAuth.login(email, "Passw0rd!", null, false, null);
        waitFor(MEPClient::isLoggedIn);
        Bundle args = new Bundle();
        // The contact type travels in the fragment arguments under "contact_type"; the tests open
        // it with 1 and with 4 and get different lists.
        args.putInt("contact_type", contactType);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ActivityLauncher.start(main, FragmentHostType.from(1), ContactsFragment.class.getName(), args, false);
        // Robolectric does not start activities itself, so the host is built from the intent
        // recorded on MainActivity's shadow.
        host = Robolectric.buildActivity(FragmentHostActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // The contacts fragment is the only fragment the host adds, so it is first in the list.
        fragment = (ContactsFragment) host.getSupportFragmentManager().getFragments().get(0);
        // Waiting for the first load means every test starts with data in the adapter.
        waitFor(() -> fragment.adapter.getItemCount() > 0);
    }

    /** The row at {@code position}, bound afresh. */
    private View row(int position) {
        // The holder is created for that position's own view type, so headers and contacts each
        // get their own layout; the FrameLayout only serves as a parent.
        RecyclerView.ViewHolder holder = fragment.adapter.onCreateViewHolder(new FrameLayout(host), fragment.adapter.getItemViewType(position));
        fragment.adapter.onBindViewHolder(holder, position);
        return holder.itemView;
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private View rowNamed(String name) {
        for (int i = 0; i < fragment.adapter.getItemCount(); i++) {
            View row = row(i);
            if (name.equals(text(row, R.id.tv_title))) {
                return row;
            }
        }
        // Throwing instead of returning null makes a missing contact fail with its name.
        throw new AssertionError(name + " not listed");
    }

    @Test
    public void mainScreenOpensContactsInSectionsWithPagingProfileAndInvitations() {
        final int[] total = {-1};
        // The receiver is registered before login, so the invitation count broadcast sent during
        // loading is not missed.
        LocalBroadcastManager.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                total[0] = intent.getIntExtra("total", -1);
            }
        }, new IntentFilter("com.belrazo.ACTION_UPDATE_INVITATION_COUNT"));
        MepAuth.login("alice@example.com", "Passw0rd!", null, false, null);
        waitFor(MEPClient::isLoggedIn);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_contacts).performClick();
        // Clicking the contacts button starts the host with ContactsFragment named in
        // EXTRA_FRAGMENT.
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(ContactsFragment.class.getName(), opened.getStringExtra(FragmentHostActivity.EXTRA_FRAGMENT));
        host = Robolectric.buildActivity(FragmentHostActivity.class, opened).setup().get();
        fragment = (ContactsFragment) host.getSupportFragmentManager().getFragments().get(0);

        // a header and the first page of 10, then a header and the 2 suggested
        waitFor(() -> fragment.adapter.getItemCount() == 14);
        assertEquals("Your Contacts", text(row(0), R.id.tv_title));
        assertEquals("Bob Brown", text(row(1), R.id.tv_title));
        // Position 11 is the second header: the first header and ten contacts fill positions 0 to
        // 10, and the two suggested contacts follow at 12 and 13.
        assertEquals("Suggested", text(row(11), R.id.tv_title));
        // The scope tabs are hidden while not searching.
        assertEquals(View.GONE, host.findViewById(R.id.tabs).getVisibility());
        waitFor(() -> total[0] == 2);

        // subtitles: a client without email shows the secondary email, a company member the unique id
        assertEquals("frank.fox@home.example", text(rowNamed("Frank Fox"), R.id.tv_subtitle));
        assertEquals("EMP-0042", text(rowNamed("Grace Green"), R.id.tv_subtitle));

        // scrolling to the end loads the last 3
        RecyclerView list = host.findViewById(R.id.contact_recycleview);
        // Scrolling to the last position triggers loading the next page of contacts.
        list.smoothScrollToPosition(13);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> fragment.adapter.getItemCount() == 17);
        // The three new contacts go after the first ten at positions 11 to 13, ahead of the second
        // header, so the total becomes 14 + 3 = 17.
        assertEquals("Noah Nash", text(row(13), R.id.tv_title));

        // a disabled contact is dimmed and ignores taps; a tap on another opens the profile
        View henry = rowNamed("Henry Hall");
        // A disabled contact's title is drawn at 0.3 alpha.
        assertEquals(0.3f, henry.findViewById(R.id.tv_title).getAlpha(), 0.001f);
        henry.performClick();
        // No activity was started, so the tap on the disabled row was ignored.
        assertNull(shadowOf(host).getNextStartedActivity());
        rowNamed("Bob Brown").performClick();
        // The profile is built from the intent the host started for the tapped row.
        ProfileDetailsActivity profile = Robolectric.buildActivity(ProfileDetailsActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        assertEquals("bob@example.com", ((TextView) profile.findViewById(R.id.tv_email)).getText().toString());
        assertEquals(R.drawable.ic_presence_available_indicator, ((MXCoverView) profile.findViewById(R.id.profile_avatar)).getPresenceIndicator());

        host.findViewById(R.id.tv_view).performClick();
        // Tapping the view control opens InvitationsFragment in another host.
        assertEquals(InvitationsFragment.class.getName(), shadowOf(host).getNextStartedActivity().getStringExtra(FragmentHostActivity.EXTRA_FRAGMENT));
    }

    @Test
    public void searchUsesTheSelectedTabsScope() {
        open(1);
        // the search field in the toolbar
        MenuItem search = ((Toolbar) host.findViewById(R.id.host_toolbar)).getMenu().getItem(0);
        // Expanding the search action shows the three scope tabs.
        search.expandActionView();
        TabLayout tabs = host.findViewById(R.id.tabs);
        assertEquals(View.VISIBLE, tabs.getVisibility());
        assertEquals(3, tabs.getTabCount());

        // ALL finds the contact and the company user; CLIENT finds nobody
        ((SearchView) search.getActionView()).setQuery("car", true);
        // Three items are a header and the two matches.
        waitFor(() -> fragment.adapter.getItemCount() == 3);
        assertEquals("Carla Cruz", text(row(1), R.id.tv_title));
        assertEquals("Carlos Reyes", text(row(2), R.id.tv_title));
        // Tab 2 is the CLIENT scope; with the same query it finds nobody, so the no-data view
        // appears.
        tabs.getTabAt(2).select();
        View noData = host.findViewById(R.id.no_data_contacts);
        waitFor(() -> noData.getVisibility() == View.VISIBLE);
        // The no-data view's first child holds the message.
        assertEquals("No Matches Found", ((TextView) ((ViewGroup) noData).getChildAt(0)).getText().toString());

        search.collapseActionView();
        // Collapsing the search hides the tabs and brings back the full list of 14 items.
        assertEquals(View.GONE, tabs.getVisibility());
        waitFor(() -> fragment.adapter.getItemCount() == 14);
    }

    @Test
    public void aClientSearchesTheOtherSide() {
        open("bob@example.com", 1);
        MenuItem search = ((Toolbar) host.findViewById(R.id.host_toolbar)).getMenu().getItem(0);
        search.expandActionView();
        // For this user no scope tabs appear, even while searching.
        assertEquals(View.GONE, host.findViewById(R.id.tabs).getVisibility());
        ((SearchView) search.getActionView()).setQuery("ali", true);
        // Two items are a header and the single match.
        waitFor(() -> fragment.adapter.getItemCount() == 2);
        assertEquals("Alice Adams", text(row(1), R.id.tv_title));
    }

    @Test
    public void clientTypeListsClientsWithPendingInvitations() {
        open(4);
        // This contact type gives 12 items; only a contact with a pending invitation shows the
        // status view.
        waitFor(() -> fragment.adapter.getItemCount() == 12);
        View paula = rowNamed("Paula Price");
        assertEquals(View.VISIBLE, paula.findViewById(R.id.tv_status).getVisibility());
        assertEquals(View.GONE, rowNamed("Bob Brown").findViewById(R.id.tv_status).getVisibility());
    }

    @Test
    public void leavingSearchForcesAReloadButAnotherWithinFiveSecondsIsDropped() {
        open(1);
        View progress = host.findViewById(R.id.progressbar_contacts);
        waitFor(() -> progress.getVisibility() == View.GONE);
        // Leaving search mode forces a reload at once, so the progress bar is visible right after
        // the call.
        fragment.setSearchMode(false);
        assertEquals(View.VISIBLE, progress.getVisibility());
        waitFor(() -> progress.getVisibility() == View.GONE);
        fragment.reload();
        // A reload requested right after the forced one is dropped, so the progress bar never
        // shows.
        assertEquals(View.GONE, progress.getVisibility());
    }

    @Test
    public void searchingLoadsNoContactsBesideTheResults() {
        open(1);
        final int[] loads = {0};
        // Registered after the initial load, this handler counts only contacts requests sent later
        // and answers them with an empty list.
        server.on("contacts", (user, body) -> {
            loads[0]++;
            return new JSONObject().put("contacts", new JSONArray());
        });
        MenuItem search = ((Toolbar) host.findViewById(R.id.host_toolbar)).getMenu().getItem(0);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("car", true);
        waitFor(() -> fragment.adapter.getItemCount() == 3);
        // A search must send no contacts request besides fetching its results.
        assertEquals(0, loads[0]);
    }
}
