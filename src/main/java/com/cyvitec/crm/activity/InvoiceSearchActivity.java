/*
 * Lets the user choose filters for sales-order queries (an order date, delivery time, warehouse,
 * line group and delivery batch) and hands them back to the activity that opened it. Current
 * choices arrive through the launch extras, are shown in five labels and return under the same
 * keys when confirm is pressed. The option lists live in static fields on InvoiceActivity, so
 * every screen shares them. Empty lists are fetched quietly when the screen loads. If a list is
 * still empty when its row is tapped, a visible load runs and opens the picker once data arrives.
 */
package com.cyvitec.crm.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import app.net.http.HttpCallback;
import app.net.http.HttpRequest;
import app.net.http.HttpRequests;

import ui.dialog.SelectDialog;

import butterknife.BindView;
import butterknife.OnClick;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.lonn.core.bean.SelectItem;
import com.lonn.core.utils.DateUtil;
import com.lonn.core.utils.ResultCallback;
import com.lonn.core.utils.StringUtils;
import com.cyvitec.crm.R;
import com.cyvitec.crm.base.BaseActivity;
import com.cyvitec.crm.bean.InvoiceDeliveryTime;
import com.cyvitec.crm.bean.InvoiceSearchItem;
import com.cyvitec.crm.utils.ObjectMapperHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.codehaus.jackson.type.TypeReference;

/**
 * @Description 销售单查询
 */
public class InvoiceSearchActivity extends BaseActivity {
    /**
     * Labels for the five filters, bound by id through the view binding; refreshLabels is the only
     * method that writes all five.
     */
    @BindView(R.id.activity_invoice_search_tv_date)
    TextView tv_date;
    @BindView(R.id.activity_invoice_search_tv_deliveryTime)
    TextView tv_deliveryTime;
    @BindView(R.id.activity_invoice_search_tv_warehouse)
    TextView tv_warehouse;
    @BindView(R.id.activity_invoice_search_tv_line)
    TextView tv_line;
    @BindView(R.id.activity_invoice_search_tv_batch)
    TextView tv_batch;

    /**
     * One flag per list, so at most one request per list is in flight; each is set before sending
     * and cleared in that request's onFinish.
     */
    boolean isDeliveryTimeLoading = false;
    boolean isLineLoading = false;
    boolean isWarehouseLoading = false;
    boolean isBatchLoading = false;

    /**
     * The current selection; null, or an empty date, means nothing chosen, and the label then
     * shows the prompt text.
     */
    private String orderDate;
    private InvoiceDeliveryTime deliveryTimeItem;
    private InvoiceSearchItem lineItem;
    private InvoiceSearchItem warehouseItem;
    private InvoiceSearchItem batchItem;

    /**
     * Reads the incoming selection under the same extra keys that returnResult writes, so choices
     * survive a round trip through this screen.
     */
    @Override
    protected void handleExtras(Bundle bundle) {
        orderDate = bundle.getString("orderDate");
        lineItem = (InvoiceSearchItem) bundle.getSerializable("Bean_InvoiceSearchItem_Line");
        warehouseItem = (InvoiceSearchItem) bundle.getSerializable("Bean_InvoiceSearchItem_Warehouse");
        batchItem = (InvoiceSearchItem) bundle.getSerializable("Bean_InvoiceSearchItem_Batch");
        deliveryTimeItem = (InvoiceDeliveryTime) bundle.getSerializable("Bean_InvoiceSearchItem");
    }

    /**
     * Only inflates the layout; the labels are filled later in loadData.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.activity_invoice_search);
    }

    @Override
    protected void initView() {
        titleView.setTitleTextColor(getResources().getColor(R.color.title_text_color));
        titleView.setTitle("查询");
        titleView.setRight1Text("重置");
        titleView.setRight1TextColor(getResources().getColor(R.color.brown));
    }

    @Override
    protected void bindListeners() {
    }

    /**
     * The right title button, labelled in initView, clears every filter.
     */
    @Override
    public void onRightClick() {
        resetFilters();
    }

