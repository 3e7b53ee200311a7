/*
 * Builds the home list from three product catalogues fetched in parallel, each row holding a
 * subject and price and paired with the Intent it opens. loadData shows one loading dialog, sets a
 * counter of three and subscribes to all three services; each RowsSubscriber appends its rows on
 * the main thread and then counts down, and the dialog closes when the count hits zero. Row order
 * follows the order in which replies arrive, not a fixed catalogue order. A tap starts the Intent
 * at the same index, and the user button opens UserActivity.
 */
package cn.pelravo.miaozhua.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.pelravo.miaozhua.R;
import cn.pelravo.miaozhua.model.BottledWaterProduct;
import cn.pelravo.miaozhua.model.DrivingCourseProduct;
import cn.pelravo.miaozhua.model.StoreProduct;
import cn.pelravo.miaozhua.net.RetrofitManager;
import cn.pelravo.miaozhua.service.BottledWaterProductService;
import cn.pelravo.miaozhua.service.DrivingCourseProductService;
import cn.pelravo.miaozhua.service.StoreProductService;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 首页：列出桶装水、商城商品与驾校课程，点击进入对应页面。
 */
public class MainActivity extends AppCompatActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

    private ArrayAdapter<String> mAdapter;
    /**
     * 与列表行一一对应：点击该行时打开的页面
     */
    private final List<Intent> mIntents = new ArrayList<>();

    private AlertDialog mAlertDialog;
    /**
     * 尚未返回的列表请求数，归零时关闭加载框
     */
    private int mPendingLoads;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setupToolbar();
        initView();
        loadData();
    }

    private void initView() {
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ListView listView = (ListView) findViewById(R.id.list_main_products);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);
        findViewById(R.id.btn_main_user).setOnClickListener(this);
    }

    private void loadData() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("卖力加载中...");
        mAlertDialog = builder.create();
        mAlertDialog.show();
        // One count per request below; each subscriber decrements it once, on its list or on its
        // error, so the dialog closes even if some catalogues fail.
        mPendingLoads = 3;

        // No doOnSubscribe is needed here because the dialog is already shown above, on the main
        // thread, before any request starts.
        RetrofitManager.create(BottledWaterProductService.class)
                .getBottledWaterProducts()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RowsSubscriber<BottledWaterProduct>() {
                    @Override
                    void row(BottledWaterProduct product) {
                        Intent intent = new Intent(MainActivity.this, BookBottledWaterActivity.class);
                        intent.putExtra("id", product.getId().intValue());
                        addRow(product.getSubject(), product.getPrice(), intent);
                    }
                });

        RetrofitManager.create(StoreProductService.class)
                .getStoreProducts()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RowsSubscriber<StoreProduct>() {
                    @Override
                    void row(StoreProduct product) {
                        Intent intent = new Intent(MainActivity.this, ItemDetailActivity.class);
                        // Store rows carry both the category id and the product id, while the
                        // other two kinds pass only "id".
                        intent.putExtra("categoryId", product.getCategoryId().intValue());
                        intent.putExtra("productId", product.getId().intValue());
                        addRow(product.getSubject(), product.getPrice(), intent);
                    }
                });

        RetrofitManager.create(DrivingCourseProductService.class)
                .getDrivingCourseProducts()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RowsSubscriber<DrivingCourseProduct>() {
                    @Override
                    void row(DrivingCourseProduct product) {
                        Intent intent = new Intent(MainActivity.this, EnrollDrivingSchoolActivity.class);
                        intent.putExtra("id", product.getId().intValue());
                        addRow(product.getSubject(), product.getPrice(), intent);
                    }
                });
    }

    /**
     * Appends to the adapter and mIntents together, keeping index i of one matching index i of the
     * other; a subject "Water" with price 12.5 shows as "Water  ￥12.50".
     */
    private void addRow(String subject, BigDecimal price, Intent intent) {
        mAdapter.add(String.format(Locale.SIMPLIFIED_CHINESE, "%s  ￥%.2f", subject, price.floatValue()));
        mIntents.add(intent);
    }

    private void loadFinished() {
        // Runs on the main thread for every subscriber because of observeOn, so the plain int
        // counter needs no locking.
        mPendingLoads--;
        if (mPendingLoads == 0) {
            mAlertDialog.dismiss();
        }
    }

    /**
     * 把一个商品列表逐行加入首页列表
     */
    private abstract class RowsSubscriber<T> extends Subscriber<List<T>> {
        /**
         * Called once per item, in list order, to build and add that item's row.
         */
        abstract void row(T item);

        @Override
        public void onCompleted() {
        }

        @Override
        public void onError(Throwable e) {
            // Counts down before logging so a failed catalogue still lets the dialog close once
            // the others finish.
            loadFinished();
            e.printStackTrace();
        }

        @Override
        public void onNext(List<T> items) {
            for (T item : items) {
                row(item);
            }
            // Counted once, after all rows of this list are added.
            loadFinished();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Relies on mIntents staying index-aligned with the adapter rows.
        startActivity(mIntents.get(position));
    }

    @Override
    public void onClick(View view) {
        // Only the user button is handled; other views fall through.
        switch (view.getId()) {
            case R.id.btn_main_user:
                startActivity(new Intent(this, UserActivity.class));
                break;
        }
    }

    protected void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }
}
