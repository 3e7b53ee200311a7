/*
 * Single-button settings screen: the logout button clears the user through UserHelper, shows a
 * toast and closes, and the toolbar up arrow also just closes the screen.
 */
package cn.pelravo.miaozhua.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import cn.pelravo.miaozhua.R;
import cn.pelravo.miaozhua.utils.ToastUtil;
import cn.pelravo.miaozhua.utils.UserHelper;

/**
 * 设置：退出登录。
 */
public class SettingsActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setupToolbar();
        findViewById(R.id.btn_settings_logout).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Only the logout button is registered, in onCreate; any other id is ignored.
        switch (view.getId()) {
            case R.id.btn_settings_logout:
                // Logout runs before the toast and finish, so the confirmation is shown only after
                // the call returns.
                UserHelper.logout(this);
                ToastUtil.show(this, "已退出登录");
                finish();
                break;
        }
    }

    protected void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Shows the up arrow, which onOptionsItemSelected handles as finish.
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                finish();
                return true;
        }

        // Other menu items go to the superclass.
        return super.onOptionsItemSelected(item);
    }
}
