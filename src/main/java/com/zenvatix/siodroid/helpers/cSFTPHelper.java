/*
 * Uploads a list of files to an SFTP server on a background thread and reports the result on the
 * main thread. SendFiles reads the host, port, user and password from configuration keys under
 * "CLNT". It then connects, uploads under the license code and closes the connection, showing an
 * error toast through ShowErrorMessage at the first step that fails. SendCompletedCallback
 * delivers the result through iSFTPCallback by posting to the main looper of psCommon.context.
 */
package com.zenvatix.siodroid.helpers;

import android.os.Handler;
import android.os.Looper;

import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.cSFTPSender;
import com.zenvatix.siobase.components.forms.gsSioToast;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.licensemgr.cLicenseManager;

import java.io.File;
import java.util.List;

public class cSFTPHelper  {

    public interface iSFTPCallback{

        /**
         * Runs on the main thread; ok is true only when connect, upload and close have all
         * succeeded.
         */
        void completed(boolean ok);

    }

    public static void SendFiles(List<File> FILES, final iSFTPCallback callback){
        // The upload starts only when this is called from the main thread. Called from any other
        // thread, the method returns without sending and without calling back.
        if(Looper.myLooper() == Looper.getMainLooper()){

                Thread thread = new Thread(){
                    public void run() {

                        Looper.prepare();

                        String HOST = gsConfigData.GetConfig("CLNT", "EXP_SFTP_HOST");
                        String PORT = gsConfigData.GetConfig("CLNT", "EXP_SFTP_PORT");

                        String USER = gsConfigData.GetConfig("CLNT", "EXP_SFTP_USER");
                        String PASS = gsConfigData.GetConfig("CLNT", "EXP_SFTP_PASS");
                        int PORTI = 0;
                        // A missing or non-numeric EXP_SFTP_PORT leaves the port at 0, because
                        // Integer.valueOf throws NumberFormatException on it: "22" gives 22, but
                        // null or "abc" gives 0.
                        try {
                            PORTI = Integer.valueOf(PORT);
                        } catch (Exception e) {
                        }
                        cSFTPSender mSFTPSender = new cSFTPSender(HOST, PORTI);
                        mSFTPSender.setUserName(USER);
                        mSFTPSender.setPassword(PASS);

                        if (!mSFTPSender.Connect()) {
                            ShowErrorMessage("SFTP_UNABLE_CONNECT_HOST");
                            SendCompletedCallback(callback,false);
                        } else {
                            // Without a license code, the fixed "9999-9999" is passed to
                            // UploadFiles instead, so the upload still goes ahead.
                            String LIC_8DIGITS = cLicenseManager.getLicense8digit();
                            if (LIC_8DIGITS == null)
                                LIC_8DIGITS = "9999-9999";

                            // Each failure stops the later steps (a failed upload still closes the
                            // connection), so the callback fires exactly once: false on the first
                            // failure, true only after connect, upload and close all succeed.
                            if (!mSFTPSender.UploadFiles(LIC_8DIGITS, FILES)) {
                                mSFTPSender.CloseConnection();
                                ShowErrorMessage("SFTP_UNABLE_SEND_FILES");
                                SendCompletedCallback(callback,false);
                            } else {
                                if (!mSFTPSender.CloseConnection()) {
                                    ShowErrorMessage("SFTP_UNABLE_CLOSE_CONNECTION");
                                    SendCompletedCallback(callback,false);
                                } else {
                                    SendCompletedCallback(callback,true);
                                }
                            }
                        }
                    }
                };

                thread.start();
        }

    }

    public static void ShowErrorMessage(final String error){
        // Posts to the main looper so the toast appears on the UI thread even when called from the
        // worker thread; the error key is translated through cCommon.getLanguageString.
        Handler mainHandler = new Handler(psCommon.context.getMainLooper());
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                gsSioToast.ShowErrorToast(cCommon.getLanguageString(error));
            }
        };
        mainHandler.post(myRunnable);
    }

    public static void SendCompletedCallback(final iSFTPCallback callback, final boolean estado) {

        // Posting keeps the callback on the main thread. The null check sits inside the runnable,
        // so callers may pass no callback at all.
        Handler mainHandler = new Handler(psCommon.context.getMainLooper());

        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                if(callback != null)
                    callback.completed(estado);
            }
        };
        mainHandler.post(myRunnable);
    }

}
