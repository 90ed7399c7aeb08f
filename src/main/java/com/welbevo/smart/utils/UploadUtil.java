/*
 * Sends an image file and text form fields to a server as a multipart/form-data POST over
 * HttpURLConnection, and reports start, byte progress and the final status through one
 * UploadListener. uploadFile and uploadFileAsync run doUploadMap on a new thread. That method
 * checks connectivity, compresses the image into a temp copy for this upload, and waits on
 * SharedState flags before streaming the file part. uploadObjectAsync runs doUploadObject, which
 * builds its text fields from an object's non-null declared fields by reflection and sends the
 * file unchanged. buildMultipartBody assembles a similar body into a byte array without sending
 * it. Every call shares the singleton, its listener and timeouts, the boundary and the static
 * upload duration, so setListener must be called before any upload.
 */
package com.welbevo.smart.utils;

import android.text.TextUtils;

import com.welbevo.smart.App;
import com.welbevo.smart.SharedState;
import com.welbevo.smart.bean.BaseDataObject;
import com.welbevo.smart.constants.AppConstants.StoragePaths;
import com.welbevo.smart.http.NetworkMonitor;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

/**
 * 文件上传
 */
public class UploadUtil {
    /**
     * STATUS_SUCCESS comes with the response body as the message. STATUS_FAILURE is reported for a
     * null path, an exception while starting the upload, or a missing file. STATUS_ERROR covers no
     * network, failed compression, a reply other than 200, and any exception during the request.
     * Failure and error always carry the message "0".
     */
    public static final int STATUS_SUCCESS = 1;
    public static final int STATUS_FAILURE = 2;
    public static final int STATUS_ERROR = 3;

    protected static final int PROGRESS_SUCCESS = 1;
    protected static final int PROGRESS_FAILURE = 2;
    private static final String BOUNDARY_PREFIX = "--";
    private static final String LINE_END = "\r\n";

    private static final String MULTIPART_TYPE = "multipart/form-data";
    private static final String TAG = UploadUtil.class.getSimpleName();


    private static final String CHARSET = "utf-8"; // 设置编码
    /**
     * Generated once when the class loads, so every body built in this process uses the same
     * boundary. Both upload methods send this same value in the Content-Type header, which the
     * body's delimiters must match.
     */
    private static final String BOUNDARY = UUID.randomUUID().toString(); // 边界标识，随机生成
    /**
     * Created on the first getInstance call. It holds the one listener and the timeouts used by
     * every upload.
     */
    private static UploadUtil instance;
    /**
     * Static and shared by all uploads. It is reset to 0 when a request starts and set to whole
     * elapsed seconds once the response code arrives, so each later request overwrites it. For
     * example, 2,900 ms gives 2. It stays 0 if the request fails before a response code is read.
     */
    private static int uploadTimeSeconds = 0;
    private UploadListener listener;
    /**
     * Milliseconds, as HttpURLConnection takes them: 10 * 1000 is 10 s. A change through the
     * setter applies only to connections opened after it.
     */
    private int readTimeout = 10 * 1000; // 读取超时时间

    private int connectTimeout = 10 * 1000;// 连接超时时间
    // Each upload adds a random id and ".png", so uploads started together keep their own copies.
    private String tempImagePath = StoragePaths.LOGO_PATH + "_temp";

    private UploadUtil() {
    }

    /**
     * 单例模式获取上传工具类
     */
    public static UploadUtil getInstance() {
        // The first call creates the instance and every later call returns that same object.
        if (null == instance) {
            instance = new UploadUtil();
        }
        return instance;
    }

    public void uploadFile(String path, String actionPicField, String requestURL, Map<String, String> params) {
        // A null path reports STATUS_FAILURE on the caller's thread. All other results arrive on the
        // worker thread started by uploadFileAsync.
        if (null == path) {
            notifyResult(STATUS_FAILURE, "0");
            return;
        }

        try {
            File file = new File(path); // 要上传的文件
            uploadFileAsync(file, actionPicField, requestURL, params);
        } catch (Exception e) {
            notifyResult(STATUS_FAILURE, "0");
            e.printStackTrace();
        }
    }

