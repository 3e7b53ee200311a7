/*
 * Shows the app's About screen, with a toolbar whose home item closes the activity, the installed
 * version name, and three rows that share one click listener. Two rows copy a string resource to
 * the clipboard and confirm with a toast. The third row opens a dialog whose positive button
 * starts the dialer with a fixed tel: URI. onCreate must set the layout before initView looks up
 * the views.
 */
package cn.pelravo.miaozhua.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import cn.pelravo.miaozhua.R;
import cn.pelravo.miaozhua.utils.ToastUtil;

/**
 * 关于页面
 */
public class AboutActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView mTextAppVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // With the toolbar set as the action bar, its item clicks, including home, go to
        // onOptionsItemSelected.
        setSupportActionBar(toolbar);

        initView();
    }

    private void initView() {
        mTextAppVersion = (TextView) findViewById(R.id.text_app_version);

        // 联系我们
        findViewById(R.id.layout_contact_us).setOnClickListener(this);
        // 市场合作
        findViewById(R.id.layout_market_cooperation).setOnClickListener(this);
        // 产品交流群
        findViewById(R.id.layout_qq_group).setOnClickListener(this);

        // This must run after mTextAppVersion is found, since it writes to that view.
        setupAppVersion();
    }

    private void setupAppVersion() {
        final PackageManager manager = getPackageManager();
        try {
            // Flags 0 asks only for basic package data, which includes versionName. For example,
            // versionName 1.2.0 is shown as v1.2.0.
            final PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
            mTextAppVersion.setText("v" + info.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            // If the package is not found, the version label is hidden instead of being left
            // empty.
            mTextAppVersion.setVisibility(View.GONE);
        }
    }

    /**
     * toolbar 返回按钮
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue;
        // Returning true marks the home press as handled. Every other item goes to the default
        // handling.
        if (item.getItemId() == android.R.id.home) {
            finish();
            returnValue = true;
        } else
            returnValue = super.onOptionsItemSelected(item);

        return returnValue;
    }

    @Override
    public void onClick(View v) {
        final ClipboardManager clip = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        switch (v.getId()) {
            // 联系我们，复制 QQ
            case R.id.layout_contact_us:
                // The first argument is only the clip's label. The copied text is the second one,
                // the contact number resource.
                clip.setPrimaryClip(ClipData.newPlainText(getString(R.string.qq_number),
                        getString(R.string.app_contact_qq_number)));
                ToastUtil.show(this, R.string.qq_number_has_been_copied);
                break;
            // 产品交流群
            case R.id.layout_qq_group:
                clip.setPrimaryClip(ClipData.newPlainText(getString(R.string.qq_group_number),
                        getString(R.string.product_communication_qq_group_number)));
                ToastUtil.show(this, R.string.qq_group_number_has_been_copied);
                break;
            // 市场合作
            case R.id.layout_market_cooperation:
                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.market_cooperation));
                builder.setMessage(getString(R.string.market_cooperation_message));
                builder.setPositiveButton(getString(R.string.contact_us), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // ACTION_DIAL only fills in the dialer and does not place the call, so no
                        // call permission is needed.
                        final Intent intent = new Intent(Intent.ACTION_DIAL,
                                Uri.parse("tel:13800000000"));

                        startActivity(intent);
                    }
                });
                builder.show();

                break;
        }
    }
}
