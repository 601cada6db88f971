/*
 * Shows a three-flag language picker: a centre flag, its two neighbours and their captions, all
 * found in views of a RelativeLayout passed in. CreateVisualComponent binds those views and their
 * clicks; Run then builds a country-dependent order of language ids, sets the current position and
 * paints the flags. The arrows step through that order with wrap-around, and tapping a flag
 * reports its language id through OnComponentListener. Three parallel arrays (images, ids,
 * captions) are indexed together, and list-style methods expose the same arrays as rows.
 */
package com.zenvatix.siodroid.components;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cMain;

import java.io.FileInputStream;
import java.util.Locale;

public class cIdiomasNewComponent extends LinearLayout {

    public interface OnComponentListener {
        public void Selected(int NewLanguage);
    }

    public OnComponentListener onComponentListener;
    public Resources theResources;
    /**
     * Flag drawables, one per row; index i here matches index i of mOrderIds and mCaptionIds, so
     * the three arrays must keep the same length and order.
     */
    private Integer[] mImageIds = new Integer[]{
            R.drawable.b_esp_big, // Castellano
            R.drawable.b_cat_big, // Catalunya
            R.drawable.b_usa_big, // EE.UU
            R.drawable.b_eng_big, // English
            R.drawable.b_fra_big, // France
            R.drawable.b_ale_big, // Germany
            R.drawable.b_chi_big, // Chinese
            R.drawable.b_hol_big, // Nederlands
            R.drawable.b_rus_big, // Rusia
            R.drawable.b_por_big, // Portugal
            R.drawable.b_bra_big, // Brasil
            R.drawable.b_nor_big, // Norway
            R.drawable.b_isr_big, // Israel(1)
            R.drawable.b_tur_big, // Turkey
            R.drawable.b_ara_big, // Arab(1)
            R.drawable.b_jpn_big, // Japan
            R.drawable.b_lat_big, // latin
            R.drawable.b_aus_big, // Australia
    };
    /**
     * Language id for each row of mImageIds and mCaptionIds. GetRealPosition searches this array
     * to turn an id from LanguagesSortedByRegion into the index of its image and caption.
     */
    private Integer[] mOrderIds = new Integer[]{ //0,      1,      2,      3,      4,      5,      6,      7,      8,      9,      10,     11,     12,     13,     14,     15,     16,     17,
            0,
            1,
            12, // USA
            4,
            5,
            6,
            9, // chino
            10, // nederlands
            11, // ruso
            8, // portugal
            13,
            14,
            15,

            16,
            17,
            18,
            19,
            20, //english australia
    };

    private String[] mCaptionIds = new String[]{
            "Español",
            "Català",
            "English USA",
            "English",
            "Français",
            "Deustch",
            "中文",
            "Nederlands",
            "Русский",
            "Portugues",
            "Portugues Brasil",
            "Norsk",
            "עברית",
            "Türk",
            "العربية",
            "日本語",
            "Español Latinoamericano",
            "English AU"
    };


    private ImageView RotateLeft, RotateRight, FlagCenter, FlagLeft, FlagRight;
    private TextView FlagTextCenter, FlagTextLeft, FlagTextRight;

    /**
     * Index into LanguagesSortedByRegion of the flag in the centre; the side flags are the entries
     * just before and after it, wrapping at both ends.
     */
    int CurPos = 0;
    private ImageView[] mImages = new ImageView[mImageIds.length];

    public cIdiomasNewComponent(Context context) {
        super(context);
    }

    private FileInputStream fis;

