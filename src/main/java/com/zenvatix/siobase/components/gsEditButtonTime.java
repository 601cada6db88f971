/*
 * Shows a time value on a button and edits it through a 24-hour time picker dialog. The value is
 * held as a four-digit hour-minute string in internalvalue. getDateFromField parses that string,
 * and SetValue stores a new string, notifies the change listener and rewrites the button text as a
 * locale-formatted time. The click listener opens the picker at the parsed time and sends the
 * chosen time back through SetValue. Until CreateVisualComponent has built the button, SetValue
 * and setCaption leave the button text alone.
 */
package com.zenvatix.siobase.components;

import android.app.TimePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.TimePicker;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.psCommon;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class gsEditButtonTime extends gsEditBaseControl {

    /**
     * Hour-minute string in HHmm form, such as "0930" for 9:30. It starts at "0000", so a click
     * before any SetValue opens the picker at 00:00.
     */
    private String internalvalue = "0000";

    public gsEditButtonTime(Context context) {
        super(context);
    }

    private Button component;

    @Override
    public void CreateVisualComponent() {
        super.CreateVisualComponent();

        this.component = new Button(theContext);
        AbsListView.LayoutParams lP = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
        component.setLayoutParams(lP);
        if (!pBasics.isPlus8Inch()) {
            component.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        } else {
            component.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        }
        innerLayout.addView(component);
        component.setOnClickListener(OCL);
        component.setTypeface(psCommon.tf_Bold);

        // The editor's web class picks the style. INSERT, MODIFY, SELECT and CANCEL each get their
        // own background with the caption upper-cased in white. DUMMY hides the text with a
        // transparent colour. Any other class keeps the caption's case on green. With no editor,
        // only the background is set, so the button shows no text until SetValue or setCaption
        // writes some.
        if (getEditor()!=null) {
            if (pBasics.isEquals(getEditor().getWebClass(), "INSERT")) {
                component.setBackgroundResource(R.drawable.btn_siodroid_blue);
                component.setText(getCaption().toUpperCase());
                component.setTextColor(Color.WHITE);
            } else if (pBasics.isEquals(getEditor().getWebClass(), "MODIFY")) {
                component.setBackgroundResource(R.drawable.btn_siodroid_green);
                component.setText(getCaption().toUpperCase());
                component.setTextColor(Color.WHITE);
            } else if (pBasics.isEquals(getEditor().getWebClass(), "SELECT")) {
                component.setBackgroundResource(R.drawable.btn_siodroid_orange);
                component.setText(getCaption().toUpperCase());
                component.setTextColor(Color.WHITE);
            } else if (pBasics.isEquals(getEditor().getWebClass(), "CANCEL")) {
                component.setBackgroundResource(R.drawable.btn_siodroid_red);
                component.setText(getCaption().toUpperCase());
                component.setTextColor(Color.WHITE);
            } else if (pBasics.isEquals(getEditor().getWebClass(), "DUMMY")) {
                component.setBackgroundResource(R.drawable.btn_siodroid_dummy);
                component.setText(getCaption().toUpperCase());
                component.setTextColor(Color.TRANSPARENT);
            } else {
                component.setBackgroundResource(R.drawable.btn_siodroid_green);
                component.setText(getCaption());
                component.setTextColor(Color.WHITE);
            }
        } else {
            component.setBackgroundResource(R.drawable.btn_siodroid_green);
        }
    }

    /**
     * Only the hour and minute of the returned Date are used by callers. Null or empty input gives
     * the current moment, and text that fails to parse falls back to midnight. If even that parse
     * failed, the current moment assigned before the try is returned.
     */
    private Date getDateFromField(String tag){
        Date dd = null;
        if (pBasics.isNotNullAndEmpty(tag)) {
            SimpleDateFormat sdf;
            sdf = new SimpleDateFormat("HHmm");

            dd = new Date();
            try {
                dd  = sdf.parse(tag);
            } catch (ParseException e) {
                try {
                    dd  = sdf.parse("0000");
                } catch (ParseException e1) {
                }
            }
        }
        else {
            dd = new Date();
        }

        return dd;
    }

    @Override
    public void SetValue(Object Valor) {
        // Valor must be a String (or null) because of the casts. The listener fires only when the
        // string really changes, so setting the same value twice notifies once, while the button
        // text below is refreshed on every call.
        if (!pBasics.isEquals(this.internalvalue,(String)Valor)) {
            this.internalvalue = (String) Valor;
            if (onControlChangeValueListener!=null) {
                this.onControlChangeValueListener.onChangeValue(this, Valor);
            }
        }

        Date dd = this.getDateFromField(internalvalue);
        if (dd != null) {
            if (component != null) {
                // The display follows the device locale's short time style, so "1430" may show as
                // 14:30 or 2:30 PM, while GetValue still returns the HHmm string.
                component.setText(DateFormat.getTimeInstance(DateFormat.SHORT).format(dd));
            }
        }
    }

    @Override
    public Object GetValue() {
        return this.internalvalue;
    }

    private View.OnClickListener OCL = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A read-only control ignores the click completely, and the click listener below is
            // not notified either.
            if (!getOnlyRead()) {
                Date DT = getDateFromField(internalvalue);
                
                // The Calendar only splits the parsed Date into hour-of-day and minute, which set
                // where the picker starts.
                Calendar mcurrentTime = Calendar.getInstance();
                mcurrentTime.setTime(DT);
                int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
                int minute = mcurrentTime.get(Calendar.MINUTE);
                TimePickerDialog mTimePicker;
                mTimePicker = new TimePickerDialog(theContext, new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                            // Two-digit padding keeps the stored value at four characters: hour 9
                            // and minute 5 become "09" + "05" = "0905".
                            DecimalFormat DF = new DecimalFormat("00", psCommon.siodroidDecimalFormatSymbols);
                            SetValue(DF.format(selectedHour)+DF.format(selectedMinute));
                        }
                    }, hour, minute, true);//Yes 24 hour time
                mTimePicker.setTitle("Select Time");
                mTimePicker.show();
                // This runs right after the dialog is shown, before the user has picked a time, so
                // the listener still sees the old value.
                if (onControlClickListener!=null) {
                    onControlClickListener.onClick(gsEditButtonTime.this,getEditor());
                }
            }
        }
    };

    @Override
    public void setCaption(String Valor) {
        super.setCaption(Valor);
        // Before CreateVisualComponent the button is null and only the base caption is updated.
        // Afterwards the caption replaces any time text that SetValue wrote, and the reverse also
        // holds.
        if (component!=null) {
            this.component.setText(Valor);
        }
    }

    public Button getButtonComponent() {
        return component;
    }

}
