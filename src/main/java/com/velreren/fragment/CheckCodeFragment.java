/*
 * Base fragment that sends a phone or email verification code through a server request, keeps the
 * code the server returns and tracks whether the typed code matches it. setupPhoneCheckCode and
 * setupEmailCheckCode must run on an inflated layout before any getter or validity check, because
 * they bind the views that the listeners, the handler and the checks read. After a successful
 * send, a Timer ticks once a second on its own thread and posts the seconds left to the shared
 * handler. The handler greys out the button with a countdown and re-enables it at zero. onDetach
 * cancels both timers.
 */
package com.velreren.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.velreren.data.tools.HttpTools;
import com.velreren.entity.ResultStatus;
import com.velreren.listener.SimpleTextWatcher;
import com.velreren.os.AsyncTask;
import com.velreren.publicLib.R;
import com.velreren.utils.AlertUtils;
import com.velreren.utils.Const2;
import com.velreren.utils.PControler2;

import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckCodeFragment extends BaseFragment {
    /**
     * Message.what values that route a timer tick in handler to the phone button or the email
     * button.
     */
    private static final int PHONE = 0;
    private static final int EMAIL = 1;
    protected static String ip;
    /** 手机号与验证码输入是否有效的两种状态 */
    private boolean isPhoneCheckValid = false;
    /**
     * Set by the text watcher when the typed code has 4 characters and equals phoneCheckCode,
     * whereas isPhoneCheckValid also requires the phone field to still hold the number the code
     * was sent to.
     */
    private boolean isEtPhoneCheckValid = false;

    /**
     * Shows a toast when the typed code has not matched. In DEVELOPER_MODE2 it then copies the
     * phone field into phoneNum and forces the flag true, so the call returns true even though the
     * toast was shown.
     */
    protected boolean isEtPhoneCheckValid() {
        if (!isEtPhoneCheckValid) {
            PControler2.makeToast(getActivity(), R.string.phoneCheckCodeUnsuit, Toast.LENGTH_SHORT);
            if (Const2.DEVELOPER_MODE2) {
                setPhoneNum(etPhoneNum.getText().toString());
                isEtPhoneCheckValid = true;
            }
        }
        return isEtPhoneCheckValid;
    }

    /**
     * Unlike isEtPhoneCheckValid, this shows no toast. In DEVELOPER_MODE2 a false flag is forced
     * true after the phone field is copied into phoneNum.
     */
    protected boolean isPhoneCheckValid() {
        if (!isPhoneCheckValid && Const2.DEVELOPER_MODE2) {
            setPhoneNum(etPhoneNum.getText().toString());
            isPhoneCheckValid = true;
        }
        return isPhoneCheckValid;
    }

    private EditText etPhoneNum;
    private EditText etPhoneCheckCode;
    private Button btnGetPhoneCheckCode;
    /**
     * Number captured when the send button is clicked; the text watcher compares the current field
     * with it to detect a number edited after the code was sent.
     */
    private String phoneNum;

    private Button btnGetEmailCheckCode;

    /**
     * Code returned by the server. It is cleared to empty on every send click, so the code from an
     * earlier send cannot match while a new request is pending.
     */
    private String phoneCheckCode;
    /**
     * Seconds left in the resend countdown. The Timer thread decrements it and hands its current
     * value to the handler in arg1.
     */
    private int phoneCheckCodeCountTime;
    private String emailCheckCode;
    private int emailCheckCodeCountTime;
    private String emailNum;
    private Timer phoneTimer;
    private Timer emailTimer;

    protected String getPhoneNum() {return phoneNum;}
    private void setPhoneNum(String phoneNum) {this.phoneNum = phoneNum;}

    protected String getEmailNum() {return emailNum;}
    protected String getPhoneCheckCode() {return phoneCheckCode;}

    /**
     * Returns the empty string until setupPhoneCheckCode has bound the code field.
     */
    protected String getEtPhoneCheckCode() {
        String checkCode = "";
        if(etPhoneCheckCode != null) {
            checkCode = etPhoneCheckCode.getText().toString();
        }
        return checkCode;
    }

    protected String getEmailCheckCode() {return emailCheckCode;}
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // In developer mode this presets the expected code to the same text that
        // setupPhoneCheckCode writes into the code field, so the watcher matches without a server
        // reply.
        if (Const2.DEVELOPER_MODE2) {
            phoneCheckCode = "1234";
        }
    }

    /**
     * Runs on the AsyncTask worker thread and returns the raw response body. If it throws,
     * doInBackground replaces the result with NET_ERROR.
     */
    protected String phoneCheckCodeHttpWork() throws Exception {
        return HttpTools.toString("https://velreren.com.cn/JSON/sendmassege.aspx?" +
                        "number=" + phoneNum,
                null, HttpTools.METHOD_GET);
    }

    protected String getResultMsg(JSONObject json) {
        return json.optString("msg");
    }

    /**
     * Accepts three response shapes: a true status flag, a true succesed flag, or a ret field
     * equal to 0. The has check stops a missing ret from counting as 0 through optInt's default.
     */
    protected boolean isResultOk(JSONObject json) {
        return json.optBoolean("status") || json.optBoolean("succesed") || (json.has("ret") && json.optInt("ret") == 0);
    }

    /**
     * Joins the top-level code with result.code. For a response that holds only result.code 5678,
     * the top-level optString gives empty text and the method returns 5678.
     */
    protected String getResultPhoneCheckCode(JSONObject json) {
        JSONObject result = json.optJSONObject("result");
        return json.optString("code") + (result == null ? "" : result.optString("code"));
    }

    /**
     * Binds the phone views, attaches the send-code click handler and the matching text watcher,
     * and returns the phone number field rather than the code field.
     */
    protected EditText setupPhoneCheckCode(View layout) {
        etPhoneNum = (EditText)layout.findViewById(R.id.etPhoneNum);
        btnGetPhoneCheckCode = (Button) layout.findViewById(R.id.btnGetPhoneCheckCode);
        etPhoneCheckCode = (EditText) layout.findViewById(R.id.etPhoneCheckCode);
        if (Const2.DEVELOPER_MODE2) {
            etPhoneCheckCode.setText("1234");
        }
        btnGetPhoneCheckCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disables the button before validating so a double tap cannot start two requests;
                // every rejecting branch below re-enables it.
                setBtnPhoneClickable(false);
                phoneCheckCode = "";
                phoneNum = etPhoneNum.getText().toString();
                if (PControler2.isEmpty(phoneNum)) {
                    setBtnPhoneClickable(true);
                    PControler2.makeToast(getActivity(), R.string.phoneNumIsEmpty, Toast.LENGTH_SHORT);
                } else if(phoneNum.length() != 11){
                    setBtnPhoneClickable(true);
                    PControler2.makeToast(getActivity(), R.string.dontEnough11, Toast.LENGTH_SHORT);
                } else {
                    // Runs on Const2.LIMITED_TASK_EXECUTOR2; the network call happens in
                    // doInBackground and all view work happens in onPostExecute.
                    new AsyncTask<Void, Void, String>() {

                        @Override
                        protected void onPreExecute() {
                            setContext_(getActivity());
                            super.onPreExecute();
                        }

                        @Override
                        protected String doInBackground(Void... params) {
                            String result;
                            try {
                                result = phoneCheckCodeHttpWork();
                            } catch (Exception e) {
                                // Substitutes NET_ERROR for the body so onPostExecute still has a
                                // value to hand to getResultStatus.
                                result = NET_ERROR;
                                e.printStackTrace();
                            }
                            return result;
                        }
                        @Override
                        protected void onPostExecute(String result) {
                            ResultStatus rs = getResultStatus(result); // 初步判断网络结果
                            // A null getActivity() means the fragment was detached while the
                            // request ran. The JSON and getString work is then skipped, the button
                            // is re-enabled and the status message is still shown.
                            if(rs.isStatusOK() && getActivity() != null) {
                                try {
                                    JSONObject json = new JSONObject(result);
                                    // Some responses wrap their fields in an infor object. When it
                                    // is present it replaces the top level, so the msg, status and
                                    // code lookups read from it.
                                    JSONObject codeJson = json.optJSONObject("infor");
                                    if (codeJson != null) {
                                        json = codeJson;
                                    }
                                    // The server msg is shown only when the send is not accepted;
                                    // on success the local success text overwrites it.
                                    rs.setMsg(getResultMsg(json));
                                    if (isResultOk(json)) {
                                        phoneCheckCode = getResultPhoneCheckCode(json);
                                        rs.setMsg(getString(R.string.sendCheckCodeSuccess));
                                        if (Const2.DEVELOPER_MODE2) {
                                            etPhoneCheckCode.setText(phoneCheckCode);
                                        }
                                        // 发送成功，启动计时器
                                        phoneCheckCodeCountTime = 60 ;
                                        // The first tick comes after one second and then one comes
                                        // every second: from 60 the handler sees 59, 58 and so on
                                        // down to 0, and the zero tick restores the button and
                                        // stops the timer. The count is clamped at zero, so any
                                        // extra ticks keep sending 0.
                                        TimerTask task = new TimerTask() {
                                            @Override
                                            public void run() {
                                                if (phoneCheckCodeCountTime > 0){
                                                    phoneCheckCodeCountTime--;
                                                }
                                                Message message = new Message();
                                                message.what = PHONE;
                                                message.arg1 = phoneCheckCodeCountTime;
                                                // Timer tasks run off the UI thread, so the button
                                                // is changed through handler and not here.
                                                handler.sendMessage(message);
                                            }
                                        };
                                        phoneTimer = new Timer();
                                        phoneTimer.schedule(task , 1000 , 1000);
                                    } else {
                                        setBtnPhoneClickable(true);
                                    }
                                } catch (JSONException e) {
                                    setBtnPhoneClickable(true);
                                    rs.setMsg(getString(R.string.jsonError));
                                    e.printStackTrace();
                                }
                            } else {
                                setBtnPhoneClickable(true);
                            }
                            // Reached on every path, so the user always sees the success, server,
                            // JSON-error or status message.
                            makeToast(rs.getMsg(), Toast.LENGTH_LONG);
                            super.onPostExecute(result);
                        }

                    }.executeOnExecutor(Const2.LIMITED_TASK_EXECUTOR2);

                }
            }

        });

        etPhoneCheckCode.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every edit re-checks both flags. Only a 4-character text equal to the last
                // received code counts, and because a send click empties phoneCheckCode, nothing
                // matches while a request is pending.
                if (s.length() == 4 && s.toString().equals(phoneCheckCode)) {
                    if (! isEtPhoneCheckValid) {
                        isEtPhoneCheckValid = true;
                    }
                    // A matching code typed after the phone number was changed validates the code
                    // but not the number. Developer mode adopts the new number, yet
                    // isPhoneCheckValid stays false until the next edit.
                    if (! etPhoneNum.getText().toString().equals(getPhoneNum())) {
                        if (isPhoneCheckValid) {
                            isPhoneCheckValid = false;
                        }
                        if (Const2.DEVELOPER_MODE2) {
                            setPhoneNum(etPhoneNum.getText().toString());
                        }
                    } else {
                        if (! isPhoneCheckValid) {
                            isPhoneCheckValid =true;
                        }
                    }
                } else {
                    // Any mismatch, including a partial code, clears both flags.
                    if (isPhoneCheckValid) {
                        isPhoneCheckValid = false;
                    }
                    if (isEtPhoneCheckValid) {
                        isEtPhoneCheckValid = false;
                    }
                }
            }
        });
        return etPhoneNum;
    }

    /**
     * Button text size in pixels, saved when a button is first disabled; 0 means nothing has been
     * saved yet. Both buttons share it, so the first button disabled sets the size that both
     * restore.
     */
    private float textSize;
    /**
     * Receives timer ticks on the thread that created the fragment; arg1 carries the seconds left.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case PHONE:
                // While seconds remain, the label shows the count before the base text, and the
                // button is set disabled again only if something made it clickable.
                if(msg.arg1 > 0){
                    btnGetPhoneCheckCode.setText(msg.arg1 + " " + getString(R.string.getPhoneCheckCode));
                    if(btnGetPhoneCheckCode.isClickable()) {
                        setBtnPhoneClickable(false);
                    }
                } else {
                    // At zero the base label and style come back and the timer that was sending
                    // ticks is stopped.
                    setBtnPhoneClickable(true);
                    phoneTimer.cancel();
                    phoneTimer.purge();
                }
                break;
            case EMAIL:
            {
                if(msg.arg1 > 0){
                    // Same countdown as the phone case, driven by emailTimer and
                    // emailCheckCodeCountTime.
                    btnGetEmailCheckCode.setText(msg.arg1 + " " + getString(R.string.getEmailCheckCode));
                    if(btnGetEmailCheckCode.isClickable()) {
                        setBtnEmailClickable(false);
                    }
                } else {
                    setBtnEmailClickable(true);
                    emailTimer.cancel();
                    emailTimer.purge();
                }
                break;
            }
            }
        }
    };
    /**
     * Disabling saves the original size and switches to the small platform text appearance in
     * light grey. Enabling restores the saved pixel size, white text and the plain label that the
     * countdown replaced.
     */
    private void setBtnPhoneClickable(boolean isClickable) {
        if (isClickable) {
            btnGetPhoneCheckCode.setClickable(isClickable);
            if(textSize != 0) {//恢复禁用前保存的字号
                btnGetPhoneCheckCode.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            }
            btnGetPhoneCheckCode.setTextColor(Color.WHITE);
            btnGetPhoneCheckCode.setText(R.string.getPhoneCheckCode);
        } else {
            btnGetPhoneCheckCode.setClickable(isClickable);
            if (textSize == 0) {//首次禁用时保存原字号
                textSize = btnGetPhoneCheckCode.getTextSize();
            }
            // setTextAppearance replaces the text size, which is why textSize is captured just
            // before this call.
            btnGetPhoneCheckCode.setTextAppearance(getActivity(), android.R.style.TextAppearance_Small);
            btnGetPhoneCheckCode.setTextColor(Color.LTGRAY);
        }
    }

    private void setBtnEmailClickable(boolean isClickable) {
        if (isClickable) {
            btnGetEmailCheckCode.setClickable(isClickable);
            if(textSize != 0) {//恢复禁用前保存的字号
                btnGetEmailCheckCode.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            }
            btnGetEmailCheckCode.setTextColor(Color.WHITE);
            btnGetEmailCheckCode.setText(R.string.getEmailCheckCode);
        } else {
            btnGetEmailCheckCode.setClickable(isClickable);
            if (textSize == 0) {//首次禁用时保存原字号
                textSize = btnGetEmailCheckCode.getTextSize();
            }
            btnGetEmailCheckCode.setTextAppearance(getActivity(), android.R.style.TextAppearance_Small);
            btnGetEmailCheckCode.setTextColor(Color.LTGRAY);
        }
    }

    /**
     * Binds the email button, attaches its send handler to the caller's email field and returns
     * the email code field. No watcher sets a validity flag here; getEmailCheckCode exposes the
     * received code.
     */
    protected EditText setupEmailCheckCode(View layout, final EditText etEmailNum) {
        btnGetEmailCheckCode = (Button) layout.findViewById(R.id.btnGetEmailCheckCode);
        final EditText etEmailCheckCode = (EditText) layout.findViewById(R.id.etEmailCheckCode);
        btnGetEmailCheckCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setBtnEmailClickable(false);
                emailCheckCode = "";
                emailNum = etEmailNum.getText().toString();
                // Empty or non-email text is rejected before any request and the button is
                // re-enabled.
                if (PControler2.isEmpty(emailNum) || ! PControler2.isEmail(emailNum)) {
                    setBtnEmailClickable(true);
                    PControler2.makeToast(getActivity(), R.string.emailNumIsEmptyOrUnmatch, Toast.LENGTH_LONG);
                } else {
                    new AsyncTask<Void, Void, String>() {
                        @Override
                        protected void onPreExecute() {
                            context_ = getActivity();
                            showLoading(R.string.sendingEmailCheckCode_pleaseWait);
                            super.onPreExecute();
                        }

                        @Override
                        protected String doInBackground(Void... params) {
                            // Stays null if the request throws; onPostExecute's isEmpty check then
                            // decides the branch.
                            String result=  null;
                            try {
                                // The address is URL-encoded with UTF-8 before it is placed in the
                                // query string.
                                result=  HttpTools.toString("https://velreren.com.cn/JSON/userlogin_and_regester.aspx?action=email&em=" + URLEncoder.encode(emailNum, "UTF-8"),
                                        null, HttpTools.METHOD_GET);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return result;
                        }

                        @Override
                        protected void onPostExecute(String result) {
                            // Dismissed first so the loading dialog from onPreExecute closes on
                            // every path.
                            dismissLoading();
                            if (!PControler2.isEmpty(result) && getActivity() != null) {
                                try {
                                    // Unlike the phone flow, infor and succesed are required here.
                                    // A missing key throws JSONException and leads to the
                                    // jsonError toast with the button re-enabled.
                                    JSONObject codeJson = new JSONObject(result).getJSONObject("infor");
                                    if(codeJson.getBoolean("succesed")) {
                                        emailCheckCode = codeJson.getString("code");
                                        PControler2.makeToast(getActivity(), R.string.sendCheckCodeSuccess, Toast.LENGTH_LONG);

                                        // 发送成功，启动计时器
                                        emailCheckCodeCountTime = 60 ;
                                        // Same one-second countdown from 60 as the phone timer,
                                        // posting EMAIL ticks to the shared handler.
                                        TimerTask task = new TimerTask() {

                                            @Override
                                            public void run() {
                                                if (emailCheckCodeCountTime > 0){
                                                    emailCheckCodeCountTime--;
                                                }
                                                Message message = new Message();
                                                message.what = EMAIL;
                                                message.arg1 = emailCheckCodeCountTime;
                                                handler.sendMessage(message);
                                            }
                                        };
                                        emailTimer = new Timer();
                                        emailTimer.schedule(task , 1000 , 1000);
                                        String title = getString(R.string.checkEmailHaveBeSended);
                                        // Keeps everything after the last @. For three listed
                                        // domains an "email." prefix is added, and the result ends
                                        // the dialog message as a link.
                                        String web_url = emailNum.substring(emailNum.lastIndexOf("@") + 1);
                                        if(web_url.contains("qq.com") || web_url.contains("163.com") || web_url.contains("126.com")) {
                                            web_url = "email." + web_url;
                                        }
                                        String msg = getString(R.string.emailHaveBeSendedToYour)
                                                + emailNum + getString(R.string.plsLoginYourEmailCheckCode_clickHttpLink)
                                                + web_url;
                                        // Linkify.WEB_URLS makes the domain at the end of the
                                        // message clickable in the dialog.
                                        showMsgInfoAlert(getActivity(), title,
                                                msg,
                                                Linkify.WEB_URLS);
                                    } else {
                                        setBtnEmailClickable(true);
                                        PControler2.makeToast(getActivity(), R.string.unknowError, Toast.LENGTH_LONG);
                                    }
                                } catch (JSONException e) {
                                    setBtnEmailClickable(true);
                                    PControler2.makeToast(getActivity(), R.string.jsonError, Toast.LENGTH_LONG);
                                    e.printStackTrace();
                                }
                            } else {
                                setBtnEmailClickable(true);
                                PControler2.makeToast(getActivity(), R.string.netErrorCheckAndTry, Toast.LENGTH_LONG);
                            }
                            super.onPostExecute(result);
                        }

                    }.executeOnExecutor(Const2.LIMITED_TASK_EXECUTOR2);
                }
            }
        });
        return etEmailCheckCode;
    }

    /**
     * Inflates the message layout through the context cast to Activity, so the caller must pass an
     * Activity. The mask linkifies the text, and LinkMovementMethod makes the links react to taps.
     */
    private void showMsgInfoAlert(Context context, String title, String msg, int linkify) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        ScrollView svLayout = (ScrollView) ((Activity)context).getLayoutInflater().inflate(R.layout.dialog_msginfo, null);
        TextView tvDesc = (TextView) svLayout.findViewById(R.id.tvDesc);
        tvDesc.setText(msg);
        tvDesc.setAutoLinkMask(linkify);
        tvDesc.setMovementMethod(LinkMovementMethod.getInstance());
        builder.setView(svLayout);
        builder.setTitle(title);
        builder.setNegativeButton(R.string.close, null);
        AlertDialog alert = builder.create();
        AlertUtils.show(alert);
        // Taps outside the dialog do not close it.
        alert.setCanceledOnTouchOutside(false);
    }

    @Override
    public void onDetach() {
        if(phoneTimer != null) {
            phoneTimer.cancel();
        }
        if(emailTimer != null) {
            emailTimer.cancel();
        }
        super.onDetach();
    }
}
