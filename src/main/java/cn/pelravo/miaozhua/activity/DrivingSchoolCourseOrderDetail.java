/*
 * Read-only display of one driving-school course order, fetched by the id in the launching intent.
 * onCreate binds the views and reads the id, then loadData shows a progress dialog, runs the
 * request on an IO thread and fills the fields through updateView on the main thread. The order is
 * not kept after it is shown. The screen offers no actions besides going back, and onDestroy
 * unsubscribes the request.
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
import cn.pelravo.miaozhua.model.DrivingCourseOrder;
import cn.pelravo.miaozhua.net.RetrofitManager;
import cn.pelravo.miaozhua.service.DrivingCourseOrderService;
import cn.pelravo.miaozhua.utils.ToastUtil;
import cn.pelravo.miaozhua.utils.UserHelper;

import java.util.Locale;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.schedulers.Schedulers;

public class DrivingSchoolCourseOrderDetail extends AppCompatActivity {

    /**
     * From the "orderId" extra; it is 0 when the extra is missing, and that 0 is still sent to the
     * server.
     */
    private int mOrderId;

    /**
     * Progress dialog of the current load, created when the request subscribes.
     */
    private AlertDialog mAlertDialog;
    /**
     * The request in flight, dropped when the screen is destroyed.
     */
    private Subscription mSubscription;

    private TextView mTextPrice;
    private TextView mTextOrderName;
    private TextView mTextRealName;
    private TextView mTextStudentId;
    private TextView mTextCollege;
    private TextView mTextCardId;
    private TextView mTextMobilePhoneNumber;
    private TextView mTextTotalFee;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driving_school_course_order_detail);
        setupToolbar();
        initView();
        // Read after the views are bound and before loadData, which sends it.
        mOrderId = getIntent().getIntExtra("orderId", 0);
        loadData();
    }

    /**
     * doOnSubscribe runs on the main-thread scheduler of the subscribeOn below it, so the dialog
     * is built on the UI thread. The network call still runs on the IO thread set above it.
     */
    private void loadData() {
        mSubscription = RetrofitManager.create(DrivingCourseOrderService.class)
                .getDrivingCourseOrderById(UserHelper.getUserId(this), mOrderId)
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        AlertDialog.Builder mBuilder = new AlertDialog.Builder(DrivingSchoolCourseOrderDetail.this);
                        mBuilder.setMessage("卖力加载中...");
                        mAlertDialog = mBuilder.create();
                        // The dialog can be closed with Back, but the request continues and
                        // dismisses it again when it ends.
                        mAlertDialog.show();
                    }
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<DrivingCourseOrder>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The fields keep their layout placeholders, and the user is told.
                        mAlertDialog.dismiss();
                        e.printStackTrace();
                        ToastUtil.show(DrivingSchoolCourseOrderDetail.this, "加载失败");
                    }

                    @Override
                    public void onNext(DrivingCourseOrder drivingCourseOrder) {
                        mAlertDialog.dismiss();
                        updateView(drivingCourseOrder);
                    }
                });
    }

    /**
     * Text fields are copied as they are; a null value shows as empty text. Both prices go through
     * floatValue and two decimals, so 2999 shows as "￥2999.00".
     */
    private void updateView(DrivingCourseOrder drivingCourseOrder) {
        mTextOrderName.setText(drivingCourseOrder.getProduct().getSubject());
        mTextPrice.setText(String.format(Locale.SIMPLIFIED_CHINESE, "￥%.2f", drivingCourseOrder.getProduct().getPrice().floatValue()));
        mTextRealName.setText(drivingCourseOrder.getRealName());
        mTextStudentId.setText(drivingCourseOrder.getStudentId());
        mTextCardId.setText(drivingCourseOrder.getCardId());
        mTextCollege.setText(drivingCourseOrder.getCollege());
        mTextMobilePhoneNumber.setText(drivingCourseOrder.getMobilePhoneNumber());
        mTextTotalFee.setText(String.format(Locale.SIMPLIFIED_CHINESE, "￥%.2f", drivingCourseOrder.getTotalFee().floatValue()));
    }

    /**
     * Must run before loadData, because onNext writes into these views.
     */
    private void initView() {
        mTextOrderName = (TextView) findViewById(R.id.text_driving_course_order_detail_name);
        mTextPrice = (TextView) findViewById(R.id.text_driving_course_order_detail_price);
        mTextRealName = (TextView) findViewById(R.id.text_driving_course_order_detail_real_name);
        mTextStudentId = (TextView) findViewById(R.id.text_driving_course_order_detail_student_id);
        mTextCollege = (TextView) findViewById(R.id.text_driving_course_order_detail_college);
        mTextCardId = (TextView) findViewById(R.id.text_driving_course_order_detail_card_id);
        mTextMobilePhoneNumber = (TextView) findViewById(R.id.text_driving_course_order_detail_mobile_phone_number);
        mTextTotalFee = (TextView) findViewById(R.id.text_driving_course_order_detail_total_fee);
    }

    @Override
    protected void onDestroy() {
        // Stops the load's callbacks, so they never dismiss the dialog or write to views of a
        // destroyed screen.
        if (mSubscription != null) {
            mSubscription.unsubscribe();
        }
        super.onDestroy();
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
            // The toolbar's up arrow simply closes the screen.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
