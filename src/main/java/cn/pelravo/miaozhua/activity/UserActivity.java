/*
 * Profile menu screen. Each row in the layout is registered with this activity as its click
 * listener, and onClick routes the tap by view id. The order list and address list rows pass
 * through a login check: a signed-out user is sent to SignInActivity instead. The update row asks
 * the update SDK and shows its update UI only when newer info comes back. Feedback, customer
 * service, settings and about open without a login check.
 */
package cn.pelravo.miaozhua.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import cn.pelravo.miaozhua.R;
import cn.pelravo.miaozhua.utils.ToastUtil;
import cn.pelravo.miaozhua.utils.UserHelper;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.baidu.autoupdatesdk.AppUpdateInfo;
import com.baidu.autoupdatesdk.AppUpdateInfoForInstall;
import com.baidu.autoupdatesdk.BDAutoUpdateSDK;
import com.baidu.autoupdatesdk.CPCheckUpdateCallback;
import com.baidu.autoupdatesdk.UICheckUpdateCallback;
import com.meiqia.meiqiasdk.util.MQIntentBuilder;

public class UserActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user);
        setupToolbar();

        // Every id here must exist in activity_user, because findViewById returns null for a
        // missing id and the setOnClickListener call would then throw.
        findViewById(R.id.layout_bottled_water_order_list).setOnClickListener(this);
        findViewById(R.id.layout_shop_order_list).setOnClickListener(this);
        findViewById(R.id.layout_driving_school_course_order_list).setOnClickListener(this);
        findViewById(R.id.layout_profile_settings).setOnClickListener(this);
        findViewById(R.id.layout_profile_feedback).setOnClickListener(this);
        findViewById(R.id.layout_profile_customer_service).setOnClickListener(this);
        findViewById(R.id.layout_profile_about).setOnClickListener(this);
        findViewById(R.id.layout_check_update).setOnClickListener(this);
        findViewById(R.id.layout_address_list).setOnClickListener(this);
    }

    protected void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // After finish, the return value still comes from super rather than true.
        switch (id) {
            case android.R.id.home:
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        // Assigned only in the branches that open one of this app's activities by class.
        Class nextClass;

        switch (view.getId()) {
            case R.id.layout_bottled_water_order_list:
                // SignInActivity finishes itself after a successful login, so the user comes back
                // to this screen and taps the row again to reach the list. The same check repeats
                // for the other three gated rows.
                if (!UserHelper.isLogin(UserActivity.this)) {
                    nextClass = SignInActivity.class;
                    startActivity(new Intent(UserActivity.this, nextClass));
                } else {
                    nextClass = BottledWaterOrderListActivity.class;
                    startActivity(new Intent(UserActivity.this, nextClass));
                }
                break;
            case R.id.layout_shop_order_list:
                if (!UserHelper.isLogin(UserActivity.this)) {
                    nextClass = SignInActivity.class;
                    startActivity(new Intent(UserActivity.this, nextClass));
                } else {
                    nextClass = ShopOrderListActivity.class;
                    startActivity(new Intent(UserActivity.this, nextClass));
                }
                break;
            case R.id.layout_driving_school_course_order_list:
                if (!UserHelper.isLogin(UserActivity.this)) {
                    nextClass = SignInActivity.class;
                    startActivity(new Intent(UserActivity.this, nextClass));
                } else {
                    nextClass = DrivingSchoolCourseOrderListActivity.class;
                    startActivity(new Intent(UserActivity.this, nextClass));
                }
                break;
            case R.id.layout_address_list:
                if (!UserHelper.isLogin(UserActivity.this)) {
                    nextClass = SignInActivity.class;
                    startActivity(new Intent(UserActivity.this, nextClass));
                } else {
                    nextClass = AddressListActivity.class;
                    startActivity(new Intent(UserActivity.this, nextClass));
                }
                break;
            case R.id.layout_check_update:
                // The callback treats a null appUpdateInfo as no newer version and only shows a
                // toast. Otherwise uiUpdateAction hands over to the SDK's own update UI, whose
                // completion callback is empty.
                BDAutoUpdateSDK.cpUpdateCheck(this, new CPCheckUpdateCallback() {
                    @Override
                    public void onCheckUpdateCallback(AppUpdateInfo appUpdateInfo, AppUpdateInfoForInstall appUpdateInfoForInstall) {
                        if (appUpdateInfo == null) {
                            ToastUtil.show(UserActivity.this, "已经是最新版本");
                        } else {
                            BDAutoUpdateSDK.uiUpdateAction(UserActivity.this, new UICheckUpdateCallback() {
                                @Override
                                public void onCheckComplete() {
                                }
                            });
                        }
                    }
                });
                break;
            case R.id.layout_profile_feedback:
                FeedbackAPI.openFeedbackActivity(this);
                break;
            case R.id.layout_profile_customer_service:
                // The intent is built by the customer-service SDK's builder rather than by naming
                // an activity class here.
                Intent intent = new MQIntentBuilder(this).build();
                startActivity(intent);
                break;
            case R.id.layout_profile_settings:
                // Settings and about need no login, so they start directly.
                nextClass = SettingsActivity.class;
                startActivity(new Intent(UserActivity.this, nextClass));
                break;
            case R.id.layout_profile_about:
                nextClass = AboutActivity.class;
                startActivity(new Intent(UserActivity.this, nextClass));
                break;
        }
    }
}
