/*
 * Shows one bottled-water order fetched by the id in the launching intent, lets the user cancel
 * it, and opens a customer-service chat prefilled with user and order details. onCreate binds the
 * views and reads the id, then loadData shows a progress dialog, runs the request on an IO thread
 * and, back on the main thread, either fills the views through updateView or disables cancelling.
 * A confirmed cancel goes to cancelOrder, which reloads the order after a successful response so
 * the status label and cancel button match the server again. Both requests are stored in
 * mSubscription, which onDestroy unsubscribes.
 */
package cn.pelravo.miaozhua.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.pelravo.miaozhua.R;
import cn.pelravo.miaozhua.model.BottledWaterOrder;
import cn.pelravo.miaozhua.model.User;
import cn.pelravo.miaozhua.net.NoBodyResponseEntity;
import cn.pelravo.miaozhua.net.RetrofitManager;
import cn.pelravo.miaozhua.service.BottledWaterOrderService;
import cn.pelravo.miaozhua.utils.ToastUtil;
import cn.pelravo.miaozhua.utils.UserHelper;

import com.meiqia.meiqiasdk.util.MQIntentBuilder;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;

import retrofit2.Response;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.schedulers.Schedulers;

public class BottledWaterOrderDetail extends AppCompatActivity implements View.OnClickListener {

    /**
     * Taken from the "orderId" extra; it is 0 when the extra is missing, and that 0 is still sent
     * to the server.
     */
    private int mOrderId;
    /**
     * Last order delivered by loadData; null until the first successful load, and read by
     * customerService.
     */
    private BottledWaterOrder mOrder;

    /**
     * Progress dialog of the latest request; each subscribe replaces it, so every dismiss call
     * acts on the newest one.
     */
    private AlertDialog mAlertDialog;
    /**
     * The request in flight, dropped when the screen is destroyed.
     */
    private Subscription mSubscription;

