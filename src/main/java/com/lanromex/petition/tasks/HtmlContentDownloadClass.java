/*
 * Downloads the URL in params[0] in the background and handles it by the media type set at
 * construction: a video is streamed to a file in the app's temp directory, a webpage's text goes
 * into the global LRU cache, and an image is decoded into the global image cache. Any other type
 * does nothing and yields an empty message. onPreExecute creates a notification, and only the
 * video branch publishes percent progress, which onProgressUpdate forwards to it. onPostExecute
 * marks the notification completed and shows a toast. The background methods write status text
 * into the shared outputMessage field, and doInBackground returns it to onPostExecute.
 */
package com.lanromex.petition.tasks;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.lanromex.petition.GlobalData;
import com.lanromex.petition.activities.BasePetitionActivity;
import com.lanromex.petition.utils.NotificationHelper;
import com.lanromex.petition.utils.StringValue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import org.apache.log4j.Logger;

public class HtmlContentDownloadClass  extends AsyncTask<String, Integer, String> {

    /**
     * Time in milliseconds of the last progress update that was forwarded. It starts at 0, so the
     * first update always passes the one-second check.
     */
    long updatedTime;
    BasePetitionActivity context = null;
    private NotificationHelper mNotificationHelper;
    /**
     * Status text for the toast. It stays empty when mediaType matches no branch, and a webpage
     * download that returns early leaves it unchanged.
     */
    String outputMessage = "";
    String mediaType;
    private static Logger LOGGER = Logger.getLogger(HtmlContentDownloadClass.class);

    /**
     * mediaType must be non-null, because doInBackground calls equalsIgnoreCase on it.
     */
    public HtmlContentDownloadClass(BasePetitionActivity context, String mediaType) {
        this.context = context;
        this.mediaType = mediaType;
    }

    @Override
    protected String doInBackground(String... params) {


        if(mediaType.equalsIgnoreCase("video")){

            try {

                String tmpDir = ((GlobalData)GlobalData.getContext()).getTMPDirectory();
                // The name is everything from the last slash onward, slash included, so for
                // .../media/clip.mp4 the path becomes tmpDir, the separator, then /clip.mp4.
                String video_filePath = tmpDir + File.separator + params[0].substring(params[0].lastIndexOf("/"));
                LOGGER.debug("in async task downloading media type: "+mediaType);
                Log.d("in background task","in async task downloading media type: "+mediaType);
                // Only spaces are escaped here. The local file name built above keeps the raw
                // spaces.
                URL url = new URL(params[0].replaceAll(" ", "%20"));
                Log.e("url in thread", "urlll---> "+url+" Current thread id is "+Thread.currentThread().getId());
                URLConnection connection = url.openConnection();


                connection.connect();
                Log.d("length of file","length of file : "+connection.getContentLength());
                // Percent is based on this separate HEAD request's size, not on the GET
                // connection's length. A -1 result (IO error or no Content-Length) turns off
                // progress reporting in the loop.
                int contentLength = tryGetFileSize(url);
                Log.e("length of fileee","length of fileeee : "+contentLength);

                InputStream is = connection.getInputStream();
                Log.d("video file path","video file pat : "+video_filePath);
                OutputStream outStream = new FileOutputStream(video_filePath);

                byte[] buffer = new byte[1024];
                int bytesRead = 0;
                int bytesDownloaded = 0;
                float percent = 0;
                int lengthOfFile = connection.getContentLength();
                // Each chunk of up to 1024 bytes is counted, reported and then written, so the
                // file grows in step with the percent.
                while ((bytesRead = is.read(buffer)) > 0) {
                    bytesDownloaded += bytesRead;
                    if(contentLength > 0) {
                        // Integer division runs before the float store, so the percent is
                        // truncated, e.g. 1536 of 4096 bytes gives 37. bytesDownloaded * 100
                        // overflows int past about 21 MB.
                        percent = bytesDownloaded * 100 / contentLength;
                        publishProgress((int) percent);
                    }
                    outStream.write(buffer, 0, bytesRead);
                }
                outStream.flush();
                outStream.close();
                is.close();
                outputMessage = "Download complete";
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("Error: ", e.getMessage());
                LOGGER.error("HtmlContentDownloadClass video background task error: "+e.getMessage());
                // getLocalizedMessage can be null, in which case the toast reads "null : video".
                outputMessage = e.getLocalizedMessage();

                //delete the file if download error occured
                String tmpDir = ((GlobalData)GlobalData.getContext()).getTMPDirectory();
                String document_filePath = tmpDir + File.separator + params[0].substring(params[0].lastIndexOf("/"));
                File downloadedFile = new File(document_filePath);
                downloadedFile.delete();
            }

        }else if(mediaType.equalsIgnoreCase("webpage")){
            try{
                LOGGER.debug("HtmlContentDownloadClass webpage background downloadAndCacheWebpageFromUrl");
                // Failures are only logged here, so outputMessage keeps whatever downloadContent
                // set, or its earlier value.
                downloadAndCacheWebpageFromUrl(params[0]);
            } catch (IOException e) {
                e.printStackTrace();
                LOGGER.error("ioexception in webpagecaching: "+e.getMessage());
            } catch (Exception e){
                LOGGER.error("exception in webpagecaching: "+e.getMessage());
            }

        }else if (mediaType.equalsIgnoreCase("image")) {
            try {
                LOGGER.debug("HtmlContentDownloadClass image background downloadAndCacheImageFromUrl");
                downloadAndCacheImageFromUrl(params[0]);
            } catch (Exception e) {
                e.printStackTrace();
                LOGGER.error("exception in imagecaching: "+e.getMessage());
            }
        }

        // This is passed to onPostExecute as its argument.
        return outputMessage;
    }

