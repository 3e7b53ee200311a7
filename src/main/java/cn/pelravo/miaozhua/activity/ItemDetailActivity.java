/*
 * Shows one store product, lets a logged-in user pick a quantity and a delivery address, then
 * creates an order and pays it through the Alipay SDK. Loading runs as a chain: the product
 * request fills the views and then asks for the user's addresses, taking the first one as the
 * default. Paying is also a chain: the create request yields an order id, the channel dialog leads
 * to a payment-info request, and the SDK call runs on a worker thread and posts its result to
 * mHandler. A success status is then sent back to the server for validation before the order
 * detail screen opens. The network calls run on the io scheduler with their progress dialogs shown
 * on the main thread, and they share mAlertDialog, mOrderId and the fee fields.
 */
package cn.pelravo.miaozhua.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.pelravo.miaozhua.R;
import cn.pelravo.miaozhua.alipay.AlipayOrderInfo;
import cn.pelravo.miaozhua.alipay.AlipaySyncPayResult;
import cn.pelravo.miaozhua.model.StoreProduct;
import cn.pelravo.miaozhua.model.StoreProductOrder;
import cn.pelravo.miaozhua.model.UserAddress;
import cn.pelravo.miaozhua.net.NoBodyResponseEntity;
import cn.pelravo.miaozhua.net.RetrofitManager;
import cn.pelravo.miaozhua.service.StoreProductOrderService;
import cn.pelravo.miaozhua.service.StoreProductService;
import cn.pelravo.miaozhua.service.UserAddressService;
import cn.pelravo.miaozhua.utils.ToastUtil;
import cn.pelravo.miaozhua.utils.UserHelper;

import com.alipay.sdk.app.PayTask;

import java.math.BigDecimal;
import java.util.List;
import java.util.Locale;

import retrofit2.Response;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.schedulers.Schedulers;

public class ItemDetailActivity extends AppCompatActivity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {
    /**
     * Value of Message.what that marks an Alipay result posted from the payment thread to
     * mHandler.
     */
    private static final int ALIPAY_RESULT_FLAG = 0x33;
    /**
     * Request code passed to startActivityForResult by chooseAddress and matched again in
     * onActivityResult.
     */
    private static final int REQUEST_CHOOSE_ADDRESS = 0x22;
    /**
     * Both ids come from the starting Intent's extras and default to 0 when absent; together they
     * select the product to fetch.
     */
    private int mCategoryId;
    private int mProductId;
    private StoreProduct mStoreProduct;
    private TextView mTextName, mTextDesc, mTextAddress;
    private RadioGroup mRGBuyQuantity;
    private TextView mTextFeeDetail, mTextTotalFee;
    /**
     * Set only by onCheckedChanged, to a value from 1 to 4; it stays 0 until a quantity button is
     * checked.
     */
    private int mBuyQuantity;
    /**
     * Price times quantity, recomputed on every quantity change and sent with the order as its
     * total fee.
     */
    private BigDecimal mTotalFee;
    /**
     * One dialog slot shared by every request: each doOnSubscribe replaces it with a new dialog,
     * and the callbacks dismiss whichever one it holds at that moment.
     */
    private AlertDialog mAlertDialog;
    /**
     * Delivery address for the order; it is null until the first saved address loads or one is
     * picked, and createOrder refuses to go on while it is null.
     */
    private UserAddress mUserAddress;
    /**
     * Order id parsed from the create response, then used by the payment-info and validation
     * requests and passed to the order detail screen.
     */
    private int mOrderId;
    /**
     * Index chosen in the pay channel dialog; it starts at 0, matching the item preselected there.
     */
    private int mPayChannel;

