package cn.pelravo.miaozhua.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.pelravo.miaozhua.R;
import cn.pelravo.miaozhua.model.StoreProductOrder;
import cn.pelravo.miaozhua.net.RetrofitManager;
import cn.pelravo.miaozhua.service.StoreProductOrderService;
import cn.pelravo.miaozhua.utils.UserHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.schedulers.Schedulers;

/**
 * 当前用户的商城订单，点击进入订单详情。
 */
public class ShopOrderListActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    private ArrayAdapter<String> mAdapter;
    /**
     * 与列表行一一对应的订单 id
     */
    private final List<Integer> mOrderIds = new ArrayList<>();

    private AlertDialog mAlertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_order_list);
        setupToolbar();
        initView();
        loadData();
    }

    private void initView() {
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ListView listView = (ListView) findViewById(R.id.list_shop_orders);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);
    }

    private void loadData() {
        RetrofitManager.create(StoreProductOrderService.class)
                .getStoreProductOrdersByUserId(UserHelper.getUserId(this))
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        AlertDialog.Builder builder = new AlertDialog.Builder(ShopOrderListActivity.this);
                        builder.setMessage("卖力加载中...");
                        mAlertDialog = builder.create();
                        mAlertDialog.show();
                    }
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<StoreProductOrder>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        mAlertDialog.dismiss();
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(List<StoreProductOrder> orders) {
                        mAlertDialog.dismiss();
                        for (StoreProductOrder order : orders) {
                            mOrderIds.add(order.getId());
                            mAdapter.add(String.format(Locale.SIMPLIFIED_CHINESE, "%s  ￥%.2f",
                                    order.getProduct().getSubject(), order.getTotalFee().floatValue()));
                        }
                    }
                });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, ShopOrderDetail.class);
        intent.putExtra("orderId", mOrderIds.get(position).intValue());
        startActivity(intent);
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
        }

        return super.onOptionsItemSelected(item);
    }
}