    /**
     * Labels are refreshed first so the incoming selection shows at once, even while a list is
     * still loading in the background.
     */
    @Override
    protected void loadData() {
        refreshLabels();
        //如果没有加载，则静默加载
        if (InvoiceActivity.deliveryTimeList == null || InvoiceActivity.deliveryTimeList.size() == 0) {
            // Silent, so no spinner, no toast and no dialog; the result only fills the shared
            // cache for a later tap.
            loadDeliveryTimes(true);
        }
        if (InvoiceActivity.warehouseList == null || InvoiceActivity.warehouseList.size() == 0) {
            loadWarehouses(true);
        }
        if (InvoiceActivity.lineList == null || InvoiceActivity.lineList.size() == 0) {
            loadLineGroups(true);
        }
        if (InvoiceActivity.batchList == null || InvoiceActivity.batchList.size() == 0) {
            loadBatches(true);
        }
    }

    /**
     * Each label shows the chosen item's display text, or the prompt when nothing is chosen.
     * Delivery times show their end time; the other three show their option name.
     */
    private void refreshLabels() {
        if (TextUtils.isEmpty(orderDate)) {
            tv_date.setText("请选择");
        } else {
            tv_date.setText(orderDate);
        }
        if (deliveryTimeItem != null) {
            tv_deliveryTime.setText(deliveryTimeItem.getEndTime());
        } else {
            tv_deliveryTime.setText("请选择");
        }
        if (lineItem != null) {
            tv_line.setText(lineItem.getOptionName());
        } else {
            tv_line.setText("请选择");
        }
        if (warehouseItem != null) {
            tv_warehouse.setText(warehouseItem.getOptionName());
        } else {
            tv_warehouse.setText("请选择");
        }
        if (batchItem != null) {
            tv_batch.setText(batchItem.getOptionName());
        } else {
            tv_batch.setText("请选择");
        }
    }

    /**
     * Reset clears the four list choices but does not leave the date empty: it sets the date to
     * tomorrow.
     */
    private void resetFilters() {
        // One day is added to the current time and formatted with the YYYY_MM_DD style.
        orderDate = DateUtil.format(DateUtil.addDay(new Date(), 1), DateUtil.DateStyle.YYYY_MM_DD);
        deliveryTimeItem = null;
        lineItem = null;
        warehouseItem = null;
        batchItem = null;
        refreshLabels();
    }

