/*
 * Shows a paged list of invoice entries for the signed-in user, filtered by an order date and by
 * an optional line group, warehouse, batch and delivery time. loadData sets the date to tomorrow
 * and fetches page 1. Swipe-to-refresh, scrolling to the end of the list and returning from
 * InvoiceSearchActivity with new filters all go through loadPage. loadPage builds the POST request
 * from the current filter fields, replaces or appends adapter rows depending on the mode, and
 * records the paging state in more. The filter fields, more and invoice are shared state that each
 * response and each search result overwrite.
 */
package com.cyvitec.crm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.widget.TextView;

import itemadapter.BaseItemAdapter;

import ui.adapter.InvoiceAdapter;

import app.net.http.HttpCallback;
import app.net.http.HttpRequest;
import app.net.http.HttpRequests;

import butterknife.BindView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.lonn.core.utils.AppUtils;
import com.lonn.core.utils.DateUtil;
import com.lonn.core.utils.StringUtils;
import com.lonn.core.view.ResultView;
import com.cyvitec.crm.App;
import com.cyvitec.crm.R;
import com.cyvitec.crm.base.BaseActivity;
import com.cyvitec.crm.bean.Invoice;
import com.cyvitec.crm.bean.InvoiceDeliveryTime;
import com.cyvitec.crm.bean.InvoiceSearchItem;
import com.cyvitec.crm.bean.More;
import com.cyvitec.crm.utils.ObjectMapperHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class InvoiceActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, BaseItemAdapter.LoadMoreListener {

    @BindView(R.id.activity_invoice_mSwipeRefreshLayout)
    SwipeRefreshLayout mSwipeRefreshLayout;

    @BindView(R.id.activity_invoice_mRecyclerView)
    RecyclerView mRecyclerView;

    @BindView(R.id.activity_invoice_tv_date)
    TextView tv_date;

    @BindView(R.id.activity_invoice_tv_line)
    TextView tv_line;

    @BindView(R.id.activity_invoice_tv_updateTime)
    TextView tv_updateTime;

    @BindView(R.id.activity_invoice_tv_warehouse)
    TextView tv_warehouse;

    @BindView(R.id.activity_invoice_tv_batch)
    TextView tv_batch;

    private ResultView resultView;
    private InvoiceAdapter adapter;
    private Invoice invoice;
    /**
     * Paging state from the last response that carried morePage; while it is null, onLoadMore ends
     * paging at once.
     */
    private More more;
    /**
     * Date sent as orderDate in yyyy-MM-dd form; loadData sets it and each applied search result
     * replaces it.
     */
    private String orderDate;

    /**
     * These lists are static, so they outlive the activity instance; onDestroy empties any that
     * are non-null but keeps the references.
     */
    public static List<InvoiceDeliveryTime> deliveryTimeList;
    public static List<InvoiceSearchItem> lineList;
    public static List<InvoiceSearchItem> warehouseList;
    public static List<InvoiceSearchItem> batchList;
    /**
     * Current filters; a null filter is left out of the request and shown as -- in the header.
     */
    private InvoiceSearchItem invoiceSearchItem_batch;
    private InvoiceSearchItem invoiceSearchItem_line;
    private InvoiceSearchItem invoiceSearchItem_warehouse;
    private InvoiceDeliveryTime invoiceSearchItem_deliveryTime;

    @Override
    protected void handleExtras(Bundle extras) {
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.activity_invoice);
    }

    @Override
    protected void initView() {
        titleView.setTitleTextColor(getResources().getColor(R.color.title_text_color));
        titleView.setTitle("生产组发货单");

        mSwipeRefreshLayout.setColorSchemeColors(AppUtils.getColor(this,R.color.green));
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this,DividerItemDecoration.VERTICAL));
        resultView = new ResultView(this);
        adapter = new InvoiceAdapter(this,new ArrayList<>());
        mRecyclerView.setAdapter(adapter);
    }

    @Override
    protected void bindListeners() {
        mSwipeRefreshLayout.setOnRefreshListener(this);
        adapter.setOnLoadMoreListener(this, mRecyclerView);
    }

    @Override
    protected void loadData() {
        // Tomorrow's date, formatted as yyyy-MM-dd; mode 0 shows the loading dialog and replaces
        // the list.
        orderDate = DateUtil.format(DateUtil.addDay(new Date(),1), DateUtil.DateStyle.YYYY_MM_DD);
        loadPage(1,0);
    }

    @Override
    protected void onDestroy() {
        if (deliveryTimeList!=null) {
            deliveryTimeList.clear();
        }
        if (lineList!=null) {
            lineList.clear();
        }
        if (warehouseList!=null) {
            warehouseList.clear();
        }
        if (batchList!=null) {
            batchList.clear();
        }
        super.onDestroy();
    }

    @Override
    public void onRefresh() {
        // Mode 3 starts again from page 1 and replaces the list, so any pages appended earlier are
        // dropped.
        loadPage(1, 3);
    }

    @Override
    public void onRightClick() {
        // Passes the current filters so the search screen starts from them; onActivityResult does
        // not check request code 1 when the result comes back.
        Intent intent = new Intent(this,InvoiceSearchActivity.class);
        intent.putExtra("orderDate",orderDate);
        intent.putExtra("Bean_InvoiceSearchItem_Warehouse",invoiceSearchItem_warehouse);
        intent.putExtra("Bean_InvoiceSearchItem_Line",invoiceSearchItem_line);
        intent.putExtra("Bean_InvoiceSearchItem_Batch",invoiceSearchItem_batch);
        intent.putExtra("Bean_InvoiceSearchItem",invoiceSearchItem_deliveryTime);
        startActivityForResult(intent,1);
    }

    @Override
    public void onLoadMore() {
        // Pull-to-refresh is disabled while the next page is requested, so both gestures cannot
        // start together. It is enabled again in onFinish, once the response has arrived.
        mSwipeRefreshLayout.setEnabled(false);
        // Example: with currentPage 2 and hasNextPage true, page 3 is requested in mode 2 and
        // appended. Otherwise paging ends and refresh is re-enabled here, because no request will
        // reach onFinish.
        if(more!=null && more.isHasNextPage()){
            loadPage(more.getCurrentPage() + 1, 2);
        }else {
            adapter.loadMoreEnd(true);
            mSwipeRefreshLayout.setEnabled(true);
        }
    }

    /** 刷新标题栏 */
    private void refreshHeader() {
        tv_date.setText("送货时间:" + orderDate);
        // Labels fall back to -- when there is no update time or no filter; the delivery time
        // filter has no label of its own.
        if (invoice!=null && !TextUtils.isEmpty(invoice.getUpdateTime())) {
            tv_updateTime.setText("更新时间:" + invoice.getUpdateTime());
        }else {
            tv_updateTime.setText("更新时间:--");
        }
        if (invoiceSearchItem_line!=null) {
            tv_line.setText("线路组:" + invoiceSearchItem_line.getOptionName());
        }else {
            tv_line.setText("线路组:--");
        }
        if (invoiceSearchItem_warehouse!=null) {
            tv_warehouse.setText("发货仓库:" + invoiceSearchItem_warehouse.getOptionName());
        }else {
            tv_warehouse.setText("发货仓库:--");
        }
        if (invoiceSearchItem_batch!=null) {
            tv_batch.setText("配送批次:" + invoiceSearchItem_batch.getOptionName());
        }else {
            tv_batch.setText("配送批次:--");
        }

    }

    @Override
    protected void onActivityResult(int requestCode, final int resultCode, final Intent data) {
        // Only result code 2 applies the returned filters, and the extra keys must match those
        // used in onRightClick. Any other result keeps the previous filters and list.
        if (resultCode==2) {
            orderDate = data.getStringExtra("orderDate");
            invoiceSearchItem_line = (InvoiceSearchItem) data.getSerializableExtra("Bean_InvoiceSearchItem_Line");
            invoiceSearchItem_warehouse = (InvoiceSearchItem) data.getSerializableExtra("Bean_InvoiceSearchItem_Warehouse");
            invoiceSearchItem_batch = (InvoiceSearchItem) data.getSerializableExtra("Bean_InvoiceSearchItem_Batch");
            invoiceSearchItem_deliveryTime = (InvoiceDeliveryTime) data.getSerializableExtra("Bean_InvoiceSearchItem");
            loadPage(1, 0);
        }
    }

    //request
    // what: 0 首次加载, 2 加载更多, 3 下拉刷新
    private void loadPage(final int page, final int what) {
        // Only first load and pull-to-refresh show the loading dialog; a load-more request runs
        // without it, yet onFinish dismisses it in every mode.
        if (what == 0 || what == 3) {
            showLoading();
        }
        sendRequest(buildRequest(page), new HttpCallback() {
            @Override
            public void onSuccess(String jsonStr) {
                try {
                    JSONObject jso_all = new JSONObject(jsonStr);
                    JSONObject jso_data = jso_all.getJSONObject("data");
                    // When a response has no morePage, more keeps its previous value, so paging
                    // continues from the older state.
                    if (jso_all.has("morePage")) {
                        JSONObject jso_more = jso_all.getJSONObject("morePage");
                        more = ObjectMapperHelper.getMapper().readValue(jso_more.toString(), More.class);
                    }
                    // invoice is replaced on each successful response, and refreshHeader reads its
                    // update time.
                    invoice = ObjectMapperHelper.getMapper().readValue(jso_data.toString(), Invoice.class);
                    if (invoice==null || invoice.getDataList()==null|| invoice.getDataList().size()==0) {
                        StringUtils.showToast(InvoiceActivity.this,"没有更多了");
                    }

                    // Modes 0 and 3 replace the adapter's rows; mode 2 appends the new page after
                    // the existing rows.
                    if (what == 0 || what == 3) {
                        adapter.setNewData(invoice.getDataList());
                    } else {
                        adapter.addData(invoice.getDataList());
                    }
                    adapter.loadMoreComplete();
                    refreshHeader();
                } catch (Exception e) {
                    // A parse failure is only printed, so the list and header stay as they were.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                StringUtils.showToast(InvoiceActivity.this, error.getMessage());
                // This runs for every mode, not only for load-more requests.
                adapter.loadMoreFail();
            }

            @Override
            public void onFinish() {
                // Resets both loading indicators and re-enables the pull-to-refresh that
                // onLoadMore disabled.
                dismissLoading();
                mSwipeRefreshLayout.setRefreshing(false);
                mSwipeRefreshLayout.setEnabled(true);
            }
        },true);
    }

    /**
     * Always sends directorCode, orderDate and the page as pageNo. The four filter parameters are
     * added only when a filter is selected.
     */
    private HttpRequest buildRequest(int page) {
        String url = "http://api.example/v1/m/pda/shipments/list2";
        HttpRequest httpRequest = HttpRequests.createCommitRequest(url, Request.Method.POST);
        // directorCode is the signed-in user's user name. The page goes out as a string, so page 3
        // is sent as pageNo "3".
        httpRequest.addParam("directorCode",App.getInstance().getUserManager().getUser().getUserName());
        httpRequest.addParam("orderDate",orderDate);
        httpRequest.addParam("pageNo", "" + page);
        if (invoiceSearchItem_line!=null) {
            httpRequest.addParam("lineGroupId",invoiceSearchItem_line.getId());
        }
        if (invoiceSearchItem_warehouse!=null) {
            httpRequest.addParam("warehouseId",invoiceSearchItem_warehouse.getId());
        }
        if (invoiceSearchItem_batch!=null) {
            httpRequest.addParam("deliveryBatch",invoiceSearchItem_batch.getId());
        }
        if (invoiceSearchItem_deliveryTime!=null) {
            // Only the selected slot's end time is sent as deliveryTime.
            httpRequest.addParam("deliveryTime",invoiceSearchItem_deliveryTime.getEndTime());
        }
        return httpRequest;
    }
}