    /**
     * Starts one new thread per call and returns at once. There is no null or existence check
     * here; doUploadMap reports STATUS_FAILURE for a null or missing file.
     */
    public void uploadFileAsync(final File file, final String actionPicField, final String requestURL, final Map<String, String> params) {
        new Thread(new Runnable() { //开启线程上传文件
            @Override
            public void run() {
                doUploadMap(file, actionPicField, requestURL, params);
            }
        }).start();
    }

    /**
     * Starts a thread for doUploadObject, which has no connectivity or file-existence check. Its
     * results reach the listener on that thread.
     */
    public void uploadObjectAsync(final File file, final String actionPicField, final String requestURL, final BaseDataObject baseObj) {
        new Thread(new Runnable() { //开启线程上传文件
            @Override
            public void run() {
                doUploadObject(file, actionPicField, requestURL, baseObj);
            }
        }).start();
    }

    /**
     * Produces the same layout the upload methods stream, but in memory: text parts, then a file
     * part only for an existing non-empty file, then the closing boundary. Nothing is sent and no
     * progress is reported.
     */
    public byte[] buildMultipartBody(File file, Map<String, String> textParams) {
        StringBuilder multipartBody = new StringBuilder();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // 遍历map中所有参数到拼接字符串中
        if (textParams != null && textParams.size() > 0) {
            Iterator<String> iterator = textParams.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                String valueStr = textParams.get(key);
                multipartBody.append("--");
                multipartBody.append(BOUNDARY);
                multipartBody.append(LINE_END);
                multipartBody.append("Content-Disposition: form-data; name=\"");
                multipartBody.append(key);
                multipartBody.append("\"");
                multipartBody.append(LINE_END);
                multipartBody.append(LINE_END);
                multipartBody.append(valueStr);
                multipartBody.append(LINE_END);
            }
        }
        // 拼接文件
        String actionPicField = null;
        // The part name is fixed to "actionPic", not taken from the caller. A null, missing or
        // zero-length file gets no file part, and the body holds only the text parts and the
        // closing line.
        if (null != file && file.exists() && file.length() > 0) {
            actionPicField = "actionPic";
        }

