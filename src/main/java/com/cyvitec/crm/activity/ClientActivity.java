/*
 * Shows a paged list of clients fetched from the outstanding-order endpoint, with pull-to-refresh
 * and scroll-to-load-more. loadData and onRefresh both request page 1. onLoadMore asks for the
 * page after the one recorded in pageInfo, which each response may update. Tapping an item child
 * opens a dialog that can dial the client's linkman phone. The swipe layout is disabled while a
 * load-more request runs and re-enabled when the request finishes, so a refresh and a page load
 * don't overlap.
 */
package com.cyvitec.crm.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import ui.adapter.ClientAdapter;

import butterknife.BindView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.lonn.core.utils.AppUtils;
import com.lonn.core.utils.ResultCallback;
import com.lonn.core.utils.StringUtils;
import com.lonn.core.view.ResultView;
import com.cyvitec.crm.R;
import com.cyvitec.crm.base.BaseActivity;
import com.cyvitec.crm.bean.Client;
import com.cyvitec.crm.bean.More;
import com.cyvitec.crm.utils.ObjectMapperHelper;

import ui.dialog.TitleMessageDialog;

import app.net.http.HttpCallback;
import app.net.http.HttpRequest;
import app.net.http.HttpRequests;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.type.TypeReference;
import org.json.JSONArray;
import org.json.JSONObject;

import itemadapter.BaseItemAdapter;

public class ClientActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
        BaseItemAdapter.LoadMoreListener {
    @BindView(R.id.activity_client_mSwipeRefreshLayout)
    SwipeRefreshLayout mSwipeRefreshLayout;
    @BindView(R.id.activity_client_mRecyclerView)
    RecyclerView mRecyclerView;

    private ClientAdapter clientAdapter;
    private ResultView resultView;
    private List<Client> clients = new ArrayList<>();
    /**
     * Paging state from the last response that carried "morePage". It is null until then, which
     * onLoadMore treats as having no next page.
     */
    private More pageInfo;

    @Override
    protected void handleExtras(Bundle bundle) {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.activity_client);
    }

    @Override
    protected void initView() {
        titleView.setTitleTextColor(getResources().getColor(R.color.title_text_color));
        titleView.setTitle("未订货查询");

        mSwipeRefreshLayout.setColorSchemeColors(AppUtils.getColor(this, R.color.green));
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        DividerItemDecoration divider = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        mRecyclerView.addItemDecoration(divider);
        resultView = new ResultView(this);
        clientAdapter = new ClientAdapter(this, clients);

        mRecyclerView.setAdapter(clientAdapter);
    }

    @Override
    protected void bindListeners() {
        mSwipeRefreshLayout.setOnRefreshListener(this);
        clientAdapter.setOnItemChildClickListener(itemClickListener);
        clientAdapter.setOnLoadMoreListener(this, mRecyclerView);
    }

    // loadType: 0 initial load, 2 load more, 3 refresh
    @Override
    protected void loadData() {
        loadClients(1, 0);
    }

    @Override
    public void onRefresh() {
        loadClients(1, 3);
    }

    @Override
    public void onLoadMore() {
        mSwipeRefreshLayout.setEnabled(false);
        // With pageInfo at current page 3 and hasNextPage true, page 4 is requested. Otherwise the
        // adapter is told loading has ended and refresh is re-enabled at once, since no request
        // will re-enable it.
        if (pageInfo != null && pageInfo.isHasNextPage()) {
            loadClients(pageInfo.getCurrentPage() + 1, 2);
        } else {
            clientAdapter.loadMoreEnd(true);
            mSwipeRefreshLayout.setEnabled(true);
        }
    }

    BaseItemAdapter.ItemChildClickListener itemClickListener = new BaseItemAdapter.ItemChildClickListener() {
        @Override
        public void onItemChildClick(BaseItemAdapter adapter, View view, int position) {
            Client client = (Client) adapter.getItem(position);
            showLinkmanDialog(client);
        }
    };

    private void showLinkmanDialog(final Client client) {
        // No dialog appears for a missing client or a client without a linkman phone, since there
        // would be nothing to call.
        if (client != null && !TextUtils.isEmpty(client.getLinkmanTel())) {
            TitleMessageDialog dialog = new TitleMessageDialog(ClientActivity.this, TitleMessageDialog.TITLE_AND_MESSAGE, new ResultCallback<Boolean>() {
                @Override
                public void onResult(Boolean pCallbackValue) {
                    // Only a true result dials the number.
                    if (pCallbackValue) {
                        AppUtils.callPhone(ClientActivity.this, client.getLinkmanTel());
                    }
                }
            });

            dialog.show();
            dialog.setTitleAndMessage(client.getStoreLinkman() + "  " + client.getLinkmanTel(), null);
            dialog.setLeftText("取消");
            dialog.setRightText("联系他");
            dialog.setRightTextColor(AppUtils.getColor(this, R.color.green_dark));
        }
    }

    private void loadClients(final int pageNo, final int loadType) {
        // Only initial load and refresh show the loading indicator; load-more runs without it.
        if (loadType == 0 || loadType == 3) {
            showLoading();
        }
        sendRequest(buildClientRequest(pageNo), new HttpCallback() {
            @Override
            public void onSuccess(String json) {
                try {
                    JSONObject jso_all = new JSONObject(json);
                    JSONArray jsa_data = jso_all.getJSONArray("data");
                    // pageInfo keeps its previous value when a response has no "morePage" object.
                    if (jso_all.has("morePage")) {
                        pageInfo = ObjectMapperHelper.getMapper().readValue(jso_all.getJSONObject("morePage").toString(), More.class);
                    }
                    List<Client> list = ObjectMapperHelper.getMapper().readValue(jsa_data.toString(), new TypeReference<ArrayList<Client>>() {
                    });
                    // An empty page only adds a toast; the empty list is still passed to the
                    // adapter below.
                    if (list == null || list.size() == 0) {
                        StringUtils.showToast(ClientActivity.this, "没有更多了");
                    }
                    // Initial load and refresh replace the list, and load-more (type 2) appends to
                    // it.
                    if (loadType == 0 || loadType == 3) {
                        clientAdapter.setNewData(list);
                    } else {
                        clientAdapter.addData(list);
                    }
                    clientAdapter.loadMoreComplete();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                StringUtils.showToast(ClientActivity.this, error.getMessage());
                clientAdapter.loadMoreFail();
            }

            @Override
            public void onFinish() {
                dismissLoading();
                // Stops the refresh spinner and undoes the disable done in onLoadMore.
                mSwipeRefreshLayout.setRefreshing(false);
                mSwipeRefreshLayout.setEnabled(true);
            }
        }, true);
    }

    private HttpRequest buildClientRequest(int pageNo) {
        HttpRequest request = HttpRequests.createCommitRequest("http://api.shop.example/v1/m/pda/order/outstanding", Request.Method.POST);
        // The page number is sent as text, e.g. 2 becomes "2".
        request.addParam("pageNo", "" + pageNo);
        return request;
    }
}
