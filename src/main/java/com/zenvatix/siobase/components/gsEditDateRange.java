/*
 * Lets the user choose a date range through one of five panels: all dates, a year, a month of a
 * year, a single day, or a from–to period. GetValue turns the inputs of the current panel into a
 * pDateRange. CreateVisualComponent builds every panel once, each led by an icon whose click calls
 * SelectNext to move to the next enabled panel. setDateRangeMode then swaps the matching panel
 * into the container and seeds its inputs from fromDate and toDate. GetValue reads only the panel
 * inputs, so fromDate and toDate feed the panels but are never updated from them, and SetValue
 * does nothing.
 */
package com.zenvatix.siobase.components;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvatix.siobase.common.pCommonClases;
import com.zenvatix.siobase.common.pDateRange;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.persistence.gsEditor;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class gsEditDateRange extends gsEditBaseControl {

    /**
     * These flags are read only by SelectNext, where false makes the icon cycle skip that panel.
     * setDateRangeMode does not check them, so a disabled panel can still be shown directly.
     */
    public boolean page_All_Enabled = true;
    public boolean page_Period_Enabled = true;
    public boolean page_Year_Enabled = true;
    public boolean page_Month_Enabled = true;
    public boolean page_Day_Enabled = true;

    public gsEditDateRange(Context context) {
        super(context);
    }

    public gsEditDateRange(Context context, int xSize, int ySize) {
        super(context);
        hideCaption=true;
    }

    private LinearLayout component;

    @Override
    public void SetValue(Object xSet) {

    }
    /**
     * Builds a new range on each call from the current mode's inputs. FromDate is the start of the
     * first day at zero milliseconds and ToDate is 23:59:59 of the last day, both in the default
     * time zone.
     */
    @Override
    public Object GetValue() {
        pDateRange DR = new pDateRange();
        switch (dateRangeMode) {
            case All: {
                DR.AllDates = true;
                // In All mode AllDates is set, and FromDate and ToDate are still filled with fixed
                // bounds, the start of 1970 and the last second of 2199, so neither is null.
                Calendar C01 = Calendar.getInstance();
                Calendar C02 = Calendar.getInstance();
                // Calendar months are zero-based, so 0 is January and 11 is December. getInstance
                // carries the current milliseconds, which set(...) leaves untouched, hence the
                // reset on the next line.
                C01.set(1970, 0, 1, 0, 0, 0);
                C01.set(Calendar.MILLISECOND, 0);
                C02.set(2199, 11, 31, 23, 59, 59);
                DR.FromDate = C01.getTime();
                DR.ToDate = C02.getTime();
                break;
            }
            case Day: {
                DR.AllDates = false;
                // The day picker's value is cast to Calendar. Only its year, month and day are
                // copied, so whatever time of day it holds is dropped.
                Calendar C1 = (Calendar)Day.GetValue();
                Calendar C2 = Calendar.getInstance();
                C2.set(C1.get(Calendar.YEAR), C1.get(Calendar.MONTH), C1.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
                C2.set(Calendar.MILLISECOND, 0);
                DR.FromDate = C2.getTime();

                Calendar C3 = Calendar.getInstance();
                C3.set(C1.get(Calendar.YEAR), C1.get(Calendar.MONTH), C1.get(Calendar.DAY_OF_MONTH), 23, 59, 59);
                DR.ToDate = C3.getTime();
                break;
            }
            case Period: {
                DR.AllDates = false;
                // The two ends come from separate pickers, FromDate from DayF and ToDate from
                // DayT, each normalised to its own day boundary.
                Calendar C1 = (Calendar)DayF.GetValue();
                Calendar C2 = Calendar.getInstance();
                C2.set(C1.get(Calendar.YEAR), C1.get(Calendar.MONTH), C1.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
                C2.set(Calendar.MILLISECOND, 0);
                DR.FromDate = C2.getTime();

                // Ahora el TO
                C1 = (Calendar)DayT.GetValue();
                C2 = Calendar.getInstance();
                C2.set(C1.get(Calendar.YEAR), C1.get(Calendar.MONTH), C1.get(Calendar.DAY_OF_MONTH), 23, 59, 59);
                DR.ToDate = C2.getTime();
                break;
            }
            case Year: {
                DR.AllDates = false;
                // The combo value is a year key string such as "2015" from getDataYear, parsed to
                // int. A non-numeric value would throw NumberFormatException.
                int YY = Integer.parseInt((String)Year_Year.GetValue());

                Calendar C2 = Calendar.getInstance();
                C2.set(YY, 0, 1, 0, 0, 0);
                C2.set(Calendar.MILLISECOND, 0);
                DR.FromDate = C2.getTime();

                // al final del año
                C2 = Calendar.getInstance();
                C2.set(YY, 11, 31, 23, 59, 59);
                DR.ToDate = C2.getTime();
                break;
            }
            case Month: {
                DR.AllDates = false;
                // Month keys run from "1" to "12" (see getDataMonth), hence MM-1 for Calendar's
                // zero-based month.
                int MM = Integer.parseInt((String)Month_Month.GetValue());
                int YY = Integer.parseInt((String)Month_Year.GetValue());

                Calendar C2 = Calendar.getInstance();
                C2.set(YY, MM-1, 1, 0, 0, 0);
                C2.set(Calendar.MILLISECOND, 0);
                // Asked on the first of the month, getActualMaximum gives that month's length, for
                // example 30 for month 4 or 29 for month 2 in a leap year. That length becomes the
                // day of the ToDate.
                int MAX = C2.getActualMaximum(Calendar.DAY_OF_MONTH); //No es necesario sumar 1.

                DR.FromDate = C2.getTime();

                // al final del mes
                C2 = Calendar.getInstance();

                C2.set(YY, MM-1, MAX, 23, 59, 59);
                DR.ToDate = C2.getTime();

                break;
            }
        }
        return DR;
    }

    @Override
    public void CreateVisualComponent() {
        super.CreateVisualComponent();

        // Todo empieza aqui. Primero lo creamos general
        component = new LinearLayout(theContext);

        LinearLayout.LayoutParams gvP;
        gvP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        gvP.setMargins(0, 0, 0, 0);
        component.setLayoutParams(gvP);

        // The container holds one panel at a time. Every panel is built once below and then
        // swapped in and out by setDateRangeMode.
        innerLayout.addView(component);

        // Order matters here: the panels and their child controls, and both dates, must exist
        // before setDateRangeMode runs, because it calls SetValue on those controls and reads
        // fromDate and toDate.
        LL_SinFechas = this.CreateSinFiltro();
        LL_Year = this.CreateYear();
        LL_Month = this.CreateMonth();
        LL_Day = this.CreateDay();
        LL_Period = this.CreatePeriod();

        // Both dates start at the current moment. With the default Month mode, the first panel
        // shown therefore holds the current month and year.
        fromDate = new Date();
        toDate = new Date();

        this.setDateRangeMode(dateRangeMode);
    }

    /**
     * Seed for the Day, Period, Year and Month panels. A new value takes effect only on the next
     * setDateRangeMode call.
     */
    private Date fromDate;
    public Date getFromDate() {
        return fromDate;
    }
    public void setFromDate(Date fromDate) {
        this.fromDate = fromDate;
    }

    /**
     * Only the Period panel reads this date, as the seed for its to-picker.
     */
    private Date toDate;
    public Date getToDate() {
        return toDate;
    }
    public void setToDate(Date toDate) {
        this.toDate = toDate;
    }

    /**
     * Defaults to Month. GetValue branches on this field, so it decides which panel's inputs make
     * up the range.
     */
    private pEnum.DateRangeModeEnum dateRangeMode = pEnum.DateRangeModeEnum.Month;
    public pEnum.DateRangeModeEnum getDateRangeMode() {
        return dateRangeMode;
    }
    /**
     * Must run after CreateVisualComponent, because it uses component and the panel fields without
     * null checks. Each case clears the container, seeds that panel's inputs from fromDate (and
     * from toDate for Period), and adds that single panel. Returning to a mode therefore
     * overwrites whatever was chosen there before with the seed dates.
     */
    public void setDateRangeMode(pEnum.DateRangeModeEnum dateRangeMode) {
        this.dateRangeMode = dateRangeMode;
        switch (this.dateRangeMode) {
            case All: {
                component.removeAllViews();
                component.addView(LL_SinFechas);
                break;
            }
            case Day: {
                component.removeAllViews();

                Calendar JJ = Calendar.getInstance();
                JJ.setTime(fromDate);
                Day.SetValue(JJ);
                component.addView(LL_Day);
                break;
            }
            case Period: {
                component.removeAllViews();

                // Primero el From
                Calendar JJ = Calendar.getInstance();
                JJ.setTime(fromDate);
                DayF.SetValue(JJ);

                // Ahora el To
                JJ = Calendar.getInstance();
                JJ.setTime(toDate);
                DayT.SetValue(JJ);

                component.addView(LL_Period);
                break;
            }
            case Year: {
                component.removeAllViews();
                Calendar JJ = Calendar.getInstance();
                JJ.setTime(fromDate);
                Year_Year.SetValue(String.valueOf(JJ.get(Calendar.YEAR)));
                component.addView(LL_Year);
                break;
            }
            case Month: {
                component.removeAllViews();
                Calendar JJ = Calendar.getInstance();
                JJ.setTime(fromDate);
                // Calendar.MONTH is zero-based, so +1 gives the "1".."12" keys that the month
                // combo uses.
                Month_Month.SetValue(String.valueOf(JJ.get(Calendar.MONTH)+1));
                Month_Year.SetValue(String.valueOf(JJ.get(Calendar.YEAR)));
                component.addView(LL_Month);
                break;
            }
        }
    }
    private LinearLayout LL_SinFechas;
    private LinearLayout LL_Year;
    private LinearLayout LL_Month;
    private LinearLayout LL_Day;
    private LinearLayout LL_Period;
    /**
     * Icon margins in pixels: with DISP at 4 and DISPL at 0, each icon gets 4 on every side, and
     * DISPL adds only to the top.
     */
    private int DISPL = 0;
    private int DISP = 4;

    /**
     * Day holds the Day-mode picker, and DayF and DayT hold the from and to pickers of Period
     * mode. GetValue reads each of them back as a Calendar.
     */
    private gsEditDay Day;
    private gsEditDay DayF;
    private gsEditDay DayT;

    /**
     * Panel for All mode: an icon that advances the cycle, a separator and a label. It has no
     * inputs, which is why GetValue uses fixed bounds in this mode.
     */
    public LinearLayout CreateSinFiltro() {
        LinearLayout LL = new LinearLayout(theContext);
        LL.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout.LayoutParams gvP;
        gvP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        gvP.setMargins(0, 0, 0, 0);
        LL.setLayoutParams(gvP);

        ImageView II = new ImageView(theContext);
        LinearLayout.LayoutParams gvII;
        gvII = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        gvII.setMargins(DISP, DISP + DISPL, DISP, DISP);
        II.setLayoutParams(gvII);
        II.setImageResource(R.drawable.fechas_all);
        II.setAdjustViewBounds(true);
        II.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectNext(pEnum.DateRangeModeEnum.All);
            }
        });
        LL.addView(II);

        LL.addView(CreateSeparator());

        TextView TV = new TextView(theContext);
        LinearLayout.LayoutParams gvTV;
        gvTV = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);

        gvTV.setMargins(10, 21, 10, 0);
        TV.setLayoutParams(gvTV);

        TV.setGravity(Gravity.CENTER_VERTICAL);
        TV.setText(cComponentsCommon.getMasterLanguageString("Todas_las_Fechas"));

        TV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        TV.setTypeface(psCommon.tf_Bold);
        TV.setTextColor(Color.BLACK);
        LL.addView(TV);


        return LL;
    }

    /**
     * Year panel: an icon plus a single combo filled from getDataYear. The selected key is what
     * GetValue parses as the year.
     */
    public LinearLayout CreateYear() {
        LinearLayout LL = new LinearLayout(theContext);
        LL.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout.LayoutParams gvP;
        gvP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        gvP.setMargins(0, 0, 0, 0);
        LL.setLayoutParams(gvP);

        ImageView II = new ImageView(theContext);
        II.setImageResource(R.drawable.fechas_year);

        II.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectNext(pEnum.DateRangeModeEnum.Year);
            }
        });

        LinearLayout.LayoutParams gvII;
        gvII = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        gvII.setMargins(DISP, DISP + DISPL, DISP, DISP);
        II.setLayoutParams(gvII);

        II.setAdjustViewBounds(true);
        LL.addView(II);

        LL.addView(CreateSeparator());

        Year_Year = new gsEditComboBox(theContext);
        Year_Year.setViewWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        Year_Year.setViewHeight(LinearLayout.LayoutParams.MATCH_PARENT);
        Year_Year.setGravity(Gravity.CENTER_VERTICAL);
        Year_Year.setCaption(cComponentsCommon.getMasterLanguageString("Anyo_"));
        Year_Year.setComboBoxData(this.getDataYear());
        Year_Year.CreateVisualComponent();
        LL.addView(Year_Year);

        return LL;
    }

    /**
     * Year_Year serves Year mode, and Month_Month with Month_Year serves Month mode.
     * setDateRangeMode writes their values as strings, and GetValue parses them back.
     */
    gsEditComboBox Year_Year;
    gsEditComboBox Month_Month;
    gsEditComboBox Month_Year;

    /**
     * Month panel: an icon, a separator, then an inner row with a weight sum of 2. The row holds
     * the month and year combos, each with an editor of weight 1 and a view width of 0, so the two
     * sit side by side in the row.
     */
    public LinearLayout CreateMonth() {
        LinearLayout LL = new LinearLayout(theContext);
        LL.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout.LayoutParams gvP;
        gvP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        gvP.setMargins(0, 0, 0, 0);
        LL.setLayoutParams(gvP);

        ImageView II = new ImageView(theContext);
        II.setImageResource(R.drawable.fechas_month);

        II.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectNext(pEnum.DateRangeModeEnum.Month);
            }
        });

        LinearLayout.LayoutParams gvII;
        gvII = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        gvII.setMargins(DISP, DISP + DISPL, DISP, DISP);
        II.setLayoutParams(gvII);

        II.setAdjustViewBounds(true);
        LL.addView(II);

        LL.addView(CreateSeparator());

        {
            LinearLayout LL1 = new LinearLayout(theContext);
            LL1.setOrientation(LinearLayout.HORIZONTAL);

            LinearLayout.LayoutParams gvP1;
            gvP1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            gvP1.setMargins(0, 0, 0, 0);

            LL1.setWeightSum(2);
            LL1.setLayoutParams(gvP1);

            gsEditor EE = new gsEditor();
            EE.setEditorLabel(cComponentsCommon.getMasterLanguageString("Mes_"));
            EE.setWeight((float) 1.0);

            Month_Month = new gsEditComboBox(theContext);
            Month_Month.setEditor(EE);
            Month_Month.setViewWidth(0);
            Month_Month.setViewHeight(LinearLayout.LayoutParams.MATCH_PARENT);
            Month_Month.setGravity(Gravity.CENTER_VERTICAL);
            Month_Month.setCaption(cComponentsCommon.getMasterLanguageString("Mes_"));
            Month_Month.setComboBoxData(this.getDataMonth());
            // Only the month combo sets MustTranslate. The year combo's labels are plain digits.
            Month_Month.MustTranslate = true;
            Month_Month.AutoResize = true;
            Month_Month.CreateVisualComponent();

            LL1.addView(Month_Month);

            LL1.addView(CreateSeparator());

            gsEditor EE1 = new gsEditor();
            EE1.setEditorLabel(cComponentsCommon.getMasterLanguageString("Anyo_"));
            EE1.setWeight((float) 1.0);

            Month_Year = new gsEditComboBox(theContext);
            Month_Year.setEditor(EE1);
            Month_Year.setViewWidth(0);
            Month_Year.setViewHeight(LinearLayout.LayoutParams.MATCH_PARENT);
            Month_Year.setGravity(Gravity.CENTER_VERTICAL);
            Month_Year.setCaption(cComponentsCommon.getMasterLanguageString("Anyo_"));
            Month_Year.setComboBoxData(this.getDataYear());
            Month_Year.AutoResize = true;
            Month_Year.CreateVisualComponent();

            LL1.addView(Month_Year);
            LL.addView(LL1);
        }

        return LL;
    }

    /**
     * Day panel: an icon, a separator and one gsEditDay that fills the rest of the row.
     */
    private LinearLayout CreateDay() {
        LinearLayout LL = new LinearLayout(theContext);
        LL.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout.LayoutParams gvP;
        gvP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        gvP.setMargins(0, 0, 0, 0);
        LL.setLayoutParams(gvP);

        ImageView II = new ImageView(theContext);
        II.setImageResource(R.drawable.fechas_day);

        II.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectNext(pEnum.DateRangeModeEnum.Day);
            }
        });

        LinearLayout.LayoutParams gvII;
        gvII = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        gvII.setMargins(DISP, DISP + DISPL, DISP, DISP);
        II.setLayoutParams(gvII);

        II.setAdjustViewBounds(true);
        LL.addView(II);

        LL.addView(CreateSeparator());

        Day = new gsEditDay(theContext);

        Day.setCaption(cComponentsCommon.getMasterLanguageString("Dia_"));

        Day.setViewWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        Day.setViewHeight(LinearLayout.LayoutParams.MATCH_PARENT);
        Day.CreateVisualComponent();

        LL.addView(Day);

        return LL;
    }

    /**
     * Period panel: built like the month panel, with a weight-sum-2 row split between the
     * from-picker DayF and the to-picker DayT.
     */
    private LinearLayout CreatePeriod() {
        LinearLayout LL = new LinearLayout(theContext);
        LL.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout.LayoutParams gvP;
        gvP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        gvP.setMargins(0, 0, 0, 0);
        LL.setLayoutParams(gvP);

        ImageView II = new ImageView(theContext);
        II.setImageResource(R.drawable.fechas_period);

        II.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectNext(pEnum.DateRangeModeEnum.Period);
            }
        });

        LinearLayout.LayoutParams gvII;
        gvII = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        gvII.setMargins(DISP, DISP + DISPL, DISP, DISP);
        II.setLayoutParams(gvII);

        II.setAdjustViewBounds(true);
        LL.addView(II);

        LL.addView(CreateSeparator());

        {
            LinearLayout LL1 = new LinearLayout(theContext);
            LL1.setOrientation(LinearLayout.HORIZONTAL);

            LinearLayout.LayoutParams gvP1;
            gvP1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            gvP1.setMargins(0, 0, 0, 0);

            LL1.setWeightSum(2);
            LL1.setLayoutParams(gvP1);

            gsEditor EE = new gsEditor();
            EE.setEditorLabel(cComponentsCommon.getMasterLanguageString("De_fecha_"));
            EE.setWeight((float) 1.0);

            DayF = new gsEditDay(theContext);
            DayF.setEditor(EE);

            DayF.setCaption(cComponentsCommon.getMasterLanguageString("De_fecha_"));

            DayF.setViewWidth(0);
            DayF.setViewHeight(LinearLayout.LayoutParams.MATCH_PARENT);
            DayF.CreateVisualComponent();

            LL1.addView(DayF);

            LL1.addView(CreateSeparator());

            gsEditor EE1 = new gsEditor();
            EE1.setEditorLabel(cComponentsCommon.getMasterLanguageString("A_fecha_"));
            EE1.setWeight((float) 1.0);

            DayT = new gsEditDay(theContext);
            DayT.setEditor(EE1);

            DayT.setCaption(cComponentsCommon.getMasterLanguageString("A_fecha_"));

            DayT.setViewWidth(0);
            DayT.setViewHeight(LinearLayout.LayoutParams.MATCH_PARENT);
            DayT.CreateVisualComponent();

            LL1.addView(DayT);

            LL.addView(LL1);
        }

        return LL;
    }

    /**
     * Empty view 4 pixels wide that spaces the icon from the inputs and the two inputs from each
     * other.
     */
    private LinearLayout CreateSeparator() {
        LinearLayout LL = new LinearLayout(theContext);
        LinearLayout.LayoutParams gvP = new LinearLayout.LayoutParams(4, LinearLayout.LayoutParams.MATCH_PARENT);
        gvP.setMargins(0, 0, 0, 0);
        LL.setLayoutParams(gvP);
        return LL;
    }

    // A disabled page falls through to the next one in the cycle
    private void SelectNext(pEnum.DateRangeModeEnum actual) {
        // Example: from Month with Day disabled, control drops into the Day case and shows Period
        // if it is enabled. The Period case wraps around: it shows All, or, if All is disabled,
        // calls itself with All and so continues the walk at Year.
        switch (actual) {
            case All:
                if (this.page_Year_Enabled) {
                    this.setDateRangeMode(pEnum.DateRangeModeEnum.Year);
                    break;
                }
            case Year:
                if (this.page_Month_Enabled) {
                    this.setDateRangeMode(pEnum.DateRangeModeEnum.Month);
                    break;
                }
            case Month:
                if (this.page_Day_Enabled) {
                    this.setDateRangeMode(pEnum.DateRangeModeEnum.Day);
                    break;
                }
            case Day:
                if (this.page_Period_Enabled) {
                    this.setDateRangeMode(pEnum.DateRangeModeEnum.Period);
                    break;
                }
            case Period: {
                if (this.page_All_Enabled) this.setDateRangeMode(pEnum.DateRangeModeEnum.All);
                else this.SelectNext(pEnum.DateRangeModeEnum.All);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Each year uses the same string as key and label. Because the loop bound is exclusive, the
     * years run from 2010 to 2108, 99 entries. Year_Year and Month_Year each get their own copy of
     * this list.
     */
    private ArrayList<pCommonClases.ComboBoxData> getDataYear() {
        ArrayList<pCommonClases.ComboBoxData> data = new ArrayList<pCommonClases.ComboBoxData>();
        int i;
        for (i = 2010; i < 2109; i++) {
            pCommonClases.ComboBoxData DD;
            DD = new pCommonClases.ComboBoxData(String.valueOf(i), String.valueOf(i));
            data.add(DD);
        }
        return data;
    }

    /**
     * Keys are the month numbers "1" to "12" as strings, which GetValue parses and
     * setDateRangeMode produces from Calendar.MONTH + 1. The labels are the month names in order.
     */
    private ArrayList<pCommonClases.ComboBoxData> getDataMonth() {
        ArrayList<pCommonClases.ComboBoxData> data = new ArrayList<pCommonClases.ComboBoxData>();
        data.add(new pCommonClases.ComboBoxData("1", "Enero"));
        data.add(new pCommonClases.ComboBoxData("2", "Febrero"));
        data.add(new pCommonClases.ComboBoxData("3", "Marzo"));
        data.add(new pCommonClases.ComboBoxData("4", "Abril"));
        data.add(new pCommonClases.ComboBoxData("5", "Mayo"));
        data.add(new pCommonClases.ComboBoxData("6", "Junio"));
        data.add(new pCommonClases.ComboBoxData("7", "Julio"));
        data.add(new pCommonClases.ComboBoxData("8", "Agosto"));
        data.add(new pCommonClases.ComboBoxData("9", "Septiembre"));

        data.add(new pCommonClases.ComboBoxData("10", "Octubre"));
        data.add(new pCommonClases.ComboBoxData("11", "Noviembre"));
        data.add(new pCommonClases.ComboBoxData("12", "Diciembre"));

        return data;
    }

}
