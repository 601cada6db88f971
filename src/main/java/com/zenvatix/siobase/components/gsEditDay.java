/*
 * Edits a single calendar day. A button shows the stored date as text, and tapping it opens a date
 * picker that starts on that date. Picking a date stores it and refreshes the button. Values go in
 * and out as Calendar objects through SetValue and GetValue. CreateVisualComponent must run before
 * SetValue, because the display update writes to the button.
 */
package com.zenvatix.siobase.components;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.psCommon;

import java.util.Calendar;
import java.util.Date;

public class gsEditDay extends gsEditBaseControl {
	

	/**
	 * Month is zero-based, as in Calendar.MONTH and DatePickerDialog, so January is 0.
	 */
	private int mYear;
    private int mMonth;
    private int mDay;


	private Button component;

	public gsEditDay(Context context) {
		super(context);
	}

	/**
	 * Valor must be a Calendar or the cast throws; null resets the stored day to today.
	 */
	@Override
	public void SetValue(Object Valor) {
		if (Valor != null) {
			Calendar c = (Calendar) Valor;
			mDay = c.get(Calendar.DAY_OF_MONTH);
			mMonth = c.get(Calendar.MONTH);
			mYear = c.get(Calendar.YEAR);
		} else {
			final Calendar c = Calendar.getInstance();
			mDay = c.get(Calendar.DAY_OF_MONTH);
			mMonth = c.get(Calendar.MONTH);
			mYear = c.get(Calendar.YEAR);
		}
		UpdateDisplay();
	}

	/**
	 * Each call builds a new Calendar whose hour, minute and second come from the current time,
	 * since only the date fields are set.
	 */
	@Override
	public Object GetValue() {
		Calendar c = Calendar.getInstance();
		c.set(mYear, mMonth, mDay);
		return c;
	}

	DatePickerDialog DPD;

	@Override
	public void CreateVisualComponent() {
		super.CreateVisualComponent();
		component = new Button(theContext);
		component.setTypeface(psCommon.tf_Normal);
		component.setLines(1);
		component.setSingleLine(true); 
		component.setGravity(Gravity.CENTER_VERTICAL);
		component.setTextColor(Color.BLACK);
		component.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		component
				.setOnClickListener(new View.OnClickListener() {
										public void onClick(View v) {
											ShowDialog();
										}
									}
				);
		innerLayout.addView(component);
	}
	
	private void ShowDialog() {		
		DPD = new DatePickerDialog(theContext, psCommon.getMasterStyleIdByName("datepicker"), 
                mDateSetListener,
                mYear, mMonth, mDay);
		DPD.show();
	}

	private void UpdateDisplay() {
		Calendar c = Calendar.getInstance();
		c.set(mYear, mMonth, mDay);
		Date cal = c.getTime();
		component.setText(pBasics.getStringFromDate(cal));
	}
	
	// the callback received when the user "sets" the date in the dialog
	private DatePickerDialog.OnDateSetListener mDateSetListener =
			new DatePickerDialog.OnDateSetListener() {
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					mYear = year;
					mMonth = monthOfYear;
					mDay = dayOfMonth;
					UpdateDisplay();
				}
			};

}
