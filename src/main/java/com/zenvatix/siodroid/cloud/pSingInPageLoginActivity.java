package com.zenvatix.siodroid.cloud;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.components.cComponentsCommon;
import com.zenvatix.siocloud.commons.restful.cRestfulBase;
import com.zenvatix.siocloud.commons.restful.cRestfulLogin;
import com.zenvatix.siodroid.R;

/**
 * Page 0 of the pager in pSignInActivity, which supplies the OnActionCallback: the login to the
 * cloud. A good login stores the user's e-mail and token in "SIOCLOUD" and marks it logged.
 */
public class pSingInPageLoginActivity extends Fragment {

    public static final String ARG_PAGE = "page";

    private int mPageNumber;

    private EditText mEmailView;
    private EditText mPasswordView;

    public static pSingInPageLoginActivity create(int pageNumber) {
        pSingInPageLoginActivity fragment = new pSingInPageLoginActivity();
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, pageNumber);
        fragment.setArguments(args);
        return (fragment);
    }

    public OnActionCallback onActionCallback = null;

    public interface OnActionCallback {
        void GotoCreateUserCallback();

        void UserLoggedSuccessCallback();
    }

    public void setOnActionCallback(OnActionCallback listener) {
        onActionCallback = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPageNumber = getArguments().getInt(ARG_PAGE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.cloud_page_login, container, false);

        mEmailView = (EditText) rootView.findViewById(R.id.cloud_login_email);
        mPasswordView = (EditText) rootView.findViewById(R.id.cloud_login_password);

        Button signin = (Button) rootView.findViewById(R.id.cloud_login_signin);
        signin.setText(cComponentsCommon.getMasterLanguageString("Aceptar"));
        signin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptLogin(mEmailView.getText().toString(), mPasswordView.getText().toString());
            }
        });

        Button newuser = (Button) rootView.findViewById(R.id.cloud_login_newuser);
        newuser.setText(cComponentsCommon.getMasterLanguageString("Nuevo"));
        newuser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onActionCallback != null) onActionCallback.GotoCreateUserCallback();
            }
        });

        return rootView;
    }

    public int getPageNumber() {
        return mPageNumber;
    }

    private void attemptLogin(final String email, String password) {
        if (!pBasics.isNotNullAndEmpty(email) || !pBasics.isNotNullAndEmpty(password)) {
            pMessage.ShowMessage(getContext(), cComponentsCommon.getMasterLanguageString("Informacion_al_usuario"), cComponentsCommon.getMasterLanguageString("signin_error_missing_data"), pEnum.MensajeKind.Alert);
            return;
        }

        cRestfulLogin CRL = new cRestfulLogin(email, password);
        CRL.setRequestCallback(new cRestfulBase.RequestCallback() {
            @Override
            public void onStep(String step) {
            }

            @Override
            public void onFinished(cRestfulBase.RequestResultStatus status, Object data) {
                SharedPreferences.Editor ED = getContext().getSharedPreferences("SIOCLOUD", Context.MODE_PRIVATE).edit();
                if (status == cRestfulBase.RequestResultStatus.Succesful) {
                    ED.putString("logged_user_email", email);
                    ED.putString("logged_user_token", (String) data);
                    ED.putBoolean("islogged", true);
                    ED.commit();
                    if (onActionCallback != null) onActionCallback.UserLoggedSuccessCallback();
                } else {
                    ED.remove("logged_user_email");
                    ED.remove("logged_user_token");
                    ED.putBoolean("islogged", false);
                    ED.commit();
                    pMessage.ShowMessage(getContext(), cComponentsCommon.getMasterLanguageString("Informacion_al_usuario"), cComponentsCommon.getMasterLanguageString("signin_incorrect"), pEnum.MensajeKind.Alert);
                }
            }
        });
        CRL.Run();
    }
}
