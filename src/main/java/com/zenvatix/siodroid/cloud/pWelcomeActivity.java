package com.zenvatix.siodroid.cloud;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenvatix.siobase.components.cComponentsCommon;
import com.zenvatix.siodroid.R;

/**
 * The one-time welcome of the cloud sign-in. pSignInActivity starts it for result
 * (CommonVariables.ACTIVITY_WELCOME); continuing answers RESULT_OK, which marks it as shown. Back
 * answers RESULT_CANCELED, so it shows again next time.
 */
public class pWelcomeActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cloud_activity_welcome);

        ((TextView) findViewById(R.id.cloud_welcome_text)).setText("SIOCLOUD");
        Button continuar = (Button) findViewById(R.id.cloud_welcome_continue);
        continuar.setText(cComponentsCommon.getMasterLanguageString("Continuar"));
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });
        setResult(RESULT_CANCELED);
    }
}