        if (CommonUtils.isNotBlank(actionPicField)) {
            multipartBody.append(BOUNDARY_PREFIX);
            multipartBody.append(BOUNDARY);
            multipartBody.append(LINE_END);
            // 图片参数头
            String headers = "Content-Disposition:" + "form-data; " + "name=\"" + actionPicField + "\"" + "; filename=" + "\"" + file.getName() + "\"" + LINE_END;
            headers += "Content-Type:" + "image/pjpeg" + LINE_END + LINE_END;// 参数头设置完以后需要两个换行，然后才是参数内容
            multipartBody.append(headers);

            // 读取文件
            InputStream inputSteam = null;
            // Any exception here is ignored, including one from the listener. If it comes before
            // the text is written into body, that text stays in multipartBody and is written at
            // the end. If it comes during reading, only the bytes read so far remain.
            try {
                inputSteam = new FileInputStream(file);
                // The length is cast to int, which keeps only the low 32 bits for files over 2
                // GiB.
                listener.onStart((int) file.length());
                // The text so far goes in as UTF-8, then the file's bytes as they are.
                body.write(multipartBody.toString().getBytes(CHARSET));
                // Clears the builder so the text already written into body is not written a second
                // time at the end.
                multipartBody.setLength(0);
                byte[] buffer = new byte[1024];
                int len = 0;
                while ((len = inputSteam.read(buffer)) != -1) {
                    body.write(buffer, 0, len);
                }
                inputSteam.close();
            } catch (Exception e) {
            }

            // The CRLF ending the file data must come before the closing delimiter.
            multipartBody.append(LINE_END);
        }
        // 拼接结尾
        multipartBody.append(UploadUtil.BOUNDARY_PREFIX + UploadUtil.BOUNDARY + UploadUtil.BOUNDARY_PREFIX + UploadUtil.LINE_END);
        byte[] result = null;
        try {
            // The text parts are encoded as UTF-8. If the charset is unsupported, null is returned.
            body.write(multipartBody.toString().getBytes(UploadUtil.CHARSET));
            result = body.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * android上传文件到服务器
     *
     * @param file             需要上传的文件
     * @param actionPicField   请求参数名称
     * @param requestURL       请求的url
     * @param map              请求参数
     */
    private void doUploadMap(File file, String actionPicField, String requestURL, Map<String, String> map) {
        // Connectivity is checked first. With no network the result is STATUS_ERROR, not
        // STATUS_FAILURE, and no temp file is made.
        if (!new NetworkMonitor(App.getAppContext()).isConnected()) {
            notifyResult(STATUS_ERROR, "0");
            return;
        }

        // A missing file reports STATUS_FAILURE before any compression or connection.
        if (null == file || !file.exists()) {
            notifyResult(STATUS_FAILURE, "0");
            return;
        }

        File tempFile = file;
        String tempPath = tempImagePath + UUID.randomUUID() + ".png";
        try {
            // The compressed copy at tempPath, this upload's own, is what gets uploaded, not the
            // original; it is deleted when the upload ends. If compression fails, the result is
            // STATUS_ERROR and nothing is sent.
            String resultFile = ImageUtils.compressImageFile(file.getAbsolutePath(), tempPath, 200, false, App.getAppContext());
            // From here the compressed copy is what gets uploaded. Its temp name, not the original
            // file's name, goes into the part header.
            tempFile = new File(resultFile);
        } catch (Exception e) {
            notifyResult(STATUS_ERROR, "0");
            return;
        }

        uploadTimeSeconds = 0;
        long timeBegin = System.currentTimeMillis();
        HttpURLConnection conn = null;
        DataOutputStream outStream = null;
        InputStream in = null;
        // Records whether this upload set SharedState.selected, so that finally clears only a
        // claim this upload made.
        boolean claimed = false;
        try {
            URL url = new URL(requestURL);
            conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(readTimeout); // 读取超时时间
            conn.setConnectTimeout(connectTimeout); // 超时时间
            conn.setDoInput(true); // 允许输入
            conn.setDoOutput(true); // 允许输出
            conn.setUseCaches(false); // 不允许使用缓存
            conn.setRequestMethod("POST"); // 请求方式
            conn.setRequestProperty("Charset", CHARSET);// 设置编码
            conn.setRequestProperty("connection", "keep-alive");
            conn.setRequestProperty("user-agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");
            conn.setRequestProperty("Content-Type", MULTIPART_TYPE + ";boundary=" + BOUNDARY);
            // Sends App.authToken as it is when this request starts.
            conn.setRequestProperty("authorization", App.authToken);
            // 传输数据
            outStream = new DataOutputStream(conn.getOutputStream());

            // 遍历map中所有参数到拼接字符串中
            if (map != null && map.size() > 0) {
                Iterator<String> iterator = map.keySet().iterator();
                while (iterator.hasNext()) {
                    StringBuffer sb = new StringBuffer();
                    String key = iterator.next();
                    String valueStr = map.get(key);
                    sb.append(BOUNDARY_PREFIX).append(BOUNDARY).append(LINE_END);
                    sb.append("Content-Disposition: form-data; name=\"").append(key).append("\"").append(LINE_END).append(LINE_END);
                    sb.append(valueStr).append(LINE_END);
                    outStream.write(sb.toString().getBytes());
                }
            }

            // 拼接文件
            if (CommonUtils.isNotBlank(actionPicField)) {
                // 等待其他上传结束
                while (SharedState.getInstance().selected && TextUtils.isEmpty(SharedState.getInstance().title)) {
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                    }
                }

                // Claims the flag so other uploads wait at the loop above until this one's finally
                // releases it.
                SharedState.getInstance().selected = true;
                claimed = true;
                StringBuffer sb = new StringBuffer();
                sb.append(BOUNDARY_PREFIX).append(BOUNDARY).append(LINE_END);
                // 图片参数头
                String headers = "Content-Disposition:" + "form-data; " + "name=\"" + actionPicField + "\"" + "; filename=" + "\"" + tempFile.getName() + "\"" + LINE_END;
                headers += "Content-Type:" + "image/pjpeg" + LINE_END + LINE_END;// 参数头设置完以后需要两个换行，然后才是参数内容
                sb.append(headers);
                outStream.write(sb.toString().getBytes());

                // 读取文件
                InputStream inputSteam = null;
                try {
                    inputSteam = new FileInputStream(tempFile);
                    // onStart gets the compressed size cast to int. onProgress gets the running
                    // total, so a 2,500-byte file reports 1024, 2048, then 2500. A read exception
                    // is ignored and the request still finishes with the bytes written so far.
                    listener.onStart((int) tempFile.length());
                    byte[] buffer = new byte[1024];
                    int len = 0;
                    int totalWritedBytes = 0;
                    while ((len = inputSteam.read(buffer)) != -1) {
                        totalWritedBytes += len;
                        outStream.write(buffer, 0, len);
                        listener.onProgress(totalWritedBytes);
                    }
                    inputSteam.close();
                } catch (Exception e) {
                }

                outStream.write(LINE_END.getBytes());
            }
            // 拼接结尾
            outStream.write((UploadUtil.BOUNDARY_PREFIX + UploadUtil.BOUNDARY + UploadUtil.BOUNDARY_PREFIX + UploadUtil.LINE_END).getBytes());
            // flush流到Url
            outStream.flush();

            // 请求返回结果
            int responseCode = conn.getResponseCode();
            long timeEnd = System.currentTimeMillis();
            uploadTimeSeconds = (int) ((timeEnd - timeBegin) / 1000);
            // Only 200 counts as success. Any other code, including other 2xx codes, reports
            // STATUS_ERROR with "0".
            if (responseCode == 200) {
                in = conn.getInputStream();
                InputStreamReader reader = new InputStreamReader(in, CHARSET);
                int ch;
                StringBuffer buffer = new StringBuffer();
                while ((ch = reader.read()) != -1) {
                    // The response is read as UTF-8 text, one char at a time.
                    buffer.append((char) ch);
                }

                notifyResult(STATUS_SUCCESS, buffer.toString());
            } else {
                notifyResult(STATUS_ERROR, "0");
            }

        } catch (MalformedURLException e) {
            // A malformed URL is reported the same way as any other request exception.
            notifyResult(STATUS_ERROR, "0");
            e.printStackTrace();
        } catch (Exception e) {
            notifyResult(STATUS_ERROR, "0");
            e.printStackTrace();
        } finally {
            if (null != outStream) {
                try {
                    outStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (null != in) {
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Waits 100 ms before releasing the claim and deleting the temp copy.
            try {
                Thread.sleep(100);
            } catch (Exception e) {
            }

            // Released in finally by the upload that claimed it, even after a failed request, so a
            // waiting upload can go ahead. An upload that never claimed it (no network, a missing
            // file, no file field, or a failure before the claim) leaves the flag untouched.
            if (claimed) {
                SharedState.getInstance().selected = false;
            }
            // Reached on every path after compression succeeded, so the temp copy never outlives
            // the upload. The original file is left as it was.
            new File(tempPath).delete();
        }
    }

    /**
     * Unlike doUploadMap, this method makes no connectivity check, does no compression and no
     * SharedState wait, and accepts any response. If fileField is non-blank and file is null,
     * file.getName() throws and the outer catch reports STATUS_ERROR.
     */
    private void doUploadObject(File file, String fileField, String requestURL, BaseDataObject baseObj) {
        uploadTimeSeconds = 0;
        long timeBegin = System.currentTimeMillis();
        HttpURLConnection conn = null;
        DataOutputStream outStream = null;
        InputStream in = null;
        try {
            URL url = new URL(requestURL);
            conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(readTimeout); // 读取超时时间
            conn.setConnectTimeout(connectTimeout); // 超时时间
            conn.setDoInput(true); // 允许输入
            conn.setDoOutput(true); // 允许输出
            conn.setUseCaches(false); // 不允许使用缓存
            conn.setRequestMethod("POST"); // 请求方式
            conn.setRequestProperty("Charset", CHARSET);// 设置编码
            conn.setRequestProperty("connection", "keep-alive");
            conn.setRequestProperty("user-agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");
            conn.setRequestProperty("Content-Type", MULTIPART_TYPE + ";boundary=" + BOUNDARY);
            conn.setRequestProperty("authorization", App.authToken);

            // 传输数据
            outStream = new DataOutputStream(conn.getOutputStream());

            // 以对象中非空字段作为表单参数
            if (baseObj != null) {
                Class<? extends BaseDataObject> cObj = baseObj.getClass();
                // getDeclaredFields returns only fields declared by the runtime class, private and
                // static ones included, but not inherited ones, and in no specified order.
                Field[] fields = cObj.getDeclaredFields();
                try {
                    for (Field f : fields) {
                        f.setAccessible(true);
                        // Fields holding null are skipped. Other values are sent as
                        // String.valueOf, so an Integer 5 becomes "5". An exception ends the loop
                        // silently, and the later fields are left out while the request goes on.
                        if (f.get(baseObj) != null) {
                            StringBuffer sb = new StringBuffer();
                            String fName = f.getName();
                            String fVal = String.valueOf(f.get(baseObj));
                            sb.append(BOUNDARY_PREFIX).append(BOUNDARY).append(LINE_END);
                            sb.append("Content-Disposition: form-data; name=\"").append(fName).append("\"").append(LINE_END).append(LINE_END);
                            sb.append(fVal).append(LINE_END);
                            outStream.write(sb.toString().getBytes());
                        }
                    }
                } catch (Exception e) {
                }
            }

            // 拼接文件
            if (CommonUtils.isNotBlank(fileField)) {

                StringBuffer sb = new StringBuffer();
                sb.append(BOUNDARY_PREFIX).append(BOUNDARY).append(LINE_END);
                // 图片参数头
                String headers = "Content-Disposition:" + "form-data; " + "name=\"" + fileField + "\"" + "; filename=" + "\"" + file.getName() + "\"" + LINE_END;
                headers += "Content-Type:" + "image/pjpeg" + LINE_END + LINE_END;// 参数头设置完以后需要两个换行，然后才是参数内容
                sb.append(headers);
                outStream.write(sb.toString().getBytes());

                // 读取file
                InputStream inputSteam = null;
                try {
                    inputSteam = new FileInputStream(file);
                    // As in doUploadMap: the file length is cast to int, onProgress gets running
                    // totals, and read exceptions are swallowed.
                    listener.onStart((int) file.length());
                    byte[] buffer = new byte[1024];
                    int len = 0;
                    int totalWritedBytes = 0;
                    while ((len = inputSteam.read(buffer)) != -1) {
                        totalWritedBytes += len;
                        outStream.write(buffer, 0, len);
                        listener.onProgress(totalWritedBytes);

                    }
                    inputSteam.close();
                } catch (Exception e) {
                }

                outStream.write(LINE_END.getBytes());
            }
            // 拼接结尾
            outStream.write((UploadUtil.BOUNDARY_PREFIX + UploadUtil.BOUNDARY + UploadUtil.BOUNDARY_PREFIX + UploadUtil.LINE_END).getBytes());
            // flush流到Url
            outStream.flush();

            // 请求返回结果
            int responseCode = conn.getResponseCode();
            long timeEnd = System.currentTimeMillis();
            uploadTimeSeconds = (int) ((timeEnd - timeBegin) / 1000);
            // As in doUploadMap, only 200 gives STATUS_SUCCESS with the full body. Any other code
            // gives STATUS_ERROR with "0".
            if (responseCode == 200) {
                in = conn.getInputStream();
                InputStreamReader reader = new InputStreamReader(in, CHARSET);
                int ch;
                StringBuffer buffer = new StringBuffer();
                while ((ch = reader.read()) != -1) {
                    buffer.append((char) ch);
                }

                notifyResult(STATUS_SUCCESS, buffer.toString());
            } else {
                notifyResult(STATUS_ERROR, "0");
            }

        } catch (MalformedURLException e) {
            notifyResult(STATUS_ERROR, "0");
            e.printStackTrace();
        } catch (Exception e) {
            notifyResult(STATUS_ERROR, "0");
            e.printStackTrace();
        } finally {
            if (null != outStream) {
                try {
                    outStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (null != in) {
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Calls the listener on the current thread. It throws NullPointerException if setListener was
     * never called.
     */
    private void notifyResult(int result, String message) {
        listener.onComplete(result, message);
    }

    /**
     * Replaces the one listener used by every upload, including uploads already running.
     */
    public void setListener(UploadListener listener) {
        this.listener = listener;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    /**
     * Returns the value left by whichever upload last set it. It is 0 while a request is still
     * waiting for its response code.
     */
    public static int getUploadTimeSeconds() {
        return uploadTimeSeconds;
    }

    /**
     * 上传服务器响应回调
     */
    public static interface UploadListener {
        /**
         * Receives the byte length of the file about to be sent, cast to int.
         */
        public void onStart(int length);

        /**
         * Receives the total bytes written so far, after each buffer of up to 1024 bytes.
         */
        public void onProgress(int progress);

        /**
         * Receives one of the STATUS_ constants with either the response body or "0".
         */
        public void onComplete(int status, String message);
    }

    public static interface UploadMarker {
    }

}
