/*
 * Shows a paged list of store accounts fetched by POST, with pull-to-refresh and loading of
 * further pages as the list scrolls. loadData fetches page 1, and onRefresh and onLoadMore also go
 * through loadPage. The loadPage callback parses the JSON reply, keeps the paging block in
 * pageInfo, and then either replaces or appends the adapter's rows. Tapping a row opens
 * AccountManageActivity with the store and the opposite of its open status. A receiver registered
 * in loadData and unregistered in onDestroy updates a row's open status in place when a store
 * arrives under the "Action_Create_Acccount" action.
 */
package com.cyvitec.crm.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import itemadapter.BaseItemAdapter;

import listener.ItemClickListener;

import app.net.http.HttpCallback;
import app.net.http.HttpRequest;
import app.net.http.HttpRequests;

import butterknife.BindView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.lonn.core.utils.AppUtils;
import com.lonn.core.utils.StringUtils;
import com.lonn.core.view.ResultView;
import com.cyvitec.crm.R;
import com.cyvitec.crm.base.BaseActivity;
import com.cyvitec.crm.bean.More;
import com.cyvitec.crm.bean.Store;
import com.cyvitec.crm.utils.ObjectMapperHelper;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.type.TypeReference;
import org.json.JSONArray;
import org.json.JSONObject;

import ui.adapter.StoreAdapter;

