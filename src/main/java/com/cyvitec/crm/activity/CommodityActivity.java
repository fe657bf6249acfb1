/*
 * Shows one delivery order, identified by the "orderCode" extra. A header lists the store,
 * warehouse, route, date, batch and delivery person, and a paged list of the order's items
 * follows. Each response's "data" object is read as a Distribution. Its item list fills the
 * adapter and its fields refresh the header, while "morePage" updates the paging state used by
 * onLoadMore. The complete button shows only while the order's status is 2. After the user
 * confirms in a dialog, the order code goes to OrderConfirmHelper, and the button is hidden when
 * that reports success.
 */
package com.cyvitec.crm.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import ui.adapter.CommodityAdapter;

import app.remote.api.OrderConfirmHelper;

import butterknife.BindView;
import butterknife.OnClick;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.lonn.core.utils.AppUtils;
import com.lonn.core.utils.ResultCallback;
import com.lonn.core.utils.StringUtils;
import com.lonn.core.view.ResultView;
import com.cyvitec.crm.R;
import com.cyvitec.crm.base.BaseActivity;
import com.cyvitec.crm.bean.Commodity;
import com.cyvitec.crm.bean.Distribution;
import com.cyvitec.crm.bean.More;
import com.cyvitec.crm.utils.ObjectMapperHelper;

import ui.dialog.TitleMessageDialog;

import app.net.http.HttpCallback;
import app.net.http.HttpRequest;
import app.net.http.HttpRequests;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import itemadapter.BaseItemAdapter;

