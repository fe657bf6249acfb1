/*
 * Base for fragments that fixes the setup order and shares loading-dialog and request helpers.
 * onAttach keeps the host as an Activity; onCreateView inflates through createView, binds views
 * with ButterKnife and calls initView; onActivityCreated then runs initData and bindListeners. The
 * Unbinder returned by the bind is kept so onDestroyView can clear the bound fields.
 */
package com.cyvitec.crm.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.net.http.HttpCallback;
import app.net.http.HttpRequest;
import app.net.http.HttpTask;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.lonn.core.utils.AppUtils;
import com.lonn.core.utils.StringUtils;
import com.cyvitec.crm.R;
import ui.dialog.WaitingDialog;

@SuppressLint("NewApi")
public abstract class BaseFragment extends Fragment {

    protected Activity activity;
    Unbinder unbinder;

    private WaitingDialog loadingDialog;

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // The host context must be an Activity; any other Context throws ClassCastException here.
        this.activity = (Activity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = createView(inflater, container, savedInstanceState);
        // Binding happens before initView, so subclasses can use their bound fields there.
        unbinder = ButterKnife.bind(this, view);
        initView(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
        bindListeners();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this the bound view fields are null until onCreateView binds a new view.
        unbinder.unbind();
    }


    protected abstract View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);
    protected abstract void initView(View view);
    protected abstract void initData();
    protected abstract void bindListeners();

    public void showLoading() {
        if(loadingDialog == null){
            loadingDialog = new WaitingDialog(getActivity());
        }
        loadingDialog.show();
    }


    public void dismissLoading() {
        // The isAdded check skips dismissing once the fragment is no longer attached.
        if(isAdded() && loadingDialog != null){
            loadingDialog.dismiss();
        }
    }

    public void sendRequest(HttpRequest pHttpRequest, HttpCallback pHttpCallback, boolean pIsWait){
        // Same offline handling as BaseActivity: a toast and only onFinish; getActivity must be
        // non-null when this is called.
        if (AppUtils.isNetworkAvailable(getActivity())) {
            new HttpTask(getActivity()).execute(pHttpRequest, pHttpCallback,pIsWait);
        } else {
            StringUtils.showToast(getActivity().getApplicationContext(), R.string.common_network_break);
            if (pHttpCallback != null) {
                pHttpCallback.onFinish();
            }
        }
    }

}