public class StoreListActivity extends BaseActivity implements
        SwipeRefreshLayout.OnRefreshListener, BaseItemAdapter.LoadMoreListener {

    @BindView(R.id.activity_store_list_mSwipeRefreshLayout)
    SwipeRefreshLayout mSwipeRefreshLayout;
    @BindView(R.id.activity_store_list_mRecyclerView)
    RecyclerView mRecyclerView;

    private StoreAdapter adapter;
    /**
     * Handed to the adapter once at construction; after that, rows change only through
     * setNewData/addData, and updateStoreStatus reads them back with adapter.getData().
     */
    private List<Store> stores = new ArrayList<>();
    private ResultView resultView;

    /**
     * Stays null until a reply carries "morePage", and keeps its last value when a reply lacks
     * that block; onLoadMore reads it to choose the next page.
     */
    private More pageInfo; // 保存分页信息
    /**
     * Set only after registerReceiver succeeds, so onDestroy unregisters only a receiver that was
     * actually registered.
     */
    private boolean statusReceiverRegistered;

    @Override
    protected void handleExtras(Bundle extras) {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.activity_store_list);
    }

    @Override
    protected void initView() {
        titleView.setTitleTextColor(getResources().getColor(R.color.title_text_color));
        titleView.setTitle("客户账号管理");
        mSwipeRefreshLayout.setColorSchemeColors(AppUtils.getColor(this, R.color.green));

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        resultView = new ResultView(this);
        adapter = new StoreAdapter(this, stores);
        mRecyclerView.setAdapter(adapter);
    }

    @Override
    protected void bindListeners() {
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mRecyclerView.addOnItemTouchListener(itemTouchListener);
        adapter.setOnItemClickListener(itemClickListener);
        adapter.setOnLoadMoreListener(this, mRecyclerView);
    }

    @Override
    protected void loadData() {
        // Type 0 shows the loading indicator and replaces the rows; the receiver is registered
        // only after this request has been sent.
        loadPage(1, 0);
        registerStatusReceiver();
    }

    @Override
    public void onRefresh() {
        // Restarts at page 1 with type 3, so the reply replaces every row loaded so far instead of
        // adding to them.
        loadPage(1, 3);
    }

    @Override
    public void onLoadMore() {
        // Refresh is switched off until the next page has arrived (onFinish), so a pull cannot
        // start while it loads.
        mSwipeRefreshLayout.setEnabled(false);
        // Example: a reply with currentPage 2 and hasNextPage true makes the next scroll request
        // page 3, whose rows are appended.
        if (pageInfo != null && pageInfo.isHasNextPage()) {
            loadPage(pageInfo.getCurrentPage() + 1, 2);
        } else {
            // No known next page, either because pageInfo is still null or because hasNextPage is
            // false, so no request is sent. Refresh has to be re-enabled here because onFinish
            // will not run.
            adapter.loadMoreEnd(true);
            mSwipeRefreshLayout.setEnabled(true);
        }
    }

    @Override
    public void onRightClick() {
        Intent intent = new Intent();
        intent.setClass(this, StoreSearchActivity.class);
        startActivity(intent);
    }

    /**
     * loadType: 0 首次加载，2 加载更多，3 下拉刷新
     */
    private void loadPage(final int pageNo, final int loadType) {
        // Only a first load or a refresh blocks with the loading indicator; load-more relies on
        // the adapter's own footer state.
        if (loadType == 0 || loadType == 3) {
            showLoading();
        }
        sendRequest(createRequest(pageNo), new HttpCallback() {

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jso_all = new JSONObject(result);
                    JSONArray jsa_data = jso_all.getJSONArray("data");
                    // pageInfo is overwritten only when this block exists; otherwise the previous
                    // page's numbers stay in effect.
                    if (jso_all.has("morePage")) {
                        JSONObject jso_more = jso_all.getJSONObject("morePage");
                        pageInfo = ObjectMapperHelper.getMapper().readValue(jso_more.toString(), More.class);
                    }
                    List<Store> list = ObjectMapperHelper.getMapper().readValue(jsa_data.toString(), new TypeReference<ArrayList<Store>>(){});
                    // The toast does not stop the update: an empty list on a refresh still
                    // replaces the rows and leaves the list empty.
                    if (list == null || list.size() == 0) {
                        StringUtils.showToast(StoreListActivity.this, "没有更多了");
                    }
                    // Types 0 and 3 replace the rows; type 2, or any other value, appends them.
                    if (loadType == 0 || loadType == 3) {
                        adapter.setNewData(list);
                    } else {
                        adapter.addData(list);
                    }

                    adapter.loadMoreComplete();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                StringUtils.showToast(StoreListActivity.this, error.getMessage());
                // Puts the adapter's load-more footer into its failed state, so the same page can
                // be requested again.
                adapter.loadMoreFail();
            }

            @Override
            public void onFinish() {
                dismissLoading();
                // Stops the pull spinner and re-enables the refresh that onLoadMore switched off
                // while its page was loading.
                mSwipeRefreshLayout.setRefreshing(false);
                mSwipeRefreshLayout.setEnabled(true);
            }
        }, true);
    }

    private HttpRequest createRequest(int pageNo) {
        final HttpRequest request = HttpRequests.createCommitRequest(
                "http://pda-api.example/v1/m/pda/storeAccount/list", Request.Method.POST);
        // The page number is the only parameter, so every request returns the full account list
        // one page at a time, starting at page 1.
        request.addParam("pageNo", "" + pageNo);
        return request;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering a receiver that was never registered throws IllegalArgumentException, for
        // example when the activity is destroyed before loadData has run.
        if (statusReceiverRegistered) {
            unregisterReceiver(statusReceiver);
            statusReceiverRegistered = false;
        }
    }

    public void registerStatusReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("Action_Create_Acccount");
        registerReceiver(statusReceiver, myIntentFilter);
        statusReceiverRegistered = true;
    }

    /**
     * Opens AccountManageActivity for the tapped store, passing the store itself as "Bean_Store"
     * and the action type as "type".
     */
    BaseItemAdapter.OnItemClickListener itemClickListener = new BaseItemAdapter.OnItemClickListener() {

        @Override
        public void onItemClick(BaseItemAdapter adapter, View view, int position) {
            Store store = (Store) adapter.getItem(position);
            if (store != null) {
                Intent intent = new Intent();
                intent.setClass(StoreListActivity.this, AccountManageActivity.class);
                intent.putExtra("Bean_Store", store);
                //如果该店开启状态为0(未开启)，则type应该为1(开启)
                //如果该点开启状态为1(开启)，则type应该为0(关闭)
                if (0 == store.getOpenStatus()) {
                    intent.putExtra("type", 1);
                } else {
                    // Every status other than 0 lands here, not just 1, so a status of 2 would
                    // also send type 0.
                    intent.putExtra("type", 0);
                }
                StoreListActivity.this.startActivity(intent);
            }
        }
    };
    /**
     * Has no effect on its own; row taps are handled by itemClickListener, which is set on the
     * adapter.
     */
    ItemClickListener itemTouchListener = new ItemClickListener() {

        @Override
        public void onItemClick(BaseItemAdapter baseItemAdapter, View view, int position) {

        }
    };

    private BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The action is checked again because onReceive gets every intent that the filter lets
            // through.
            if ("Action_Create_Acccount".equals(action)) {
                updateStoreStatus((Store) intent.getSerializableExtra("Bean_Store"));
            }
        }

    };

    /**
     * 更新列表中店铺状态
     * @param store
     */
    private void updateStoreStatus(Store store) {
        // The update is dropped when the broadcast carries no store or when no rows are loaded
        // yet.
        List<Store> list = adapter.getData();
        if (store == null || list == null || list.size() == 0) {
            return;
        } else {
            for (Store s : list) {
                // Rows are matched by store code. Only the first match is updated, in place, and
                // no other field is copied.
                if (s.getStoreCode().equals(store.getStoreCode())) {
                    s.setOpenStatus(store.getOpenStatus());
                    break;
                }
            }
            if (adapter != null) {
                // Redraws the whole list, because the index of the changed row is not tracked.
                adapter.notifyDataSetChanged();
            }
        }
    }

}
