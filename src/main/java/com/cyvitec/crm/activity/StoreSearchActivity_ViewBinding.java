/*
 * Attaches StoreSearchActivity's swipe layout and recycler view by id when binding, and clears
 * them again on unbind.
 */
package com.cyvitec.crm.activity;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyvitec.crm.R;

public class StoreSearchActivity_ViewBinding<T extends StoreSearchActivity>
        implements Unbinder {
    protected T target;

    public StoreSearchActivity_ViewBinding(T target, View source) {
        this.target = target;

        // findRequiredViewAsType throws when the view is missing or has a different type, so a
        // layout without these ids fails at bind time.
        target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.activity_store_search_mSwipeRefreshLayout
                , "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.activity_store_search_mRecyclerView
                , "field 'mRecyclerView'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // Unbinding twice fails, because the first call sets the target to null.
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");

        target.mSwipeRefreshLayout = null;
        target.mRecyclerView = null;

        this.target = null;
    }
}
