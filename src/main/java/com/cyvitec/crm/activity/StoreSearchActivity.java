/*
 * Searches store accounts by a typed store code and pages through the results, with
 * pull-to-refresh and loading of more rows as the list scrolls. Unlike the plain list, nothing
 * loads on start: loadData only registers the status receiver. search() reads and trims the
 * keywords, stores them in a field, and starts page 1. createRequest sends those saved keywords on
 * every later request, so refresh and load-more keep the last submitted search and ignore text
 * typed since. The loadPage callback parses the paging block and rows as the list screen does, and
 * a store broadcast under "Action_Create_Acccount" updates a matching row's open status.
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
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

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

public class StoreSearchActivity extends BaseActivity implements
        SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, BaseItemAdapter.LoadMoreListener {
    @BindView(R.id.activity_store_search_mSwipeRefreshLayout)
    SwipeRefreshLayout mSwipeRefreshLayout;
    @BindView(R.id.activity_store_search_mRecyclerView)
    RecyclerView mRecyclerView;

    /**
     * The back button, keyword field and confirm button belong to the included search title bar,
     * so they are found with findViewById instead of being bound.
     */
    private LinearLayout backButton;
    private EditText keywordsEditText;
    private LinearLayout confirmButton;

    private StoreAdapter adapter;
    private List<Store> stores = new ArrayList<>();
    private ResultView resultView;

    /**
     * Holds the last submitted search terms; it stays null until the first non-empty search.
     */
    private String keywords;
    /**
     * Stays null until a reply brings a "morePage" block. A new search resets it only if its reply
     * includes that block.
     */
    private More pageInfo; // 保存分页信息
    private boolean statusReceiverRegistered;

    @Override
    protected void handleExtras(Bundle extras) {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.activity_store_search);
    }

    @Override
    protected void initView() {
        backButton = (LinearLayout) findViewById(R.id.include_title_search_ll_back);
        keywordsEditText = (EditText) findViewById(R.id.include_title_search_et_keywords);
        confirmButton = (LinearLayout) findViewById(R.id.include_title_search_ll_confirm);

        mSwipeRefreshLayout.setColorSchemeColors(AppUtils.getColor(this, R.color.green));

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        resultView = new ResultView(this);
        adapter = new StoreAdapter(this, stores);
        mRecyclerView.setAdapter(adapter);
    }

    @Override
    protected void bindListeners() {
        backButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        keywordsEditText.setOnEditorActionListener(editorActionListener);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mRecyclerView.addOnItemTouchListener(itemTouchListener);
        adapter.setOnItemClickListener(itemClickListener);
        adapter.setOnLoadMoreListener(this, mRecyclerView);
    }

    @Override
    protected void loadData() {
        // Only the receiver is set up here; the first request waits for search().
        registerStatusReceiver();
    }

    @Override
    public void onRefresh() {
        // Re-runs page 1 with the saved keywords. Before any search, keywords is null, and the
        // string concatenation in createRequest sends the text "null" as storeCode.
        loadPage(1, 3);
    }

    @Override
    public void onLoadMore() {
        // Refresh is off until the next page has arrived (onFinish).
        mSwipeRefreshLayout.setEnabled(false);
        // For example, a currentPage of 1 with hasNextPage true asks for page 2 of the same
        // search, and its rows are appended.
        if (pageInfo != null && pageInfo.isHasNextPage()) {
            loadPage(pageInfo.getCurrentPage() + 1, 2);
        } else {
            // Nothing more to fetch, so no request runs and onFinish will not restore refresh; it
            // is re-enabled directly.
            adapter.loadMoreEnd(true);
            mSwipeRefreshLayout.setEnabled(true);
        }
    }

    @Override
    public void onClick(View v) {
        // Both title-bar buttons share this handler. The back button closes the screen, and the
        // confirm button runs the same search as the keyboard's search action.
        switch (v.getId()) {
            case R.id.include_title_search_ll_back:
                finish();
                break;
            case R.id.include_title_search_ll_confirm:
                search();
                break;
            default:
                break;
        }
    }

    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                search();
            }
            // Returning false leaves the event unconsumed, so the input method's default handling
            // still runs after the search.
            return false;
        }
    };


    private void search() {
        // The text is trimmed before saving, so "  A01 " is searched as "A01", and input made only
        // of spaces counts as empty.
        this.keywords = keywordsEditText.getText().toString().trim();
        // An empty query only shows a toast and sends no request, so the previous results and
        // keywords stay in place.
        if (TextUtils.isEmpty(keywords)) {
            StringUtils.showToast(this, "请输入搜索条件");
        } else {
            // Type 0 replaces the previous results with page 1 of the new search.
            loadPage(1, 0);
            hideKeyboard();
            showLoading();
        }
    }

    /**
     * loadType: 0 首次加载，2 加载更多，3 下拉刷新
     */
    private void loadPage(final int pageNo, final int loadType) {
        // First loads and refreshes show the blocking indicator; load-more pages do not.
        if (loadType == 0 || loadType == 3) {
            showLoading();
        }
        sendRequest(createRequest(pageNo), new HttpCallback() {

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jso_all = new JSONObject(result);
                    JSONArray jsa_data = jso_all.getJSONArray("data");
                    // Without this block, pageInfo keeps whatever it held before, which may come
                    // from an earlier search.
                    if (jso_all.has("morePage")) {
                        JSONObject jso_more = jso_all.getJSONObject("morePage");
                        pageInfo = ObjectMapperHelper.getMapper().readValue(jso_more.toString(), More.class);
                    }
                    List<Store> list = ObjectMapperHelper.getMapper().readValue(jsa_data.toString(), new TypeReference<ArrayList<Store>>(){});
                    // An empty result still reaches setNewData on a new search, which clears the
                    // old rows under the toast.
                    if (list == null || list.size() == 0) {
                        StringUtils.showToast(StoreSearchActivity.this, "没有更多了");
                    }
                    // Types 0 and 3 replace the list, and any other type appends to it.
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
                StringUtils.showToast(StoreSearchActivity.this, error.getMessage());
                // Marks the load-more footer as failed so the same page can be tried again.
                adapter.loadMoreFail();
            }

            @Override
            public void onFinish() {
                dismissLoading();
                mSwipeRefreshLayout.setRefreshing(false);
                // Undoes the disabling done in onLoadMore and ends any pull spinner.
                mSwipeRefreshLayout.setEnabled(true);
            }
        }, true);
    }

    private HttpRequest createRequest(int pageNo) {
        final HttpRequest request = HttpRequests.createCommitRequest(
                "http://pda-api.example/v1/m/pda/storeAccount/list", Request.Method.POST);
        request.addParam("pageNo", "" + pageNo);
        // Unlike the plain list, each page also carries the saved keywords as storeCode.
        request.addParam("storeCode", "" + keywords);
        return request;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Skips the unregister call when loadData never ran, because unregistering an unknown
        // receiver throws IllegalArgumentException.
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
     * Sends the tapped store to AccountManageActivity along with the action type derived from its
     * open status.
     */
    BaseItemAdapter.OnItemClickListener itemClickListener = new BaseItemAdapter.OnItemClickListener() {

        @Override
        public void onItemClick(BaseItemAdapter adapter, View view, int position) {
            Store store = (Store) adapter.getItem(position);
            if (store != null) {
                Intent intent = new Intent();
                intent.setClass(StoreSearchActivity.this, AccountManageActivity.class);
                intent.putExtra("Bean_Store", store);
                //如果该店开启状态为0(未开启)，则type应该为1(开启)
                //如果该点开启状态为1(开启)，则type应该为0(关闭)
                if (0 == store.getOpenStatus()) {
                    intent.putExtra("type", 1);
                } else {
                    // Any open status except 0 maps to type 0, for example a status of 2 as well
                    // as 1.
                    intent.putExtra("type", 0);
                }
                StoreSearchActivity.this.startActivity(intent);
            }
        }
    };
    /**
     * Does nothing; taps reach itemClickListener through the adapter.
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
            // Only this action updates rows; any other intent that reaches the receiver is
            // ignored.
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
        // The broadcast is ignored when it carries no store or when no search results are shown.
        List<Store> list = adapter.getData();
        if (store == null || list == null || list.size() == 0) {
            return;
        } else {
            for (Store s : list) {
                // Matches on store code, changes only the open status of the first matching row,
                // and then stops.
                if (s.getStoreCode().equals(store.getStoreCode())) {
                    s.setOpenStatus(store.getOpenStatus());
                    break;
                }
            }
            if (adapter != null) {
                // Refreshes every visible row, since the position of the changed row is not
                // recorded.
                adapter.notifyDataSetChanged();
            }
        }
    }
}
