/*
 * Shows a full-screen landscape download screen that decides whether to fetch an updated script
 * DLL before launching MainActivity. onCreate reads a '|' separated config line, takes the higher
 * of the bundled asset's version and a previously saved update's version, and starts
 * CsharpCheckAndUpdateAsyncTask with it. The task calls back into OnDownloadProcess and
 * OnDownloadResult. OnDownloadResult checks the downloaded bytes' trailer (version and CRC32),
 * saves them under the app's files directory, and then always calls StartUnity. The saved file
 * keeps the trailer, so GetCsharpVersion can read its version on a later launch.
 */
package com.galmedor.yueyou;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.zip.CRC32;

public class DownloadActivity extends Activity {
    /**
     * Empty unless the config line has at least two fields; while empty, onCreate skips the update
     * check and launches directly.
     */
    public String m_glIp ="";
    private Button m_btnDownload;
    private Button m_btnStart;
    private TextView m_downloadProcess;
    /**
     * Set in onCreate to the version sent to the task, so a download is saved only when its own
     * trailer version is higher than that.
     */
    private long m_localVersion;

    public void OnDownloadProcess(Integer process){
        // Called from the task's onProgressUpdate with a 0-100 percentage.
        m_downloadProcess.setText(process + "%");
    }
    public void OnDownloadResult(CsharpCheckAndUpdateAsyncTask.CsharpCheckAndUpdateResult res,ByteArrayOutputStream output){
        if (res == CsharpCheckAndUpdateAsyncTask.CsharpCheckAndUpdateResult.Download_Success)
        {
            // Trailer: 4-byte little-endian version followed by 4-byte little-endian CRC32 of the preceding data
            byte[] data = output.toByteArray();
            // The version sits in the last 8 bytes before the CRC. Example: trailer version bytes
            // 05 00 00 00 give 5.
            int version = (data[data.length-8] & 0xff) |
                    ((data[data.length-7] & 0xff) << 8) |
                    ((data[data.length-6] & 0xff) << 16) |
                    ((data[data.length-5] & 0xff) << 24);
            int storedCrc = (data[data.length-4] & 0xff) |
                    ((data[data.length-3] & 0xff) << 8) |
                    ((data[data.length-2] & 0xff) << 16) |
                    ((data[data.length-1] & 0xff) << 24);
            // Masking turns the signed int into the unsigned 0..4294967295 range that
            // CRC32.getValue returns. For example, -1 becomes 4294967295.
            long crc =  storedCrc & 0xffffffffL;
            CRC32 crc32 = new CRC32();
            // The checksum covers everything except the 8-byte trailer itself.
            crc32.update(data,0,data.length - 8);
            long crcUpdate = crc32.getValue();
            Log.e("GameRes", "begin comp");
            // Both tests must pass, so a corrupt body or a body no newer than the current version
            // is dropped without writing anything.
            if (crcUpdate == crc && version > m_localVersion)
            {
                Log.e("GameRes", "success comp");
                String path = getFilesDir() + File.separator + "Csharp_Update.dll";
                // Written to a temporary file first, so a failed write keeps the previous update
                File fileTemp = new File(path + ".tmp");
                try {
                    File fileUpdate = new File(path);
                    if (!fileUpdate.getParentFile().exists())
                    {
                        fileUpdate.getParentFile().mkdir();
                    }

                    FileOutputStream fos = new FileOutputStream(fileTemp);
                    try {
                        // The full data, trailer included, is written so that GetCsharpVersion can
                        // later read the version from the file's last 8 bytes.
                        fos.write(data);
                        fos.flush();
                    } finally {
                        fos.close();
                    }
                    // The old file is removed first so the rename does not have to replace an
                    // existing target.
                    if (fileUpdate.exists()) {
                        fileUpdate.delete();
                    }
                    if (!fileTemp.renameTo(fileUpdate)) {
                        throw new IOException("cannot rename " + fileTemp + " to " + fileUpdate);
                    }
                    MainActivity.DLL_VERSION = version;
                }catch (IOException e2){
                    e2.printStackTrace();
                    // Only the temporary file is removed here, and DLL_VERSION keeps its earlier
                    // value.
                    fileTemp.delete();
                }
            }
        }
        else if (res == CsharpCheckAndUpdateAsyncTask.CsharpCheckAndUpdateResult.Not_Need_Download)
        {

        }
        // Reached for every result, including Download_Failed and a rejected check, so the app
        // always moves on to MainActivity.
        StartUnity();
    }

    void StartUnity(){
        // Any extras this activity was started with are copied onto the intent, and passing 0,0 to
        // overridePendingTransition suppresses the switch animation.
        Intent intent = new Intent(DownloadActivity.this, MainActivity.class);
        Bundle extras = getIntent().getExtras();
        if (null != extras)
        {
            intent.putExtras(extras);
        }
        startActivity(intent);
        overridePendingTransition(0,0);
    }