    /**
     * Built with no Looper argument, so it binds to the thread that constructs the activity, the
     * main thread, which lets the payment thread hand its result back to the UI.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ALIPAY_RESULT_FLAG:
                    // The raw string from PayTask.pay is parsed into a status and a result before
                    // anything is shown.
                    String rawPayResult = (String) msg.obj;
                    AlipaySyncPayResult syncPayResult = new AlipaySyncPayResult(rawPayResult);
                    showPayResultDialog(syncPayResult);
                    break;
                default:break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item_detail);
        setupToolbar();
        initView();
        mCategoryId = getIntent().getIntExtra("categoryId", 0);
        mProductId = getIntent().getIntExtra("productId", 0);
        // Runs after initView, so the views exist when the response fills them.
        loadItemDetail();
    }

    private void loadItemDetail() {
        // The first subscribeOn puts the request on the io scheduler; the later
        // subscribeOn(mainThread) is the one doOnSubscribe runs on, so the dialog is built on the
        // UI thread, and observeOn delivers the callbacks there too. Every request in this
        // activity uses the same pattern.
        RetrofitManager.create(StoreProductService.class).getStoreProductById(mCategoryId, mProductId)
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        AlertDialog.Builder builder = new AlertDialog.Builder(ItemDetailActivity.this);
                        builder.setMessage("卖力加载中...");
                        mAlertDialog = builder.create();
                        // The dialog cannot be cancelled and stays shown through the address
                        // request that follows; loadUserDefaultAddress is what dismisses it.
                        mAlertDialog.setCancelable(false);
                        mAlertDialog.show();
                    }
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<StoreProduct>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Without its product the screen can't work, so it closes.
                        mAlertDialog.dismiss();
                        ToastUtil.show(ItemDetailActivity.this, "加载失败");
                        finish();
                    }

                    @Override
                    public void onNext(StoreProduct storeProduct) {
                        // Must be assigned before updateProductView, because checking a quantity
                        // button leads to calculateTotalFee, which reads the price from it.
                        mStoreProduct = storeProduct;
                        updateProductView();
                        // Addresses are fetched only after the product arrives, so the one loading
                        // dialog covers both requests.
                        loadUserDefaultAddress();
                    }
                });
    }

    private void loadUserDefaultAddress() {
        // Its doOnSubscribe does nothing, because the dialog opened by loadItemDetail is still
        // showing.
        RetrofitManager.create(UserAddressService.class).getUserAddressesByUserId(UserHelper.getUserId(this))
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {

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
                        // A failed address load only closes the dialog; the address view keeps its
                        // layout text and the user can still pick an address.
                        mAlertDialog.dismiss();
                    }

                    @Override
                    public void onNext(List<UserAddress> userAddresses) {
                        mAlertDialog.dismiss();
                        // An empty list leaves mUserAddress null, so paying will ask for an
                        // address; otherwise the first entry becomes the default.
                        if (!userAddresses.isEmpty()) {
                            mUserAddress = userAddresses.get(0);
                            updateAddressView();
                        }
                    }
                });
    }

    private void updateAddressView() {
        if (mUserAddress != null) {
            // Three lines: consignee, phone, then building and room, so building 5 and room 302
            // give "5栋302" on the last line.
            mTextAddress.setText(String.format(Locale.SIMPLIFIED_CHINESE, "%s\n%s\n%d栋%d",
                    mUserAddress.getConsignee(),
                    mUserAddress.getPhone(),
                    mUserAddress.getBuilding(),
                    mUserAddress.getRoom()
            ));
        } else {
            // With no address, the prompt to choose one is shown instead.
            mTextAddress.setText(String.format(Locale.SIMPLIFIED_CHINESE, "%s", "选择寝室地址"));
        }
    }

    private void updateProductView() {
        mTextName.setText(mStoreProduct.getSubject());
        mTextDesc.setText(mStoreProduct.getBody());

        // When the selection changes, checking the first quantity button fires onCheckedChanged,
        // which sets mBuyQuantity to 1 and fills in both fee views.
        mRGBuyQuantity.check(R.id.rb_item_detail_quantity_one);
    }

    private void initView() {
        mTextName = (TextView) findViewById(R.id.text_item_detail_name);
        mTextDesc = (TextView) findViewById(R.id.text_item_detail_desc);
        mRGBuyQuantity = (RadioGroup) findViewById(R.id.rg_item_detail_buy_quantity);
        mTextAddress = (TextView) findViewById(R.id.text_item_detail_address);
        mTextFeeDetail = (TextView) findViewById(R.id.text_item_detail_fee_detail);
        mTextTotalFee = (TextView) findViewById(R.id.text_item_detail_total_fee);

        // bind event
        mRGBuyQuantity.setOnCheckedChangeListener(this);
        // All three clicks go to onClick, which tells them apart by view id.
        findViewById(R.id.layout_chose_address).setOnClickListener(this);
        findViewById(R.id.btn_item_detail_pay).setOnClickListener(this);
        findViewById(R.id.layout_product_detail_url).setOnClickListener(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // Maps each radio button to its quantity; an unknown id keeps the previous quantity, but
        // the fee is still recomputed.
        switch (checkedId) {
            case R.id.rb_item_detail_quantity_one:
                mBuyQuantity = 1;
                break;
            case R.id.rb_item_detail_quantity_two:
                mBuyQuantity = 2;
                break;
            case R.id.rb_item_detail_quantity_three:
                mBuyQuantity = 3;
                break;
            case R.id.rb_item_detail_quantity_four:
                mBuyQuantity = 4;
                break;
            default:
                break;
        }
        calculateTotalFee();
    }

    private void calculateTotalFee() {
        // Exact BigDecimal arithmetic: a price of 12.50 and a quantity of 3 give 37.50, and only
        // the displayed text goes through floatValue.
        mTotalFee = mStoreProduct.getPrice().multiply(new BigDecimal(mBuyQuantity));
        mTextTotalFee.setText(String.format(Locale.SIMPLIFIED_CHINESE, "￥%.2f", mTotalFee.floatValue()));
        // For that example the total reads "￥37.50" and this detail line reads "12.50元*3".
        mTextFeeDetail.setText(String.format(Locale.SIMPLIFIED_CHINESE, "%.2f元*%d", mStoreProduct.getPrice().floatValue(), mBuyQuantity));
    }

    private void chooseAddress() {
        Intent intent = new Intent(this, AddressListActivity.class);
        // Asks the address list to return a picked address rather than only listing them.
        intent.putExtra("isChooseMode", true);
        startActivityForResult(intent, REQUEST_CHOOSE_ADDRESS);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CHOOSE_ADDRESS) {
            if (resultCode == RESULT_OK) {
                // The list screen returns the pick as a Serializable extra named "address"; any
                // result other than RESULT_OK leaves the current address unchanged.
                mUserAddress = (UserAddress) data.getSerializableExtra("address");
                updateAddressView();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The description link opens without needing a login.
        if (v.getId() == R.id.layout_product_detail_url) {
            // A null or an empty URL makes the tap do nothing.
            if (mStoreProduct.getDescUrl() != null && !mStoreProduct.getDescUrl().isEmpty()) {
                Intent intent = new Intent(this, WebContentViewActivity.class);
                intent.putExtra("url", mStoreProduct.getDescUrl());
                startActivity(intent);
            }
            return;
        }


        // Every other click sends a user who is not logged in to sign in.
        if (!UserHelper.isLogin(this)) {
            // The tap is dropped once sign-in starts, so the user has to tap again after
            // returning.
            startActivity(new Intent(this, SignInActivity.class));
        } else {
            switch (v.getId()) {
                case R.id.layout_chose_address:
                    chooseAddress();
                    break;
                case R.id.btn_item_detail_pay:
                    createOrder();
                    break;
                default:
                    break;
            }
        }
    }

    private void createOrder() {
        // An order is never sent without an address; the toast asks for one instead.
        if (mUserAddress == null) {
            ToastUtil.show(this, "请选择寝室地址");
        } else {
            // 开始创建订单
            StoreProductOrder order = new StoreProductOrder();
            order.setProduct(mStoreProduct);
            order.setUserId(UserHelper.getUserId(this));
            order.setQuantity(mBuyQuantity);
            order.setAddress(mUserAddress);
            // The total comes from the last calculateTotalFee call, so it matches the quantity set
            // just above.
            order.setTotalFee(mTotalFee);

            RetrofitManager.create(StoreProductOrderService.class).createStoreProductOrder(UserHelper.getUserId(this), order)
                    .subscribeOn(Schedulers.io())
                    .doOnSubscribe(new Action0() {
                        @Override
                        public void call() {
                            AlertDialog.Builder builder = new AlertDialog.Builder(ItemDetailActivity.this);
                            builder.setMessage("订单创建中...");
                            mAlertDialog = builder.create();
                            mAlertDialog.show();
                        }
                    })
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<Response<NoBodyResponseEntity>>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            mAlertDialog.dismiss();
                            e.printStackTrace();
                            ToastUtil.show(ItemDetailActivity.this, "订单创建失败");
                        }

                        @Override
                        public void onNext(Response<NoBodyResponseEntity> response) {
                            mAlertDialog.dismiss();
                            // A non-2xx reply is reported as a failure without any header being
                            // read.
                            if (!response.isSuccessful()) {
                                ToastUtil.show(ItemDetailActivity.this, "订单创建失败");
                                return;
                            }
                            // The server returns the new order id in the Location header, which is
                            // parsed as a plain integer; a missing or non-numeric header throws
                            // here, and onError tells the user.
                            mOrderId = Integer.parseInt(response.headers().get("Location"));
                            // The pay channel dialog opens only once the order id is known,
                            // because every later request needs it.
                            showPayChannel();
                        }
                    });
        }
    }

    private void showPayChannel() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("选择支付方式");
        // Only one channel is listed, so the listener's which is 0 here.
        String[] items = new String[] {"支付宝支付"};
        builder.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                mPayChannel = which;
            }
        });
        // Back and outside touches do not close it; the negative button only closes it, and the
        // created order stays as it is.
        builder.setCancelable(false);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Channel 0 fetches the Alipay order info; any other index does nothing.
                switch (mPayChannel) {
                    case 0:
                        getOrderPaymentInfo();
                        break;
                    default:
                        break;
                }
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        builder.show();
    }

    private void payByAlipay(final AlipayOrderInfo alipayOrderInfo) {
        // PayTask.pay blocks until the payment ends, so it runs on its own thread and hands the
        // raw result to mHandler instead of touching views itself.
        Thread payThread = new Thread(new Runnable() {
            @Override
            public void run() {
                PayTask payTask = new PayTask(ItemDetailActivity.this);
                String rawPayResult = payTask.pay(alipayOrderInfo.getOrderInfo(), true);
                Message msg = new Message();
                msg.what = ALIPAY_RESULT_FLAG;
                msg.obj = rawPayResult;
                // handleMessage then runs on the main thread and calls showPayResultDialog.
                mHandler.sendMessage(msg);
            }
        });
        payThread.start();
    }

    private void showPayResultDialog (AlipaySyncPayResult syncPayResult) {
        // Alipay result status codes; only "9000" goes on to server-side validation, and a code
        // not listed here is ignored without a message.
        switch (syncPayResult.getResultStatus()) {
            case "9000":
                ToastUtil.show(this, "支付成功");
                // 完成支付
                validatePayResult(syncPayResult.getResult());
                break;
            case "6001":
                ToastUtil.show(this, "支付取消");
                break;
            case "6002":
                ToastUtil.show(this, "网络错误");
                break;
            case "4000":
                ToastUtil.show(this, "支付失败");
                break;
            case "8000":
                ToastUtil.show(this, "正在处理中");
                break;
            default:
                break;
        }
    }

    private void validatePayResult(String payResult) {
        // Sends the order id and the SDK result to the server for confirmation.
        RetrofitManager.create(StoreProductOrderService.class).validatePaymentResult(UserHelper.getUserId(this), mOrderId, payResult)
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        AlertDialog.Builder builder = new AlertDialog.Builder(ItemDetailActivity.this);
                        builder.setMessage("请稍等...");
                        mAlertDialog = builder.create();
                        mAlertDialog.show();
                    }
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Response<NoBodyResponseEntity>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        mAlertDialog.dismiss();
                        e.printStackTrace();
                        ToastUtil.show(ItemDetailActivity.this, "支付结果确认失败");
                    }

                    @Override
                    public void onNext(Response<NoBodyResponseEntity> response) {
                        mAlertDialog.dismiss();
                        // On confirmation the order detail screen opens for mOrderId and this
                        // screen finishes, so it is gone from the back stack.
                        if (response.isSuccessful()) {
                            Intent intent = new Intent(ItemDetailActivity.this, ShopOrderDetail.class);
                            intent.putExtra("orderId", mOrderId);
                            startActivity(intent);
                            finish();
                        } else {
                            ToastUtil.show(ItemDetailActivity.this, "支付结果确认失败");
                        }
                    }
                });
    }

    private void getOrderPaymentInfo() {
        // Fetches the Alipay order info for mOrderId; on success it is handed straight to
        // payByAlipay.
        RetrofitManager.create(StoreProductOrderService.class).getStoreProductOrderPaymentInfo(UserHelper.getUserId(this), mOrderId)
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        AlertDialog.Builder builder = new AlertDialog.Builder(ItemDetailActivity.this);
                        builder.setMessage("请稍等...");
                        mAlertDialog = builder.create();
                        mAlertDialog.setCancelable(false);
                        mAlertDialog.show();
                    }
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<AlipayOrderInfo>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        mAlertDialog.dismiss();
                        e.printStackTrace();
                        ToastUtil.show(ItemDetailActivity.this, "获取支付信息失败");
                    }

                    @Override
                    public void onNext(AlipayOrderInfo alipayOrderInfo) {
                        mAlertDialog.dismiss();
                        payByAlipay(alipayOrderInfo);
                    }
                });
    }
    /**
     * Needs the content view set first, because it looks up the toolbar view; the up arrow is
     * enabled only when an action bar exists.
     */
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
            // The toolbar's up arrow closes this screen.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
