/*
 * Lists the addresses of the user id from UserHelper as one text row each, keeping mAddresses
 * index-aligned with the rows. onCreate reads the mode flag, wires the list and calls loadData,
 * which fetches on an IO thread behind a loading dialog and rebuilds both lists on the main
 * thread. The toolbar menu starts CreateAddressActivity for a result, and a RESULT_OK reply runs
 * loadData again so the new address appears.
 */
package cn.pelravo.miaozhua.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.pelravo.miaozhua.R;
import cn.pelravo.miaozhua.model.UserAddress;
import cn.pelravo.miaozhua.net.RetrofitManager;
import cn.pelravo.miaozhua.service.UserAddressService;
import cn.pelravo.miaozhua.utils.UserHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.schedulers.Schedulers;

/**
 * 当前用户的寝室地址。isChooseMode 为 true 时，点击一行把该地址（"address"）返回给调用者。
 */
public class AddressListActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    /**
     * Request code matched in onActivityResult; any other code or a cancelled result leaves the
     * list as is.
     */
    private static final int REQUEST_CREATE_ADDRESS = 0x41;

    private boolean mChooseMode;

    private ArrayAdapter<String> mAdapter;
    /**
     * 与列表行一一对应
     */
    private final List<UserAddress> mAddresses = new ArrayList<>();

    /**
     * Replaced by a new dialog on every loadData and dismissed in onNext or onError.
     */
    private AlertDialog mAlertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_list);
        setupToolbar();
        // A missing extra means false, so a plain launch only browses and taps do nothing.
        mChooseMode = getIntent().getBooleanExtra("isChooseMode", false);
        initView();
        loadData();
    }

    private void initView() {
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ListView listView = (ListView) findViewById(R.id.list_addresses);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);
    }

    private void loadData() {
        // The earlier subscribeOn(Schedulers.io()) runs the fetch off the main thread; the later
        // subscribeOn(mainThread) governs where doOnSubscribe runs, so the dialog is built and
        // shown on the main thread before the request starts.
        RetrofitManager.create(UserAddressService.class)
                .getUserAddressesByUserId(UserHelper.getUserId(this))
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        AlertDialog.Builder builder = new AlertDialog.Builder(AddressListActivity.this);
                        builder.setMessage("卖力加载中...");
                        mAlertDialog = builder.create();
                        mAlertDialog.show();
                    }
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<UserAddress>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the dialog closes and the rows from any earlier load stay.
                        mAlertDialog.dismiss();
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(List<UserAddress> userAddresses) {
                        mAlertDialog.dismiss();
                        // Clearing both lists first keeps a reload from duplicating rows and keeps
                        // index i pointing at the same address in each.
                        mAddresses.clear();
                        mAdapter.clear();
                        for (UserAddress address : userAddresses) {
                            mAddresses.add(address);
                            // Consignee and phone come first, separated by spaces; building 3 and
                            // room 201 would then end the row as "3栋201".
                            mAdapter.add(String.format(Locale.SIMPLIFIED_CHINESE, "%s %s %d栋%d",
                                    address.getConsignee(), address.getPhone(),
                                    address.getBuilding(), address.getRoom()));
                        }
                    }
                });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mChooseMode) {
            Intent data = new Intent();
            // The index matches the tapped row because mAddresses and the adapter are filled in
            // the same loop.
            data.putExtra("address", mAddresses.get(position));
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CREATE_ADDRESS && resultCode == RESULT_OK) {
            loadData();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_address_list, menu);
        return true;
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

        switch (id) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.action_address_list_create:
                // Started for a result so a successful create triggers a reload.
                startActivityForResult(new Intent(this, CreateAddressActivity.class), REQUEST_CREATE_ADDRESS);
                return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
