/*
 * Uploads local files to a server over SFTP using the JSch library. A caller constructs it with a
 * host (port 22 unless one is given), sets user name and password, then calls Connect, which opens
 * a session and an SFTP channel and keeps both in fields. UploadFiles works only on that open
 * channel: it changes into the destination directory, creating it when the change fails, and puts
 * each file there under its own name. CloseConnection disconnects the channel and session and
 * clears both fields.
 */
package com.zenvatix.siobase.components;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpException;
import com.jcraft.jsch.UserInfo;

import java.io.File;
import java.util.List;

public class cSFTPSender {
    private String mHost;
    private int mPort = 22;
    private String mUserName = "";
    private String mPassword = "";
    private String mPath = "";
    private ChannelSftp mChannel = null;
    private Session mSession = null;

    public cSFTPSender(String Host){
        mHost = Host;
    }

    public cSFTPSender(String Host, int Port){
        this(Host);
        mPort = Port;
    }

    public void setUserName(String UserName){
        mUserName = UserName;
    }

    public void setPassword(final String Password){
        mPassword = Password;
    }

    public void setPath(String Path){
        mPath = Path;
    }

    public boolean Connect(){
        boolean ret = true;
        JSch jsch = new JSch();
        Session session = null;
        Channel channel;

        try {
            session = jsch.getSession(mUserName, mHost, mPort);
            // Supplies the stored password and answers false to every prompt, so the connection
            // never waits on user input.
            UserInfo ui = new UserInfo() {
                public String getPassphrase() {
                    return null;
                }

                public String getPassword() {
                    return mPassword;
                }

                public boolean promptPassword(String string) {
                    return false;
                }

                public boolean promptPassphrase(String string) {
                    return false;
                }

                public boolean promptYesNo(String string) {
                    return false;
                }

                public void showMessage(String string) {
                }
            };
            session.setUserInfo(ui);
            session.setPassword(mPassword);
            // host key is not verified
            session.setConfig("StrictHostKeyChecking", "no");
            // connect throws JSchException on a network or authentication failure, which the catch
            // below handles.
            session.connect();
            channel = session.openChannel("sftp");
            channel.connect();
            // The fields are set only after both the session and the channel have connected.
            mChannel = (ChannelSftp) channel;
            mSession = session;
            ret = true;
        } catch (JSchException e) {
            // On failure the partly opened session is disconnected, mChannel is cleared and false
            // is returned.
            if(session != null){
                session.disconnect();
            }
            mChannel = null;
            ret = false;
        }
        return ret;
    }

    /**
     * Each field is checked for null before disconnecting, so repeated calls do nothing further;
     * the result is always true.
     */
    public boolean CloseConnection(){
        if(mChannel != null){
            mChannel.disconnect();
            mChannel = null;
        }
        if(mSession != null){
            mSession.disconnect();
            mSession = null;
        }
        return true;
    }

    public boolean UploadFiles(String DestPath, List<File> Files){
        boolean ret = false;
        boolean bcd = false;

        // A null list, or no open channel from Connect, leaves ret false.
        if(Files != null){
            try {
                if(mChannel != null){
                    try{
                        // A failed cd is taken to mean the directory is missing; mkdir creates
                        // only the last path level, so when a parent is also missing it throws and
                        // the method returns false.
                        mChannel.cd(DestPath);
                        bcd = true;
                    }catch(SftpException e){
                        bcd = false;
                    }
                    if(!bcd){
                        mChannel.mkdir(DestPath);
                        mChannel.cd(DestPath);
                    }
                    for(File mFile : Files){
                    	if(mFile != null)
                            mChannel.put(mFile.getParent() + "/" + mFile.getName(), mFile.getName());
                    }
                    // true only after every put succeeds; an SftpException partway returns false
                    // with the earlier files already uploaded.
                    ret = true;
                }
            } catch (SftpException e) {
                ret = false;
            }
        }
        return ret;
    }
}
