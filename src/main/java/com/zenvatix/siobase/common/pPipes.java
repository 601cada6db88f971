/*
 * Passes camera, gallery, barcode and file-explorer requests and results between parts of the app
 * through static listener slots. A component registers a listener with a setter. Any caller then
 * uses the matching static method, which forwards the call only when a listener is set and
 * otherwise does nothing. Each slot holds one listener, so a later setter call replaces the
 * earlier one. The slots are static state shared by the whole process.
 */
package com.zenvatix.siobase.common;

import android.graphics.Bitmap;

public class pPipes {

    public interface OnActivityBack {
        void TakePhoto(pEnum.imageSize ImageSize);
        void GetGalleryPicture(pEnum.imageSize ImageSize);
    }
    public interface OnPictureTaken { void PictureTaken(Bitmap BB); }

    private static OnActivityBack onActivityBack = null;
    private static OnPictureTaken onPictureTaken = null;

    /**
     * Replaces any earlier listener; passing null makes TakePhoto and GetGalleryPicture do
     * nothing.
     */
    public static void setOnActivityBack(OnActivityBack value) { onActivityBack = value; }
    /**
     * Exceptions thrown by the listener are caught and discarded, so the caller gets no sign that
     * the request failed.
     */
    public static void TakePhoto(pEnum.imageSize ImageSize) {
        if(onActivityBack != null) {
            try {
                onActivityBack.TakePhoto(ImageSize);
            } catch (Exception ex) {}
        }
    }
    public static void GetGalleryPicture(pEnum.imageSize ImageSize) {
        if(onActivityBack != null) {
            try {
                onActivityBack.GetGalleryPicture(ImageSize);
            } catch (Exception ex) {}
        }
    }

    public static void SetPicture(Bitmap BB) {
        if(onPictureTaken != null) {
            try {
                onPictureTaken.PictureTaken(BB);
            } catch (Exception ex) {}
        }
    }
    public static void setOnPictureTaken(OnPictureTaken value) { onPictureTaken = value; }

    public interface OnFileExplorerActivityBack { void ActivityBack(int Result, String FName, String InfoText, String InfoExtra); }
    private static OnFileExplorerActivityBack onFileExplorerActivityBack = null;
    public static void setOnFileExplorerActivityBack(OnFileExplorerActivityBack value) { onFileExplorerActivityBack = value; }
    /**
     * Unlike the other dispatchers, this one has no catch, so an exception from the listener
     * reaches the caller.
     */
    public static void FileExplorerActivityBack(int Result, String FName, String InfoText, String InfoExtra) {
        if (onFileExplorerActivityBack != null) {
            onFileExplorerActivityBack.ActivityBack(Result, FName, InfoText, InfoExtra);
        }
    }

    public static interface OnActivityBarcodeBack { void TakeBarcode(); }
    public static interface OnBarcodeReaded { void BarcodeReaded(String Barcode); }

    private static OnActivityBarcodeBack onActivityBarcodeBack = null;
    /**
     * Filled by setOnBarcodeReaded and read by SetBarcode, despite its different name.
     */
    private static OnBarcodeReaded onBarcodeTaken = null;

    public static void setOnActivityBarcodeBack(OnActivityBarcodeBack value) { onActivityBarcodeBack = value; }
    public static void TakeBarcode() {
        if(onActivityBarcodeBack != null) {
            try {
                onActivityBarcodeBack.TakeBarcode();
            } catch (Exception ex) {}
        }
    }

    public static void SetBarcode(String Barcode) {
        if(onBarcodeTaken != null) {
            try {
                onBarcodeTaken.BarcodeReaded(Barcode);
            } catch (Exception ex) {}
        }
    }
    public static void setOnBarcodeReaded(OnBarcodeReaded value) { onBarcodeTaken = value; }




}
