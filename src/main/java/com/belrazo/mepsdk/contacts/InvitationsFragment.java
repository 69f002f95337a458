/*
 * Shows two lists of invitations, a pending list and an init list, each in its own
 * EmptyRecyclerView with its own empty layout. An InvitationListPresenter made in onCreate is
 * attached in onViewCreated and pushes each list through showPendingInvitations or
 * showInitInvitations into the matching adapter. The screen's toolbar becomes the action bar, and
 * its up button closes the hosting activity.
 */
package com.belrazo.mepsdk.contacts;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.model.entity.Invitation;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.widget.EmptyRecyclerView;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.widget.FixedLinearLayoutManager;

import java.util.List;

public class InvitationsFragment extends MvpFragment<InvitationsContract.Presenter> implements InvitationsContract.View {
    public static final String TAG = "i";
    private EmptyRecyclerView pendingRecycler;
    private EmptyRecyclerView initRecycler;

    private InvitationAdapter pendingAdapter;
    private InvitationAdapter initAdapter;

    private View initEmptyView;
    private View pendingEmptyView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Presenter and adapters are made before any view exists and are reused by the views built
        // in onViewCreated; the two adapters differ only in the number passed.
        presenter = new InvitationListPresenter();
        presenter.initialize(null);

        pendingAdapter = new InvitationAdapter(getActivity(), 101);
        initAdapter = new InvitationAdapter(getActivity(), 100);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_invitations, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        if (activity != null) {
            activity.setSupportActionBar((Toolbar) view.findViewById(R.id.toolbar));

            ActionBar supportActionBar = activity.getSupportActionBar();
            // The options menu, and with it the up button's handling, is turned on only when the
            // toolbar became the action bar.
            if (supportActionBar != null) {
                supportActionBar.setDisplayHomeAsUpEnabled(true);
                setHasOptionsMenu(true);
            }
        }
        pendingRecycler = (EmptyRecyclerView) view.findViewById(R.id.recyclerView_pending);
        pendingRecycler.setLayoutManager(new FixedLinearLayoutManager(getContext()));
        pendingRecycler.setAdapter(pendingAdapter);
        pendingEmptyView = view.findViewById(R.id.layout_empty_for_pending);
        pendingRecycler.setEmptyView(pendingEmptyView);

        initRecycler = (EmptyRecyclerView) view.findViewById(R.id.recyclerView_init);
        initRecycler.setLayoutManager(new FixedLinearLayoutManager(getContext()));
        initRecycler.setAdapter(initAdapter);
        initEmptyView = view.findViewById(R.id.layout_empty_for_init);
        initRecycler.setEmptyView(initEmptyView);

        // The presenter is attached last, after both recyclers have adapters and empty views, so
        // the lists it delivers have somewhere to go.
        if (presenter != null) {
            presenter.onViewCreate(this);
        }
    }

    @Override
    public void showPendingInvitations(List<Invitation> pendingInvitationList) {
        if (pendingAdapter != null) {
            pendingAdapter.setItems(pendingInvitationList);
        }
    }

    @Override
    public void showInitInvitations(List<Invitation> initInvitationList) {
        if (initAdapter != null) {
            initAdapter.setItems(initInvitationList);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up button closes the hosting activity; other items go to the superclass.
        if (item.getItemId() == android.R.id.home) {
            getActivity().finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