    @Override
    protected void onPreExecute(){
        super.onPreExecute();
        try{
            // If this throws, mNotificationHelper stays null and the later callbacks skip the
            // notification.
            mNotificationHelper = new NotificationHelper(context);
            mNotificationHelper.createNotification(mediaType);
        }catch (Exception e){
            e.printStackTrace();
            LOGGER.error("onPreExecute HtmlContentDownloadClass: "+e.getMessage());
        }
    }

    @Override
    protected void onPostExecute(String unused) {
        try{
            Log.e("in async","in asyn media onPostExecute: "+mediaType);
            LOGGER.debug("onPostExecute async media: "+mediaType);
            if (mNotificationHelper != null) {
                mNotificationHelper.completed();
            }

            // For example, this shows "Download complete : video".
            Toast.makeText(context, unused+" : "+mediaType, Toast.LENGTH_SHORT).show();
        }catch(Exception e)
        {e.printStackTrace();
            LOGGER.error("onPostExecute async media exception: "+e.getMessage());
        }
        super.onPostExecute(unused);
    }

    @Override
    protected void onProgressUpdate(Integer... percent) {
        // Throttle notification updates to at most one per second
        try{

            // Updates that fall inside the one-second window are dropped, not queued, so the last
            // percent may not reach the notification before completed() runs.
            if (System.currentTimeMillis() - updatedTime > 1000) {
                updatedTime = System.currentTimeMillis();
                if (mNotificationHelper != null) {
                    mNotificationHelper.progressUpdate(percent[0]);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            LOGGER.error("onProgressUpdate exception: "+e.getMessage());
        }

    }

    private void downloadAndCacheWebpageFromUrl(String url) throws IOException {
        // An invalid URL is skipped without any message.
        if (!URLUtil.isValidUrl(url))
            return;
        String htmlWithImage = downloadContent(url);
        if (htmlWithImage == null) {
            return;
        }

        // The raw text is stored under the original URL string, wrapped in StringValue. The empty
        // string returned on a read error is cached too.
        context.getGlobalData().getLruCache().put(url, new StringValue(htmlWithImage));
        LOGGER.debug("url put in LrUCache :"+url);

    }

    /**
     * Returns null when there is no stream (invalid URL or a non-200 response) or on a connection
     * error, and "" on a read error.
     */
    private String downloadContent(String link) throws IOException {
        // output starts empty, so a 200 response with no body yields "".
        InputStream stream = null;
        String output = "";

        try {
            stream = openHttpConnection(link);
            if (stream == null) {
                LOGGER.debug("openHttpConnection htmlwithImageOrWebpageOrVideo is null");
                return null;
            }
            InputStreamReader sReader = new InputStreamReader(stream);
            char cbuf[] = new char[2000];
            try {
                int num = 0;
                while ((num = sReader.read(cbuf)) > 0) {
                    // Each read adds up to 2000 chars. The reader has no charset argument, so it
                    // uses the platform default.
                    output += String.copyValueOf(cbuf, 0, num);
                    cbuf = new char[2000];
                }
                stream.close();

            } catch (IOException e) {
                e.printStackTrace();
                LOGGER.error("downloadContent ioexceptin: "+e.getMessage());
                return "";
            }
            // This is set only after a full read. The null-stream and read-error returns leave the
            // field as it was.
            outputMessage = "Webpage Fetched : "+link;
        } catch (Exception e) {
            // This is reached for any other exception, including the IOException from
            // openHttpConnection, so the message names the failing link.
            outputMessage = e.getLocalizedMessage()+" : "+link;
            LOGGER.error("downloadContent exception: "+e.getMessage());
            e.printStackTrace();
            return null;
        } finally {
            if (stream != null) {
                stream.close();
            }
        }
        return output;

    }

    /**
     * Returns a stream only for an HTTP 200 response, after following redirects. Any other status
     * or an invalid URL returns null. A non-HTTP scheme, or any failure while connecting, throws
     * IOException; in the latter case the message is replaced with "Error connecting".
     */
    private InputStream openHttpConnection(String link) throws IOException {
        if (!URLUtil.isValidUrl(link))
            return null;
        InputStream stream = null;
        URL url = new URL(link);
        URLConnection connection = url.openConnection();
        if (connection instanceof HttpURLConnection == false)
            throw new IOException("Not an HTTP connection");
        try {
            HttpURLConnection httpConnection = (HttpURLConnection) connection;
            httpConnection.setAllowUserInteraction(false);
            httpConnection.setInstanceFollowRedirects(true);
            httpConnection.setRequestMethod("GET");
            httpConnection.connect();
            int response = httpConnection.getResponseCode();
            if (response == HttpURLConnection.HTTP_OK) {
                stream = httpConnection.getInputStream();
            }
            return stream;
        } catch (Exception e) {
            e.printStackTrace();
            LOGGER.error("Error in openHttpConnection: "+e.getMessage());
            throw new IOException("Error connecting");
        }
    }
    /**
     * Decodes the response body into a Bitmap and stores it in the image cache under the URL.
     * decodeStream returns null for data it cannot decode, and the put runs with that value as
     * well.
     */
    private void downloadAndCacheImageFromUrl(String url) {
        if (!URLUtil.isValidUrl(url))
            return;
        Bitmap bitmap = null;
        URLConnection connection = null;
        try {
            connection = new URL(url).openConnection();

        } catch (IOException e) {
            e.printStackTrace();
        }
        long startTime = System.currentTimeMillis();
        try {
            connection.connect();
        } catch (IOException e) {
            e.printStackTrace();
            LOGGER.error("IO exception while downloading image: "+e.getMessage());
            outputMessage = "IO exception while downloading image";
        }
        try {
            bitmap = BitmapFactory.decodeStream(connection.getInputStream());
        } catch (IOException e) {
            e.printStackTrace();
            LOGGER.error("IO exception while trying to create bitmap from downloaded image: "+e.getMessage());
            outputMessage = "IOException while trying to create bitmap from downloaded image";
        }
        context.getGlobalData().getImageCache().put(url, bitmap);
        outputMessage = "Downloaded and cached : ";
    }

    /**
     * Returns the Content-Length header from a HEAD request, which is -1 when the server omits it.
     * Any IOException also returns -1.
     */
    private int tryGetFileSize(URL url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection)url.openConnection();
            conn.setRequestMethod("HEAD");
            // getInputStream sends the request, and the length is then read from the response
            // headers.
            conn.getInputStream();
            return conn.getContentLength();
        } catch (IOException e) {
            e.printStackTrace();
            LOGGER.error("IO exception tryGetFileSize: "+e.getMessage());
            return -1;
        } finally {
            conn.disconnect();
        }
    }

}
