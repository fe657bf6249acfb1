/*
 * Shows a paged, pull-to-refresh list of distribution orders requested with status 2, opens the
 * commodity screen for a tapped order, and lets a child view in each row confirm the order as
 * complete. Each resume and each pull reload page 1 and replace the list; reaching the end asks
 * for the page after the last parsed morePage and appends it. Every load goes through loadData,
 * whose callback parses the JSON reply into Distribution objects and a More descriptor, and whose
 * onFinish hides the dialog and resets the swipe layout. A confirmed completion removes that row
 * locally without reloading.
 */
package com.cyvitec.crm.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.net.http.HttpCallback;
import app.net.http.HttpRequest;
import app.net.http.HttpRequests;

import butterknife.BindView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.lonn.core.utils.AppUtils;
import com.lonn.core.utils.ResultCallback;
import com.lonn.core.utils.StringUtils;
import com.lonn.core.view.ResultView;
import com.cyvitec.crm.R;
import com.cyvitec.crm.activity.CommodityActivity;
import com.cyvitec.crm.base.BaseActivity;
import com.cyvitec.crm.base.BaseFragment;
import com.cyvitec.crm.bean.Distribution;
import com.cyvitec.crm.bean.More;
import com.cyvitec.crm.utils.ObjectMapperHelper;
import ui.adapter.DistributionDoingAdapter;
import itemadapter.BaseItemAdapter;
import ui.dialog.TitleMessageDialog;
import listener.ItemClickListener;
import app.remote.api.OrderConfirmHelper;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.type.TypeReference;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 配送进行中
 */
public class DistributionDoingFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, BaseItemAdapter.LoadMoreListener {

    /**
     * Static, so one list belongs to the class rather than to each fragment; it is the adapter's
     * starting data.
     */
    private static List<Distribution> distributions = new ArrayList<>();
    @BindView(R.id.fragment_distribution_doing_mSwipeRefreshLayout)
    SwipeRefreshLayout mSwipeRefreshLayout;
    @BindView(R.id.fragment_distribution_doing_mRecyclerView)
    RecyclerView mRecyclerView;