    private TextView mTextName;
    private TextView mTextPrice;
    private TextView mTextBookQuantity;
    private TextView mTextEmptyQuantity;
    private TextView mTextAddress;
    private TextView mTextTicketQuantity;
    private TextView mTextTotalFee;
    private TextView mTextCreatedAt;
    private TextView mTextStatus;
    /**
     * Starts enabled from the layout; updateView and a failed load disable it, and nothing in this
     * class enables it again.
     */
    private Button mBtnCancel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bottled_water_order_detail);
        setupToolbar();
        initView();
        // Read before loadData, because the request sends this id.
        mOrderId = getIntent().getIntExtra("orderId", 0);
        loadData();
    }

    private void loadData() {
        // In RxJava 1, doOnSubscribe runs on the scheduler of the next subscribeOn below it, here
        // the main thread, so the dialog is built on the UI thread. The earlier subscribeOn(io)
        // still moves the network call itself to an IO thread, and observeOn brings results back
        // to the main thread.
        mSubscription = RetrofitManager.create(BottledWaterOrderService.class)
                .getBottledWaterOrderById(UserHelper.getUserId(this), mOrderId)
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        // A default AlertDialog is cancelable, so Back closes it, but the request
                        // keeps running.
                        AlertDialog.Builder mBuilder = new AlertDialog.Builder(BottledWaterOrderDetail.this);
                        mBuilder.setMessage("卖力加载中...");
                        mAlertDialog = mBuilder.create();
                        mAlertDialog.show();
                    }
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BottledWaterOrder>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The views keep their layout defaults; the user is told, and an order
                        // that did not load can't be cancelled from here.
                        mAlertDialog.dismiss();
                        e.printStackTrace();
                        ToastUtil.show(BottledWaterOrderDetail.this, "加载失败");
                        mBtnCancel.setEnabled(false);
                    }

                    @Override
                    public void onNext(BottledWaterOrder bottledWaterOrder) {
                        mAlertDialog.dismiss();
                        // Stored before the views are filled so the chat button can send the order
                        // details.
                        mOrder = bottledWaterOrder;
                        updateView(bottledWaterOrder);
                    }
                });
    }

    /**
     * Fills every view from the order. Prices use floatValue with two decimals, so 12.5 shows as
     * "￥12.50". The address takes three lines: consignee, phone, then building and room joined by
     * a fixed character, so building 3 and room 402 become "3栋402".
     */
    private void updateView(BottledWaterOrder order) {
        mTextName.setText(order.getProduct().getSubject());
        mTextPrice.setText(String.format(Locale.SIMPLIFIED_CHINESE, "￥%.2f", order.getProduct().getPrice().floatValue()));
        mTextBookQuantity.setText(String.format(Locale.SIMPLIFIED_CHINESE, "%d", order.getBookQuantity()));
        mTextEmptyQuantity.setText(String.format(Locale.SIMPLIFIED_CHINESE, "%d", order.getEmptyQuantity()));
        mTextAddress.setText(String.format(Locale.SIMPLIFIED_CHINESE, "%s\n%s\n%d栋%d", order.getAddress().getConsignee(), order.getAddress().getPhone(), order.getAddress().getBuilding(), order.getAddress().getRoom()));
        mTextTicketQuantity.setText(String.format(Locale.SIMPLIFIED_CHINESE, "%d", order.getTicketQuantity()));
        mTextTotalFee.setText(String.format(Locale.SIMPLIFIED_CHINESE, "￥%.2f", order.getTotalFee().floatValue()));

        // SimpleDateFormat formats in the device's default time zone; the locale affects only the
        // symbols it uses.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        mTextCreatedAt.setText(format.format(order.getCreatedAt()));

        // Statuses 0 and 1 leave the cancel button as it was. Statuses 2 to 5 show their label and
        // disable cancelling. For example, status 3 after a successful cancel shows its label and
        // greys out the button.
        switch (order.getStatus()) {
            case 0:
                mTextStatus.setVisibility(View.VISIBLE);
                mTextStatus.setText("未支付");
                break;
            case 1:
                mTextStatus.setVisibility(View.VISIBLE);
                mTextStatus.setText("待送达");
                break;
            case 2:
                mTextStatus.setVisibility(View.VISIBLE);
                mTextStatus.setText("已送达");
                mBtnCancel.setEnabled(false);
                break;
            case 3:
                mTextStatus.setVisibility(View.VISIBLE);
                mTextStatus.setText("已取消");
                mBtnCancel.setEnabled(false);
                break;
            case 4:
                mTextStatus.setVisibility(View.VISIBLE);
                mTextStatus.setText("待处理");
                mBtnCancel.setEnabled(false);
                break;
            case 5:
                mTextStatus.setVisibility(View.VISIBLE);
                mTextStatus.setText("已退款");
                mBtnCancel.setEnabled(false);
                break;
            // Any other code, such as 7, hides the status label and still blocks cancelling.
            default:
                mTextStatus.setVisibility(View.GONE);
                mBtnCancel.setEnabled(false);
        }
    }

    private void initView() {
        mTextName = (TextView) findViewById(R.id.text_bottled_water_order_detail_name);
        mTextPrice = (TextView) findViewById(R.id.text_bottled_water_order_detail_price);
        mTextBookQuantity = (TextView) findViewById(R.id.text_bottled_water_order_detail_book_quantity);
        mTextEmptyQuantity = (TextView) findViewById(R.id.text_bottled_water_order_detail_empty_quantity);
        mTextAddress = (TextView) findViewById(R.id.text_bottled_water_order_detail_address);
        mTextTicketQuantity = (TextView) findViewById(R.id.text_bottled_water_order_detail_ticket_quantity);
        mTextCreatedAt = (TextView) findViewById(R.id.text_bottled_water_order_detail_created_at);
        mTextStatus = (TextView) findViewById(R.id.text_bottled_water_order_detail_status);
        mTextTotalFee = (TextView) findViewById(R.id.text_bottled_water_order_detail_total_fee);
        mBtnCancel = (Button) findViewById(R.id.btn_cancel_order);
        mBtnCancel.setOnClickListener(this);
        // This button has no field; onClick tells it apart by its view id.
        findViewById(R.id.btn_customer_service).setOnClickListener(this);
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
            // The toolbar's up arrow simply closes this screen.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks from any other view id do nothing.
        switch (v.getId()) {
            case R.id.btn_cancel_order:
                showCancelDialog();
                break;
            case R.id.btn_customer_service:
                customerService();
                break;
        }
    }

    /**
     * Only the positive button goes on to cancelOrder; the negative listener is empty and just
     * lets the dialog close.
     */
    private void showCancelDialog() {
        android.support.v7.app.AlertDialog.Builder mBuilder = new android.support.v7.app.AlertDialog.Builder(this);
        mBuilder.setTitle("提示");
        mBuilder.setMessage("确认取消该订单？");
        mBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                cancelOrder();
            }
        });
        mBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        mBuilder.show();
    }

    /**
     * Replaces mSubscription with the cancel request. On success, loadData replaces it again with
     * the reload.
     */
    private void cancelOrder() {
        mSubscription = RetrofitManager.create(BottledWaterOrderService.class)
                .cancelBottledWaterOrder(UserHelper.getUserId(this), mOrderId)
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        AlertDialog.Builder mBuilder = new AlertDialog.Builder(BottledWaterOrderDetail.this);
                        mBuilder.setMessage("卖力加载中...");
                        mAlertDialog = mBuilder.create();
                        mAlertDialog.show();
                    }
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Response<NoBodyResponseEntity>>() {
                    @Override
                    public void onCompleted() {
                    }

                    // Called for network or conversion failures. A non-2xx HTTP status arrives in
                    // onNext, because the result type wraps the Retrofit Response.
                    @Override
                    public void onError(Throwable e) {
                        mAlertDialog.dismiss();
                        e.printStackTrace();
                        ToastUtil.show(BottledWaterOrderDetail.this, "取消订单出错");
                    }

                    @Override
                    public void onNext(Response<NoBodyResponseEntity> response) {
                        mAlertDialog.dismiss();
                        // isSuccessful means a 2xx status. Reloading refreshes the status, so a
                        // cancelled order then reaches updateView's disabling branch.
                        if (response.isSuccessful()) {
                            loadData();
                        } else {
                            ToastUtil.show(BottledWaterOrderDetail.this, "取消订单出错");
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Only the request stored last is unsubscribed. After this, its callbacks no longer
        // dismiss dialogs or touch views.
        if (mSubscription != null) {
            mSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    /**
     * Builds the client info for the chat screen. A logged-out user (null) gets the chat with no
     * info at all. For a logged-in user, the order entries are added only once mOrder is set. The
     * status goes as its raw number, and the total fee as the string form of getTotalFee().
     */
    private void customerService() {
        HashMap<String, String> clientInfo = new HashMap<>();

        User user = UserHelper.getCurrentUser(this);

        if (user != null) {
            clientInfo.put("name", user.getUsername());
            clientInfo.put("tel", user.getMobilePhoneNumber());
            // The order may not be loaded yet (or loading failed)
            if (mOrder != null) {
                clientInfo.put("名称", mOrder.getProduct().getSubject());
                clientInfo.put("预订数量", "" + mOrder.getBookQuantity());
                clientInfo.put("空桶数量", "" + mOrder.getEmptyQuantity());
                clientInfo.put("使用水票", "" + mOrder.getTicketQuantity());
                clientInfo.put("地址", mOrder.getAddress().getBuilding() + "栋" + mOrder.getAddress().getRoom());
                clientInfo.put("总计", "" + mOrder.getTotalFee());
                clientInfo.put("订单号", "" + mOrder.getId());
                clientInfo.put("订单状态", "" + mOrder.getStatus());
            }
            // Added for every logged-in user, whether or not the order loaded.
            clientInfo.put("source", "订单详情");

            // The chat SDK's builder produces the intent that opens its conversation screen with
            // this info attached.
            Intent intent = new MQIntentBuilder(this).setClientInfo(clientInfo).build();
            startActivity(intent);
        } else {
            Intent intent = new MQIntentBuilder(this).build();
            startActivity(intent);
        }
    }
}
