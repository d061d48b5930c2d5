/*
 * Drives one MediaRecorder from touch events. A press runs start, which creates a timestamped .amr
 * file and begins recording. A release or cancel runs finish, which stops the recorder through
 * release and then keeps and reports, or deletes, the file. mRecorder, mFile and mStart are shared
 * between these steps, and a non-null mRecorder means a recording is running. init must supply the
 * folder before the first press.
 */
package com.alsalio.audio;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatTextView;

import com.alsalio.R;

import java.io.File;

/**
 * Press and hold to record a voice message into the folder given to init; releasing finishes it,
 * under one second is an error, a touch that leaves with a cancel drops it.
 */
public class AudioRecordButton extends AppCompatTextView {
    private String mDir;
    private OnRecordingListener mListener;
    private MediaRecorder mRecorder;
    private File mFile;
    private long mStart;

    public AudioRecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText(R.string.alsalio_record_hold);
    }

    public void init(String dir) {
        mDir = dir;
    }

    public void setRecordingListener(OnRecordingListener listener) {
        mListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch event is consumed, so the button keeps receiving the gesture through to its
        // release or cancel.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                start();
                return true;
            case MotionEvent.ACTION_UP:
                finish(true);
                return true;
            case MotionEvent.ACTION_CANCEL:
                finish(false);
                return true;
            default:
                return true;
        }
    }

    private void start() {
        setPressed(true);
        setText(R.string.alsalio_record_release);
        // recordStart fires before the recorder is set up, so a recordError can follow it.
        if (mListener != null) mListener.recordStart();
        try {
            mFile = new File(mDir, System.currentTimeMillis() + ".amr");
            mFile.getParentFile().mkdirs();
            mFile.createNewFile();
            mRecorder = new MediaRecorder();
            // MediaRecorder needs this order: the source, then the output format, then the encoder
            // and the output file, and prepare before start.
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mRecorder.setOutputFile(mFile.getAbsolutePath());
            mRecorder.prepare();
            mRecorder.start();
            mStart = SystemClock.elapsedRealtime();
        } catch (Exception e) {
            release();
            mFile = null;
            if (mListener != null) mListener.recordError(String.valueOf(e.getMessage()));
        }
    }

    private void finish(boolean send) {
        setPressed(false);
        setText(R.string.alsalio_record_hold);
        if (mRecorder == null) {
            return;
        }
        // Whole seconds, rounded down: 1.9 s gives 1, while 0.9 s gives 0 and counts as too short.
        long seconds = (SystemClock.elapsedRealtime() - mStart) / 1000;
        boolean stopped = release();
        if (!send) {
            mFile.delete();
        } else if (!stopped || seconds < 1) {
            mFile.delete();
            if (mListener != null) mListener.recordError("record too short");
        } else if (mListener != null) {
            mListener.recordFinish(mFile.getAbsolutePath(), seconds);
        }
    }

    private boolean release() {
        // Reports whether stop succeeded; the recorder is released and cleared either way.
        boolean stopped = true;
        if (mRecorder != null) {
            try {
                mRecorder.stop();
            } catch (Exception e) {
                stopped = false;
            }
            mRecorder.release();
            mRecorder = null;
        }
        return stopped;
    }

    public void destoryRelease() {
        // Drops a running recording and its file without any listener call.
        if (mRecorder != null) {
            release();
            mFile.delete();
        }
    }

    public interface OnRecordingListener {
        void recordStart();

        void recordError(String errorMsg);

        void recordFinish(String audioPath, long recordTime);
    }
}
