/*
 * Shows a picker for game servers and reports the chosen one back to the platform. onCreate starts
 * the request through the injected action, and the requestSuccess or requestFail callback then
 * fills a grid and two shortcut buttons. One shortcut is the last server logged into, if it is
 * still listed; the other is the first server in the list. A grid tap or a shortcut tap goes
 * through callBackService. That method turns away any server whose status is not "0". Otherwise it
 * notifies the platform listener, saves the choice in three places and closes the screen.
 * setLandScape and setVertical size and place every view for each orientation.
 */
package com.velrito.efunfunplatformbasesdk.ui;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrito.core.Form;
import com.velrito.efunfunplatformbasesdk.action.VelritoServicesAction;
import com.velrito.efunfunplatformbasesdk.adapter.VelritoServiceListAdapter;
import com.velrito.efunfunplatformbasesdk.dto.VelritoServerInfo;
import com.velrito.efunfunplatformbasesdk.dto.VelritoUser;
import com.velrito.efunfunplatformbasesdk.dto.VelritoUserService;
import com.velrito.efunfunplatformbasesdk.util.VelritoBasePlatform;
import com.velrito.efunfunplatformbasesdk.util.VelritoLog;
import com.velrito.efunfunplatformbasesdk.util.VelritoUserServiceHelp;
import com.velrito.view.ResLoader;
import com.velrito.view.annotation.ActionInject;
import com.velrito.view.annotation.ContentViewInject;
import com.velrito.view.annotation.ViewInject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

@ContentViewInject(name = "velrito_services_layout", defType = "layout")
public class VelritoChangeServiceActivity extends VelritoBaseView {

    /**
     * The services request is sent from onCreate and again when the no-data view is tapped; both
     * callbacks call disLoading to clear the loading state shown before each request.
     */
    @ActionInject
    private VelritoServicesAction action;
    @ViewInject(name = "eff_layout_root")
    private RelativeLayout eff_layout_root;

    @ViewInject(name = "eff_services")
    private GridView services;

    /**
     * This view is also a retry button: onClick sends the request again when it is tapped.
     * requestFail enables it, and an empty list disables it so it ignores taps.
     */
    @ViewInject(name = "eff_service_no_data", onClick = "onClick")
    private TextView noData;

    @ViewInject(name = "eff_lately_login", onClick = "onClick")
    private TextView lateLyLogin;

    @ViewInject(name = "eff_recommend_service", onClick = "onClick")
    private TextView recommendService;

    @ViewInject(name = "eff_back", onClick = "onClick")
    private Button eff_back;

    @ViewInject(name = "eff_logo")
    private ImageView eff_logo;

    @ViewInject(name = "eff_service_text")
    private TextView title;

    @ViewInject(name = "eff_lately_login_tv")
    private TextView lateLyLoginTv;

    @ViewInject(name = "eff_recommend_service_tv")
    private TextView recommendServiceTv;

    @ViewInject(name = "eff_services_bg")
    private ImageView servicesGB;

    @ViewInject(name = "eff_title")
    private ImageView eff_title;

    @ViewInject(name = "eff_service_center")
    private RelativeLayout eff_service_center;

    private VelritoServiceListAdapter adapter;

    private VelritoUser user;

    private VelritoUserServiceHelp serviceHelp;

    private String TAG = this.getClass().getSimpleName();

    /**
     * Holds the list from the last successful response. The grid adapter is built on this same
     * list, so a grid position can be used directly as an index into it.
     */
    private ArrayList<VelritoServerInfo> serverInfos;

    /**
     * Target of the "last login" shortcut. Where possible it is swapped for the matching entry of
     * serverInfos, so a tap checks the freshly fetched status and notice text.
     */
    private VelritoServerInfo latelyServer;

