/*
 * Standalone phone-support screen that fetches the support phone list as soon as it is created and
 * lets the user call one of the numbers. onCreate shows a spinner and calls action.getCsPhone.
 * requestSuccess fills the layout's ListView through a VelritoCsPhoneAdapter, or, when no IMEI is
 * available, shows the numbers as text in an alert whose button closes the screen. Any reply other
 * than a successful type 20, and any failure, ends the activity, and onItemClick finishes after
 * every tap.
 */
package com.velrito.efunfunplatformbasesdk.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.velrito.core.Form;
import com.velrito.efunfunplatformbasesdk.action.VelritoCsPhoneAction;
import com.velrito.efunfunplatformbasesdk.adapter.VelritoCsPhoneAdapter;
import com.velrito.efunfunplatformbasesdk.dto.VelritoCsPhoneInfo;
import com.velrito.efunfunplatformbasesdk.util.VelritoSDKUtil;
import com.velrito.view.annotation.ActionInject;
import com.velrito.view.annotation.ContentViewInject;
import com.velrito.view.annotation.ViewInject;

import java.util.ArrayList;

/**
 * 客服电话列表
 */
@ContentViewInject(defType = "layout", name = "velrito_cs_phone")
public class VelritoCsPhoneActivity extends VelritoBaseView implements AdapterView.OnItemClickListener {

    @ViewInject(defType = "id", name = "eff_cs_phone_list")
    private ListView phoneView;

    @ActionInject
    private VelritoCsPhoneAction action;
    private VelritoCsPhoneAdapter adapter;
    /**
     * Phone entries from the reply, with a cancel row appended before the adapter is built.
     */
    private ArrayList<VelritoCsPhoneInfo> list;
    @ViewInject(defType = "id", name = "eff_phone_text_root")
    private RelativeLayout rootView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showLoading();
        action.getCsPhone();
    }

    @Override
    public void requestSuccess(Form form) {
        disLoading();
        if (form.isSuccess() && form.getRequestType() == 20) {
            // 获取电话列表
            if (form.getData() != null) {
                if (form.getData().get("cslist") != null) {
                    list = (ArrayList<VelritoCsPhoneInfo>) form.getData().get("cslist");
                    String imei = VelritoSDKUtil.getIMEI(VelritoCsPhoneActivity.this);
                    // No IMEI is taken to mean dialing is unavailable; the text alert replaces the
                    // list, and its button also finishes the screen.
                    if (imei == null || "".equals(imei)) {
                        // 无法拨号时以文字显示电话列表
                        StringBuffer s = new StringBuffer();
                        // Each entry becomes an "area:number\n" line for the eff_no_phone message.
                        for (VelritoCsPhoneInfo i : list) {
                            s.append(i.getArea());
                            s.append(":");
                            s.append(i.getPhoneNumner());
                            s.append("\n");
                        }

                        AlertDialog.Builder builder = new AlertDialog.Builder(VelritoCsPhoneActivity.this);
                        builder.setTitle(getResString("velrito_hint"));
                        builder.setMessage(String.format(getResString("eff_no_phone"), s.toString()));
                        builder.setIcon(getVelritoResIdForDrawable("eff_logo"));
                        builder.setNegativeButton(getResString("velrito_retry"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dissAlertDialog();
                                finish();
                            }
                        });
                        builder.create().show();
                        return;
                    }
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    lp.addRule(RelativeLayout.CENTER_IN_PARENT);
                    phoneView.setLayoutParams(lp);
                    // The appended cancel row has an empty number, which onItemClick treats as
                    // close without dialing.
                    VelritoCsPhoneInfo info = new VelritoCsPhoneInfo();
                    info.setArea(getResString("velrito_canel"));
                    info.setPhoneNumner("");
                    list.add(info);
                    adapter = new VelritoCsPhoneAdapter(this, su.getScreenHeight(), su.getScreenWidth(), list);
                    phoneView.setAdapter(adapter);
                    phoneView.setOnItemClickListener(this);
                    phoneView.setVisibility(View.VISIBLE);
                    adapter.notifyDataSetChanged();
                }
            }
        } else {
            // Unsuccessful or unexpected reply types close the screen instead of leaving an empty
            // list.
            finish();
        }
    }

    @Override
    public void requestFail(Form form) {
        disLoading();
        showToast(getResString("velrito_network_fail"));
        finish();
    }

    @Override
    public void setLandScape() {
        super.setLandScape();
    }

    @Override
    public void setVertical() {
        super.setVertical();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row is read from the adapter, so the appended cancel row resolves like any other
        // row.
        VelritoCsPhoneInfo info = (VelritoCsPhoneInfo) adapter.getItem(position);
        String number = info.getPhoneNumner();
        // Only a non-empty number is dialed via ACTION_CALL, which needs CALL_PHONE; the screen
        // finishes either way.
        if (!"".equals(number)) {
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
            startActivity(intent);
        }
        finish();
    }

}
