/*
 * Lets a signed-in user book bottled water for a dormitory address and pay for the order. onCreate
 * reads the product id from the launching intent, then loads the product and after it the user's
 * first address, each through Retrofit and RxJava behind a non-cancelable dialog kept in
 * mAlertDialog. Changes in the three radio groups update the quantity fields and recompute the fee
 * shown. Paying posts the order and keeps the id from the Location header. A zero fee opens the
 * order detail at once; otherwise the user picks a channel, Alipay order info is fetched, paid on
 * a worker thread, and the server validates the result.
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
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.pelravo.miaozhua.R;
import cn.pelravo.miaozhua.alipay.AlipayOrderInfo;
import cn.pelravo.miaozhua.alipay.AlipaySyncPayResult;
import cn.pelravo.miaozhua.model.BottledWaterOrder;
import cn.pelravo.miaozhua.model.BottledWaterProduct;
import cn.pelravo.miaozhua.model.UserAddress;
import cn.pelravo.miaozhua.net.NoBodyResponseEntity;
import cn.pelravo.miaozhua.net.RetrofitManager;
import cn.pelravo.miaozhua.service.BottledWaterOrderService;
import cn.pelravo.miaozhua.service.BottledWaterProductService;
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

public class BookBottledWaterActivity extends AppCompatActivity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {
    /**
     * Product id from the intent extra "id"; 0 when the extra is absent.
     */
    private int mProductId;
    /**
     * Starts at 1 from initData and is then set by the booked-quantity radio group; together with
     * mEmptyQuantity it decides how many bottles carry the fixed 20 charge.
     */
    private int mBookQuantity;
    private int mEmptyQuantity;
    private BottledWaterProduct mBottledWaterProduct;
    /**
     * Recomputed on every radio change, sent with the order, and compared with zero to decide
     * whether any payment step follows.
     */
    private BigDecimal mTotalFee;
    private UserAddress mUserAddress;
    /**
     * Each ticket subtracts one unit price from the fee; falls back to 0 whenever no ticket button
     * is checked.
     */
    private int mTicketQuantity = 0;
    /**
     * Parsed from the Location header after createOrder succeeds; the payment-info call, the
     * validation call and the order detail screen all use it.
     */
    private int mOrderId;
    /**
     * Index into the channel list of showPayChannel; the int default 0 matches the item that list
     * checks first.
     */
    private int mPayChannel;

    private TextView mTextSubject;
    private RadioGroup mRGBookQuantity;
    private RadioGroup mRGEmptyQuantity;
    private TextView mTextUserAddress;
    private Button mBtnPay;
    /**
     * One slot shared by every loading step: each doOnSubscribe replaces it with a new dialog, and
     * the callbacks dismiss whichever dialog is current.
     */
    private AlertDialog mAlertDialog;
    /**
     * The what value that payByAlipay stamps on its Message and mHandler matches on.
     */
    private static final int ALIPAY_RESULT_FLAG = 1;
    /**
     * Request code that onActivityResult checks before reading a chosen address.
     */
    private static final int REQUEST_CHOOSE_ADDRESS = 36;
    private TextView mTextTotalFee;
    private TextView mTextFeeDetail;
    private RadioGroup mRGHowManyTicket;
    private RadioButton mRBOneTicket;
    private RadioButton mRBTwoTicket;
    private RadioButton mRBThreeTicket;

    /**
     * The order of steps matters: the layout must be set before views are found, initData must set
     * mProductId before loadData uses it, and initView must bind views before any callback writes
     * to them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_bottled_water);

        setupToolbar();
        initData();
        initView();
        loadData();
    }

    /**
     * The first subscribeOn, nearest the source, runs the request on the io scheduler. The later
     * subscribeOn(mainThread) makes doOnSubscribe run on the main thread, where showing a dialog
     * is allowed. observeOn delivers the callbacks back on the main thread.
     */
    private void loadData() {
        //加载桶装水详情
        RetrofitManager.create(BottledWaterProductService.class)
                .getBottledWaterProductById(mProductId)
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        AlertDialog.Builder builder = new AlertDialog.Builder(BookBottledWaterActivity.this);
                        builder.setMessage("卖力加载中...");
                        mAlertDialog = builder.create();
                        mAlertDialog.setCancelable(false);
                        mAlertDialog.show();
                    }
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BottledWaterProduct>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Without a product there is no price to compute a fee from, so a load
                        // failure closes the screen.
                        mAlertDialog.dismiss();
                        ToastUtil.show(BookBottledWaterActivity.this, "加载失败");
                        finish();
                    }

                    @Override
                    public void onNext(BottledWaterProduct bottledWaterProduct) {
                        // The dialog is left open here; loadUserDefaultAddress is started from
                        // this callback and dismisses it, so one dialog covers both requests.
                        mBottledWaterProduct = bottledWaterProduct;
                        updateProductView();
                        loadUserDefaultAddress();
                    }
                });
    }

    private void loadUserDefaultAddress() {
        //查询用户寝室地址信息
        RetrofitManager.create(UserAddressService.class)
                .getUserAddressesByUserId(UserHelper.getUserId(this))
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
                        // On failure mUserAddress stays null, so createOrder later asks the user
                        // to pick an address.
                        mAlertDialog.dismiss();
                    }

                    @Override
                    public void onNext(List<UserAddress> userAddresses) {
                        mAlertDialog.dismiss();
                        // The first address in the list becomes the default; an empty list leaves
                        // the address text as it is.
                        if (!userAddresses.isEmpty()){
                            mUserAddress = userAddresses.get(0);
                            updateAddressView();
                        }
                    }
                });
    }

    /**
     * Checking the quantity button fires onCheckedChanged, which clears the ticket group. The
     * zero-ticket button is checked only afterwards, so that clearing cannot undo it, and each
     * check recomputes the fee.
     */
    private void updateProductView() {
        mTextSubject.setText(mBottledWaterProduct.getSubject());
        mRGBookQuantity.check(R.id.rb_quantity_one);
        mRGHowManyTicket.check(R.id.rb_book_bottled_water_zero_ticket);
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }

    /**
     * These defaults match what checking the quantity-one button selects: one booked, one empty
     * returned.
     */
    private void initData() {
        mBookQuantity = 1;
        mEmptyQuantity = 1;
        mProductId = getIntent().getIntExtra("id", 0);
    }

    private void initView() {
        mTextSubject = (TextView) findViewById(R.id.text_book_bottled_water_subject);
        mRGBookQuantity = (RadioGroup) findViewById(R.id.rg_book_quantity);
        mRGEmptyQuantity = (RadioGroup) findViewById(R.id.rg_empty_quantity);
        mRGBookQuantity.setOnCheckedChangeListener(this);
        mRGEmptyQuantity.setOnCheckedChangeListener(this);

        findViewById(R.id.layout_chose_address).setOnClickListener(this);
        mTextUserAddress = (TextView) findViewById(R.id.text_book_bottled_water_user_address);
        mBtnPay = (Button) findViewById(R.id.btn_book_bottled_water_pay);
        mBtnPay.setOnClickListener(this);

        mTextTotalFee = (TextView) findViewById(R.id.text_book_bottled_water_total_fee);
        mTextFeeDetail = (TextView) findViewById(R.id.text_book_bottled_water_fee_detail);

        mRGHowManyTicket = (RadioGroup) findViewById(R.id.rg_book_bottled_water_how_many);
        mRGHowManyTicket.setOnCheckedChangeListener(this);
        mRBOneTicket = (RadioButton) findViewById(R.id.rb_book_bottled_water_one_ticket);
        mRBTwoTicket = (RadioButton) findViewById(R.id.rb_book_bottled_water_two_ticket);
        mRBThreeTicket = (RadioButton) findViewById(R.id.rb_book_bottled_water_three_ticket);
    }

    /**
     * Shared by all three radio groups and switched on the button id alone. check() and
     * clearCheck() inside a case fire this listener again: for the empty group with its new id,
     * for the ticket group with -1, which no case matches. Every pass ends by recomputing the fee.
     */
    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        switch (checkedId) {
            case R.id.rb_quantity_one:
                mBookQuantity = 1;
                mRGEmptyQuantity.check(R.id.rb_empty_quantity_one);
                // Children are enabled by position as the booked quantity grows: with one booked,
                // positions 2 and 3 are off; with two, only position 3 is off; with three, all are
                // on. This holds for both the empty and ticket groups.
                mRGEmptyQuantity.getChildAt(2).setEnabled(false);
                mRGEmptyQuantity.getChildAt(3).setEnabled(false);
                // Any ticket choice is dropped when the booked quantity changes, so the ticket
                // count reads 0 until the user picks again.
                mRGHowManyTicket.clearCheck();
                mRGHowManyTicket.getChildAt(2).setEnabled(false);
                mRGHowManyTicket.getChildAt(3).setEnabled(false);
                break;

            case R.id.rb_quantity_two:
                mBookQuantity = 2;
                mRGEmptyQuantity.check(R.id.rb_empty_quantity_two);
                mRGEmptyQuantity.getChildAt(2).setEnabled(true);
                mRGEmptyQuantity.getChildAt(3).setEnabled(false);
                mRGHowManyTicket.clearCheck();
                mRGHowManyTicket.getChildAt(2).setEnabled(true);
                mRGHowManyTicket.getChildAt(3).setEnabled(false);
                break;

            case R.id.rb_quantity_three:
                mBookQuantity = 3;
                mRGEmptyQuantity.check(R.id.rb_empty_quantity_three);
                mRGEmptyQuantity.getChildAt(2).setEnabled(true);
                mRGEmptyQuantity.getChildAt(3).setEnabled(true);
                mRGHowManyTicket.clearCheck();
                mRGHowManyTicket.getChildAt(2).setEnabled(true);
                mRGHowManyTicket.getChildAt(3).setEnabled(true);
                break;

            case R.id.rb_empty_quantity_none:
                mEmptyQuantity = 0;
                break;

            case R.id.rb_empty_quantity_one:
                mEmptyQuantity = 1;
                break;

            case R.id.rb_empty_quantity_two:
                mEmptyQuantity = 2;
                break;

            case R.id.rb_empty_quantity_three:
                mEmptyQuantity = 3;
                break;
        }

        // The ticket count is re-read from the group on every change, since a quantity change may
        // just have cleared it.
        getTicketQuantity();
        calculateTotalFee();
    }

    private void getTicketQuantity() {
        // getCheckedRadioButtonId returns -1 when nothing is checked, as after clearCheck, which
        // falls to the default of 0 tickets.
        switch (mRGHowManyTicket.getCheckedRadioButtonId()) {
            case R.id.rb_book_bottled_water_zero_ticket:
                mTicketQuantity = 0;
                break;
            case R.id.rb_book_bottled_water_one_ticket:
                mTicketQuantity = 1;
                break;
            case R.id.rb_book_bottled_water_two_ticket:
                mTicketQuantity = 2;
                break;
            case R.id.rb_book_bottled_water_three_ticket:
                mTicketQuantity = 3;
                break;
            default:
                mTicketQuantity = 0;
        }
    }

    private void calculateTotalFee() {
        // The fee is price × booked, plus 20 × (booked − empty), minus price × tickets. For
        // example, price 10, booked 3, empty 1, tickets 2 gives 30 + 40 − 20 = 50. It needs
        // mBottledWaterProduct to be set; the first radio check comes from updateProductView after
        // the product has loaded.
        mTotalFee = mBottledWaterProduct.getPrice()
                .multiply(new BigDecimal(mBookQuantity))
                .add(new BigDecimal(20).multiply(new BigDecimal(mBookQuantity - mEmptyQuantity)))
                .subtract(mBottledWaterProduct.getPrice().multiply(new BigDecimal(mTicketQuantity)));
        // The BigDecimal is formatted through floatValue with two decimals.
        mTextTotalFee.setText(String.format(Locale.SIMPLIFIED_CHINESE, "￥%.2f", mTotalFee.floatValue()));
        // Three lines: unit price × booked, the 20 charge × bottles not covered by empties, and
        // unit price × tickets subtracted.
        mTextFeeDetail.setText(String.format(Locale.SIMPLIFIED_CHINESE, "+%.2f元*%d\n+桶押金%.2f元*%d个\n-水票%.2f元*%d",
                mBottledWaterProduct.getPrice().floatValue(), mBookQuantity,
                20f, (mBookQuantity - mEmptyQuantity),
                mBottledWaterProduct.getPrice().floatValue(), mTicketQuantity));
    }

    @Override
    public void onClick(View view) {
        // Both the address picker and paying require a login; without one, only the sign-in screen
        // opens and the click does nothing else.
        if (!UserHelper.isLogin(this)) {
            //前往登录过程
            Intent intent = new Intent(this, SignInActivity.class);
            this.startActivity(intent);
        } else {
            switch (view.getId()) {
                case R.id.layout_chose_address:
                    chooseAddress();
                    break;

                case R.id.btn_book_bottled_water_pay:
                    createOrder();
                    break;
            }
        }
    }

    private void chooseAddress() {
        // Opens the address list with the isChooseMode flag; the chosen address comes back in
        // onActivityResult under REQUEST_CHOOSE_ADDRESS.
        Intent intent = new Intent(this, AddressListActivity.class);
        intent.putExtra("isChooseMode", true);
        startActivityForResult(intent, REQUEST_CHOOSE_ADDRESS);
    }

    private void createOrder() {
        // An order cannot be created without an address, whether the default load found none or
        // failed.
        if (mUserAddress == null) {
            ToastUtil.show(this, "请选择寝室地址");
        } else {
            // The order carries the current field values, including the fee last computed by
            // calculateTotalFee.
            BottledWaterOrder order = new BottledWaterOrder();
            order.setUserId(UserHelper.getUserId(this));
            order.setAddress(mUserAddress);
            order.setProduct(mBottledWaterProduct);
            order.setBookQuantity(mBookQuantity);
            order.setEmptyQuantity(mEmptyQuantity);
            order.setTotalFee(mTotalFee);
            order.setTicketQuantity(mTicketQuantity);
            // Besides the order body, the call sends the session token and the user id.
            RetrofitManager.create(BottledWaterOrderService.class)
                    .createBottledWaterOrder(
                            UserHelper.getSessionToken(this),
                            UserHelper.getUserId(this),
                            order)
                    .subscribeOn(Schedulers.io())
                    .doOnSubscribe(new Action0() {
                        @Override
                        public void call() {
                            AlertDialog.Builder builder = new AlertDialog.Builder(BookBottledWaterActivity.this);
                            builder.setMessage("订单创建中...");
                            mAlertDialog = builder.create();
                            mAlertDialog.setCancelable(false);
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
                            ToastUtil.show(BookBottledWaterActivity.this, "订单创建失败");
                        }

                        @Override
                        public void onNext(Response<NoBodyResponseEntity> response) {
                            mAlertDialog.dismiss();
                            if (!response.isSuccessful()) {
                                ToastUtil.show(BookBottledWaterActivity.this, "订单创建失败");
                                return;
                            }
                            // The new order id is taken as the integer value of the Location
                            // response header.
                            mOrderId = Integer.parseInt(response.headers().get("Location"));
                            // When tickets bring the fee to zero, there is nothing to pay, so the
                            // order detail opens and this screen closes.
                            if (mTotalFee.floatValue() == 0){
                                Intent intent = new Intent(BookBottledWaterActivity.this, BottledWaterOrderDetail.class);
                                intent.putExtra("orderId", mOrderId);
                                startActivity(intent);
                                finish();
                            } else {
                                //显示支付方式。只支持阿里。
                                showPayChannel();
                            }
                        }
                    });
        }
    }

    private void showPayChannel() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("选择支付方式");
        // One channel is offered and preselected at index 0; picking an item only stores its
        // index, and payment starts from the positive button.
        builder.setSingleChoiceItems(new String[]{"支付宝支付"}, 0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                //选择支付方式
                mPayChannel = which;
            }
        });
        // Not cancelable, so the dialog closes only through one of its two buttons; Cancel leaves
        // the order created and unpaid.
        builder.setCancelable(false);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                //发起支付
                switch (mPayChannel) {
                    case 0:
                        getOrderPaymentInfo();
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

    /**
     * PayTask.pay blocks until the payment flow ends, so it runs on a new thread. Its result
     * string goes back through mHandler rather than touching views from that thread.
     */
    private void payByAlipay(final AlipayOrderInfo alipayOrderInfo) {
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(BookBottledWaterActivity.this);
                // 调用支付接口，获取支付结果
                String result = alipay.pay(alipayOrderInfo.getOrderInfo(), true);

                // The raw result string is carried in obj and tagged with ALIPAY_RESULT_FLAG.
                Message msg = new Message();
                msg.what = ALIPAY_RESULT_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        // 在子线程中调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * 支付宝回调
     */
    private Handler mHandler = new Handler() {
        // The Handler is built with no Looper argument while the activity is constructed, so it is
        // bound to the main thread, and this method may safely show dialogs and toasts.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ALIPAY_RESULT_FLAG:
                    String payResult = (String) msg.obj;
                    AlipaySyncPayResult result = new AlipaySyncPayResult(payResult);
                    showPayResultDialog(result);
                    break;
            }
        }
    };

    /**
     * 支付结果
     */
    private void showPayResultDialog(AlipaySyncPayResult result) {
        // Switches on the status string parsed from the SDK result; a status with no case here
        // gives the user no feedback.
        String resultStatus = result.getResultStatus();
        switch (resultStatus) {
            case "9000": {
                //支付成功，发送验证消息
                validatePayResult(result.getResult());
                break;
            }

            case "8000":
                ToastUtil.show(this, "正在处理中");
                break;

            case "4000":
                ToastUtil.show(this, "支付失败");
                break;

            case "6001":
                ToastUtil.show(this, "支付取消");
                break;

            case "6002":
                ToastUtil.show(this, "网络错误");
                break;
        }
    }

    private void validatePayResult(String payResult) {
        // Uses the same threading pattern as loadData: the request runs on io, the dialog and
        // callbacks on the main thread.
        RetrofitManager.create(BottledWaterOrderService.class)
                .validatePaymentResult(
                        UserHelper.getUserId(this),
                        mOrderId,
                        payResult)
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        AlertDialog.Builder builder = new AlertDialog.Builder(BookBottledWaterActivity.this);
                        builder.setMessage("请稍等...");
                        mAlertDialog = builder.create();
                        mAlertDialog.setCancelable(false);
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
                        ToastUtil.show(BookBottledWaterActivity.this, "支付结果确认失败");
                    }

                    @Override
                    public void onNext(Response<NoBodyResponseEntity> response) {
                        mAlertDialog.dismiss();
                        // A non-success HTTP response leaves the user on this screen with the
                        // order id kept, the same as a network error.
                        if (response.isSuccessful()) {
                            //支付成功，前往订单详情
                            ToastUtil.show(BookBottledWaterActivity.this, "支付成功");
                            Intent detailIntent = new Intent(BookBottledWaterActivity.this, BottledWaterOrderDetail.class);
                            detailIntent.putExtra("orderId", mOrderId);
                            startActivity(detailIntent);
                            finish();
                        } else {
                            ToastUtil.show(BookBottledWaterActivity.this, "支付结果确认失败");
                        }
                    }
                });
    }

    private void getOrderPaymentInfo() {
        // Asks the server for the Alipay order info of mOrderId, so createOrder must have
        // succeeded first.
        RetrofitManager.create(BottledWaterOrderService.class).getBottledWaterOrderPaymentInfo(UserHelper.getUserId(this), mOrderId)
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        AlertDialog.Builder builder = new AlertDialog.Builder(BookBottledWaterActivity.this);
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
                        ToastUtil.show(BookBottledWaterActivity.this, "获取支付信息失败");
                    }

                    @Override
                    public void onNext(AlipayOrderInfo alipayOrderInfo) {
                        // The dialog is dismissed before payByAlipay starts, since the SDK flow
                        // shows its own screens.
                        mAlertDialog.dismiss();
                        //发起支付
                        payByAlipay(alipayOrderInfo);
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK reply to the address request is used; the intent is then expected to
        // carry a Serializable under "address".
        if (requestCode == REQUEST_CHOOSE_ADDRESS && resultCode == RESULT_OK) {
            mUserAddress = (UserAddress) data.getSerializableExtra("address");
            updateAddressView();
        }
    }

    private void updateAddressView() {
        // A null address shows the prompt text; otherwise consignee, phone, and building with room
        // go on three lines.
        if(mUserAddress != null){
            mTextUserAddress.setText(String.format(Locale.SIMPLIFIED_CHINESE,
                    "%s\n%s\n%d栋%d",
                    mUserAddress.getConsignee(),
                    mUserAddress.getPhone(),
                    mUserAddress.getBuilding(),
                    mUserAddress.getRoom()));
        }  else {
            mTextUserAddress.setText(String.format(Locale.SIMPLIFIED_CHINESE, "%s", "选择寝室地址"));
        }
    }

    /**
     * Installs the layout's toolbar as the action bar and shows the Up arrow, which
     * onOptionsItemSelected handles.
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
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Up simply closes this screen; other items go to the superclass.
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
