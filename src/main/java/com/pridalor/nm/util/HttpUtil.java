package com.pridalor.nm.util;

import android.util.Log;

import com.pridalor.nm.model.Constants;
import com.pridalor.nm.model.Globals;
import com.pridalor.nm.model.Types;

import org.apache.commons.io.IOUtils;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts a message's JSON to the server and keeps the connect retry state that SendMessageTask
 * reads: one HttpUtil per message, with the error count shared by all messages of a screen.
 */
public class HttpUtil {
    private static final String TAG = "HttpUtil";

    // Connect failures since the screen resumed.
    public static int errorRetryCnt = 0;
    // Set by the retry view's Cancel button: the next failure ends the retries.
    public static boolean pendingCancel = false;

    /**
     * UNKNOWN until shouldRetryConnect gives up on this message and sets FAIL.
     */
    public Types.SuccessStatus sucessStatus = Types.SuccessStatus.UNKNOWN;
    private int tries = 0;

    // Called from each screen's onResume.
    public static void init() {
        errorRetryCnt = 0;
        pendingCancel = false;
    }

    /**
     * Waits Globals.connectRetryWaitSec before each try but the first. Throws when Cancel is
     * pressed while waiting, which counts as one more failure.
     */
    public void waitForConnectRetry() throws Exception {
        // Post-increment: the first call returns at once but still counts as a try.
        if (tries++ == 0) {
            return;
        }
        // For example, connectRetryWaitSec 5 waits up to 5000 ms. The long literal keeps the
        // product from overflowing int.
        long end = System.currentTimeMillis() + Globals.connectRetryWaitSec * 1000L;
        while (System.currentTimeMillis() < end) {
            if (pendingCancel) {
                throw new IOException("retry cancelled");
            }
            // Sleeps in steps of at most 100 ms, so Cancel is seen within about 0.1 s. Each step
            // is at least 1 ms, so the loop never spins.
            Thread.sleep(Math.min(100, Math.max(1, end - System.currentTimeMillis())));
        }
    }

    // When no retry is left the message has failed, which ends SendMessageTask's send loop.
    public boolean shouldRetryConnect(int msgType) {
        // errorRetryCnt is shared by all messages of the screen. With maxConnectTotalRetryCnt 3,
        // once earlier messages have used three retries, a later message gets none.
        if (!pendingCancel && errorRetryCnt < Globals.maxConnectTotalRetryCnt) {
            return true;
        }
        sucessStatus = Types.SuccessStatus.FAIL;
        return false;
    }

    public void handleConnectIssue(int msgType) {
        errorRetryCnt++;
        Log.i(TAG, "connect issue, msgType " + msgType + ", retry " + errorRetryCnt + " of " + Globals.maxConnectTotalRetryCnt);
    }

    /**
     * Returns the parsed reply; throws on a connect failure, a non-2xx status or a reply that is
     * not a JSON object.
     */
    public static JSONObject sendMsgJson(JSONObject msg, String hostStr, String hostUrlStr) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(hostStr + hostUrlStr).openConnection();
        try {
            conn.setConnectTimeout(Constants.HttpTimeout);
            conn.setReadTimeout(Constants.HttpTimeout);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json");
            byte[] body = msg.toString().getBytes("UTF-8");
            // Because the length is known up front, the body is streamed with a Content-Length
            // header instead of being buffered.
            conn.setFixedLengthStreamingMode(body.length);
            OutputStream out = conn.getOutputStream();
            out.write(body);
            out.close();

            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code + " from " + hostStr + hostUrlStr);
            }
            return new JSONObject(IOUtils.toString(conn.getInputStream(), "UTF-8"));
        } finally {
            // Runs on success and after every throw alike.
            conn.disconnect();
        }
    }
}
