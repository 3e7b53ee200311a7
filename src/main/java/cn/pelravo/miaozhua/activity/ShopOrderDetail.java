/*
 * Shows the details of one store product order. onCreate sets up the toolbar and looks up the text
 * views, then reads the order id from the "orderId" extra and starts loadOrderDetail. That request
 * fetches the order for the current user. A loading dialog that can't be cancelled stays up until
 * onNext or onError dismisses it, and onNext passes the order to updateView. initView must run
 * before the request starts because updateView writes into the views it finds. mSubscription keeps
 * the request so onDestroy can drop it.
 */
package cn.pelravo.miaozhua.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import cn.pelravo.miaozhua.R;
import cn.pelravo.miaozhua.model.StoreProductOrder;
import cn.pelravo.miaozhua.net.RetrofitManager;
import cn.pelravo.miaozhua.service.StoreProductOrderService;
import cn.pelravo.miaozhua.utils.ToastUtil;
import cn.pelravo.miaozhua.utils.UserHelper;

import java.text.SimpleDateFormat;
import java.util.Locale;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.schedulers.Schedulers;

public class ShopOrderDetail extends AppCompatActivity {

    private TextView mTextOrderName;
    private TextView mTextPrice;
    private TextView mTextQuantity;
    private TextView mTextAddress;
    private TextView mTextCreatedAt;
    private TextView mTextPayChannel;
    private TextView mTextTotalFee;

    private int mOrderId;

    private StoreProductOrder mOrder;

    private AlertDialog mAlertDialog;
    /**
     * The request in flight, dropped when the screen is destroyed.
     */
    private Subscription mSubscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_order_detail);
        setupToolbar();
        initView();
        // When the extra is missing the id is 0, and the request is still sent with that id.
        mOrderId = getIntent().getIntExtra("orderId", 0);
        loadOrderDetail();
    }

    private void loadOrderDetail() {
        // The first subscribeOn puts the network call on the IO scheduler. The later
        // subscribeOn(mainThread) makes the doOnSubscribe action run on the main thread, which
        // building and showing the dialog needs. observeOn delivers onNext and onError on the main
        // thread so they can touch views.
        mSubscription = RetrofitManager.create(StoreProductOrderService.class)
                .getStoreProductOrderById(UserHelper.getUserId(this), mOrderId)
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        AlertDialog.Builder builder = new AlertDialog.Builder(ShopOrderDetail.this);
                        builder.setMessage("卖力加载中...");
                        builder.setCancelable(false);
                        // mAlertDialog is assigned here. It must exist before onNext or onError
                        // calls dismiss on it.
                        mAlertDialog = builder.create();
                        mAlertDialog.show();
                    }
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<StoreProductOrder>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Dismissing first keeps the dialog from staying up forever when the
                        // request fails. The fields stay empty, and the user is told.
                        mAlertDialog.dismiss();
                        e.printStackTrace();
                        ToastUtil.show(ShopOrderDetail.this, "加载失败");
                    }

                    @Override
                    public void onNext(StoreProductOrder storeProductOrder) {
                        // The dialog is dismissed before the views are filled. mOrder keeps the
                        // loaded order on the activity.
                        mAlertDialog.dismiss();
                        mOrder = storeProductOrder;
                        updateView(storeProductOrder);
                    }
                });
    }

    private void updateView(StoreProductOrder storeProductOrder) {
        mTextOrderName.setText(storeProductOrder.getProduct().getSubject());
        // The price becomes a float and shows with two decimals after a yuan sign, so 12.5 shows
        // as "￥12.50".
        mTextPrice.setText(String.format(Locale.SIMPLIFIED_CHINESE, "￥%.2f", storeProductOrder.getProduct().getPrice().floatValue()));
        mTextQuantity.setText(String.format(Locale.SIMPLIFIED_CHINESE, "%d", storeProductOrder.getQuantity()));
        // Three lines: consignee, phone, then building and room joined by "栋". Building 3 and room
        // 402 give "3栋402". %d needs both values to be integer types.
        mTextAddress.setText(String.format(Locale.SIMPLIFIED_CHINESE,
                "%s\n%s\n%d栋%d",
                storeProductOrder.getAddress().getConsignee(),
                storeProductOrder.getAddress().getPhone(),
                storeProductOrder.getAddress().getBuilding(),
                storeProductOrder.getAddress().getRoom()));
        mTextTotalFee.setText(String.format(Locale.SIMPLIFIED_CHINESE, "￥%.2f", storeProductOrder.getTotalFee().floatValue()));
        // The pattern uses a 24-hour clock with seconds. A new formatter is made on each call, so
        // no instance is shared.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        mTextCreatedAt.setText(simpleDateFormat.format(storeProductOrder.getCreatedAt()));
    }

    private void initView() {
        mTextOrderName = (TextView) findViewById(R.id.text_store_order_detail_name);
        mTextPrice = (TextView) findViewById(R.id.text_store_order_detail_price);
        mTextQuantity = (TextView) findViewById(R.id.text_store_order_detail_quantity);
        mTextAddress = (TextView) findViewById(R.id.text_store_order_detail_address);
        mTextCreatedAt = (TextView) findViewById(R.id.text_store_order_detail_created_at);
        mTextPayChannel = (TextView) findViewById(R.id.text_store_order_detail_pay_channel);
        mTextTotalFee = (TextView) findViewById(R.id.text_store_order_detail_total_fee);
    }

    @Override
    protected void onDestroy() {
        // Unsubscribing stops the Subscriber's callbacks from dismissing the dialog or writing to
        // views after the screen is destroyed.
        if (mSubscription != null) {
            mSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    protected void setupToolbar() {
        // The layout must contain a view with id toolbar. It becomes the action bar, and its up
        // arrow is handled in onOptionsItemSelected.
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
            // The up arrow closes the screen. Returning true marks the item as handled, so super
            // isn't called.
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
