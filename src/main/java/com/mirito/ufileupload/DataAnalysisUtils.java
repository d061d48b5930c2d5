/*
 * Serializes a list of record maps to JSON in app-private storage, compresses it into a one-entry
 * zip, and reports the outcome to a caller-supplied Handler. requestDataAnalysisZipFile runs
 * dataprocessing on a new single-thread executor. dataprocessing checks the record count, then
 * calls writer and zipFile in that order: zipFile reads the file writer produced and deletes it
 * afterward. It ends by posting MSG_FAIL or MSG_SUCCESS with the zip File. Both file names are
 * fixed, so each run overwrites the previous output.
 */
package com.mirito.ufileupload;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class DataAnalysisUtils {

    //minimum number of records before a non-forced upload is made
    private static final int DEFAULT_DATA_COUNT = 100;
    private static final String ZIP_FILE_NAME = "yjp_shop_data_analysis.zip";
    private static final String FILE_NAME = "yjp_shop_data_analysis.json";

    private Context mContext;
    private Handler mHandler;
    private List<Map> mDatas;
    private boolean isUpload;
    private Gson mGson;

    /**
     * Fields are copied by reference with no checks; context and records are checked only later,
     * in dataprocessing.
     */
    private DataAnalysisUtils(Builder builder) {
        mContext = builder.mContext;
        mHandler = builder.mHandler;
        isUpload = builder.isUpload;
        mDatas = builder.mDatas;
        mGson = builder.mGson;
    }

    public static final class Builder {

        private Context mContext;

        private Handler mHandler;

        private List<Map> mDatas;

        private boolean isUpload;

        private Gson mGson;

        public Builder mContext(Context mContext) {
            this.mContext = mContext;
            return this;
        }

        public Builder mHandler(Handler mHandler) {
            this.mHandler = mHandler;
            return this;
        }

        public Builder isUpload(boolean isUpload) {
            this.isUpload = isUpload;
            return this;
        }

        public Builder mDatas(List<Map> mDatas) {
            this.mDatas = mDatas;
            return this;
        }

        public Builder mGson(Gson gson) {
            this.mGson = gson;
            return this;
        }

        public DataAnalysisUtils build() {
            return new DataAnalysisUtils(this);
        }

    }

    /**
     * Returns at once; all file I/O happens off the calling thread, and the result arrives only as
     * a Handler message.
     */
    public void requestDataAnalysisZipFile() {

        Executors.newSingleThreadExecutor().submit(new Runnable() {
            @Override
            public void run() {
                dataprocessing();
            }
        });

    }

    private void dataprocessing() {

        // With isUpload false, 40 records fail here, while 40 records with isUpload true go on to
        // be written and zipped.
        if (mContext == null || mDatas == null || isUnUpload(mDatas.size(), isUpload)) {
            mHandler.sendEmptyMessage(UFileUploadPresenter.MSG_FAIL);
            return;
        }
        Log.d("upload", "data_count=" + mDatas.size());

        //write datas to json file
        writer(mContext, mDatas);

        //compress .json to .zip
        try {
            // An IOException here is only logged, and the message below is still sent with the zip
            // path.
            zipFile(mContext);
        } catch (IOException e) {
            e.printStackTrace();
        }

        //send MSG_SUCCESS with the zip file
        String filePath = mContext.getFilesDir().getPath() + File.separator + ZIP_FILE_NAME;
        File shopZipFile = new File(filePath);
        // obtainMessage ties the message to this handler, so it is delivered on that handler's
        // looper.
        Message message = mHandler.obtainMessage();
        message.what = UFileUploadPresenter.MSG_SUCCESS;
        message.obj = shopZipFile;
        mHandler.sendMessage(message);

    }

    /**
     * Writes the Gson JSON of the whole list, replacing any earlier file; exceptions are logged
     * and swallowed, and the stream is closed in finally if it was opened.
     */
    private void writer(Context mContext, List<Map> datas) {
        FileOutputStream outputStream = null;
        try {
            outputStream = mContext.openFileOutput(FILE_NAME, Context.MODE_PRIVATE);
            String jsonString = mGson.toJson(datas);
            outputStream.write(jsonString.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns true to skip the upload: a forced upload needs at least one record, otherwise
     * DEFAULT_DATA_COUNT are needed; 99 records unforced gives true, 100 gives false.
     */
    private static boolean isUnUpload(int size, boolean isUpload) {
        if (isUpload) {
            return size == 0;
        } else {
            return size < DEFAULT_DATA_COUNT;
        }
    }

    /**
     * Copies the JSON into the zip entry in 4096-byte chunks, then deletes the JSON so only the
     * zip remains; writer must have run first.
     */
    private static void zipFile(Context mContext) throws IOException {

        String filePath = mContext.getFilesDir().getPath();
        String fileSrc = filePath + File.separator + FILE_NAME;

        String zipfilepath = filePath + File.separator + ZIP_FILE_NAME;

        ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipfilepath));
        File srcFile = new File(fileSrc);
        // Dividing the long before the widening to float gives whole kilobytes, so 2500 bytes logs
        // 2.0kb.
        float srcFileSize = srcFile.length() / 1024;
        Log.d("upload", "json_file_size=" + srcFileSize + "kb");

        ZipEntry zipEntry = new ZipEntry(FILE_NAME);
        FileInputStream fis = new FileInputStream(srcFile);
        zos.putNextEntry(zipEntry);

        byte[] buffer = new byte[4096];
        int len;
        while ((len = fis.read(buffer)) != -1) {
            zos.write(buffer, 0, len);
        }
        fis.close();

        zos.closeEntry();
        // finish writes the zip's central directory; close then releases the file stream.
        zos.finish();
        zos.close();

        //delete json file
        srcFile.delete();

    }

}
