/*
 * Logs a user in by phone number in two taps: the first starts verification through CIAService,
 * and the second, once the SDK asks for it, submits the code the user typed. Results from the SDK
 * arrive through onStateChange and are acted on by status. A passing status sends the phone number
 * and the transaction id to the login endpoint, then saves the returned user and closes the
 * screen. SECURITY_CODE_MODE records which of the two taps comes next, and one waiting dialog is
 * shared across the steps.
 */
package cn.pelravo.miaozhua.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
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

public class LoginActivity extends AppCompatActivity implements View.OnClickListener, VerificationListener {
    private EditText mEditMobilePhoneNumber;
    private EditText mEditSecurityCode;
    private Button mBtnLogin;
    /**
     * Captured when verification starts and reused at login, so the number sent to the server is
     * the one that was verified.
     */
    private String mMobilePhoneNumber;
    /**
     * False means the next tap starts verification and true means it submits the typed code;
     * status 1100 sets it to true and leaveSecurityCodeMode sets it back to false.
     */
    private boolean SECURITY_CODE_MODE = false;
    private AlertDialog mAlertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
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
            default:break;
        }
    }

    private void verifySecurityCode() {
        String securityCode = mEditSecurityCode.getText().toString();
        // The code is sent as typed, even if empty, and the outcome comes back through
        // onStateChange.
        CIAService.verifySecurityCode(securityCode, this);
    }

    private void startVerification() {
        mMobilePhoneNumber = mEditMobilePhoneNumber.getText().toString();
        // Only an empty number is rejected; no format check is made.
        if (mMobilePhoneNumber.isEmpty()) {
            ToastUtil.show(this, "请输入正确的手机号码");
        } else {
            // The waiting dialog opens after the request starts; handleVerificationResult
            // dismisses it, or the login callbacks do when verification passes.
            CIAService.startVerification(mMobilePhoneNumber, this);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("请稍等...");
            mAlertDialog = builder.create();
            mAlertDialog.setCancelable(false);
            mAlertDialog.show();
        }
    }

    private void handleVerificationResult (int status, String msg, String transId) {
        // A status not listed falls to default and changes nothing, so any open dialog stays
        // shown.
        switch (status) {
            case 1000:
                // The dialog stays open here, and loginByCIA dismisses it when the login request
                // ends.
                loginByCIA(mMobilePhoneNumber, transId);
                break;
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
                mAlertDialog.dismiss();
                mEditSecurityCode.setVisibility(View.VISIBLE);
                // Locking the number keeps it equal to mMobilePhoneNumber for the later login.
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
            default:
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
     * Opens no dialog of its own; it relies on the one from startVerification still being shown.
     */
    private void loginByCIA(String phoneNumber, String transId) {
        RetrofitManager.create(UserService.class).loginByCIA(phoneNumber, transId)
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
                        mAlertDialog.dismiss();
                        e.printStackTrace();
                        ToastUtil.show(LoginActivity.this, "登录失败");
                    }

                    @Override
                    public void onNext(User user) {
                        mAlertDialog.dismiss();
                        ToastUtil.show(LoginActivity.this, "登录成功");
                        // The user is saved through UserHelper before the screen closes.
                        UserHelper.saveCurrentUser(LoginActivity.this, user);
                        finish();
                    }
                });
    }

    @Override
    public void onStateChange(int state, String msg, String transId) {
        // Every SDK outcome, whether from starting verification or from checking a code, comes
        // through here.
        handleVerificationResult(state, msg, transId);
    }
}