    @Override
    protected void onResume()
    {
        // Forces landscape before super.onResume whenever another orientation is requested.
        if ( getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE )
            setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE );
        super.onResume();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.layout);
        m_downloadProcess = findViewById(R.id.download_process);

        String config = "";
        try {
            config = GetConfigString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Only the first field is used here. For example, "h|x" sets m_glIp to "h", while a line
        // with no '|' leaves it empty.
        String[] strConfigs = config.split("\\|");
        String ipp = strConfigs[0];

        Log.e("GameRes", "strConfigs" + config + "--->ipp" + ipp);

        if (strConfigs.length > 1){
            m_glIp = strConfigs[0];

            Log.e("GameRes", "m_glIp" + m_glIp);
        }

        if (!m_glIp.equals("")) {
            Log.e("GameRes", "ip not null");
            // Stays 0 if the asset cannot be opened, so any saved update or server version above 0
            // wins.
            Integer localVersion = 0;
            try {
                AssetManager assetManager = getResources().getAssets();
                InputStream inputReader = assetManager.open("bin/Data/Managed/Assembly-CSharp.dll");
                localVersion = GetCsharpVersion(inputReader);
                Log.e("GameRes", "DLL_VERSION: bin/Data/Managed/Assembly-CSharp.dll version is " + localVersion);
                inputReader.close();

            } catch (IOException e2) {
                e2.printStackTrace();
            }

            Integer updateVersion = 0;
            try {
                String path = getFilesDir() + File.separator + "Csharp_Update.dll";
                File fileUpdate = new File(path);
                if (fileUpdate.exists()) {
                    FileInputStream fis = new FileInputStream(fileUpdate);
                    updateVersion = GetCsharpVersion(fis);
                    Log.e("GameRes", path + " version is " + updateVersion);
                    fis.close();
                } else {
                    Log.e("GameRes", path + " not exist");
                }

            } catch (IOException e2) {
                e2.printStackTrace();
            }

            // Example: asset version 3 and saved file version 5 give 5, and a missing saved file
            // gives 0, which keeps 3.
            Integer currentVersion = localVersion;
            if (updateVersion > localVersion) {
                currentVersion = updateVersion;
            }

            m_localVersion = currentVersion;
            // Runs off the UI thread, and control returns through OnDownloadResult, which then
            // starts MainActivity.
            new CsharpCheckAndUpdateAsyncTask(this).execute(currentVersion);
        }
        else{
            Log.e("GameRes", "start acvivity directily");
            StartUnity();
        }
    }

    public String GetConfigString() throws PackageManager.NameNotFoundException{
        // Reads only the first line of raw resource a, decoded as GBK.
        InputStream inputStream = getResources().openRawResource(R.raw.a);
        InputStreamReader inputStreamReader = null;
        try {
            inputStreamReader = new InputStreamReader(inputStream, "gbk");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        BufferedReader reader = new BufferedReader(inputStreamReader);
        String line = "";
        try {
            PackageInfo info = this.getPackageManager().getPackageInfo(this.getPackageName(),0);
            String packageNames = info.packageName;
            line = reader.readLine();
            if (line != null) {
                // The fifth field is replaced with the running package name
                String[] fields = line.split("[|]");
                if (fields.length >= 5) {
                    fields[4] = packageNames;
                }
                // The fields are rejoined with '|' only between them. Because split drops trailing
                // empty strings, "a|b||" comes back as "a|b".
                line = "";
                for (int i = 0; i < fields.length; i++) {
                    line += fields[i];
                    if (i != fields.length - 1)
                        line += "|";
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // If reading fails before readLine returns, the empty initial string is returned.
        return line;
    }

/**
 * convert up to the first four bytes (little-endian) to an integer
 *@param bytes  Byte Array
 @return Integer
 */
public static Integer bytesToInt(byte bytes[])  {
    // Each byte is masked to 0..255 and shifted by 8*i. Example: {0x01, 0x02} gives 0x0201 = 513,
    // and any bytes after the fourth are ignored.
    int value = 0;
    int length=4;
    if(bytes.length<=4)
        length = bytes.length;

    for(int i=0;i<length;i++){

        value |= (( bytes[i] & 0xFF)<<(8*i) );

    }

    return value;

}
    /**
     * Skips to 8 bytes before the end as reported by available() and reads those 8 bytes. The
     * version is taken from their first four, which precede the CRC. Any exception yields 0. The
     * stream is closed here, even though callers close it again.
     */
    public Integer GetCsharpVersion(InputStream inputReader){
        Integer version = 0;
        try {
            int length = inputReader.available();
            Log.e("GameRes", "GetCsharpVersion" + length);

            // The version is stored in the last 8 bytes of the file
            byte[] buffer = new byte[8];
            inputReader.skip(length - buffer.length);
            inputReader.read(buffer, 0, buffer.length);

            inputReader.close();
            // Only buffer[0..3], the little-endian version, contributes to the result.
            version = bytesToInt(buffer);
        }catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

}
