/*
 * Form for adding a delivery address: consignee name, phone, building number and room number. The
 * save menu action checks that all four fields are filled, parses building and room as integers,
 * and sends a UserAddress with the session token and user id. While the request runs, a
 * non-cancelable progress dialog is shown. A successful response returns RESULT_OK to the caller
 * and closes the screen. onDestroy unsubscribes mSubscription.
 */
package cn.pelravo.miaozhua.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import cn.pelravo.miaozhua.R;
import cn.pelravo.miaozhua.model.UserAddress;
import cn.pelravo.miaozhua.net.NoBodyResponseEntity;
import cn.pelravo.miaozhua.net.RetrofitManager;
import cn.pelravo.miaozhua.service.UserAddressService;
import cn.pelravo.miaozhua.utils.ToastUtil;
import cn.pelravo.miaozhua.utils.UserHelper;

import retrofit2.Response;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.schedulers.Schedulers;

public class CreateAddressActivity extends AppCompatActivity {

    /**
     * Progress dialog for the save in flight; a new one is created on each save.
     */
    private AlertDialog mAlertDialog;
    private Subscription mSubscription;

    private EditText mEditName;
    private EditText mEditPhone;
    private EditText mEditBuildingNo;
    private EditText mEditRoomNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_address);
        setupToolbar();
        initView();
    }

    private void initView() {
        mEditName = (EditText) findViewById(R.id.edit_create_address_name);
        mEditPhone = (EditText) findViewById(R.id.edit_create_address_phone);
        mEditBuildingNo = (EditText) findViewById(R.id.edit_create_address_building_no);
        mEditRoomNo = (EditText) findViewById(R.id.edit_create_address_room_no);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_create_address, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The home and save branches fall through to the final return true; other items go to the
        // superclass.
        switch (id) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_create_address_save:
                saveAddress();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * The emptiness check accepts whitespace, but Integer.valueOf does not trim. So building " 3"
     * passes the first check and is then rejected by the parse, while "3" and "402" both pass.
     */
    private void saveAddress() {
        String name = mEditName.getText().toString();
        String phone = mEditPhone.getText().toString();
        String buildingNo = mEditBuildingNo.getText().toString();
        String roomNo = mEditRoomNo.getText().toString();
        if (name.isEmpty() || phone.isEmpty() || buildingNo.isEmpty() || roomNo.isEmpty()) {
            ToastUtil.show(this, "请检查是否填写完整");
            return;
        }

        UserAddress userAddress = new UserAddress();
        // The user id goes both into the body and as a separate argument of the call.
        userAddress.setUserId(UserHelper.getUserId(this));
        userAddress.setConsignee(name);
        userAddress.setPhone(phone);
        // Integer.valueOf throws NumberFormatException if building or room is not a plain integer
        // or is outside int range; the user is then asked to correct them and nothing is sent.
        try {
            userAddress.setBuilding(Integer.valueOf(buildingNo));
            userAddress.setRoom(Integer.valueOf(roomNo));
        } catch (NumberFormatException e) {
            ToastUtil.show(this, "请填写正确的楼栋号和寝室号");
            return;
        }

        // Uses the same thread setup as the detail screens: the network call runs on IO, while the
        // dialog and the results run on the main thread.
        mSubscription = RetrofitManager.getRetrofit().create(UserAddressService.class)
                .createAddress(UserHelper.getSessionToken(this), UserHelper.getUserId(this), userAddress)
                .subscribeOn(Schedulers.io()).doOnSubscribe(new Action0() {
            @Override
            public void call() {
                AlertDialog.Builder mBuilder = new AlertDialog.Builder(CreateAddressActivity.this);
                mBuilder.setMessage("卖力保存中...");
                mAlertDialog = mBuilder.create();
                // Not cancelable, so Back cannot close the dialog, and the user waits for the
                // response.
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

                    // On a network failure only the dialog closes, with no message. The filled
                    // form stays open so the user can save again.
                    @Override
                    public void onError(Throwable e) {
                        mAlertDialog.dismiss();
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(Response<NoBodyResponseEntity> responseEntityResponse) {
                        mAlertDialog.dismiss();
                        // A non-2xx response closes the dialog silently and keeps the form open.
                        // On success, RESULT_OK tells the activity that started this one for a
                        // result that an address was added.
                        if (responseEntityResponse.isSuccessful()) {
                            ToastUtil.show(CreateAddressActivity.this, "保存成功");
                            setResult(Activity.RESULT_OK);
                            finish();
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // A save still in flight must not call back into this closed screen.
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

}