    private DistributionDoingAdapter adapter;
    private ResultView resultView;
    /**
     * Set only from replies that contain morePage; null means onLoadMore stops paging.
     */
    private More morePage;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A null parent means layout params on the layout's root element are not applied.
        return inflater.inflate(R.layout.fragment_distribution_doing, null);
    }

    @Override
    protected void initView(View view) {
        mSwipeRefreshLayout.setColorSchemeColors(AppUtils.getColor(activity, R.color.green));
        mRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        DividerItemDecoration divider = new DividerItemDecoration(activity, LinearLayoutManager.VERTICAL);
        mRecyclerView.addItemDecoration(divider);

        resultView = new ResultView(activity);

        adapter = new DistributionDoingAdapter(activity, distributions);
        mRecyclerView.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mRecyclerView.addOnItemTouchListener(itemClickListener);
        // Child-view clicks inside a row trigger the completion flow, while row taps open the
        // detail screen.
        adapter.setOnItemChildClickListener(itemChildClickListener);
        adapter.setOnLoadMoreListener(this, mRecyclerView);
    }

    @Override
    protected void bindListeners() {

    }

    @Override
    public void onResume() {

        // Runs on every resume, so the list is reloaded from page 1 and replaced each time the
        // fragment becomes visible again.
        loadData(1, 0);
        super.onResume();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onRefresh() {
        // Type 3 shows the loading dialog as well as the swipe spinner and replaces the list on
        // success.
        loadData(1, 3);
    }

    @Override
    public void onLoadMore() {
        // Refresh is blocked while a page loads so a pull cannot replace the list mid-append; it
        // is re-enabled in onFinish or below.
        mSwipeRefreshLayout.setEnabled(false);

        if (morePage != null && morePage.isHasNextPage()) {
            // Example: with currentPage 4 and hasNextPage true from the last reply, page 5 is
            // requested with type 2 and appended.
            loadData(morePage.getCurrentPage() + 1, 2);
        } else {
            adapter.loadMoreEnd(true);
            mSwipeRefreshLayout.setEnabled(true);
        }
    }

    // loadType：0 首次加载，2 加载更多，3 下拉刷新
    private void loadData(int pageNo, final int loadType) {
        // Only the first load and refresh show the dialog; load-more uses the adapter's footer.
        if (loadType == 0 || loadType == 3) {
            showLoading();
        }
        HttpRequest request = buildRequest(pageNo);
        sendRequest(request, new HttpCallback() {
            @Override
            public void onSuccess(String pResponse) {
                try {
                    JSONObject jso_all = new JSONObject(pResponse);
                    JSONArray jsa_data = jso_all.getJSONArray("data");
                    // A reply without morePage leaves the previous paging state in place.
                    if (jso_all.has("morePage")) {
                        JSONObject jso_more = jso_all.getJSONObject("morePage");
                        morePage = ObjectMapperHelper.getMapper()
                                .readValue(jso_more.toString(), More.class);
                    }

                    List<Distribution> moreDatas = ObjectMapperHelper.getMapper()
                            .readValue(jsa_data.toString(), new TypeReference<ArrayList<Distribution>>() {
                            });

                    // An empty page still goes to the adapter: types 0 and 3 clear the list, type
                    // 2 appends nothing.
                    if (moreDatas == null || moreDatas.size() == 0) {
                        StringUtils.showToast(activity, "没有更多了");
                    }


                    if (loadType == 0 || loadType == 3) {
                        adapter.setNewData(moreDatas);
                    } else {
                        adapter.addData(moreDatas);
                    }
                    // Skipped when parsing throws, since the exception is only printed.
                    adapter.loadMoreComplete();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError pError) {
                StringUtils.showToast(activity, pError.getMessage());
                // The footer shows failure and the data already loaded stays.
                adapter.loadMoreFail();
            }

            @Override
            public void onFinish() {
                dismissLoading();
                mSwipeRefreshLayout.setRefreshing(false);
                mSwipeRefreshLayout.setEnabled(true);
            }
        }, true);
    }

    ItemClickListener itemClickListener = new ItemClickListener() {
        @Override
        public void onItemClick(BaseItemAdapter adapter, View view, int position) {
            Distribution distribution = (Distribution) adapter.getItem(position);
            // The tapped item's order code is passed to CommodityActivity under the extra
            // "orderCode".
            Intent intent = new Intent();
            intent.setClass(activity, CommodityActivity.class);
            intent.putExtra("orderCode",distribution.getOrderCode());
            startActivity(intent);
        }
    };


    BaseItemAdapter.ItemChildClickListener itemChildClickListener = new BaseItemAdapter.ItemChildClickListener() {
        @Override
        public void onItemChildClick(BaseItemAdapter adapter, View view, int position) {
            // Captured as final so the nested callbacks below can use its order code.
            final Distribution distribution = (Distribution) adapter.getItem(position);
            if (distribution != null) {
                //完成配送
                TitleMessageDialog dialog = new TitleMessageDialog(activity, TitleMessageDialog.TITLE_AND_MESSAGE, new ResultCallback<Boolean>() {
                    @Override
                    public void onResult(Boolean pCallbackValue) {
                        // Only a true result from the dialog goes on to the server confirmation.
                        if (pCallbackValue) {
                            // The host activity must be a BaseActivity, because it is cast here
                            // for OrderConfirmHelper.
                            OrderConfirmHelper.confirmWithDialog(distribution.getOrderCode(), (BaseActivity) activity, true, new ResultCallback<Boolean>() {
                                @Override
                                public void onResult(Boolean pCallbackValue) {
                                    if (pCallbackValue) {
                                        // The row at the position captured when it was tapped is
                                        // removed only after the confirmation reports true; no
                                        // reload follows.
                                        adapter.removeItem(position);
                                    }
                                }
                            });

                        }

                    }
                });
                // The title, message and button labels are set after show().
                dialog.show();
                dialog.setTitleAndMessage("确认完成配送单么？", null);
                dialog.setLeftText("取消");
                dialog.setRightText("确认");
            }
        }
    };
    /**
     * 获取request
     *
     * @param pageNo 第几页
     */
    private HttpRequest buildRequest(int pageNo) {
        HttpRequest request = HttpRequests.createCommitRequest("http://pda-api.example/v1/m/pda/distributionOrder/selectDistributionOrderList", Request.Method.POST);
        request.addParam("pageNo", "" + pageNo);
        //进行中的配送单
        request.addParam("status", 2);
        return request;
    }
}
