/*
 * Shows the device accounts that AccountListLoader finds, in a plain list. onCreateView makes a
 * fresh ArrayAdapter and starts or reattaches loader 0; each delivered result then replaces the
 * adapter's contents, and a reset empties it. Each row shows the AccountItem's toString().
 */
package com.dm.myevents.app.ui.preferences;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import java.util.List;

import loader.AccountListLoader;
import model.AccountItem;

/** The device's accounts, one line each, as AccountListLoader finds them. */
public class SourcesFragment extends Fragment
        implements LoaderManager.LoaderCallbacks<List<AccountItem>> {
    /**
     * Recreated with each view, so the loader callbacks always write into the adapter of the
     * current view.
     */
    private ArrayAdapter<AccountItem> adapter;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        adapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1);
        ListView list = new ListView(requireContext());
        list.setAdapter(adapter);
        // A kept loader hands its cached list to the new view's adapter.
        LoaderManager.getInstance(this).initLoader(0, null, this);
        return list;
    }

    @NonNull
    @Override
    public Loader<List<AccountItem>> onCreateLoader(int id, @Nullable Bundle args) {
        return new AccountListLoader(requireContext());
    }

    @Override
    public void onLoadFinished(@NonNull Loader<List<AccountItem>> loader, List<AccountItem> data) {
        // Clearing first makes each delivered list replace the previous one instead of adding to
        // it.
        adapter.clear();
        adapter.addAll(data);
    }

    @Override
    public void onLoaderReset(@NonNull Loader<List<AccountItem>> loader) {
        // The loader's data is about to go away, so the list stops showing it.
        adapter.clear();
    }
}
