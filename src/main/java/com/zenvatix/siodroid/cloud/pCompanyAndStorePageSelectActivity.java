/*
 * Shows a list of companies as one page of a pager and reports the user's choice to its host
 * through OnActionCallback. On view creation it starts AvailableCompaniesLinkTask, which posts an
 * email/password body to the configured login URL on a background thread. Back on the UI thread,
 * that task fills mCompanyData with fixed entries and binds them to the list through
 * CompanyAdapter. Tapping the entry flagged newCompany reaches the host's
 * GotoCreateCompanyCallback through a main-looper Handler. attemptSelectCompany runs a
 * cRestfulLogin request and then either confirms and fires CompanySelectedSuccessCallback or
 * clears the stored login in the SIOCLOUD preferences.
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.cComponentsCommon;
import com.zenvatix.siocloud.commons.restful.cRestfulBase;
import com.zenvatix.siocloud.commons.restful.cRestfulLogin;
import com.zenvatix.siodroid.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Keeps one listener and one list of rows, and each is replaced whole rather than merged.
 */
public class pCompanyAndStorePageSelectActivity extends Fragment {

    /**
     * Both hooks are invoked on the main thread by the Call methods below, so implementations may
     * update views directly.
     */
    public interface OnActionCallback {
        void GotoCreateCompanyCallback();
        void CompanySelectedSuccessCallback();
    }

    /**
     * Bundle key under which create stores the page index that onCreate reads back.
     */
    public static final String ARG_PAGE = "page";
    /**
     * A non-null value makes the no-argument attemptSelectCompany return at once; both tasks reset
     * it to null when they finish or are cancelled.
     */
    private CompanyLinkTask mLinkTask = null;
    private static final String TAG = "pCompanyAndStorePageSelectActivity";
    private void log(String msg) {
        Log.d(TAG, msg);
    }
    /**
     * Only one listener is held, so setting another replaces the first; the Call methods skip the
     * call while it is null.
     */
    public OnActionCallback onActionCallback = null;
    public void setOnActionCallback(OnActionCallback listener) {
        onActionCallback = listener;
    }
    public void removeOnActionCallback() {
        onActionCallback = null;
    }