public class CommodityActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
        BaseItemAdapter.LoadMoreListener {
    @BindView(R.id.activity_commodity_mSwipeRefreshLayout)
    SwipeRefreshLayout mSwipeRefreshLayout;
    @BindView(R.id.activity_commodity_mRecyclerView)
    RecyclerView mRecyclerView;
    @BindView(R.id.activity_commodity_bt_complete)
    Button bt_complete;

    private CommodityAdapter itemAdapter;

    /**
     * Latest parsed delivery order. It is replaced on every successful load, load-more included,
     * and is null until the first one.
     */
    private Distribution distribution;
    /**
     * Read once from the extras and sent with every page request. If the extra is absent, the
     * request carries the text "null".
     */
    private String orderCode;
    private ResultView resultView;
    private List<Commodity> items = new ArrayList<>();
    /**
     * Paging state from the last response that carried "morePage". While it is null, onLoadMore
     * reports the end of the list.
     */
    private More pageInfo;

    //header
    private TextView storeNameText;
    private TextView orderCodeText;
    private TextView warehouseText;
    private TextView lineNameText;
    private TextView dateText;
    private TextView batchNameText;
    private TextView distributionUserText;

    @Override
    protected void handleExtras(Bundle bundle) {
        orderCode = bundle.getString("orderCode");
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.activity_commodity);
    }

    @Override
    protected void initView() {
        titleView.setTitleTextColor(getResources().getColor(R.color.title_text_color));
        titleView.setTitle("配送单详情");

        mSwipeRefreshLayout.setColorSchemeColors(AppUtils.getColor(this, R.color.green));
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        DividerItemDecoration divider = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        mRecyclerView.addItemDecoration(divider);
        resultView = new ResultView(this);
        itemAdapter = new CommodityAdapter(this, items);

        // Added as an adapter header so it scrolls with the item list.
        itemAdapter.addHeaderView(createHeadView());
        mRecyclerView.setAdapter(itemAdapter);
    }

    private View createHeadView() {
        // Inflated against the list's parent to get layout params, but not attached, since the
        // adapter adds it itself.
        View head = getLayoutInflater().inflate(R.layout.head_commodity, (ViewGroup) mRecyclerView.getParent(), false);

        storeNameText = (TextView) head.findViewById(R.id.head_commodity_tv_name);
        orderCodeText = (TextView) head.findViewById(R.id.head_commodity_tv_orderCode);
        warehouseText = (TextView) head.findViewById(R.id.head_commodity_tv_warehouse);
        lineNameText = (TextView) head.findViewById(R.id.head_commodity_tv_lineName);
        dateText = (TextView) head.findViewById(R.id.head_commodity_tv_date);
        batchNameText = (TextView) head.findViewById(R.id.head_commodity_tv_batchName);
        distributionUserText = (TextView) head.findViewById(R.id.head_commodity_tv_distributionUser);

        return head;
    }

    @Override
    protected void bindListeners() {
        mSwipeRefreshLayout.setOnRefreshListener(this);
        itemAdapter.setOnLoadMoreListener(this, mRecyclerView);
    }

    // loadType: 0 initial load, 2 load more, 3 refresh
    @Override
    protected void loadData() {
        loadDetail(1, 0);
    }

    @Override
    public void onRefresh() {
        loadDetail(1, 3);
    }

    @Override
    public void onLoadMore() {
        // Disabled so a pull-to-refresh can't start while the next page loads. onFinish, or the
        // no-more-pages branch, turns it back on.
        mSwipeRefreshLayout.setEnabled(false);
        // With current page 1 and a next page available, page 2 is requested with loadType 2.
        if (pageInfo != null && pageInfo.isHasNextPage()) {
            loadDetail(pageInfo.getCurrentPage() + 1, 2);
        } else {
            itemAdapter.loadMoreEnd(true);
            mSwipeRefreshLayout.setEnabled(true);
        }
    }

    @OnClick({R.id.activity_commodity_bt_complete})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.activity_commodity_bt_complete:
                showCompleteDialog();
                break;
        }
    }

    private void showCompleteDialog() {
        // Only a true result, from the confirm button, goes on to complete the order.
        TitleMessageDialog dialog = new TitleMessageDialog(CommodityActivity.this, TitleMessageDialog.TITLE_AND_MESSAGE, new ResultCallback<Boolean>() {
            @Override
            public void onResult(Boolean pCallbackValue) {
                if (pCallbackValue) {
                    completeDistribution();
                }
            }
        });

        dialog.show();
        dialog.setTitleAndMessage("确认完成配送单么？", null);
        dialog.setLeftText("取消");
        dialog.setRightText("确认");
    }

    private void completeDistribution() {
        // Nothing happens if no order has loaded yet, because the order code comes from the loaded
        // distribution.
        if (distribution != null) {
            OrderConfirmHelper.confirmWithDialog(distribution.getOrderCode(), this, true, new ResultCallback<Boolean>() {
                @Override
                public void onResult(Boolean pCallbackValue) {
                    // The button is hidden only on reported success, so a failed completion leaves
                    // it available for another try.
                    if (pCallbackValue) {
                        bt_complete.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    private void updateHeader() {
        // Without an order, every header field is blanked and completion is not offered.
        if (distribution == null) {
            storeNameText.setText("");
            orderCodeText.setText("");
            warehouseText.setText("");
            lineNameText.setText("");
            dateText.setText("");
            batchNameText.setText("");
            distributionUserText.setText("");

            bt_complete.setVisibility(View.GONE);
        } else {
            storeNameText.setText(distribution.getStoreName());
            orderCodeText.setText("配送单编号:" + distribution.getOrderCode());
            warehouseText.setText("发货仓库:" + distribution.getWarehouseName());
            lineNameText.setText("配送线路:" + distribution.getLineName());
            dateText.setText("配送日期:" + distribution.getDistributionTime());
            batchNameText.setText("配送批次:" + distribution.getDeliveryBatchName());
            distributionUserText.setText("配送人员:" + distribution.getDistributionUserName());

            // Only status 2 shows the complete button; 0, 3 or any other value hides it.
            if (distribution.getStatus() == 2) {
                bt_complete.setVisibility(View.VISIBLE);
            } else {
                bt_complete.setVisibility(View.GONE);
            }
        }
    }

    private void loadDetail(final int pageNo, final int loadType) {
        if (loadType == 0 || loadType == 3) {
            showLoading();
        }
        sendRequest(buildDetailRequest(pageNo), new HttpCallback() {
            @Override
            public void onSuccess(String json) {
                try {
                    JSONObject jso_all = new JSONObject(json);
                    if (jso_all.has("morePage")) {
                        pageInfo = ObjectMapperHelper.getMapper().readValue(jso_all.getJSONObject("morePage").toString(), More.class);
                    }
                    // Each page's "data" is read as a full Distribution that replaces the previous
                    // one, so the header follows the newest page.
                    distribution = ObjectMapperHelper.getMapper().readValue(jso_all.getJSONObject("data").toString(), Distribution.class);

                    // Load-more appends this page's items, while initial load and refresh replace
                    // them.
                    if (loadType == 2) {
                        itemAdapter.addData(distribution.getItemList());
                    } else {
                        itemAdapter.setNewData(distribution.getItemList());
                    }
                    itemAdapter.loadMoreComplete();
                    updateHeader();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                StringUtils.showToast(CommodityActivity.this, error.getMessage());
                itemAdapter.loadMoreFail();
            }

            @Override
            public void onFinish() {
                dismissLoading();
                mSwipeRefreshLayout.setRefreshing(false);
                // Re-enables refresh after the disable in onLoadMore.
                mSwipeRefreshLayout.setEnabled(true);
            }
        }, true);
    }

    private HttpRequest buildDetailRequest(int pageNo) {
        HttpRequest request = HttpRequests.createCommitRequest("http://api.shop.example/v1/m/pda/distributionOrder/selectOrderDetailInfo", Request.Method.GET);
        // This endpoint takes "currentPage" as its page parameter, e.g. "2" for page 2.
        request.addParam("currentPage", "" + pageNo);
        request.addParam("orderCode", "" + orderCode);
        return request;
    }

}