    /**
     * Portrait when the configuration says portrait or square; when the orientation is undefined
     * it falls back to the display size, where width equal to or less than height counts as
     * portrait.
     */
    public static Boolean IsDisplayPortrait() {
        Display display = ((WindowManager) cMain.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int orientation = cMain.context.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_UNDEFINED)
            if (display.getWidth() <= display.getHeight())
                return true;
            else
                return false;
        else if (orientation == Configuration.ORIENTATION_PORTRAIT || orientation == Configuration.ORIENTATION_SQUARE) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Binds the arrow and flag views from mBody and sets their click handlers. It must run before
     * Run, since SetFlags writes to these views, and Run must run before any click, since the
     * handlers read LanguagesSortedByRegion, which is null until then.
     */
    public void CreateVisualComponent(RelativeLayout mBody) {

        IsDisplayPortrait();

        setOrientation(LinearLayout.VERTICAL);
        setWeightSum(2);
        RotateLeft = (ImageView) mBody.findViewById(R.id.buttonLeft);
        RotateLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveLeft();
            }
        });
        RotateRight = (ImageView) mBody.findViewById(R.id.buttonRight);
        RotateRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveRight();
            }
        });

        FlagCenter = (ImageView) mBody.findViewById(R.id.flagImageCenter);
        FlagLeft = (ImageView) mBody.findViewById(R.id.flagImageLeft);
        FlagRight = (ImageView) mBody.findViewById(R.id.flagImageRight);

        FlagTextCenter = (TextView) mBody.findViewById(R.id.flagTextCenter);
        FlagTextLeft = (TextView) mBody.findViewById(R.id.flagTextLeft);
        FlagTextRight = (TextView) mBody.findViewById(R.id.flagTextRight);

        FlagCenter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DoSelect(CurPos);
            }
        });
        FlagLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The left flag selects the entry before CurPos, the same one SetFlags paints on
                // the left; from position 0 it wraps to the last entry.
                int NewPos = CurPos - 1;
                if (NewPos < 0) NewPos = LanguagesSortedByRegion.length - 1;
                DoSelect(NewPos);
            }
        });
        FlagRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int NewPos = CurPos + 1;
                if (NewPos > LanguagesSortedByRegion.length - 1) NewPos = 0;
                DoSelect(NewPos);
            }
        });


    }

    Integer[] LanguagesSortedByRegion;

    /**
     * Chooses the order from the default locale's country: for US id 12 comes first, for ES ids 0
     * and 1 lead and id 4 moves near the end, and any other country gets the default order. Each
     * list holds 18 ids, matching the row arrays.
     */
    protected void SortLanguagesByCurrentRegion() {
        String COUNTRY = Locale.getDefault().getCountry();
        if (pBasics.isEquals("US", COUNTRY)) {
            LanguagesSortedByRegion = new Integer[]{12, 0, 1, 4, 6, 8, 9, 19, 10, 11, 13, 14, 15, 16, 17, 18, 5, 20};
        } else if (pBasics.isEquals("ES", COUNTRY)) {
            LanguagesSortedByRegion = new Integer[]{0, 1, 5, 6, 8, 9, 19, 10, 11, 12, 13, 14, 15, 16, 17, 18, 4, 20};
        } else {
            LanguagesSortedByRegion = new Integer[]{0, 1, 4, 5, 6, 8, 9, 19, 10, 11, 12, 13, 14, 15, 16, 17, 18, 20};
        }
    }

    public void Run() {
        Run(0);
    }

    /**
     * Language is a language id, not a position. With the US order, Run(0) finds id 0 at index 1,
     * so CurPos is 1: the centre shows Español, the left shows id 12 (English USA) and the right
     * shows id 1 (Català).
     */
    public void Run(int Language) {
        SortLanguagesByCurrentRegion();

        CurPos = getPosFromLanguage(Language);

        SetFlags();
    }

    /**
     * Linear search; an id not in the list gives position 0, the first flag of the current order.
     */
    protected int getPosFromLanguage(int Language) {
        for (int i = 0; i < LanguagesSortedByRegion.length; i++) {
            if (pBasics.isEquals(LanguagesSortedByRegion[i], Language))
                return i;
        }
        return 0;
    }

    /**
     * The left arrow advances CurPos by one, wrapping from the last index to 0, so the flag on the
     * right moves to the centre.
     */
    protected void moveLeft() {
        CurPos++;
        if (CurPos > LanguagesSortedByRegion.length - 1) CurPos = 0;
        SetFlags();
    }

    protected void moveRight() {
        CurPos--;
        if (CurPos < 0) CurPos = LanguagesSortedByRegion.length - 1;
        SetFlags();
    }

    /**
     * Paints the centre, left and right flags from CurPos, CurPos-1 and CurPos+1 with wrap-around;
     * each id is mapped to its row by GetRealPosition before reading mImageIds and mCaptionIds.
     */
    protected void SetFlags() {

        int iPos = 0;
        iPos = GetRealPosition(LanguagesSortedByRegion[CurPos]);
        FlagCenter.setImageResource(mImageIds[iPos]);
        FlagTextCenter.setText(mCaptionIds[iPos]);

        int prevPos = CurPos - 1;
        if (prevPos < 0) prevPos = LanguagesSortedByRegion.length - 1;
        iPos = GetRealPosition(LanguagesSortedByRegion[prevPos]);
        FlagLeft.setImageResource(mImageIds[iPos]);
        FlagTextLeft.setText(mCaptionIds[iPos]);

        int nextPos = CurPos + 1;
        if (nextPos > LanguagesSortedByRegion.length - 1) nextPos = 0;
        iPos = GetRealPosition(LanguagesSortedByRegion[nextPos]);
        FlagRight.setImageResource(mImageIds[iPos]);
        FlagTextRight.setText(mCaptionIds[iPos]);
    }

    /**
     * Returns the row whose mOrderIds entry equals id; an id absent from mOrderIds yields row 0.
     * For example id 12 gives 2 and id 20 gives 17.
     */
    public int GetRealPosition(int id) {
        int iPos = 0;

        for (int i = 0; i < mOrderIds.length; i++) {
            if (pBasics.isEquals(mOrderIds[i], id)) {
                iPos = i;
                break;
            }
        }

        return iPos;
    }

    public int getCount() {
        return mImageIds.length;
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return (mOrderIds[position]);
    }

    /**
     * Inverse of getItemId: the first row whose id equals the argument, or 0 if none matches,
     * compared by unboxing instead of pBasics.isEquals.
     */
    public int getItemPositionFromId(int id) {
        int iPos = 0;

        for (int i = 0; i < mOrderIds.length; i++) {
            if (mOrderIds[i] == id) {
                iPos = i;
                break;
            }
        }

        return iPos;
    }

    /**
     * Needs theResources to be set and the flag mImageIds[position] to be a bitmap, or the cast
     * throws.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Builds a new horizontal row on each call without reusing convertView: the flag fitted
        // inside a box sized by the idiomaancho and idiomaalto integer resources, then its caption
        // in the cMain.tf_b typeface.
        ImageView image = new ImageView(getContext());
        image.setImageResource(mImageIds[position]);
        image.setLayoutParams(new LinearLayout.LayoutParams(theResources.getInteger(R.integer.idiomaancho), theResources.getInteger(R.integer.idiomaalto)));
        image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        ((BitmapDrawable) image.getDrawable()).setAntiAlias(true); // esto es para que se suavice al escalar
        image.setPadding(10, 0, 0, 0);

        TextView TV = new TextView(getContext());
        TV.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        TV.setText(mCaptionIds[position]);
        TV.setTextColor(android.R.color.black);
        TV.setPadding(10, 0, 0, 0);
        TV.setTextSize(20);
        TV.setTypeface(cMain.tf_b);
        TV.setTextColor(Color.WHITE);

        LinearLayout LL = new LinearLayout(getContext());
        AbsListView.LayoutParams LP = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        LL.setLayoutParams(LP);
        LL.setGravity(Gravity.CENTER_VERTICAL);
        LL.setOrientation(HORIZONTAL);
        LL.setBackgroundColor(Color.TRANSPARENT);

        LL.addView(image);
        LL.addView(TV);

        return LL;
    }

    public void setOnComponentListener(OnComponentListener listener) {
        onComponentListener = listener;
    }

    /**
     * position indexes LanguagesSortedByRegion. The id there goes to a row and back to an id
     * through mOrderIds, so an id present in mOrderIds comes out unchanged, while an absent one
     * resolves to row 0 and is reported as id 0.
     */
    private void DoSelect(int position) {
        int iPos = GetRealPosition(LanguagesSortedByRegion[position]);
        int iLanguage = mOrderIds[iPos];

        if (onComponentListener != null) onComponentListener.Selected(iLanguage);
    }

}
