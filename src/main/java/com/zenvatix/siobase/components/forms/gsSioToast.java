/*
 * Builds and shows custom toasts from one shared layout, styled by kind: each kind maps to a
 * background drawable name and an icon drawable name, which psCommon resolves against its main
 * context. Every public Show method differs only in kind and in short or long duration, and all of
 * them go through showToastInternal. That method inflates the layout, styles it, shows the toast
 * and records it in lastToast so that CancelToast can take it away. psCommon.contextMain must be
 * set before any call.
 */
package com.zenvatix.siobase.components.forms;

import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.R;

public class gsSioToast {

    public enum ToastKind {
        Agnostic,
        Information,
        Error,
        Login,
        Sale,
        Warning,
        Server
    }

    /**
     * Information and Server share one icon, and so do Error and Warning; Agnostic yields an empty
     * name, which makes showToastInternal hide the icon.
     */
    private static String getIconResource(ToastKind kind) {
        switch (kind) {
            case Login:
                return "toast_icon_user";
            case Sale:
                return "toast_icon_sale";
            case Information:
            case Server:
                return "toast_icon_information";
            case Agnostic:
                return "";
            case Error:
            case Warning:
                return "toast_icon_error";
        }
        // The switch has no default, so this return is required; every current kind is listed
        // above, and a null kind throws a NullPointerException at the switch instead.
        return "";
    }

    /**
     * Agnostic has no case here, so it gets the empty name from the fallback return below. Error
     * and Warning share an icon but get different backgrounds.
     */
    private static String getBackgroundResource(ToastKind kind) {
        switch (kind) {
            case Login:
                return "toast_bg_login";
            case Sale:
                return "toast_bg_sale";
            case Information:
            case Server:
                return "toast_bg_information";
            case Error:
                return "toast_bg_error";
            case Warning:
                return "toast_bg_warning";
        }
        return "";
    }

    /**
     * The layout is inflated with no parent, and its gravity, duration and view are set before
     * show.
     */
    private static void showToastInternal(ToastKind newKind, int duration, String text) {
        LayoutInflater inflater = (LayoutInflater) psCommon.contextMain.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.siotoast, null);

        // setBackground only exists from API 16 (Jelly Bean), so older devices use the deprecated
        // setBackgroundDrawable with the same drawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            layout.findViewById(R.id.toastMainLayout).setBackgroundDrawable(psCommon.getMasterDrawableTheme(getBackgroundResource(newKind)));
        }
        else {
            layout.findViewById(R.id.toastMainLayout).setBackground(psCommon.getMasterDrawableTheme(getBackgroundResource(newKind)));
        }
        ImageView image = (ImageView) layout.findViewById(R.id.toastIcon);
        // An empty icon name, as for Agnostic, sets the icon to GONE so that it takes no space in
        // the layout.
        if (pBasics.isNotNullAndEmpty(getIconResource(newKind)))
            image.setImageDrawable(psCommon.getMasterDrawable(getIconResource(newKind)));
        else
            image.setVisibility(View.GONE);

        TextView TVTitle = (TextView) layout.findViewById(R.id.toastMessage);
        TVTitle.setText(text);

        Toast toast = new Toast(psCommon.contextMain);
        // Anchors the toast at the bottom, centred horizontally, raised 40 pixels from the edge.
        toast.setGravity(Gravity.BOTTOM, 0, 40);
        toast.setDuration(duration);
        toast.setView(layout);
        toast.show();
        // Only the latest toast is kept, so each new toast overwrites the reference and
        // CancelToast can reach only that one.
        lastToast = toast;
    }

    /**
     * The toast shown last, so that it can be taken away before the screen changes.
     */
    private static Toast lastToast = null;

    /**
     * Cancels and forgets the latest toast; calling it again, or before any toast has been shown,
     * does nothing.
     */
    public static void CancelToast() {
        if (lastToast != null) {
            lastToast.cancel();
            lastToast = null;
        }
    }

    /**
     * Agnostic gives a toast with no icon and with the empty background name from
     * getBackgroundResource.
     */
    public static void ShowToast(String text) {
        showToastInternal(ToastKind.Agnostic, Toast.LENGTH_SHORT, text);
    }

    public static void ShowLongToast(String text) {
        showToastInternal(ToastKind.Agnostic, Toast.LENGTH_LONG, text);
    }

    public static void ShowInformationToast(String text) {
        showToastInternal(ToastKind.Information, Toast.LENGTH_SHORT, text);
    }

    public static void ShowInformationLongToast(String text) {
        showToastInternal(ToastKind.Information, Toast.LENGTH_LONG, text);
    }

    public static void ShowErrorToast(String text) {
        showToastInternal(ToastKind.Error, Toast.LENGTH_SHORT, text);
    }

    public static void ShowErrorLongToast(String text) {
        showToastInternal(ToastKind.Error, Toast.LENGTH_LONG, text);
    }

    public static void ShowWarningToast(String text) {
        showToastInternal(ToastKind.Warning, Toast.LENGTH_SHORT, text);
    }

    public static void ShowWarningLongToast(String text) {
        showToastInternal(ToastKind.Warning, Toast.LENGTH_LONG, text);
    }

    public static void ShowLoginToast(String text) {
        showToastInternal(ToastKind.Login, Toast.LENGTH_SHORT, text);
    }

    public static void ShowLoginLongToast(String text) {
        showToastInternal(ToastKind.Login, Toast.LENGTH_LONG, text);
    }

    public static void ShowSaleToast(String text) {
        showToastInternal(ToastKind.Sale, Toast.LENGTH_SHORT, text);
    }

    public static void ShowSaleLongToast(String text) {
        showToastInternal(ToastKind.Sale, Toast.LENGTH_LONG, text);
    }

    public static void ShowServerToast(String text) {
        showToastInternal(ToastKind.Server, Toast.LENGTH_SHORT, text);
    }

    public static void ShowServerLongToast(String text) {
        showToastInternal(ToastKind.Server, Toast.LENGTH_LONG, text);
    }

}
