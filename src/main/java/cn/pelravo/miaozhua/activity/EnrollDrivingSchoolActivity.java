/*
 * A screen for enrolling in a driving-school course: it loads one course product, collects the
 * student's details and four photos, creates an order on the server and pays for it through
 * Alipay. Each photo goes up in two steps: an upload token comes from the server, then the file is
 * sent with the Qiniu SDK, and only the returned key is kept. The steps run in a fixed order:
 * createOrder stores mOrderId, then showPayChannel, getOrderPaymentInfo, payByAlipay, the handler,
 * showPayResultDialog and validatePayResult all use that id. Every network call shows its own
 * progress dialog through the one shared mAlertDialog field.
 */
package cn.pelravo.miaozhua.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pelravo.miaozhua.R;
import cn.pelravo.miaozhua.alipay.AlipayOrderInfo;
import cn.pelravo.miaozhua.alipay.AlipaySyncPayResult;
import cn.pelravo.miaozhua.model.DrivingCourseOrder;
import cn.pelravo.miaozhua.model.DrivingCourseProduct;
import cn.pelravo.miaozhua.model.QiNiuUploadToken;
import cn.pelravo.miaozhua.net.NoBodyResponseEntity;
import cn.pelravo.miaozhua.net.RetrofitManager;
import cn.pelravo.miaozhua.service.DrivingCourseOrderService;
import cn.pelravo.miaozhua.service.DrivingCourseProductService;
import cn.pelravo.miaozhua.service.QiNiuUploadTokenService;
import cn.pelravo.miaozhua.utils.FileUtil;
import cn.pelravo.miaozhua.utils.QiNiuUtil;
import cn.pelravo.miaozhua.utils.ToastUtil;
import cn.pelravo.miaozhua.utils.UserHelper;

import com.alipay.sdk.app.PayTask;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadOptions;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.schedulers.Schedulers;

/**
 * Handles clicks on the four photo views and the product-detail row itself, so onClick dispatches
 * on the view id.
 */
public class EnrollDrivingSchoolActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * These are the request codes for startActivityForResult and the message tag for mHandler.
     * Nothing relies on their values except that the two request codes differ, so onActivityResult
     * can tell a gallery pick from a camera capture.
     */
    private static final int REQUEST_IMAGE_CAPTURE = 0x25; // "%"
    private static final int REQUEST_PICK_PHOTO = 0x43; // "C"
    private static final int ALIPAY_RESULT_FLAG = 0x27; // "'"
    /**
     * The key returned by each upload is appended to this prefix, plus a suffix, to build the
     * thumbnail URL loaded in handleUploadSuccess.
     */
    private static final String QINIU_CDN_BASE_URL = "http://cdn.example/";

    /**
     * Each request builds a new dialog and stores it here, replacing the previous one. Callbacks
     * dismiss whatever dialog the field holds when they run.
     */
    private AlertDialog mAlertDialog;

    /**
     * Comes from the intent extra "id" and is 0 when the extra is absent. It is the only input to
     * loadData.
     */
    private int mProductId;
    /**
     * Set from the Location header once createOrder succeeds. getOrderPaymentInfo,
     * validatePayResult and the detail screen read it afterwards.
     */
    private int mOrderId;// 支付用到

    private DrivingCourseProduct mDrivingCourseProduct;

    private EditText mEditRealName;
    private EditText mEditCollege;
    private EditText mEditStudentId;
    private EditText mEditCardId;
    private EditText mEditMobilePhoneNumber;

    private ImageView mImgCardFront;
    private ImageView mImgCardBack;
    private ImageView mImgStudentCardPhoto;
    private ImageView mImgLicencePhoto;

    /**
     * These hold Qiniu keys, not full URLs, and stay null until the matching upload succeeds.
     * createOrder refuses to submit while any of the four is null.
     */
    private String mCardFrontImgUrl;
    private String mCardBackImgUrl;
    private String mStudentCardPhotoUrl;
    private String mLicencePhotoUrl;

    private TextView mTextTitle;
    private TextView mTextDesc;

    /**
     * Selects the photo slot for the next upload: 0 card front, 1 card back, 2 student card, 3
     * licence. It is set in onClick before the picker opens and read only when the upload
     * finishes.
     */
    private int uploadFileType;

    /**
     * Index of the chosen entry in the pay-channel list. Its default of 0 matches the preselected
     * Alipay entry.
     */
    private int mPayChannel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enroll_driving_school);

        setupToolbar();

        // A missing extra yields 0, which loadData still requests. If that request fails, the
        // screen closes.
        mProductId = getIntent().getIntExtra("id", 0);
        // The views must be bound before loadData, because its callback calls updateView, which
        // writes into mTextTitle and mTextDesc.
        initView();
        // The camera app may outlive this process; its result then reaches a new instance.
        if (savedInstanceState != null) {
            mTempFile = (File) savedInstanceState.getSerializable("tempFile");
            uploadFileType = savedInstanceState.getInt("uploadFileType");
        }

        loadData();
    }

    private void loadData() {
        DrivingCourseProductService service =
                RetrofitManager.create(DrivingCourseProductService.class);

        service
                .getDrivingCourseProductBy(mProductId)
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(EnrollDrivingSchoolActivity.this);
                        dialogBuilder.setMessage("卖力加载中...");
                        mAlertDialog = dialogBuilder.create();
                        mAlertDialog.setCancelable(false);
                        mAlertDialog.show();
                    }
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<DrivingCourseProduct>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Without a product there is nothing to enroll in, so a load failure
                        // closes the screen instead of leaving an empty form.
                        mAlertDialog.dismiss();
                        ToastUtil.show(EnrollDrivingSchoolActivity.this, "加载失败");
                        finish();
                    }

                    @Override
                    public void onNext(DrivingCourseProduct drivingCourseProduct) {
                        mAlertDialog.dismiss();
                        // This must be stored before updateView, which reads the field. The
                        // detail-row click and createOrder also use it later.
                        mDrivingCourseProduct = drivingCourseProduct;

                        updateView();
                    }
                });
    }

    private void updateView() {
        mTextTitle.setText(mDrivingCourseProduct.getSubject());
        mTextDesc.setText(mDrivingCourseProduct.getBody());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the restore in onCreate. mTempFile is still null here if no capture has
        // started, and putSerializable accepts that.
        outState.putSerializable("tempFile", mTempFile);
        outState.putInt("uploadFileType", uploadFileType);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_enroll_driving_course, menu);
        // Returning true makes the submit item show in the toolbar.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                this.finish();
                break;

            case R.id.action_enroll_driving_course_submit:
                // A user who is not logged in is sent to sign in, and nothing is queued. After
                // returning, they must tap submit again.
                if (!UserHelper.isLogin(this)) {
                    Intent intent = new Intent(this, SignInActivity.class);
                    startActivity(intent);
                } else {
                    createOrder();
                }
                break;

            default:
                // Any item not handled here falls through to the default handling, which decides
                // the return value.
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    private void initView() {
        mTextTitle = (TextView) findViewById(R.id.text_enroll_driving_school_title);
        mTextDesc = (TextView) findViewById(R.id.text_enroll_driving_school_desc);

        mEditRealName = (EditText) findViewById(R.id.edit_enroll_driving_school_real_name);
        mEditCollege = (EditText) findViewById(R.id.edit_enroll_driving_school_college);
        mEditStudentId = (EditText) findViewById(R.id.edit_enroll_driving_school_student_id);
        mEditCardId = (EditText) findViewById(R.id.edit_enroll_driving_school_card_id);
        mEditMobilePhoneNumber = (EditText) findViewById(R.id.edit_enroll_driving_school_mobile_phone_number);

        mImgCardFront = (ImageView) findViewById(R.id.img_enroll_driving_school_card_front);
        mImgCardBack = (ImageView) findViewById(R.id.img_enroll_driving_school_card_back);
        mImgStudentCardPhoto = (ImageView) findViewById(R.id.img_enroll_driving_school_student_card_photo);
        mImgLicencePhoto = (ImageView) findViewById(R.id.img_enroll_driving_school_licence_photo);

        mImgCardFront.setOnClickListener(this);
        mImgCardBack.setOnClickListener(this);
        mImgStudentCardPhoto.setOnClickListener(this);
        mImgLicencePhoto.setOnClickListener(this);

        // The detail row opens the product's web description. Its click is ignored until the
        // product has loaded.
        findViewById(R.id.layout_product_detail_url).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_product_detail_url:
                // Returning here ignores taps that come before loadData finishes or for products
                // with no description URL.
                if (mDrivingCourseProduct == null
                        || mDrivingCourseProduct.getDescUrl() == null
                        || mDrivingCourseProduct.getDescUrl().isEmpty()) {
                    return;
                }

                Intent intent = new Intent(this, WebContentViewActivity.class);
                intent.putExtra("url", mDrivingCourseProduct.getDescUrl());
                startActivity(intent);
                break;

            case R.id.img_enroll_driving_school_card_front:
                // Remembers which slot the coming upload fills. The field survives a process
                // restart through the saved instance state.
                uploadFileType = 0;
                showPicker();
                break;

            case R.id.img_enroll_driving_school_card_back:
                uploadFileType = 1;
                showPicker();
                break;

            case R.id.img_enroll_driving_school_student_card_photo:
                uploadFileType = 2;
                showPicker();
                break;

            case R.id.img_enroll_driving_school_licence_photo:
                uploadFileType = 3;
                showPicker();
                break;
        }
    }

    private void createOrder() {
        // 校验输入并创建订单
        String realName = mEditRealName.getText().toString();
        String college = mEditCollege.getText().toString();
        String studentId = mEditStudentId.getText().toString();
        String cardId = mEditCardId.getText().toString();
        String mobilePhoneNumber = mEditMobilePhoneNumber.getText().toString();
        // Text fields count as filled when they are not empty, with no trimming, so a field
        // holding only spaces passes. The four photo keys must all have been set by successful
        // uploads.
        if (realName.isEmpty()
                || college.isEmpty()
                || studentId.isEmpty()
                || cardId.isEmpty()
                || mobilePhoneNumber.isEmpty()
                || mStudentCardPhotoUrl == null
                || mLicencePhotoUrl == null
                || mCardBackImgUrl == null
                || mCardFrontImgUrl == null) {
            ToastUtil.show(this, "请检查是否有未填写的项或照片未上传");
            return;
        }

        DrivingCourseOrder drivingCourseOrder = new DrivingCourseOrder();
        drivingCourseOrder.setProduct(mDrivingCourseProduct);
        drivingCourseOrder.setRealName(realName);
        drivingCourseOrder.setCollege(college);
        drivingCourseOrder.setStudentId(studentId);
        drivingCourseOrder.setCardId(cardId);
        drivingCourseOrder.setMobilePhoneNumber(mobilePhoneNumber);
        // The same user id goes both into the order body and into the request path below.
        drivingCourseOrder.setUserId(UserHelper.getUserId(this));
        drivingCourseOrder.setCardFrontImgUrl(mCardFrontImgUrl);
        drivingCourseOrder.setCardBackImgUrl(mCardBackImgUrl);
        drivingCourseOrder.setLicencePhotoUrl(mLicencePhotoUrl);
        drivingCourseOrder.setStudentCardPhotoUrl(mStudentCardPhotoUrl);

        DrivingCourseOrderService drivingCourseOrderService =
                RetrofitManager.create(DrivingCourseOrderService.class);

        drivingCourseOrderService.createDrivingCourseOrder(UserHelper.getUserId(this), drivingCourseOrder)
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        AlertDialog.Builder builder = new AlertDialog.Builder(EnrollDrivingSchoolActivity.this);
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
                        ToastUtil.show(EnrollDrivingSchoolActivity.this, "订单创建失败");
                    }

                    @Override
                    public void onNext(Response<NoBodyResponseEntity> response) {
                        mAlertDialog.dismiss();

                        if (response.isSuccessful()) {
                            // The server's Location header is parsed as a whole integer, so it
                            // must hold a bare number such as "42". That value becomes mOrderId
                            // for every payment step.
                            mOrderId = Integer.parseInt(response.headers().get("Location"));
                            showPayChannel();
                        } else {
                            ToastUtil.show(EnrollDrivingSchoolActivity.this, "订单创建失败");
                        }
                    }
                });
    }

    private void showPicker() {
        android.support.v7.app.AlertDialog.Builder alertBuilder = new android.support.v7.app.AlertDialog.Builder(this);
        // The item order matters: index 0 opens the gallery and index 1 the camera, matching the
        // switch below.
        String photoOptionsItems[] = new String[]{
                "从相册选取",
                "直接拍照"
        };

        alertBuilder.setItems(photoOptionsItems, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0: {
                        Intent intent = new Intent(Intent.ACTION_PICK,
                                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        intent.setType("image/*");
                        startActivityForResult(intent, REQUEST_PICK_PHOTO);
                    }
                    break;

                    case 1:
                        capture();
                        break;
                }
            }
        });

        alertBuilder.show();
    }

    private File mTempFile;

    /**
     * Sends the camera app a target file, so the full image is written there rather than returned
     * in the result intent.
     */
    public void capture() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        Date currentDate = new Date();
        // This pattern gives names like IMG_yyyy_MM_dd_HHmmss.jpg with one-second resolution. Two
        // captures in the same second therefore map to the same file.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy_MM_dd_HHmmss", Locale.SIMPLIFIED_CHINESE);
        String fileName = "IMG_" + simpleDateFormat.format(currentDate) + ".jpg";

        // The path is kept in mTempFile because onActivityResult reads it back after the camera
        // returns.
        mTempFile = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM), fileName);

        Uri tempUriFile = Uri.fromFile(mTempFile);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, tempUriFile);

        startActivityForResult(intent, REQUEST_IMAGE_CAPTURE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The gallery result carries the chosen image as a content URI in data. FileUtil turns
        // that URI into a file path before upload.
        if (requestCode == REQUEST_PICK_PHOTO &&
                resultCode == RESULT_OK && data != null) {

            Uri uri = data.getData();
            String path = FileUtil.getImageAbsolutePath(this, uri);

            uploadImg(path);
        }

        // No data is read here: the image sits at the file given through EXTRA_OUTPUT, which is
        // mTempFile.
        if (requestCode == REQUEST_IMAGE_CAPTURE
                && resultCode == RESULT_OK) {
            uploadImg(mTempFile.getAbsolutePath());
        }
    }

    /**
     * One non-cancelable dialog covers both the token fetch and the Qiniu upload. It is dismissed
     * when either step fails or the upload completes.
     */
    private void uploadImg(final String path) {
        QiNiuUploadTokenService service = RetrofitManager.create(QiNiuUploadTokenService.class);

        // 获取上传凭证
        service.get()
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        AlertDialog.Builder builder = new AlertDialog.Builder(EnrollDrivingSchoolActivity.this);
                        builder.setMessage("卖力上传中...");
                        builder.setCancelable(false);

                        mAlertDialog = builder.create();
                        mAlertDialog.show();
                    }
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<QiNiuUploadToken>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // If the token request fails, the dialog closes with no message, and the
                        // current slot keeps its previous key or stays null.
                        mAlertDialog.dismiss();
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(QiNiuUploadToken qiNiuUploadToken) {
                        HashMap<String, String> params = new HashMap<>();
                        UploadOptions opt = new UploadOptions(params, null, false, null, null);

                        // No key is passed with the upload. The key the server stores the file
                        // under is read back from the response JSON.
                        QiNiuUtil.getUploadManager().put(path, null, qiNiuUploadToken.getUploadToken(),
                                new UpCompletionHandler() {
                                    @Override
                                    public void complete(String key, ResponseInfo info, JSONObject response) {
                                        mAlertDialog.dismiss();

                                        // A failed upload, or a response without "key", leaves the
                                        // slot unchanged, so createOrder keeps rejecting the form
                                        // until a retry succeeds.
                                        if (info.isOK()) {
                                            try {
                                                String fileName = response.getString("key");
                                                handleUploadSuccess(path, fileName);
                                            } catch (JSONException ignored) {

                                            }
                                        }
                                    }
                                }, null);
                    }
                });
    }

    private void handleUploadSuccess(String path, String fileName) {
        switch (uploadFileType) {
            case 0:
                Picasso.with(this)
                        .load(QINIU_CDN_BASE_URL + fileName + "-200x100")
                        .into(mImgCardFront);
                mCardFrontImgUrl = fileName;
                break;

            case 1:
                Picasso.with(this)
                        .load(QINIU_CDN_BASE_URL + fileName + "-200x100")
                        .into(mImgCardBack);
                mCardBackImgUrl = fileName;
                break;

            case 2:
                Picasso.with(this)
                        .load(QINIU_CDN_BASE_URL + fileName + "-200x100")
                        .into(mImgStudentCardPhoto);
                mStudentCardPhotoUrl = fileName;
                break;

            case 3:
                Picasso.with(this)
                        .load(QINIU_CDN_BASE_URL + fileName + "-200x100")
                        .into(mImgLicencePhoto);
                mLicencePhotoUrl = fileName;
                break;
        }
    }

    private void showPayChannel() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("选择支付方式");
        // There is one entry, preselected at index 0. Since mPayChannel also starts at 0, pressing
        // OK without tapping the list still chooses Alipay.
        builder.setSingleChoiceItems(new String[]{"支付宝支付"}, 0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                mPayChannel = which;// 支付渠道
            }
        });
        // The dialog can only be closed with one of its two buttons.
        builder.setCancelable(false);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Only channel 0 starts a payment. Any other value closes the dialog and does
                // nothing.
                switch (mPayChannel) {
                    case 0:// 支付宝
                        getOrderPaymentInfo();
                        break;

                    default:
                        break;
                }
            }
        });
        // Cancel just closes the dialog. mOrderId stays set, but only another successful
        // createOrder shows this dialog again.
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });

        builder.show();
    }

    /**
     * PayTask.pay blocks until the Alipay flow ends, so it runs on a new thread. The result string
     * is handed back to the main thread through mHandler.
     */
    private void payByAlipay(final AlipayOrderInfo alipayOrderInfo) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask payTask = new PayTask(EnrollDrivingSchoolActivity.this);
                String result = payTask.pay(alipayOrderInfo.getOrderInfo(), true);

                Message msg = new Message();
                msg.what = ALIPAY_RESULT_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Created with the no-argument constructor while the activity is built on the main thread, so
     * it is bound to the main looper. handleMessage can therefore show toasts and dialogs safely.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ALIPAY_RESULT_FLAG:
                    String rawPayResult = (String) msg.obj;

                    // AlipaySyncPayResult reads the raw result string, from which the status code
                    // and the result payload are taken.
                    AlipaySyncPayResult syncPayResult = new AlipaySyncPayResult(rawPayResult);
                    showPayResultDialog(syncPayResult);
                    break;

                default:
                    break;
            }
        }
    };

    private void showPayResultDialog(AlipaySyncPayResult syncPayResult) {
        // Only status "9000" goes on to server validation. The other listed codes just show a
        // toast, and a code not listed here shows nothing.
        switch (syncPayResult.getResultStatus()) {
            case "9000":
                ToastUtil.show(this, "支付成功");
                // The result payload, not the status, is what the server is asked to confirm for
                // mOrderId.
                validatePayResult(syncPayResult.getResult());
                break;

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

    /**
     * Sends Alipay's result string to the server for order mOrderId. The order-detail screen opens
     * only on a successful response. On failure the dialog is dismissed, and the user is told and
     * stays on this screen.
     */
    private void validatePayResult(String payResult) {
        RetrofitManager.create(DrivingCourseOrderService.class)
                .validatePaymentResult(UserHelper.getUserId(this), mOrderId, payResult)
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        AlertDialog.Builder builder = new AlertDialog.Builder(EnrollDrivingSchoolActivity.this);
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
                        ToastUtil.show(EnrollDrivingSchoolActivity.this, "支付结果确认失败");
                    }

                    @Override
                    public void onNext(Response<NoBodyResponseEntity> response) {
                        mAlertDialog.dismiss();

                        // Opening the detail screen and then finishing means Back returns to the
                        // order detail rather than to this form.
                        if (response.isSuccessful()) {
                            Intent intent = new Intent(EnrollDrivingSchoolActivity.this, DrivingSchoolCourseOrderDetail.class);
                            intent.putExtra("orderId", mOrderId);
                            startActivity(intent);
                            // 返回订单详情页面，不再是订单创建页面
                            EnrollDrivingSchoolActivity.this.finish();
                        } else {
                            ToastUtil.show(EnrollDrivingSchoolActivity.this, "支付结果确认失败");
                        }
                    }
                });
    }

    /**
     * Fetches the order string that Alipay needs for mOrderId. It must run after createOrder has
     * set that id, and on success it hands the data straight to payByAlipay.
     */
    private void getOrderPaymentInfo() {
        RetrofitManager.create(DrivingCourseOrderService.class)
                .getDrivingCourseOrderPaymentInfo(UserHelper.getUserId(this), mOrderId)
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        AlertDialog.Builder builder = new AlertDialog.Builder(EnrollDrivingSchoolActivity.this);
                        builder.setMessage("请稍等...");
                        mAlertDialog = builder.create();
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
                        ToastUtil.show(EnrollDrivingSchoolActivity.this, "获取支付信息失败");
                    }

                    @Override
                    public void onNext(AlipayOrderInfo alipayOrderInfo) {
                        mAlertDialog.dismiss();

                        payByAlipay(alipayOrderInfo);
                    }
                });
    }

    /**
     * Makes the layout's Toolbar the action bar. The up arrow it enables arrives as
     * android.R.id.home, which onOptionsItemSelected handles by finishing.
     */
    protected void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }
}
