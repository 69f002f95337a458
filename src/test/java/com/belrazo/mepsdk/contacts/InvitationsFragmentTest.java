/*
 * Opens InvitationsFragment directly in FragmentHostActivity after logging in, by naming the
 * fragment class in the host's EXTRA_FRAGMENT extra. The screen has a pending list and an unsent
 * (init) list, each with its own empty layout. The first test sends an invitation through
 * InviteExternalActivity and waits for the server's change event to move it from unsent to
 * pending. The second checks that both empty layouts show for a user without invitations.
 */
package com.belrazo.mepsdk.contacts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belrazo.binder.ui.common.FragmentHostActivity;
import com.belrazo.mepsdk.MEPClient;
import com.belrazo.mepsdk.MepAuth;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.provision.InviteExternalActivity;
import com.belrazo.testing.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;


public class InvitationsFragmentTest extends AppTest {
    private FragmentHostActivity host;

    private void open(String email) {
        MepAuth.login(email, "Passw0rd!", null, false, null);
        waitFor(MEPClient::isLoggedIn);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FragmentHostActivity.class)
                .putExtra(FragmentHostActivity.EXTRA_FRAGMENT, InvitationsFragment.class.getName());
        host = Robolectric.buildActivity(FragmentHostActivity.class, intent).setup().get();
    }

    private RecyclerView list(int id) {
        return host.findViewById(id);
    }

    /** The row at {@code position} of {@code list}, bound afresh. */
    private View row(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // View type 0 is used for every position, so this helper relies on each list having a
        // single row layout.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(host), 0);
        adapter.onBindViewHolder(holder, position);
        return holder.itemView;
    }

    @Test
    public void pendingAndUnsentListsLeaveHiddenOutAndInviteSendsAgain() {
        open("alice@example.com");
        RecyclerView pending = list(R.id.recyclerView_pending);
        RecyclerView init = list(R.id.recyclerView_init);
        // Each list starts with exactly one invitation.
        waitFor(() -> pending.getAdapter().getItemCount() == 1 && init.getAdapter().getItemCount() == 1);
        assertEquals("Paula Price", ((TextView) row(pending, 0).findViewById(R.id.tv_title)).getText().toString());
        // The unsent list is not empty, so its empty layout is hidden.
        assertEquals(View.GONE, host.findViewById(R.id.layout_empty_for_init).getVisibility());

        View ivan = row(init, 0);
        assertEquals("ivan@example.com", ((TextView) ivan.findViewById(R.id.tv_info)).getText().toString());
        // The row's action button starts InviteExternalActivity for that address.
        ivan.findViewById(R.id.btn_action).performClick();
        // The started intent is read from the application's shadow rather than the host's.
        Intent invite = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        InviteExternalActivity activity = Robolectric.buildActivity(InviteExternalActivity.class, invite).setup().get();
        activity.findViewById(R.id.btn_invite).performClick();
        // The activity finishes after the invite is sent, which marks the request as done.
        waitFor(activity::isFinishing);

        // the server's change event reloads the lists: the invitation is pending there now
        waitPolling(() -> pending.getAdapter().getItemCount() == 2 && init.getAdapter().getItemCount() == 0);
        // With the unsent list now empty, its empty layout becomes visible.
        assertEquals(View.VISIBLE, host.findViewById(R.id.layout_empty_for_init).getVisibility());
    }

    @Test
    public void withoutInvitationsBothEmptyViewsShow() {
        open("bob@example.com");
        // Both lists load empty for this user, so both empty layouts must become visible.
        waitFor(() -> host.findViewById(R.id.layout_empty_for_pending).getVisibility() == View.VISIBLE
                && host.findViewById(R.id.layout_empty_for_init).getVisibility() == View.VISIBLE);
    }
}
