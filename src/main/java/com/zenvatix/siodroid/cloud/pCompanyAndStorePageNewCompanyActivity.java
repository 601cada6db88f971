/*
 * Fragment for the new-company page of the company pager, which is given its page number through
 * create. attemptCreateCompany sends a cRestfulLogin request and reports the outcome in message
 * dialogs. CompanyLinkTask posts an email and password as JSON on a background thread, reads back
 * a "token" and passes it to saveCompany on the UI thread. Results reach the host through
 * OnActionCallback, and the two Call methods post those calls to the main looper. CompanyAdapter
 * binds CompanyData items to list rows.
 */
package com.zenvatix.siodroid.cloud;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.components.cComponentsCommon;
import com.zenvatix.siocloud.commons.restful.cRestfulBase;
import com.zenvatix.siocloud.commons.restful.cRestfulLogin;
import com.zenvatix.siodroid.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONObject;

public class pCompanyAndStorePageNewCompanyActivity extends Fragment {

    private static final String TAG = "pCompanyAndStorePageNewCompanyActivity";

    /**
     * Holds the running link task; onPostExecute and onCancelled reset it to null.
     */
    private CompanyLinkTask mLinkTask = null;
    public static final String ARG_PAGE = "page";

    private int mPageNumber;

    ArrayList<CompanyData> mCompanyData;