    /**
     * Each list row either opens its picker from the cache or, if the cache is still empty, starts
     * a non-silent load. That load's success handler then opens the picker, so one tap is enough
     * either way.
     */
    @OnClick({R.id.activity_invoice_search_rl_date, R.id.activity_invoice_search_rl_deliveryTime,
            R.id.activity_invoice_search_rl_warehouse, R.id.activity_invoice_search_rl_line,
            R.id.activity_invoice_search_rl_batch, R.id.activity_invoice_search_bt_confirm})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.activity_invoice_search_rl_date:
                showDatePicker(tv_date);
                break;
            case R.id.activity_invoice_search_rl_deliveryTime:
                if (InvoiceActivity.deliveryTimeList == null || InvoiceActivity.deliveryTimeList.size() == 0) {
                    // break here skips the dialog call below; the dialog is opened later from the
                    // load callback.
                    loadDeliveryTimes(false);
                    break;
                }
                showDeliveryTimeDialog();
                break;
            case R.id.activity_invoice_search_rl_warehouse:
                if (InvoiceActivity.warehouseList == null || InvoiceActivity.warehouseList.size() == 0) {
                    loadWarehouses(false);
                    break;
                }
                showWarehouseDialog();
                break;
            case R.id.activity_invoice_search_rl_line:
                if (InvoiceActivity.lineList == null || InvoiceActivity.lineList.size() == 0) {
                    loadLineGroups(false);
                    break;
                }
                showLineDialog();
                break;
            case R.id.activity_invoice_search_rl_batch:
                if (InvoiceActivity.batchList == null || InvoiceActivity.batchList.size() == 0) {
                    loadBatches(false);
                    break;
                }
                showBatchDialog();
                break;
            // Confirm returns whatever is selected; every filter may still be null.
            case R.id.activity_invoice_search_bt_confirm:
                returnResult();
                break;
            default:
                break;
        }
    }

    private void returnResult() {
        // The date is read back from its label, because both the date picker and resetFilters
        // write the label.
        orderDate = tv_date.getText().toString();
        Intent intent = new Intent();
        intent.putExtra("orderDate", orderDate);
        intent.putExtra("Bean_InvoiceSearchItem_Line", lineItem);
        intent.putExtra("Bean_InvoiceSearchItem_Warehouse", warehouseItem);
        intent.putExtra("Bean_InvoiceSearchItem_Batch", batchItem);
        intent.putExtra("Bean_InvoiceSearchItem", deliveryTimeItem);
        // Result code 2 is the value the calling activity must check for; null selections are
        // passed as null extras.
        setResult(2, intent);
        finish();
    }

    /**
     * Starts the picker on the date in the label, parsed as YYYY_MM_DD. It falls back to the
     * current date only when the label is blank.
     */
    private void showDatePicker(final TextView tv) {
        Date date;
        final String s_date = tv.getText().toString().trim();
        if (!TextUtils.isEmpty(s_date)) {
            date = DateUtil.parse(s_date, DateUtil.DateStyle.YYYY_MM_DD);
        } else {
            date = new Date();
        }
        int year = DateUtil.getYear(date);
        int month = DateUtil.getMonth(date);
        int day = DateUtil.getDay(date);
        DatePickerDialog dateDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                // DatePicker months are zero-based, so index 0 is written as 1. Month and day are
                // not zero-padded.
                tv.setText(year + "-" + (month + 1) + "-" + dayOfMonth);
                // The field is kept in step with the label, although returnResult reads the label
                // again.
                orderDate = tv.getText().toString().trim();
            }

        }, year, month, day);
        dateDialog.show();
    }

    /**
     * Nothing is shown when the cache is empty, because the builder then returns null. The pick
     * callback stores the chosen item and redraws all the labels.
     */
    private void showDeliveryTimeDialog() {
        List<SelectItem> itemList = buildDeliveryTimeItems();
        if (itemList != null && itemList.size() != 0) {
            SelectDialog dialog = new SelectDialog(this, "选择发货时间", itemList, new ResultCallback() {
                @Override
                public void onResult(Object o) {
                    // The cast works because buildDeliveryTimeItems stores each
                    // InvoiceDeliveryTime as the SelectItem payload, which the dialog hands back
                    // here.
                    deliveryTimeItem = (InvoiceDeliveryTime) o;
                    refreshLabels();
                }
            });
            dialog.show();
        }
    }

    /**
     * Same pattern as showDeliveryTimeDialog, for the line-group cache and lineItem.
     */
    private void showLineDialog() {
        List<SelectItem> itemList = buildLineItems();
        if (itemList != null && itemList.size() != 0) {
            SelectDialog dialog = new SelectDialog(this, "选择线路组", itemList, new ResultCallback() {
                @Override
                public void onResult(Object o) {
                    lineItem = (InvoiceSearchItem) o;
                    refreshLabels();
                }
            });
            dialog.show();
        }
    }

    /**
     * Same pattern, for the warehouse cache and warehouseItem.
     */
    private void showWarehouseDialog() {
        List<SelectItem> itemList = buildWarehouseItems();
        if (itemList != null && itemList.size() != 0) {
            SelectDialog dialog = new SelectDialog(this, "选择发货仓", itemList, new ResultCallback() {
                @Override
                public void onResult(Object o) {
                    warehouseItem = (InvoiceSearchItem) o;
                    refreshLabels();
                }
            });
            dialog.show();
        }
    }

    /**
     * Same pattern, for the delivery-batch cache and batchItem.
     */
    private void showBatchDialog() {
        List<SelectItem> itemList = buildBatchItems();
        if (itemList != null && itemList.size() != 0) {
            SelectDialog dialog = new SelectDialog(this, "选择配送批次", itemList, new ResultCallback() {
                @Override
                public void onResult(Object o) {
                    batchItem = (InvoiceSearchItem) o;
                    refreshLabels();
                }
            });
            dialog.show();
        }
    }

    /**
     * Wraps each cached delivery time in a SelectItem: id, end time as label, the bean itself as
     * payload, and a checked flag. Returns null for a missing or empty cache.
     */
    private List<SelectItem> buildDeliveryTimeItems() {
        if (InvoiceActivity.deliveryTimeList == null || InvoiceActivity.deliveryTimeList.size() == 0) {
            return null;
        }
        List<SelectItem> itemList = new ArrayList<>();
        for (InvoiceDeliveryTime item : InvoiceActivity.deliveryTimeList) {
            // The checked flag is true only for the entry whose id equals the current selection's
            // id, so the dialog marks the existing choice.
            itemList.add(new SelectItem(item.getId(), item.getEndTime(), item, deliveryTimeItem != null && deliveryTimeItem.getId().equals(item.getId())));
        }
        return itemList;
    }

    /**
     * Same as buildDeliveryTimeItems, but labelled by option name and checked against lineItem.
     */
    private List<SelectItem> buildLineItems() {
        if (InvoiceActivity.lineList == null || InvoiceActivity.lineList.size() == 0) {
            return null;
        }
        List<SelectItem> itemList = new ArrayList<>();
        for (InvoiceSearchItem item : InvoiceActivity.lineList) {
            itemList.add(new SelectItem(item.getId(), item.getOptionName(), item, lineItem != null && lineItem.getId().equals(item.getId())));
        }
        return itemList;
    }

    /**
     * Same mapping, checked against warehouseItem.
     */
    private List<SelectItem> buildWarehouseItems() {
        if (InvoiceActivity.warehouseList == null || InvoiceActivity.warehouseList.size() == 0) {
            return null;
        }
        List<SelectItem> itemList = new ArrayList<>();
        for (InvoiceSearchItem item : InvoiceActivity.warehouseList) {
            itemList.add(new SelectItem(item.getId(), item.getOptionName(), item, warehouseItem != null && warehouseItem.getId().equals(item.getId())));
        }
        return itemList;
    }

    /**
     * Same mapping, checked against batchItem.
     */
    private List<SelectItem> buildBatchItems() {
        if (InvoiceActivity.batchList == null || InvoiceActivity.batchList.size() == 0) {
            return null;
        }
        List<SelectItem> itemList = new ArrayList<>();
        for (InvoiceSearchItem item : InvoiceActivity.batchList) {
            itemList.add(new SelectItem(item.getId(), item.getOptionName(), item, batchItem != null && batchItem.getId().equals(item.getId())));
        }
        return itemList;
    }

    /**
     * Fetches delivery times into the shared cache. isSilent decides whether the user sees a
     * spinner, an error toast and the picker afterwards.
     */
    private void loadDeliveryTimes(final boolean isSilent) {
        if (!isSilent) {
            showLoading();
        }
        // A second call while a request is pending sends nothing; the flag is cleared in onFinish.
        if (!isDeliveryTimeLoading) {
            isDeliveryTimeLoading = true;
            sendRequest(deliveryTimeRequest(), new HttpCallback() {
                @Override
                public void onSuccess(String json) {
                    try {
                        // The whole JSON body is parsed as a list, and it replaces the shared
                        // cache only if parsing succeeds.
                        InvoiceActivity.deliveryTimeList = ObjectMapperHelper.getMapper().readValue(json, new TypeReference<ArrayList<InvoiceDeliveryTime>>() {
                        });
                        // Only a load started by a tap opens the picker; a silent prefetch just
                        // fills the cache.
                        if (!isSilent) {
                            showDeliveryTimeDialog();
                        }
                    } catch (Exception e) {
                        // On a parse failure the earlier cache value stays, and no dialog or toast
                        // appears.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(VolleyError error) {
                    // Errors are shown only for visible loads; silent prefetch failures stay
                    // quiet.
                    if (error != null) {
                        if (!isSilent) {
                            StringUtils.showToast(InvoiceSearchActivity.this, error.getMessage());
                        }
                    }
                }

                @Override
                public void onFinish() {
                    // Runs after either success or error, so the in-flight flag is always released
                    // and the spinner dismissed.
                    dismissLoading();
                    isDeliveryTimeLoading = false;
                }
            });
        }
    }

    /**
     * Same flow as loadDeliveryTimes, for warehouses, guarded by isWarehouseLoading.
     */
    private void loadWarehouses(final boolean isSilent) {
        if (!isSilent) {
            showLoading();
        }
        if (!isWarehouseLoading) {
            isWarehouseLoading = true;
            sendRequest(warehouseRequest(), new HttpCallback() {
                @Override
                public void onSuccess(String json) {
                    try {
                        InvoiceActivity.warehouseList = ObjectMapperHelper.getMapper().readValue(json, new TypeReference<ArrayList<InvoiceSearchItem>>() {
                        });
                        if (!isSilent) {
                            showWarehouseDialog();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(VolleyError error) {
                    if (error != null) {
                        if (!isSilent) {
                            StringUtils.showToast(InvoiceSearchActivity.this, error.getMessage());
                        }
                    }
                }

                @Override
                public void onFinish() {
                    dismissLoading();
                    isWarehouseLoading = false;
                }
            });
        }
    }

    /**
     * Same flow, for line groups, guarded by isLineLoading.
     */
    private void loadLineGroups(final boolean isSilent) {
        if (!isSilent) {
            showLoading();
        }
        if (!isLineLoading) {
            isLineLoading = true;
            sendRequest(lineGroupRequest(), new HttpCallback() {
                @Override
                public void onSuccess(String json) {
                    try {
                        InvoiceActivity.lineList = ObjectMapperHelper.getMapper().readValue(json, new TypeReference<ArrayList<InvoiceSearchItem>>() {
                        });
                        if (!isSilent) {
                            showLineDialog();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(VolleyError error) {
                    if (error != null) {
                        if (!isSilent) {
                            StringUtils.showToast(InvoiceSearchActivity.this, error.getMessage());
                        }
                    }
                }

                @Override
                public void onFinish() {
                    dismissLoading();
                    isLineLoading = false;
                }
            });
        }
    }

    /**
     * Same flow, for delivery batches, guarded by isBatchLoading.
     */
    private void loadBatches(final boolean isSilent) {
        if (!isSilent) {
            showLoading();
        }
        if (!isBatchLoading) {
            isBatchLoading = true;
            sendRequest(batchRequest(), new HttpCallback() {
                @Override
                public void onSuccess(String json) {
                    try {
                        InvoiceActivity.batchList = ObjectMapperHelper.getMapper().readValue(json, new TypeReference<ArrayList<InvoiceSearchItem>>() {
                        });
                        if (!isSilent) {
                            showBatchDialog();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(VolleyError error) {
                    if (error != null) {
                        if (!isSilent) {
                            StringUtils.showToast(InvoiceSearchActivity.this, error.getMessage());
                        }
                    }
                }

                @Override
                public void onFinish() {
                    dismissLoading();
                    isBatchLoading = false;
                }
            });
        }
    }

    /**
     * Each builder returns a new GET request for one list endpoint. The response body is expected
     * to be a JSON array of the matching bean.
     */
    private HttpRequest deliveryTimeRequest() {
        String url = "http://pda-api.example/v1/m/pda/deliveryTime/list";
        return HttpRequests.createCommitRequest(url, Request.Method.GET);
    }

    private HttpRequest warehouseRequest() {
        String url = "http://pda-api.example/v1/m/pda/warehouse/list";
        return HttpRequests.createCommitRequest(url, Request.Method.GET);
    }

    private HttpRequest lineGroupRequest() {
        String url = "http://pda-api.example/v1/m/pda/lineGroup/list";
        return HttpRequests.createCommitRequest(url, Request.Method.GET);
    }

    private HttpRequest batchRequest() {
        String url = "http://pda-api.example/v1/m/pda/deliveryBatch/list";
        return HttpRequests.createCommitRequest(url, Request.Method.GET);
    }

}