    /**
     * Posting to the context's main looper runs the host callback on the UI thread even when this
     * is called from a background thread. The listener is read when the runnable runs, not when it
     * is posted, so a removeOnActionCallback in between suppresses the call.
     */
    public void CallGotoCreateCompanyCallback(Context context){

        Handler mainHandler = new Handler(context.getMainLooper());
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                if(onActionCallback != null){
                    onActionCallback.GotoCreateCompanyCallback();
                }
            }
        };
        mainHandler.post(myRunnable);
    }

    /**
     * Same main-looper hand-off as CallGotoCreateCompanyCallback, for the success hook; context
     * must be non-null because getMainLooper is called on it.
     */
    public void CallCompanySelectedSuccessCallback(Context context){

        Handler mainHandler = new Handler(context.getMainLooper());
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                if(onActionCallback != null){
                    onActionCallback.CompanySelectedSuccessCallback();
                }
            }
        };
        mainHandler.post(myRunnable);
    }


    /**
     * Use this factory rather than the plain constructor, because onCreate reads the arguments
     * bundle unconditionally.
     */
    public static pCompanyAndStorePageSelectActivity create(int pageNumber) {
        pCompanyAndStorePageSelectActivity fragment = new pCompanyAndStorePageSelectActivity();
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, pageNumber);
        fragment.setArguments(args);
        return fragment;
    }

    private int mPageNumber;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment framework restores the arguments bundle when it recreates the fragment, so
        // the page number survives configuration changes.
        mPageNumber = getArguments().getInt(ARG_PAGE);
    }

    ListView mCompanyList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the pager adds the returned view to its container itself.
        ViewGroup rootView = (ViewGroup) inflater.inflate( R.layout.cloud_activity_company_page_selectcompany, container, false);
        mCompanyList = (ListView) rootView.findViewById(R.id.companylist);
        // Position i indexes mCompanyData directly, which matches the list because CompanyAdapter
        // wraps that same list. A tap can only arrive after the adapter is set, by which time
        // mCompanyData is filled. Only the entry with newCompany set does anything.
        mCompanyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                CompanyData Company = mCompanyData.get(i);

                if(Company.newCompany){
                    gotoCreateCompany();
                }
            }
        });

        // Started on every view creation, so recreating the view reloads the list.
        AvailableCompaniesLinkTask ACLT = new AvailableCompaniesLinkTask("","");
        ACLT.execute();



        return rootView;
    }

    /**
     * getContext() is used to build the Handler, so this must run while the fragment is attached.
     */
    private void gotoCreateCompany(){
        CallGotoCreateCompanyCallback(getContext());
    }
    public int getPageNumber() {
        return mPageNumber;
    }

    /**
     * Returns early while a link task is recorded; otherwise it passes empty strings to the
     * two-argument overload.
     */
    private void attemptSelectCompany() {
        if (mLinkTask != null) {
            return;
        }

        attemptSelectCompany("","");
    }
    /**
     * When both ids pass the check, the request goes through cRestfulLogin, and the outcome is
     * handled in onFinished according to its RequestResultStatus.
     */
    private void attemptSelectCompany(String _USERID, String _COMPANYID) {

        // Both ids must be present.
        if (pBasics.isNotNullAndEmpty(_USERID) && pBasics.isNotNullAndEmpty(_COMPANYID)){
            cRestfulLogin CRL = new cRestfulLogin(_USERID, _COMPANYID);
            CRL.setRequestCallback(new cRestfulBase.RequestCallback() {
                @Override
                public void onStep(String step) {

                }

                @Override
                public void onFinished(cRestfulBase.RequestResultStatus status, Object result) {
                    // Only the Succesful status counts as success; every other value falls into
                    // the else branch.
                    if (status== cRestfulBase.RequestResultStatus.Succesful){
                        pMessage.ShowMessage(pCompanyAndStorePageSelectActivity.this.getContext(),
                                cComponentsCommon.getMasterLanguageString("Informacion_al_usuario"),
                                cComponentsCommon.getMasterLanguageString("signin_correct"),
                                pEnum.MensajeKind.Information,
                                new pMessage.OnMessageCallback() {
                                    @Override
                                    public void MessageCallback() {
                                        SharedPreferences sharedPref = pCompanyAndStorePageSelectActivity.this.getContext().getSharedPreferences("SIOCLOUD",
                                                Context.MODE_PRIVATE);
                                        SharedPreferences.Editor ED = sharedPref.edit();
                                        ED.commit();
                                        // The success hook fires from the message callback, so
                                        // only after the confirmation dialog has been
                                        // acknowledged.
                                        CallCompanySelectedSuccessCallback(pCompanyAndStorePageSelectActivity.this.getContext());
                                    }
                                });
                    }else{

                        // A failed selection logs the user out. The stored email and token are
                        // removed and islogged is set false before the alert, so
                        // pSignInActivity.isLogged reads false afterwards.
                        SharedPreferences sharedPref = pCompanyAndStorePageSelectActivity.this.getContext().getSharedPreferences("SIOCLOUD",
                                Context.MODE_PRIVATE);
                        SharedPreferences.Editor ED = sharedPref.edit();
                        ED.remove("logged_user_email");
                        ED.remove("logged_user_token");
                        ED.putBoolean("islogged", false);
                        ED.commit();
                        pMessage.ShowMessage(pCompanyAndStorePageSelectActivity.this.getContext(),
                                cComponentsCommon.getMasterLanguageString("Informacion_al_usuario"),
                                cComponentsCommon.getMasterLanguageString("signin_incorrect"),
                                pEnum.MensajeKind.Alert);
                    }
                }
            });
            CRL.Run();
        }else{
            // Reached when either id fails the presence check; no request is sent.
            pMessage.ShowMessage(this.getContext(), cComponentsCommon.getMasterLanguageString("Informacion_al_usuario"), cComponentsCommon.getMasterLanguageString("signin_error_missing_data"), pEnum.MensajeKind.Alert);
        }
    }
    private void saveCompany(String USERID,  String COMPANYID) {
        SharedPreferences sharedPref = getContext().getSharedPreferences("SIOCLOUD",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();

        editor.commit();
    }
    private void showProgress(final boolean show) {

    }

    /**
     * Runs a POST on a background thread and returns the "token" field of the JSON reply, or the
     * empty initial string when any step fails.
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
            // JSONObject.quote escapes each value and wraps it in quotes, so quotes or backslashes
            // in the input still give valid JSON.
            String urlParameters = "{\"email\":" + JSONObject.quote(mEmail) + ", \"password\":" + JSONObject.quote(mPassword) + "}";
            log("Request for: " + mEmail);
            String token="";
            try{
                // The URL is two string resources joined together. getContext() is called on the
                // background thread, so the fragment must still be attached when the task runs.
                URL url = new URL( getContext().getString(R.string.siocloud_url) + getContext().getString(R.string.siocloud_login_url));
                HttpURLConnection connection = (HttpURLConnection)url.openConnection();
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
                connection.setRequestMethod("POST");
                OutputStreamWriter request = new OutputStreamWriter(connection.getOutputStream());
                request.write(urlParameters);
                request.flush();
                request.close();
                InputStreamReader isr = new InputStreamReader(connection.getInputStream());

                BufferedReader reader = new BufferedReader(isr);
                StringBuilder sb = new StringBuilder();
                String line = null;
                // readLine drops line terminators, so each line gets a newline added back; the
                // JSON parser ignores that whitespace.
                while ((line = reader.readLine()) != null)
                {
                    sb.append(line + "\n");
                }
                JSONObject obj = new JSONObject(sb.toString());
                // getString throws when the reply has no token field, which lands in the catch and
                // leaves token empty.
                token = obj.getString("token");
                log("Message from Server received");
                isr.close();
                reader.close();
                return token;
            }catch(Exception e){
                Log.e(TAG,"1"+e.toString());
            }
            return token;
        }


        @Override
        protected void onPostExecute(final String token) {
            mLinkTask = null;
            showProgress(false);

            if (!"".equals(token)) {
                saveCompany(mEmail,token);
                log("onPostExecute success");
            } else {
                saveCompany(null,null);
            }
        }

        @Override
        protected void onCancelled() {
            mLinkTask = null;
            showProgress(false);
        }
    }

    /**
     * One list row: display name and address, plus a newCompany flag that marks the entry leading
     * to company creation instead of a selection.
     */
    class CompanyData{
        public CompanyData(){

        }
        public CompanyData(String id, String name, String address){
            this.companyId = id;
            this.companyName = name;
            this.companyAddress = address;
        }
        String companyId;
        String companyName;
        String companyAddress;

        /**
         * Returns this so the flag can be set inline while adding to the list.
         */
        public CompanyData setNewCompany(boolean newcompany){
            this.newCompany = newcompany;
            return this;
        }

        boolean newCompany = false;
    }

    /**
     * Built in AvailableCompaniesLinkTask.onPostExecute and shared by reference with
     * CompanyAdapter and the click handler; null until that task finishes.
     */
    ArrayList<CompanyData> mCompanyData;

    CompanyAdapter mCompanyAdapter;


    /**
     * Sends the same request as CompanyLinkTask, but also disconnects in a finally block; its
     * onPostExecute then builds the company list.
     */
    public class AvailableCompaniesLinkTask extends AsyncTask<Void, Void, String> {
        private final String mEmail;
        private final String mPassword;

        AvailableCompaniesLinkTask(String email, String password) {
            mEmail = email;
            mPassword = password;
        }

        @Override
        protected String doInBackground(Void... params) {
            String urlParameters = "{\"email\":" + JSONObject.quote(mEmail) + ", \"password\":" + JSONObject.quote(mPassword) + "}";
            log("Request for: " + mEmail);
            String token="";
            HttpURLConnection connection = null;
            try{
                URL url = new URL( getContext().getString(R.string.siocloud_url) + getContext().getString(R.string.siocloud_login_url));
                connection = (HttpURLConnection)url.openConnection();
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
                connection.setRequestMethod("POST");
                OutputStreamWriter request = new OutputStreamWriter(connection.getOutputStream());
                request.write(urlParameters);
                request.flush();
                request.close();
                InputStreamReader isr = new InputStreamReader(connection.getInputStream());

                BufferedReader reader = new BufferedReader(isr);
                StringBuilder sb = new StringBuilder();
                String line = null;
                while ((line = reader.readLine()) != null)
                {
                    sb.append(line + "\n");
                }
                JSONObject obj = new JSONObject(sb.toString());
                token = obj.getString("token");
                log("Message from Server received");
                isr.close();
                reader.close();
                return token;
            }catch(Exception e){
                Log.e(TAG,"1"+e.toString());
            }finally{
                if (connection != null) {
                    connection.disconnect();
                }
            }
            return token;
        }


        @Override
        protected void onPostExecute(final String token) {
            mLinkTask = null;
            showProgress(false);

            // The list is filled with fixed entries plus the "new company" item; the token is not used.
            mCompanyData = new ArrayList<>();

            mCompanyData.add(new CompanyData(null,"SAMPLE TRADING LTD.", "c/Ejemplo 1 · 00000 · Sample City"));
            mCompanyData.add(new CompanyData(null,"TESTING COMPANY", "c/Aleatoria S/N"));
            // Only this entry is flagged newCompany, and its texts come from language resources;
            // it is the row whose tap leads to company creation.
            mCompanyData.add(new CompanyData(null, psCommon.getLanguageString(R.string.COMPANY_ITEM_NAME), psCommon.getLanguageString(R.string.COMPANY_ITEM_ADDRESS)).setNewCompany(true));


            // A new adapter is set each time instead of notifying the old one. mCompanyList
            // already exists, because the task is started from onCreateView after the list is
            // looked up.
            mCompanyAdapter = new CompanyAdapter(getContext(), mCompanyData);
            mCompanyList.setAdapter(mCompanyAdapter);
        }

        @Override
        protected void onCancelled() {
            mLinkTask = null;
            showProgress(false);
        }
    }

    /**
     * Item ids are plain positions, so they are not stable across list rebuilds.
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
            return position;
        }
        /**
         * Reuses the recycled row when one is given and inflates cloud_companyitem otherwise; the
         * child views are looked up again on every call.
         */
        @Override
        public View getView(int position, View rowView, ViewGroup parent) {
            if (rowView == null) {
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                rowView = inflater.inflate(R.layout.cloud_companyitem, parent, false);
            }
            ImageView view = (ImageView)rowView.findViewById(R.id.companyImage);
            TextView tvName = (TextView)rowView.findViewById(R.id.companyName);
            TextView tvAddress = (TextView)rowView.findViewById(R.id.companyAddress);

            CompanyData item = items.get(position);

            tvName.setText(item.companyName);
            tvAddress.setText(item.companyAddress);

            return rowView;
        }
    }

}
