/*
 * Sends an email in the background through GmailsenderPlugin with the given subject and body, then
 * toasts success or failure and tells an optional listener. A blank body switches to sending an
 * error-trace file from external storage as an attachment, with the file name as the body text.
 */
package com.velreren.task;

import android.content.Context;
import android.os.Environment;
import android.widget.Toast;

import com.velreren.os.AsyncTask;
import com.velreren.publicLib.R;
import com.velreren.utils.GmailsenderPlugin;
import com.velreren.utils.PControler2;

public class SendEmailTask extends AsyncTask<Void, Void, Boolean> {
    private OnSendEmailListener mOnSendEmailListener;
    private String body;
    private String subject;

    /**
     * showLoading is called from the constructor with the "sending" text, so it shows before the
     * task runs.
     */
    public SendEmailTask(Context context, String subject, String body) {
        this.context_ = context;
        this.subject = subject;
        this.body = body;
        showLoading(context, R.string.sending);
    }

    public void setOnSendEmailListener(OnSendEmailListener onSendEmailListener) {
        this.mOnSendEmailListener = onSendEmailListener;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean isSended = false;
        try {
            GmailsenderPlugin.Mail m = new GmailsenderPlugin.Mail("sender@mail.example", "YOUR_PASSWORD");
            m.setTo(new String[] {"receiver@mail.example"});
            m.setFrom("sender.alias@mail.example");

            m.setSubject(subject);
            // When body is blank, the body field is overwritten with the file name and the trace
            // file under the external storage root is attached.
            if (PControler2.isEmpty(body)) {
                body = "errorTrace.txt";
                String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() +
                        "/vm/.errorTrace.txt";
                m.setBody(body);
                m.addAttachment(filePath);
            } else {
                m.setBody(body);
            }
            // Any exception thrown while building or sending leaves the result false.
            isSended = m.send();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isSended;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        dismissLoading();
        // result is never null here, because doInBackground always returns a boolean.
        if (result) {
            makeToast(R.string.sendSuccess, Toast.LENGTH_LONG);
            if (mOnSendEmailListener != null)
                mOnSendEmailListener.onSendSuccess();
        } else {
            makeToast(R.string.sendFail, Toast.LENGTH_LONG);
            if (mOnSendEmailListener != null)
                mOnSendEmailListener.onSendFail();
        }
        super.onPostExecute(result);
    }

    public interface OnSendEmailListener {
        void onSendSuccess();

        void onSendFail();
    }
}
