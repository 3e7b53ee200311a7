/*
 * Generic screen for one kind of user order: a subclass supplies the fetch call, the detail screen
 * class and how to read id, subject and total fee from an order. onCreate sets up the toolbar and
 * list, then loadData fetches orders for the UserHelper user id on an IO thread while a dialog
 * shows, and on the main thread appends one row and one id per order. A tap opens the detail
 * screen with that row's id as "orderId".
 */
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
import cn.pelravo.miaozhua.utils.UserHelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.schedulers.Schedulers;

/**
 * 当前用户的一种订单的列表，点击进入订单详情。
 */
public abstract class OrderListActivity<T> extends AppCompatActivity implements AdapterView.OnItemClickListener {

    private ArrayAdapter<String> mAdapter;
    /**
     * 与列表行一一对应的订单 id
     */
    private final List<Integer> mOrderIds = new ArrayList<>();

    private AlertDialog mAlertDialog;

    /**
     * Called once per screen from loadData, which adds the threading and subscribes.
     */
    protected abstract Observable<List<T>> getOrdersByUserId(int userId);

    /**
     * Started on a row tap with an int "orderId" extra.
     */
    protected abstract Class<?> getOrderDetailClass();

    /**
     * Stored per row and unboxed on tap, so it must not be null.
     */
    protected abstract Integer getOrderId(T order);

    protected abstract String getSubject(T order);

    /**
     * Shown through floatValue with two decimals.
     */
    protected abstract BigDecimal getTotalFee(T order);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_list);
        setupToolbar();
        initView();
        loadData();
    }

    private void initView() {
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ListView listView = (ListView) findViewById(R.id.list_orders);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);
    }

    /**
     * The later subscribeOn(mainThread) decides where doOnSubscribe runs, so the dialog is created
     * on the main thread, while the earlier subscribeOn(Schedulers.io()) keeps the fetch itself
     * off it.
     */
    private void loadData() {
        getOrdersByUserId(UserHelper.getUserId(this))
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        AlertDialog.Builder builder = new AlertDialog.Builder(OrderListActivity.this);
                        builder.setMessage("卖力加载中...");
                        mAlertDialog = builder.create();
                        mAlertDialog.show();
                    }
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<T>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On error the dialog closes and the list stays empty.
                        mAlertDialog.dismiss();
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(List<T> orders) {
                        mAlertDialog.dismiss();
                        // Rows and ids are appended in server order at matching indexes; an empty
                        // list leaves the screen blank.
                        for (T order : orders) {
                            mOrderIds.add(getOrderId(order));
                            // For subject "Water" and fee 30 the row reads "Water  ￥30.00".
                            mAdapter.add(String.format(Locale.SIMPLIFIED_CHINESE, "%s  ￥%.2f",
                                    getSubject(order), getTotalFee(order).floatValue()));
                        }
                    }
                });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, getOrderDetailClass());
        // intValue unboxes the stored id so the extra is put as a primitive int.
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
                // The toolbar up arrow just closes this screen.
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
