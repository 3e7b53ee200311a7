/*
 * Signs the user in by mobile number through the CIAService verification SDK. The button does two
 * jobs, chosen by SECURITY_CODE_MODE. The first tap sends the number to startVerification and
 * shows a wait dialog. The SDK reports back through onStateChange, which hands the status to
 * handleVerificationResult. Status 1100 shows the code field, locks the number and switches the
 * mode, so the next tap submits the code instead. Status 1000 calls loginByCIA with the SDK's
 * transaction id. Its success saves the user through UserHelper and closes the screen.
 */
package cn.pelravo.miaozhua.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.alrilia.sdk.CIAService;
import cn.alrilia.sdk.VerificationListener;
import cn.pelravo.miaozhua.R;
import cn.pelravo.miaozhua.model.User;
import cn.pelravo.miaozhua.net.RetrofitManager;
import cn.pelravo.miaozhua.service.UserService;
import cn.pelravo.miaozhua.utils.ToastUtil;
import cn.pelravo.miaozhua.utils.UserHelper;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.schedulers.Schedulers;

public class SignInActivity extends AppCompatActivity implements View.OnClickListener, VerificationListener {

    private EditText mEditMobilePhoneNumber;
    private EditText mEditSecurityCode;

    private Button mBtnLogin;

    /**
     * Captured when verification starts and reused by loginByCIA on status 1000. While in code
     * mode the number field is disabled, so the number can't change between the two steps.
     */
    private String mMobilePhoneNumber;

    /**
     * Created in startVerification. Every handled status dismisses it except 1000, where
     * loginByCIA's callbacks dismiss it once the server answers.
     */
    private AlertDialog mAlertDialog;

    /**
     * When false, the button starts verification. When true, it submits the entered security code.
     * The SDK sets it to true on status 1100; 1040 and 1120 set it back to false.
     */
    private boolean SECURITY_CODE_MODE = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);
        setupToolbar();
        initView();
        bindEvent();
    }

    private void bindEvent() {
        mBtnLogin.setOnClickListener(this);
    }

    private void initView() {
        mEditMobilePhoneNumber = (EditText) findViewById(R.id.edit_login_mobile_phone_number);
        mEditSecurityCode = (EditText) findViewById(R.id.edit_login_security_code);

        mBtnLogin = (Button) findViewById(R.id.btn_login_login);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_login_login:
                if (!SECURITY_CODE_MODE) {
                    startVerification();
                } else {
                    verifySecurityCode();
                }
                break;
        }
    }

    private void verifySecurityCode() {
        String securityCode = mEditSecurityCode.getText().toString();
        CIAService.verifySecurityCode(securityCode, this);
    }

    private void startVerification() {
        mMobilePhoneNumber = mEditMobilePhoneNumber.getText().toString();
        // Only an empty field is rejected here; any other text goes to the SDK as it is.
        if (mMobilePhoneNumber.isEmpty()) {
            ToastUtil.show(this, "请输入正确的手机号码");
        } else {
            CIAService.startVerification(mMobilePhoneNumber, this);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("请稍等...");
            mAlertDialog = builder.create();
            // The dialog can't be cancelled. It stays until a status or a login result dismisses
            // it.
            mAlertDialog.setCancelable(false);
            mAlertDialog.show();
        }
    }

    // status codes reported by the CIA verification SDK
    private void handleVerificationResult(int status, String msg, String transId) {
        // Statuses not listed here fall through with no action.
        switch (status) {
            case 1000:
                // verified, log in with the transaction id
                loginByCIA(mMobilePhoneNumber, transId);
                break;
            // 1010 and 1110 leave SECURITY_CODE_MODE as it is. After 1110 the next tap resubmits a
            // corrected code; after 1010 outside code mode it starts verification again.
            case 1010:
                mAlertDialog.dismiss();
                Toast.makeText(this, "验证失败", Toast.LENGTH_SHORT).show();
                break;
            case 1040:
                mAlertDialog.dismiss();
                Toast.makeText(this, "验证码输入错误次数过多", Toast.LENGTH_SHORT).show();
                leaveSecurityCodeMode();
                break;
            case 1100:
                // a security code has to be entered
                mAlertDialog.dismiss();
                mEditSecurityCode.setVisibility(View.VISIBLE);
                mEditMobilePhoneNumber.setEnabled(false);
                SECURITY_CODE_MODE = true;
                break;
            case 1110:
                mAlertDialog.dismiss();
                Toast.makeText(this, "验证码错误，请确认验证码是否正确", Toast.LENGTH_SHORT).show();
                break;
            case 1120:
                mAlertDialog.dismiss();
                Toast.makeText(this, "验证码无效或者过期", Toast.LENGTH_SHORT).show();
                leaveSecurityCodeMode();
                break;
            case CIAService.STATUS_REQUEST_ERROR:
                mAlertDialog.dismiss();
                Toast.makeText(this, "请求异常", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * The code can't be used any more, so the number is unlocked and the next tap asks for a new
     * code.
     */
    private void leaveSecurityCodeMode() {
        mEditSecurityCode.setVisibility(View.GONE);
        mEditMobilePhoneNumber.setEnabled(true);
        SECURITY_CODE_MODE = false;
    }

    /**
     * The request runs on the IO scheduler, and its callbacks come back on the main thread so they
     * can dismiss the dialog and show toasts. The doOnSubscribe action is empty.
     */
    private void loginByCIA(String mobilePhoneNumber, String transId) {
        RetrofitManager.create(UserService.class)
                .loginByCIA(mobilePhoneNumber, transId)
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                    }
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<User>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the user is told and stays on this screen with the fields
                        // as they were.
                        mAlertDialog.dismiss();
                        e.printStackTrace();
                        ToastUtil.show(SignInActivity.this, "登录失败");
                    }

                    @Override
                    public void onNext(User user) {
                        mAlertDialog.dismiss();
                        ToastUtil.show(SignInActivity.this, "登录成功");
                        // The user is saved before finish so the screen that started sign-in finds
                        // a logged-in user when it resumes.
                        UserHelper.saveCurrentUser(SignInActivity.this, user);
                        finish();
                    }
                });
    }

    @Override
    public void onStateChange(int status, String msg, String transId) {
        // The SDK calls this for every verification step. The status codes are handled in one
        // place, handleVerificationResult.
        handleVerificationResult(status, msg, transId);
    }

    protected void setupToolbar() {
        // Same up-arrow toolbar setup as the other screens. The layout must contain a view with id
        // toolbar.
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
