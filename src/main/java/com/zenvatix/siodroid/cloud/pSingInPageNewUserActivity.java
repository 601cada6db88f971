package com.zenvatix.siodroid.cloud;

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
import com.zenvatix.siocloud.commons.restful.cRestfulCreateUser;
import com.zenvatix.siodroid.R;

/**
 * Page 1 of the pager in pSignInActivity, which supplies the OnActionCallback: a new cloud user.
 */
public class pSingInPageNewUserActivity extends Fragment {

    public static final String ARG_PAGE = "page";

    private int mPageNumber;

    public static pSingInPageNewUserActivity create(int pageNumber) {
        pSingInPageNewUserActivity fragment = new pSingInPageNewUserActivity();
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, pageNumber);
        fragment.setArguments(args);
        return (fragment);
    }

    public OnActionCallback onActionCallback = null;

    public interface OnActionCallback {
        void GotoLoginUserCallback();

        void UserCreatetSucessfully();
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
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.cloud_page_newuser, container, false);

        final EditText name = (EditText) rootView.findViewById(R.id.cloud_newuser_name);
        final EditText surname = (EditText) rootView.findViewById(R.id.cloud_newuser_surname);
        final EditText email = (EditText) rootView.findViewById(R.id.cloud_newuser_email);
        final EditText password = (EditText) rootView.findViewById(R.id.cloud_newuser_password);

        Button create = (Button) rootView.findViewById(R.id.cloud_newuser_create);
        create.setText(cComponentsCommon.getMasterLanguageString("Aceptar"));
        create.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptCreateUser(email.getText().toString(), password.getText().toString(), name.getText().toString(), surname.getText().toString());
            }
        });

        Button login = (Button) rootView.findViewById(R.id.cloud_newuser_login);
        login.setText(cComponentsCommon.getMasterLanguageString("Cancelar"));
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onActionCallback != null) onActionCallback.GotoLoginUserCallback();
            }
        });

        return rootView;
    }

    public int getPageNumber() {
        return mPageNumber;
    }

    private void attemptCreateUser(String email, String password, String nombre, String apellidos) {
        if (!pBasics.isNotNullAndEmpty(email) || !pBasics.isNotNullAndEmpty(password) || !pBasics.isNotNullAndEmpty(nombre)) {
            pMessage.ShowMessage(getContext(), cComponentsCommon.getMasterLanguageString("Informacion_al_usuario"), cComponentsCommon.getMasterLanguageString("signin_error_missing_data"), pEnum.MensajeKind.Alert);
            return;
        }

        cRestfulCreateUser CRU = new cRestfulCreateUser(email, password, nombre, apellidos);
        CRU.setRequestCallback(new cRestfulBase.RequestCallback() {
            @Override
            public void onStep(String step) {
            }

            @Override
            public void onFinished(cRestfulBase.RequestResultStatus status, Object data) {
                if (status == cRestfulBase.RequestResultStatus.Succesful) {
                    if (onActionCallback != null) onActionCallback.UserCreatetSucessfully();
                } else {
                    pMessage.ShowMessage(getContext(), cComponentsCommon.getMasterLanguageString("Informacion_al_usuario"), cComponentsCommon.getMasterLanguageString("signin_incorrect"), pEnum.MensajeKind.Alert);
                }
            }
        });
        CRU.Run();
    }
}