    /**
     * The page number travels in the arguments bundle, so it survives when the fragment manager
     * recreates the fragment through the no-argument constructor.
     */
    public static pCompanyAndStorePageNewCompanyActivity create(int pageNumber) {
        pCompanyAndStorePageNewCompanyActivity fragment = new pCompanyAndStorePageNewCompanyActivity();
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, pageNumber);
        fragment.setArguments(args);
        return(fragment);
    }

    /**
     * Set by the host pager adapter in instantiateItem; while it is null, results posted by the
     * Call methods are dropped.
     */
    public OnActionCallback onActionCallback = null;

    public interface OnActionCallback {
        void CompanyCreatedSuccessCallback();

        void CompanyNotCreatedCallback();
    }

    public void setOnActionCallback(OnActionCallback listener) {
        onActionCallback = listener;
    }

    public void removeOnActionCallback() {
        onActionCallback = null;
    }

    public void CallCompanyCreatedSuccessfulCallback(Context context) {
        // Posts to the main looper, so the host, which changes pages or finishes the activity,
        // runs on the UI thread even when this is called from a background callback. The null
        // check happens when the runnable runs, so a listener removed before then is not called.
        Handler mainHandler = new Handler(context.getMainLooper());

        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {

                if (onActionCallback != null) {
                    onActionCallback.CompanyCreatedSuccessCallback();
                }
            }
        };
        mainHandler.post(myRunnable);
    }

    public void CallCompanyNotCreatedCallback(Context context) {
        // Uses the same main-thread posting as the success path, here for the not-created result.
        Handler mainHandler = new Handler(context.getMainLooper());

        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {

                if (onActionCallback != null) {
                    onActionCallback.CompanyNotCreatedCallback();
                }
            }
        };
        mainHandler.post(myRunnable);
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Requires the arguments set by create; a fragment built directly without arguments fails
        // here because getArguments returns null.
        mPageNumber = getArguments().getInt(ARG_PAGE);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup)inflater.inflate(R.layout.cloud_activity_company_page_newcompany, container, false);

        return rootView;
    }

    private void log(String text){
        Log.d(TAG,text);
    }

    public int getPageNumber() {
        return mPageNumber;
    }

    private void attemptCreateCompany(){
    }

    private void attemptCreateCompany(String _USERID, String _COMPANYID){
        // When pBasics rejects either value, an alert is shown and no request is built.
        if (!pBasics.isNotNullAndEmpty(_USERID) || !pBasics.isNotNullAndEmpty(_COMPANYID)) {
            pMessage.ShowMessage(getContext(), cComponentsCommon.getMasterLanguageString("Informacion_al_usuario"),
                    cComponentsCommon.getMasterLanguageString("signin_error_missing_data"),
                    pEnum.MensajeKind.Alert);
        }
        else{
            cRestfulLogin CRL = new cRestfulLogin(
                    _USERID,
                    _COMPANYID);

            // The callback is attached before Run, so the request's outcome has a listener.
            CRL.setRequestCallback(new cRestfulBase.RequestCallback(){
                @Override
                public void onStep(String step) {

                }

                @Override
                public void onFinished(cRestfulBase.RequestResultStatus status, Object result) {

                    // Only Succesful counts as success; every other status shows the
                    // signin_incorrect alert.
                    if(status == cRestfulBase.RequestResultStatus.Succesful){
                        pMessage.ShowMessage(getContext(), cComponentsCommon.getMasterLanguageString("Informacion_al_usuario"),
                                cComponentsCommon.getMasterLanguageString("signin_correct"),
                                pEnum.MensajeKind.Information,
                                new pMessage.OnMessageCallback(){
                                    @Override
                                    public void MessageCallback(){
                                        SharedPreferences sharedPref = getContext().getSharedPreferences("SIOCLOUD", Context.MODE_PRIVATE);
                                        SharedPreferences.Editor ED = sharedPref.edit();
                                        ED.commit();
                                        // The host is notified only from the message callback,
                                        // after the success message has been shown.
                                        CallCompanyCreatedSuccessfulCallback(getContext());
                                    }
                                });
                    }
                    else{
                        pMessage.ShowMessage(getContext(), cComponentsCommon.getMasterLanguageString("Informacion_al_usuario"),
                                cComponentsCommon.getMasterLanguageString("signin_incorrect"),
                                pEnum.MensajeKind.Alert);
                    }
                }
            });
            CRL.Run();
        }
    }

    private void saveCompany(String USERID, String COMPANYID){

        SharedPreferences sharedPref = getContext().getSharedPreferences("SIOCLOUD", Context.MODE_PRIVATE);
        SharedPreferences.Editor ED = sharedPref.edit();
        ED.commit();
    }

    private void showProgress(final boolean show){}

    /**
     * Plain holder for one company row; the no-argument constructor leaves all three fields null.
     */
    class CompanyData{
        String companyId;
        String companyName;
        String companyAddress;
        public CompanyData(){}
        public CompanyData(String cId, String cName, String cAddress){
            companyId = cId;
            companyName = cName;
            companyAddress = cAddress;}
    }

    /**
     * Keeps the list it was passed, so the adapter shows whatever that list holds when the view is
     * refreshed.
     */
    public class CompanyAdapter extends BaseAdapter {
        private Context context;
        private ArrayList<CompanyData> items;

        public CompanyAdapter(Context context, ArrayList<CompanyData> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the id, so ids shift when the list changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = convertView;
            // Reuses a recycled row when the list supplies one and inflates the row layout only
            // when convertView is null.
            if (convertView == null) {
                    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    rowView = inflater.inflate(R.layout.cloud_companyitem, parent, false);
            }
            ImageView view = (ImageView) rowView.findViewById(R.id.companyImage);
            TextView tvName = (TextView) rowView.findViewById(R.id.companyName);
            TextView tvAddress = (TextView) rowView.findViewById(R.id.companyAddress);

            CompanyData item = items.get(position);

            // Only the name and address are bound, both taken from the CompanyData at this
            // position.
            tvName.setText(item.companyName);
            tvAddress.setText(item.companyAddress);

            return rowView;
        }
    }

    /**
     * Posts the credentials off the UI thread and returns the server's token, or an empty string
     * on any failure.
     */
    public class CompanyLinkTask extends AsyncTask<Void, Void, String> {

        private final String mEmail;
        private final String mPassword;

        CompanyLinkTask(String email, String password) {
            mEmail = email;
            mPassword = password;
        }

        @Override
        protected String doInBackground(Void... params) {
            // Starts empty, so every failure path returns "" rather than null, which onPostExecute
            // relies on when it calls isEmpty.
            String token = "";
            // JSONObject.quote escapes quotes and backslashes and wraps each value in double
            // quotes, so the body stays valid JSON whatever characters the email or password
            // contain.
            String data = "{\"email\":" + JSONObject.quote(mEmail) + ", \"password\":" + JSONObject.quote(mPassword) + "}";

            log("Login request for: " + mEmail);

            HttpURLConnection connection = null;
            OutputStreamWriter request = null;
            BufferedReader reader = null;
            try {
                // The endpoint is the base URL resource followed by the login path resource.
                URL url = new URL(getContext().getString(R.string.siocloud_url) + getContext().getString(R.string.siocloud_login_url));
                connection = (HttpURLConnection)url.openConnection();
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                connection.setRequestMethod("POST");

                request = new OutputStreamWriter(connection.getOutputStream());
                request.write(data);
                request.flush();
                // The body is flushed and closed before getInputStream, which sends the request
                // and waits for the response.
                request.close();
                final InputStreamReader isr = new InputStreamReader(connection.getInputStream());
                reader = new BufferedReader(isr);
                StringBuilder sb = new StringBuilder();
                String line = null;
                // readLine drops line endings, so each line gets "\n" back; the extra trailing
                // newline does not disturb JSON parsing.
                while ((line = reader.readLine()) != null){
                    sb.append(line + "\n");
                }
                String text = sb.toString();
                JSONObject obj = new JSONObject(text);
                // getString throws when the response has no "token" key, which lands in the catch
                // and leaves token empty.
                token = obj.getString("token");

                log("Message from Server received");

                isr.close();
                reader.close();
                return token;

            } catch (Exception ex) {
                // Every failure, including an error status that makes getInputStream throw, is
                // only logged; the method then returns the empty token.
                Log.e("pCompanyAndStorePageNewCompanyActivity", "1" + ex.toString());
            } finally {
                // Runs on every path, so streams and the connection are released even when an
                // exception skipped the closes in the try; close errors are ignored.
                if (request != null) {
                    try { request.close(); } catch (IOException ignored) { }
                }
                if (reader != null) {
                    try { reader.close(); } catch (IOException ignored) { }
                }
                if (connection != null) {
                    connection.disconnect();
                }
            }

            return token;
        }

        @Override
        protected void onPostExecute(final String token) {
            // Runs on the UI thread after doInBackground; the task reference is cleared first so a
            // new task can be tracked.
            mLinkTask = null;
            showProgress(false);

            // A non-empty token is saved together with the email; an empty one calls saveCompany
            // with nulls.
            if (!token.isEmpty()){
                saveCompany(mEmail, token);
                log("onPostExecute success");
            } else {
                saveCompany(null, null);
            }
        }

        @Override
        protected void onCancelled() {
            // Runs instead of onPostExecute when the task is cancelled, so no token is saved.
            mLinkTask = null;
            showProgress(false);
        }
    }

}
