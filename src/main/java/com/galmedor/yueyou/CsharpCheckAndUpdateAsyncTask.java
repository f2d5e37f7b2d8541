/*
 * Checks a server on port 81 for a newer script version and, if one is offered, downloads it into
 * memory on a background thread. doInBackground parses the reply "url|version" and compares the
 * version with the one passed to execute. It reports download percentages through publishProgress.
 * onPostExecute hands the outcome and the downloaded bytes back to the DownloadActivity that
 * created the task.
 */
package com.galmedor.yueyou;

import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

class CsharpCheckAndUpdateAsyncTask extends AsyncTask<Integer, Integer, CsharpCheckAndUpdateAsyncTask.CsharpCheckAndUpdateResult>
{
    /**
     * Not_Need_Download also covers a reply with no '|' separator and a server version that is not
     * higher; Download_Failed covers only the two caught exception types.
     */
    enum CsharpCheckAndUpdateResult
    {
        Not_Need_Download,
        Download_Success,
        Download_Failed;
    };

    private DownloadActivity m_cbView;
    private Integer m_localVersion;
    private Integer m_updatedVersion;
    CsharpCheckAndUpdateAsyncTask(DownloadActivity view)
    {
        m_cbView = view;
    }
    /**
     * Stays null unless a download starts, and is then filled in doInBackground and read in
     * onPostExecute, so on Not_Need_Download the activity receives null here.
     */
    ByteArrayOutputStream m_outputStream;
    @Override
    protected CsharpCheckAndUpdateResult doInBackground(Integer... params) {
        CsharpCheckAndUpdateResult result=CsharpCheckAndUpdateResult.Not_Need_Download;
        HttpURLConnection connCheck = null;
        HttpURLConnection conn = null;
        try {
            // The caller passes the higher of the asset version and the saved update version as
            // the only parameter.
            m_localVersion = params[0];
            MainActivity.DLL_VERSION = m_localVersion;
            // m_glIp is the first field of the activity's config line, so the host comes from that
            // resource.
            String strCheckUrl = "http://" + m_cbView.m_glIp + ":81/yunyin?ins=GetScriptVersion";
            URL checkUrl = new URL(strCheckUrl);
            connCheck = (HttpURLConnection) checkUrl.openConnection();
            connCheck.setRequestMethod("GET");
            connCheck.connect();
            InputStream inCheck = connCheck.getInputStream();
            byte buffCheck[] = new byte[1024];
            ByteArrayOutputStream checkOutputStream = new ByteArrayOutputStream();
            int length = 0;
            while ((length = inCheck.read(buffCheck)) > 0) {
                checkOutputStream.write(buffCheck, 0, length);
            }
            inCheck.close();
            // Response format: "<download url>|<script version>"
            String[] strScriptVersion = checkOutputStream.toString().split("\\|");
            Log.e("yy", "checkOutputStream.toString():" + checkOutputStream.toString());
            if (strScriptVersion.length > 1) {
                // Field 1 is the server's version, and field 0 is used below as the download URL.
                m_updatedVersion = Integer.parseInt(strScriptVersion[1]);
                if (IsNeedUpdateCsharp(m_updatedVersion)) {
                    URL url = new URL(strScriptVersion[0]);
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("GET");
                    conn.connect();
                    int fileOfLength = conn.getContentLength();
                    int totallength = 0;
                    m_outputStream = new ByteArrayOutputStream();
                    InputStream in = conn.getInputStream();
                    byte buff[] = new byte[1024 * 1024];
                    int percent = 0;
                    while ((length = in.read(buff)) > 0) {
                        totallength += length;
                        // Example: 524288 bytes read of a 1048576-byte body gives
                        // 524288*100/1048576 = 50.
                        percent = (totallength * 100) / fileOfLength;
                        publishProgress(percent);
                        m_outputStream.write(buff, 0, length);
                    }
                    in.close();
                    m_outputStream.flush();
                    result = CsharpCheckAndUpdateResult.Download_Success;
                }
            }
        }catch (MalformedURLException e) {
            e.printStackTrace();
            result = CsharpCheckAndUpdateResult.Download_Failed;
        } catch (IOException e) {
            e.printStackTrace();
            result = CsharpCheckAndUpdateResult.Download_Failed;
        } finally {
            // Disconnecting also releases a stream that a failed read left open
            if (connCheck != null) connCheck.disconnect();
            if (conn != null) conn.disconnect();
        }
        return result;
    }

    /**
     * The Integer field is unboxed and widened to long, and an equal version returns false, so
     * only a strictly newer server version triggers a download.
     */
    boolean IsNeedUpdateCsharp(long version){
        return (version > m_localVersion);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    protected void onPostExecute(CsharpCheckAndUpdateResult result)
    {
        super.onPostExecute(result);
        // Runs on the UI thread after doInBackground returns, so the activity can touch its views
        // and start the next activity.
        m_cbView.OnDownloadResult(result,m_outputStream);
    }

    @Override
    protected void onProgressUpdate(Integer... values)
    {
        // Only values[0] is used, because each publishProgress call sends one percentage.
        m_cbView.OnDownloadProcess(values[0]);
    }
}
