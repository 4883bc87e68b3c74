/*
 * Changes the signed-in user's password. changePwd reads and checks the old, new and repeat fields
 * and stores them in fields that run later reads, then calls loadData with a submitting message.
 * run sends an UpdatePassword request. If the server reports a timeout, it logs in again with the
 * stored credentials and retries once. The handler then shows the error or, on success, saves the
 * new password, deletes the stored user info and opens the login screen.
 */
package com.galdevex.ui;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galdevex.bean.DataInfo;
import com.galdevex.db.DBOperation;
import com.galdevex.unit.ManagerActivity;
import com.galdevex.unit.StringUnit;
import com.galdevex.unit.net.RequestUrl;

public class ChangePwdActivity extends BaseActivity {

    private TextView title;
    private EditText oldPwdEdt;
    private EditText newPwdEdt;
    private EditText repeatPwdEdt;
    private Button sendBtn;
    private TextView chickPwdTxt;
    private DataInfo dataInfo;
    private String oldPwd;
    private String newPwd;
    private String rePwd;
    /**
     * State 0 shows the server message; any other state counts as success. The current activity is
     * finished and local records are updated before the login screen starts.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                showText(dataInfo.getMessage());
            } else {
                showText("修改成功！请重新登录！");
                ManagerActivity.getAppManager().finishActivity();
                Intent intent = new Intent(ChangePwdActivity.this, CULoginActivity.class);
                DBOperation.updateAccountPwd(ChangePwdActivity.this, userInfo.getUserAccount(), newPwd);
                DBOperation.deleteUserInfo(ChangePwdActivity.this);
                startActivity(intent);
            }

        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.changepwd_layout);

        setView();
    }

    private void setView() {
        title = (TextView) findViewById(R.id.top_layout_title);
        sendBtn = (Button) findViewById(R.id.top_layout_sure);
        chickPwdTxt = (TextView) findViewById(R.id.chick_pwd);
        oldPwdEdt = (EditText) findViewById(R.id.old_password);
        newPwdEdt = (EditText) findViewById(R.id.new_password);
        repeatPwdEdt = (EditText) findViewById(R.id.repeat_password);

        // Underlines the forgot-password link, which opens CUGetPasswordActivity from onClick.
        chickPwdTxt.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        chickPwdTxt.setOnClickListener(this);

        title.setText(R.string.change_pwd);
        sendBtn.setText(R.string.change);
        sendBtn.setVisibility(View.VISIBLE);
        // Resource id 0 removes the confirm button's background drawable.
        sendBtn.setBackgroundResource(0);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_layout_back:
                finish();
                break;
            case R.id.top_layout_sure:
                changePwd();
                break;
            case R.id.chick_pwd:
                Intent intent = new Intent(ChangePwdActivity.this, CUGetPasswordActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void run() {
        // Request parameters are given as alternating name and value entries.
        String[] values = {"oldPassword", oldPwd, "newPassword", newPwd, "rePassword", rePwd};
        dataInfo = RequestUrl.common(ChangePwdActivity.this, "UpdatePassword", values);
        // Only a failure whose message contains 超时 (timeout) starts the re-login. If login does
        // not return state 1, the login result goes to the handler and its message is shown.
        if (dataInfo.getState() == 0 && !StringUnit.isEmpty(dataInfo.getMessage())
                && dataInfo.getMessage().contains("超时")) {
            //登录
            dataInfo = RequestUrl.login(ChangePwdActivity.this, userInfo.getUserAccount(), userInfo.getPwd(),
                    userInfo.getFlag());
            if (dataInfo.getState() == 1) {
                dataInfo = RequestUrl.common(ChangePwdActivity.this, "UpdatePassword", values);
            }
        }
        handler.sendEmptyMessage(dataInfo.getState());
    }

    private void changePwd() {
        newPwd = newPwdEdt.getText().toString();
        oldPwd = oldPwdEdt.getText().toString();
        rePwd = repeatPwdEdt.getText().toString();
        if (StringUnit.isEmpty(oldPwd)) {
            showText(R.string.input_old_password);
        } else if (StringUnit.isEmpty(newPwd)) {
            showText(R.string.input_new_password);
        } else if (StringUnit.isEmpty(rePwd)) {
            showText(R.string.input_sure_password);
        } else if (!newPwd.equals(rePwd)) {
            showText(R.string.password_euqual_error);
        } else {
            // Lengths 6 to 10 inclusive are accepted; "abc12" (5) is rejected and "abcdef1234"
            // (10) is submitted.
            if (newPwd.length() > 10 || newPwd.length() < 6 || rePwd.length() > 10 || rePwd.length() < 6) {
                showText(R.string.password_len);
            } else {
                loadData(R.string.progress_submiting);
            }
        }
    }
}
