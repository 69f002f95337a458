/*
 * Hosts the transaction screens in the single container R.id.layout_fragment and shows a
 * processing-status bar above them. The list fragment is the root, and its selection listener
 * stacks filter, detail and process screens on the back stack. The process screen's own listener
 * stacks filter and detail screens marked with arg_closed. onBackPressed gives the top filter or
 * detail screen's result to the screen that opened it before popping. A ProcessPresenterImpl, made
 * in onCreate and released in onDestroy, drives updateProcessView.
 */
package com.belrazo.mepsdk.transaction;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.ui.base.BaseActivity;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.transaction.details.DetailFragment;
import com.belrazo.mepsdk.transaction.filter.FilterFragment;
import com.belrazo.mepsdk.transaction.filter.TransactionFilter;
import com.belrazo.mepsdk.transaction.process.ProcessFragment;
import com.belrazo.mepsdk.widget.ProgressLineView;
import com.belrazo.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TransactionListActivity extends BaseActivity implements View.OnClickListener, ProcessContract.ProcessView {
    public static final String TAG = TransactionListActivity.class.getCanonicalName();

    /**
     * The status bar shown or hidden by updateProcessView and hideHandler, and shifted vertically
     * by setProcessOffset.
     */
    private View processLayout;
    private TextView processInfoView;
    private TextView tryAgainView;
    private ImageView errorImage;
    private ProgressLineView progressLine;

    private ProcessContract.ProcessPresenter presenter;
    /**
     * Each of these points to the fragment most recently opened of its kind, and onBackPressed
     * sends results to them. filterFragment and processFragment are replaced each time a new one
     * is opened.
     */
    private TransactionSelectionFragment listFragment;
    private FilterFragment filterFragment;
    private ProcessFragment processFragment;

    /**
     * Hides the progress bar when a delayed message arrives. Only the failure branch of
     * updateProcessView posts one; tapping try again, progress reported again or destroying the
     * activity cancels it.
     */
    Handler hideHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every delayed or cancelled message here uses what 0, so removeMessages(0) elsewhere
            // cancels exactly this hide.
            processLayout.setVisibility(View.GONE);
        }
    };

    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, TransactionListActivity.class);
        // An Application context has no activity task, and Android requires FLAG_ACTIVITY_NEW_TASK
        // to start an activity from it.
        if (context instanceof Application) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        return intent;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, which would otherwise return
        // null.
        super.setContentView(R.layout.mep_activity_transaction_list);

        processLayout = findViewById(R.id.layout_process);
        errorImage = (ImageView) findViewById(R.id.iv_error);
        tryAgainView = (TextView) findViewById(R.id.tv_try_again);
        tryAgainView.setOnClickListener(this);
        processInfoView = (TextView) findViewById(R.id.tv_process_info);
        progressLine = (ProgressLineView) findViewById(R.id.progressLineView);

        final FragmentManager fragmentManager = getSupportFragmentManager();
        // After each back stack change, the screen now in the container decides the bar. The list
        // or process screen asks the presenter for fresh counts, and any other screen hides the
        // bar through zero counts. presenter is null before onCreate finishes and after onDestroy,
        // hence the check.
        fragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                Fragment f = fragmentManager.findFragmentById(R.id.layout_fragment);
                if (f instanceof TransactionSelectionFragment
                        || f instanceof ProcessFragment) {
                    if (presenter != null) {
                        presenter.refresh();
                    }
                } else {
                    updateProcessView(0, 0, 0);
                }

            }
        });

        // The list screen is added when R.id.layout_fragment is empty. One restored after
        // rotation or process death is kept and gets its listener again.
        listFragment = (TransactionSelectionFragment) fragmentManager.findFragmentByTag(TransactionSelectionFragment.TAG);
        // If some other fragment fills the container and no list fragment is found by tag, nothing
        // is added and no selection listener is set.
        if (listFragment != null || fragmentManager.findFragmentById(R.id.layout_fragment) == null) {
            Bundle args = new Bundle();

            if (listFragment == null) {
                listFragment = new TransactionSelectionFragment();
                listFragment.setArguments(args);
                getSupportFragmentManager()
                        .beginTransaction()
                        .add(R.id.layout_fragment, listFragment, TransactionSelectionFragment.TAG)
                        .addToBackStack(TransactionSelectionFragment.TAG)
                        .commit();
            }

            listFragment.setSelectionListener(new TransactionSelectionFragment.SelectionListener() {
                @Override
                public void onFiltersSelected(List<TransactionFilter> filters) {
                    // The new filter screen gets the current filters under arg_transaction_filter
                    // and has no arg_closed. Because of that, onBackPressed sends its selection to
                    // the list screen. The filters list must be Serializable, or the cast throws
                    // ClassCastException.
                    filterFragment = new FilterFragment();
                    getSupportFragmentManager()
                            .beginTransaction()
                            .add(R.id.layout_fragment, filterFragment, FilterFragment.TAG)
                            .addToBackStack(FilterFragment.TAG)
                            .commit();

                    Bundle args = new Bundle();
                    args.putSerializable("arg_transaction_filter", (Serializable)filters);
                    filterFragment.setArguments(args);
                    filterFragment.setFilterSelectListener(new FilterFragment.FilterSelectListener() {
                        @Override
                        public void onDetailRequested(Bundle args) {
                            // The Bundle comes from the filter screen. onBackPressed later reads
                            // arg_request_code from it to send the detail result back.
                            TransactionDetailFragment detailFragment = new TransactionDetailFragment();
                            getSupportFragmentManager()
                                    .beginTransaction()
                                    .add(R.id.layout_fragment, detailFragment, TransactionDetailFragment.TAG)
                                    .addToBackStack(TransactionDetailFragment.TAG)
                                    .commit();

                            detailFragment.setArguments(args);
                        }
                    });
                }

                @Override
                public void onDetailsRequested() {
                    DetailFragment detailFragment = new DetailFragment();
                    getSupportFragmentManager()
                            .beginTransaction()
                            .add(R.id.layout_fragment, detailFragment, DetailFragment.TAG)
                            .addToBackStack(TransactionDetailFragment.TAG)
                            .commit();
                }


                @Override
                public void onProcessRequested() {
                    // This screen's listener opens filter and detail screens tied to the process
                    // screen instead of the list.
                    processFragment = new ProcessFragment();
                    getSupportFragmentManager()
                            .beginTransaction()
                            .add(R.id.layout_fragment, processFragment, ProcessFragment.TAG)
                            .addToBackStack(TransactionDetailFragment.TAG)
                            .commit();
                    processFragment.setProcessSelectListener(new ProcessFragment.ProcessSelectListener() {
                        @Override
                        public void onFiltersSelected(List<TransactionFilter> filters) {
                            filterFragment = new FilterFragment();
                            getSupportFragmentManager()
                                    .beginTransaction()
                                    .add(R.id.layout_fragment, filterFragment, FilterFragment.TAG)
                                    .addToBackStack(FilterFragment.TAG)
                                    .commit();

                            Bundle args = new Bundle();

                            // arg_closed set to true makes onBackPressed send this screen's
                            // selection to processFragment instead of listFragment.
                            args.putBoolean("arg_closed", true);
                            args.putSerializable("arg_transaction_filter", (Serializable)filters);
                            filterFragment.setArguments(args);
                            filterFragment.setFilterSelectListener(new FilterFragment.FilterSelectListener() {
                                @Override
                                public void onDetailRequested(Bundle args) {
                                    TransactionDetailFragment detailFragment = new TransactionDetailFragment();
                                    getSupportFragmentManager()
                                            .beginTransaction()
                                            .add(R.id.layout_fragment, detailFragment, TransactionDetailFragment.TAG)
                                            .addToBackStack(TransactionDetailFragment.TAG)
                                            .commit();

                                    detailFragment.setArguments(args);
                                }
                            });
                        }

                        @Override
                        public void onDetailsRequested() {
                            DetailFragment detailFragment = new DetailFragment();
                            getSupportFragmentManager()
                                    .beginTransaction()
                                    .add(R.id.layout_fragment, detailFragment, DetailFragment.TAG)
                                    .addToBackStack(TransactionDetailFragment.TAG)
                                    .commit();

                            Bundle args = new Bundle();
                            args.putBoolean("arg_closed", true);
                            detailFragment.setArguments(args);
                        }
                    });
                }

                @Override
                public void onProcessOffsetChanged(int offset) {
                    // A positive offset moves the bar up. An offset of 40 gives translationY -40.
                    setProcessOffset(offset);
                }
            });
        }


        // The presenter is created after the views are looked up, because attachView immediately
        // calls updateProcessView, which uses processLayout. init comes first so attachView has
        // the processor it reads.
        presenter = new ProcessPresenterImpl();
        presenter.init(null);
        presenter.attachView(this);
    }

    @Override
    protected void onDestroy() {
        if (presenter != null) {
            // Unregisters from the processor and cache so neither calls back into this destroyed
            // activity.
            presenter.release();
            presenter = null;
        }
        // Drops a pending hide so it cannot touch processLayout after destruction.
        hideHandler.removeMessages(0);

        super.onDestroy();
    }

    /**
     * With one fragment or none, the list screen handles back through goBack. Otherwise the top
     * screen's result is passed on before popBackStack() is called.
     */
    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        // The last element of getFragments is treated as the screen on top.
        List<Fragment> fragments = fm.getFragments();
        int size = fragments.size();
        if (size <= 1) {
            if (listFragment != null) {
                listFragment.goBack();
            }
        } else {
            Fragment topFragment = fragments.get(size - 1);

            if (topFragment instanceof FilterFragment) {
                ArrayList<TransactionFilter> filters = ((FilterFragment) topFragment).getSelectedFilters();
                // A filter screen opened from the process screen carries arg_closed true, so its
                // selection goes to processFragment. Any other filter screen updates the list.
                if (topFragment.getArguments() != null
                        && topFragment.getArguments().containsKey("arg_closed")
                        && topFragment.getArguments().getBoolean("arg_closed")) {
                    if (processFragment != null) {
                        processFragment.applyFilters(filters);
                    }
                } else {
                    if (listFragment != null) {
                        listFragment.applyFilters(filters);
                    }
                }
            } else if (topFragment instanceof TransactionDetailFragment && filterFragment != null) {
                // The result goes to the latest filter screen before the pop, while the detail
                // screen still exists. A missing arg_request_code reads as 0, because
                // Bundle.getInt defaults to 0.
                filterFragment.onDetailResult(topFragment.getArguments().getInt("arg_request_code"), ((TransactionDetailFragment)topFragment).getResult());
            }
            // This runs only after the result is delivered, so the screen below already has the
            // result when it comes back into view.
            fm.popBackStack();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home button takes the same path as the back key. The super call still runs,
        // and its result is returned.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void updateProcessView(int total, int completed, int failed) {
        Log.d(TAG , "updateProcessView " + total + " - " + completed + " - " + failed);
        // With 10,4,1, processed is 5, so the bar shows progress 0.5. With 10,7,3, processed
        // reaches total with failures, so the bar shows "3 out of 10" and try again, and hides
        // itself 5000 ms later. A total of 0 or equal to completed hides the bar.
        if (total > 0) {
            if (total == completed) {
                processLayout.setVisibility(View.GONE);
            } else {
                processLayout.setVisibility(View.VISIBLE);
                int processed = completed + failed;
                if (processed < total) {
                    // New progress cancels a hide left over from an earlier failure, so the bar
                    // does not vanish mid-run.
                    hideHandler.removeMessages(0);
                    errorImage.setVisibility(View.GONE);
                    tryAgainView.setVisibility(View.GONE);
                    processInfoView.setText(R.string.Processing_transactions);
                    progressLine.setProgress(((float)processed) / (float)total);
                } else {
                    if (completed == total) {
                        processLayout.setVisibility(View.GONE);
                    } else if (failed > 0){
                        errorImage.setVisibility(View.VISIBLE);
                        tryAgainView.setVisibility(View.VISIBLE);
                        processInfoView.setText(getString(R.string.Failed_processing_out_of, failed, total));
                        // The progress line is reset in the failure state, since no work is
                        // running.
                        progressLine.setProgress(0f);

                        // Hide the failure bar again after five seconds
                        hideHandler.sendEmptyMessageDelayed(0, 5000);
                    }
                }
            }

        } else {
            processLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_try_again) {
            if (presenter != null) {
                // Cancels the pending hide after retry so the bar stays visible for the new
                // attempt.
                presenter.retry();
                hideHandler.removeMessages(0);
            }
        }

    }

    public void setProcessOffset(int offset) {
        // Negated so that a positive offset lifts the bar along with the content it tracks.
        processLayout.setTranslationY(-offset);
    }
}