    /**
     * Target of the "recommended" shortcut, always the first element of serverInfos.
     */
    private VelritoServerInfo recommendServer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The loading indicator and the request start before init() registers the grid listener
        // and before user is read from the intent.
        showLoading();
        action.getServices();
        init();
        // The login id of this user becomes part of the VelritoUserService record saved in
        // callBackService.
        user = getIntent().getParcelableExtra("userinfo");
        serviceHelp = new VelritoUserServiceHelp();
    }

    @Override
    public void requestSuccess(Form form) {
        disLoading();
        Map<String, Object> map = form.getData();
        String code = (String) map.get("code");
        // Any code other than the string "2000" counts as failure. Both shortcuts are disabled,
        // but noData keeps its current enabled state.
        if (!code.equals("2000")) {
            this.showToast(getResString("eff_get_service_fail"));
            this.noData.setVisibility(View.VISIBLE);
            this.services.setVisibility(View.GONE);
            lateLyLogin.setEnabled(false);
            recommendService.setEnabled(false);
        } else {
            serverInfos = (ArrayList<VelritoServerInfo>) map
                    .get("serverInfos");
            latelyServer = VelritoBasePlatform.getInstance().getLocalServerInfo(
                    this);
            // contains() and findIndex both match with VelritoServerInfo.equals, so the locally
            // stored server only needs to be equal to a listed one, not the same object.
            if (latelyServer != null && serverInfos.contains(latelyServer)) {
                // Example: if the stored server equals element 4, latelyServer becomes
                // serverInfos.get(4), and later status checks use that fetched object.
                int index = this.findIndex(serverInfos, latelyServer);
                if (index != -1)
                    latelyServer = serverInfos.get(index);
                lateLyLogin.setText(latelyServer.getName());
                lateLyLogin.setEnabled(true);
            }
            else {
                lateLyLogin.setEnabled(false);
                lateLyLogin.setText(getResString("eff_service_no_have"));
            }

            // The recommended server is simply element 0. For a list of 12 servers, the
            // recommended server is whichever one the response put first.
            if (serverInfos != null && serverInfos.size() > 0) {
                recommendService.setText(serverInfos.get(0).getName());
                recommendServer = serverInfos.get(0);
                recommendService.setEnabled(true);
            }else{
                recommendService.setEnabled(false);
                recommendService.setText(getResString("eff_service_no_have"));
                this.services.setVisibility(View.GONE);
                this.noData.setVisibility(View.VISIBLE);
                this.noData.setEnabled(false);
                // Returning here skips building the adapter, so the grid stays hidden and the
                // disabled no-data view is shown in its place.
                return;
            }

            // A new adapter is built on each successful response, which replaces whatever the grid
            // showed after an earlier retry.
            adapter = new VelritoServiceListAdapter(this, serverInfos);
            this.noData.setVisibility(View.GONE);
            services.setVisibility(View.VISIBLE);
            services.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 初始化：对服务器列表设置点击监听
     */
    @Override
    public void init() {

        services.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The position indexes serverInfos directly, which works because the adapter was
                // built from this same list in requestSuccess.
                callBackService(serverInfos.get(position));
            }
        });

    }

    @Override
    public void requestFail(Form form) {
        disLoading();
        this.showToast(getResString("eff_get_service_fail"));
        this.services.setVisibility(View.GONE);
        this.noData.setVisibility(View.VISIBLE);
        // Both shortcuts get the "none" text and are disabled, and noData is enabled so a tap
        // retries the request.
        lateLyLogin.setText(getResString("eff_service_no_have"));
        recommendService.setText(getResString("eff_service_no_have"));
        this.noData.setText(getResString("eff_get_service_fail"));
        this.noData.setEnabled(true);
        lateLyLogin.setEnabled(false);
        recommendService.setEnabled(false);
    }

    @Override
    public void setLandScape() {
        super.setLandScape();

        // Landscape sizes are given as fractional values, mostly paired as width and height,
        // followed by margins for each view.
        eff_layout_root.setBackground(ResLoader.getDrawable(this, "velrito_layout_bg_h"));
        this.su.setViewLayoutHeight(eff_title, 0.125f);

        this.su.setViewLayoutParams(eff_logo, 0.1828125f, 0.083333336f);
        this.su.setViewLayoutParams(eff_service_center, 0.8015625f, 0.6888889f);

        this.su.setViewLayoutMagin(this.eff_logo, 0.020833334f,
                su.Top);
        this.su.setViewLayoutMagin(this.eff_back, 0.1f,
                su.Right);
        this.su.setViewLayoutMagin(this.title, 0.15277778f,
                su.Top);
        this.su.setViewLayoutMagin(eff_service_center, 0.2638889f,
                su.Top);

        this.su.setViewLayoutParams(lateLyLogin, 0.2265625f, 0.10555556f);
        this.su.setViewLayoutParams(recommendService, 0.2265625f, 0.10555556f);
        this.su.setViewLayoutParams(servicesGB, 0.8125f, 0.45555556f);
        this.su.setViewLayoutParams(services, 0.746875f, 0.3611111f);

        this.su.setViewLayoutMagin(lateLyLoginTv, 0.0265625f, 0.027777778f, 0,
                0);
        this.su.setViewLayoutMagin(recommendServiceTv, 0.26875f, 0.027777778f,
                0, 0);

        this.su.setViewLayoutMagin(lateLyLogin, 0.0265625f, 0.10277778f, 0, 0);
        this.su.setViewLayoutMagin(recommendService, 0.26875f, 0.10277778f, 0,
                0);
        this.su.setViewLayoutMagin(servicesGB, 0.09375f, 0.5138889f, 0, 0);
        this.su.setViewLayoutMagin(services, 0.0265625f, 0.25833333f, 0, 0);

        // Landscape text sizes are in pixels and scale with su.getScreenHeight(). For example,
        // with a height of 720 the title is 0.06944445 × 720 ≈ 50 px and the smaller labels are
        // 0.036458336 × 720 ≈ 26 px.
        float userTextSize = 0.06944445f * su.getScreenHeight();
        this.title.setTextSize(TypedValue.COMPLEX_UNIT_PX, userTextSize);
        this.lateLyLoginTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.036458336f * su.getScreenHeight());
        this.recommendServiceTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.036458336f * su.getScreenHeight());
        this.lateLyLogin.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.036458336f * su.getScreenHeight());
        this.recommendService.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.036458336f * su.getScreenHeight());
        this.noData.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.036458336f * su.getScreenHeight());

        // Landscape shows three grid columns; portrait uses two.
        services.setNumColumns(3);
    }

    @Override
    public void setVertical() {
        super.setVertical();

        eff_layout_root.setBackground(ResLoader.getDrawable(this, "velrito_layout_bg_s"));
        this.su.setViewLayoutHeight(eff_title, 0.09375f);
        this.su.setViewLayoutParams(eff_logo, 0.3888889f, 0.0578125f);
        this.su.setViewLayoutParams(eff_service_center, 0.89166665f, 0.66875f);

        this.su.setViewLayoutMagin(this.eff_logo, 0.015625f,
                su.Top);
        this.su.setViewLayoutMagin(this.eff_back, 0.055555556f,
                su.Right);
        this.su.setViewLayoutMagin(this.title, 0.125f,
                su.Top);
        this.su.setViewLayoutMagin(eff_service_center, 0.203125f,
                su.Top);

        this.su.setViewLayoutParams(lateLyLogin, 0.3888889f, 0.0546875f);
        this.su.setViewLayoutParams(recommendService, 0.3888889f, 0.0546875f);
        this.su.setViewLayoutParams(servicesGB, 0.9388889f, 0.6359375f);
        this.su.setViewLayoutParams(services, 0.85555553f, 0.5109375f);

        this.su.setViewLayoutMagin(lateLyLoginTv, 0.013888889f, 0.0078125f, 0,
                0);
        this.su.setViewLayoutMagin(recommendServiceTv, 0.5138889f, 0.0078125f,
                0, 0);

        this.su.setViewLayoutMagin(lateLyLogin, 0.013888889f, 0.0625f, 0, 0);
        this.su.setViewLayoutMagin(recommendService, 0.46944445f, 0.0625f, 0,
                0);
        this.su.setViewLayoutMagin(servicesGB, 0.030555556f, 0.3296875f, 0, 0);
        this.su.setViewLayoutMagin(services, 0.013888889f, 0.1453125f, 0, 0);

        services.setNumColumns(2);

        // Portrait scales text by su.getScreenWidth() rather than height, with the same factors as
        // landscape.
        float userTextSize = 0.06944445f * su.getScreenWidth();
        this.title.setTextSize(TypedValue.COMPLEX_UNIT_PX, userTextSize);
        this.lateLyLoginTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.036458336f * su.getScreenWidth());
        this.recommendServiceTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.036458336f * su.getScreenWidth());
        this.lateLyLogin.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.036458336f * su.getScreenWidth());
        this.recommendService.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.036458336f * su.getScreenWidth());
        this.noData.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.036458336f * su.getScreenWidth());
    }

    public void onClick(View v) {
        if (v == lateLyLogin) {
            // The shortcut buttons are enabled only when their target was set, and a disabled view
            // does not deliver clicks.
            callBackService(latelyServer);
        } else if (v == recommendService) {
            callBackService(recommendServer);
        } else if (v == eff_back) {
            finish();
        } else if (v == noData) {
            // Retry reuses the same flow as the first load: show loading, then request the list
            // again.
            showLoading();
            action.getServices();
        }
    }

    private void callBackService(VelritoServerInfo serverInfo) {
        // Only status "0" is accepted. Any other status shows the server's own notice text if it
        // is non-empty, and otherwise the generic maintenance message; the screen then stays open.
        if (!"0".equals(serverInfo.getStatus())) {
            if (serverInfo.getNoticeAlt() != null && !serverInfo.getNoticeAlt().equals("")) {
                this.showToast(serverInfo.getNoticeAlt());
            }else {
                this.showToast(getResString("eff_service_maintenance"));
            }
        } else {
            // Accepting a server runs four steps: the platform listener is told of the change, the
            // platform stores the server, and the user/server record is saved through both
            // saveUserServer overloads.
            VelritoBasePlatform.getInstance().getServiceListener()
                    .changeSuccess(serverInfo);
            VelritoBasePlatform.getInstance().saveServerInfo(this, serverInfo);
            VelritoUserService server = new VelritoUserService(user.getLoginId(), serverInfo);
            serviceHelp.saveUserServer(this, server);
            // This overload can throw IOException. The failure is only logged, and the activity
            // still finishes with the other saves already done.
            try {
                serviceHelp.saveUserServer(server);
            } catch (IOException e) {
                VelritoLog.e(TAG, "save file fail!");
                e.printStackTrace();
            }
            this.finish();
        }
    }

    /**
     * Returns the position of the first element equal to server, scanning in order. It returns -1
     * for a null or empty list, a null server, or no match.
     */
    private int findIndex(ArrayList<VelritoServerInfo> infos, VelritoServerInfo server) {
        if (infos == null || infos.isEmpty() || server == null)
            return -1;
        for (int i = 0; i < infos.size(); i++) {
            if (infos.get(i).equals(server))
                return i;
        }
        return -1;
    }

}
