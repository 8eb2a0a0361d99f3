/*
 * Runs HTTP GET requests, form POSTs, multipart file uploads and image downloads on background
 * threads, and reports each result through a Handler created with the instance. Each public method
 * first copies its arguments into instance fields and then starts a Runnable that reads those
 * fields, stores the response body in http_request_data and sends a what code to httpHandler. On
 * the handler's thread, httpHandler either binds a decoded bitmap to the stored ImageView or
 * forwards a message to the caller's Handler. Image binding checks the in-memory bitmap cache
 * first, then CacheHelper's disk cache, and downloads only on a miss. Forwarded messages carry
 * this instance as obj, so the caller reads the bytes with getData(). Request state and result
 * live in shared fields, so a second call on one instance replaces what a running request reads.
 */
package com.brasavel.HttpUtils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.zentaria.framwork.R;
import com.brasavel.CommonUtils.AppManager;
import com.brasavel.CommonUtils.CacheHelper;
import com.brasavel.CommonUtils.Dip2Px;
import com.brasavel.CommonUtils.FSHConstant;
import com.brasavel.CommonUtils.ImageHelper;
import com.brasavel.userControls.CircleTextProgressBar;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * The instance is the carrier for one request: its fields hold that request's inputs, its result
 * and its UI targets between the starting call, the worker thread and httpHandler.
 */
public class HttpUtils {
    
    /**
     * Set by every entry point and read by the runnables on their worker threads. It is also the
     * key for both image caches.
     */
    private String urlString = "";
    /**
     * Caller's Handler. It receives uiHandlerWhat on success, and 520 or 500 on failure.
     */
    private Handler uiHandler = null;
    private int uiHandlerWhat = 0;
    private Context context = null;
    private boolean isShowDisconnectionMsg=false;  //是否显示连接中断信息
    /**
     * When true, a successful GET is decoded and bound to imageViewItem instead of being forwarded
     * to uiHandler.
     */
    private boolean isRepeatBindImage=false;
    private ImageView imageViewItem=null;
    private CircleTextProgressBar progressBar;
    
    private Map<String,Object> parms=null;  //参数
    
    /**
     * Internal what codes used between the runnables and httpHandler. 520 and 500 are also re-sent
     * unchanged to the caller's handler.
     */
    private final int WHAT_FOR_HTTP_GET_SUCC=0;
    private final int WHAT_FOR_DISABLE_CONNECTION=520;
    private final int WHAT_FOR_HTTP_POST_SUCC=2;
    private final int WHAT_FOR_SERVER_ERROR=500;
    private final int WHAT_FOR_UPDATE_PROGRESS=3;
    private final int WHAT_FOR_PROGRESS_LOAD_IMG_DONE=4;
    private final int WHAT_FOR_BIND_MEMORY_IMG=5;
    
   
    
    /**
     * Written by a worker thread just before it sends its done message, and read afterwards by
     * httpHandler or by the caller through getData().
     */
    private byte[] http_request_data=null;
    /**
     * Gives the anonymous Handler and Runnables a reference to this instance, which is what
     * callers receive as msg.obj.
     */
    private HttpUtils myHttpUtils=null;
    /**
     * Whether a downloaded bitmap is also written to disk through CacheHelper.saveBitmap.
     */
    private boolean isCache=false;
    /**
     * Used only by the progress download. When true, the bitmap is scaled to the screen minus the
     * two dip margins before it is shown and cached.
     */
    private boolean isFull=false;
    private int widthSpaceDip=0;
    private int heightSpaceDip=0;
    
    
    public String getUrlString() {
        return urlString;
    }
    /**
     * Corner radius for ImageHelper.toRoundCorner, applied only when above 0. The bind methods
     * change it only when a corner argument is passed, so a later call without one keeps the
     * earlier radius.
     */
    private int corner = 0;
    /**
     * Set when the loading dialog is cancelled. While true, httpHandler drops every result except
     * a cached-bitmap bind. Nothing in this class sets it back to false.
     */
    private boolean isCancel=false;

    /**
     * httpHandler is built as a field initializer using the no-argument Handler constructor, so
     * the instance must be created on a thread that has a Looper. Results are delivered on that
     * thread.
     */
    public HttpUtils()
    {
        myHttpUtils=this;
    }
    
    
    /**
     * Loading dialog shown by the overloads that take isShowLoadDialog. The first message
     * httpHandler handles dismisses it and clears this field.
     */
    private AlertDialog dialog=null;
    public AlertDialog getDialog() {
        return dialog;
    }

    
    
    /**
     * 
     * @param
     * context 上下文对象
     * @param
     * urlString 服务器端网址
     * @param
     * uiHandler 服务器数据返回后发送到那个Handler完成业务逻辑处理
     * @param
     * uiHandlerMsg 服务器数据返回后调用处理Handler的那个msg.what消息
     * @param
     * isShowDisconnectionMsg
     *  是否显示 服务器连接中断提示
     */
    public void httpGetContent(Context context,String urlString,Handler uiHandler,int uiHandlerMsg,boolean isShowDisconnectionMsg)
    {
        // The fields are assigned before start(), and Thread.start() guarantees the new thread
        // sees these writes.
        this.context=context;
        this.urlString=urlString;
        this.uiHandler=uiHandler;
        uiHandlerWhat=uiHandlerMsg;
        this.isShowDisconnectionMsg=isShowDisconnectionMsg;
        
        // Each call gets its own unpooled thread running httpGetRunnable.
        Thread thread=new Thread(httpGetRunnable);
        thread.start();
    }
   
    /**
     * 
     * @param
     * context 上下文对象
     * @param
     * urlString 服务器端网址
     * @param
     * parms 发送到服务器端的参数
     * @param
     * uiHandler 服务器数据返回后发送到那个Handler完成业务逻辑处理
     * @param
     * uiHandlerMsg 服务器数据返回后调用处理Handler的那个msg.what消息
     * @param
     * isShowDisconnectionMsg
     *  是否显示 服务器连接中断提示
     */
    public void httpPostContent(Context context,String urlString, Map<String,Object> parms, Handler uiHandler,
                                int uiHandlerMsg,boolean isShowDisconnectionMsg)
    {
        this.context=context;
        this.urlString=urlString;
        this.parms=parms;
        this.uiHandler=uiHandler;
        uiHandlerWhat=uiHandlerMsg;
        this.isShowDisconnectionMsg=isShowDisconnectionMsg;
        
        Thread thread=new Thread(httpPostRunnable);
        thread.start();
    }
    
    /**
     * 
     * @param
     * context 上下文对象
     * @param
     * urlString 服务器端网址
     * @param
     * parms 发送到服务器端的参数
     * @param
     * uiHandler 服务器数据返回后发送到那个Handler完成业务逻辑处理
     * @param
     * uiHandlerMsg 服务器数据返回后调用处理Handler的那个msg.what消息
     * @param
     * isShowDisconnectionMsg
     *  是否显示 服务器连接中断提示
     * @param 
     * isShowLoadDialog
     *  是否显示加载提示中的弹窗
     */
    public void httpPostContent(Context context,String urlString, Map<String,Object> parms, Handler uiHandler,
            int uiHandlerMsg,boolean isShowDisconnectionMsg,boolean isShowLoadDialog)
    {
        // The request thread starts before the dialog is built. When this runs on the handler's
        // own thread, no result can be handled until this method returns, so dialog is assigned
        // before httpHandler tries to dismiss it.
        httpPostContent(context, urlString, parms, uiHandler, uiHandlerMsg, isShowDisconnectionMsg);
        
        if(isShowLoadDialog)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setOnCancelListener(new DialogInterface.OnCancelListener(){
                @Override
                public void onCancel(DialogInterface arg0) {
                    Log.i(FSHConstant.LOG_TAG,"关闭弹出框");
                    isCancel=true;
                }
            });
            dialog =builder.show();
            // Touching outside the dialog does not close it, but the back key still cancels it,
            // which triggers the listener above.
            dialog.setCanceledOnTouchOutside(false);
            Window window = dialog.getWindow();
            // Replaces the default dialog content with the loading layout.
            window.setContentView(R.layout.tmp_love_dialog_loading);
        }
        
    }
    
    /**
     * 将ImageView与Url进行绑定
     * @param urlString
     * @param imageView
     * @param isSaveCache
     * @param corner
     */
    public void repeatBindImage(String urlString,ImageView imageView,boolean isSaveCache,int... corner)
    {
        // An empty URL returns before any field or the view's tag is touched.
        if(urlString.length()==0)
        {
            return;
        }
        // Only the first vararg is used. Extra values are ignored.
        if(corner.length>0){
            this.corner=corner[0];
        }
        this.urlString=urlString;
        isRepeatBindImage=true;
        imageViewItem=imageView;
        isCache=isSaveCache;
        
        // The tag stays false until httpHandler sets a bitmap, so other code can tell whether this
        // view has been filled.
        imageViewItem.setTag(R.string.imageView_isBind, false);  //修改图片未被绑定状态
        // A URL that fails isImageUrl() leaves the view unbound, and no request is made.
        boolean isImg=isImageUrl();
        if(isImg)
        {
            // On a hit, readCacheImage has already posted the bitmap to httpHandler, so the
            // download thread starts only on a miss.
            boolean isSucc=readCacheImage();
            if(!isSucc)
            {
                Thread thread=new Thread(httpGetRunnable);
                thread.start();
                Log.i(FSHConstant.LOG_TAG,"获取图片："+this.urlString);
            }
        }
    }
    
    /**
     * 将ImageView与Url进行绑定（异步从缓存中读取图片，提高绑定速度）
     * @param urlString
     * @param imageView
     * @param isSaveCache
     * @param corner
     */
    public void repeatBindImageAsynLoadCache(String urlString,ImageView imageView,boolean isSaveCache,int... corner)
    {
        // Same as repeatBindImage, except a miss runs httpImgOrloadCacheImgRunnable, which checks
        // the cache again on its worker thread before downloading.
        if(urlString.length()==0)
        {
            return;
        }
        if(corner.length>0){
            this.corner=corner[0];
        }
        this.urlString=urlString;
        isRepeatBindImage=true;
        imageViewItem=imageView;
        isCache=isSaveCache;
        
        imageViewItem.setTag(R.string.imageView_isBind, false);  //修改图片未被绑定状态
        boolean isImg=isImageUrl();
        if(isImg)
        {
            // This first cache check still runs on the calling thread, including the disk read and
            // any corner rounding.
            boolean isSucc=readCacheImage();
            if(!isSucc)
            {
                Thread thread=new Thread(httpImgOrloadCacheImgRunnable);
                thread.start();
            }
        }
    }
    
    //repeatBindImageAsynLoadCache改进版
    /**
     * 
     * @param pool
     * 线程池
     * @param
     * asynNum 线程个数
     */
    public void repeatBindImageAsynLoadCache(ExecutorService pool,int asynNum,String urlString,ImageView imageView,boolean isSaveCache,int... corner)
    {
        // A missing, shut-down or terminated pool is replaced by a new fixed pool. An asynNum of 0
        // means 5 threads, for example 0 gives 5 and 3 gives 3.
        boolean isOwnPool=false;
        if(pool==null || pool.isTerminated() || pool.isShutdown())
        {
            pool=Executors.newFixedThreadPool((asynNum==0?5:asynNum));
            isOwnPool=true;
        }
        
        if(urlString.length()==0)
        {
            return;
        }
        if(corner.length>0){
            this.corner=corner[0];
        }
        this.urlString=urlString;
        isRepeatBindImage=true;
        imageViewItem=imageView;
        isCache=isSaveCache;
        
        imageViewItem.setTag(R.string.imageView_isBind, false);  //修改图片未被绑定状态
        boolean isImg=isImageUrl();
        if(isImg)
        {
            pool.execute(httpImgOrloadCacheImgRunnable);
            // A pool made here serves only this call: shutdown() lets the queued task finish. The
            // caller's pool stays open for its other binds. Unlike the other overloads, the cache
            // check runs on the pool thread.
            if(isOwnPool)
            {
                pool.shutdown();
            }
         }
    }
    
    /**
     * 
     * @param
     * urlString
     * @param
     * imageView
     * @param
     * isSaveCache
     * 
     * 功能:绑定ImageButton
     */
    public void repeatBindImage(String urlString,ImageButton imageView,boolean isSaveCache)
    {
        // ImageButton variant. Here the bind fields are set only after the URL passes
        // isImageUrl(), and corner is left unchanged.
        if(urlString.length()==0)
        {
            return;
        }
        this.urlString=urlString;
        boolean isImg=isImageUrl();
        if(isImg)
        {
            isRepeatBindImage=true;
            imageViewItem=imageView;
            isCache=isSaveCache;
            
            imageViewItem.setTag(R.string.imageView_isBind, false);  //修改图片未被绑定状态
            
            boolean isSucc=readCacheImage();
            if(!isSucc)
            {
                Thread thread=new Thread(httpGetRunnable);
                thread.start();
                Log.i(FSHConstant.LOG_TAG,"获取图片："+this.urlString);
            }
        }
    }
    
    /**
     * 
     * @param
     * urlString 图片网址
     * @param
     * imageView 要进行图片绑定的ImageView
     * @param
     * isSaveCache 是否进行图片缓存
     * @param
     * context   上下文对象
     * @param
     * isShowLoadDialog 是否显示等待弹窗
     * 
     */
    public void repeatBindImage(String urlString,ImageView imageView,boolean isSaveCache,Context context,boolean isShowLoadDialog)
    {
        // The dialog is shown before the bind starts, so a cache hit's message dismisses it as
        // soon as the looper handles it.
        if(isShowLoadDialog)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setOnCancelListener(new DialogInterface.OnCancelListener(){
                @Override
                public void onCancel(DialogInterface arg0) {
                    Log.i(FSHConstant.LOG_TAG,"关闭弹出框");
                    isCancel=true;
                }
            });
            dialog =builder.show();
            dialog.setCanceledOnTouchOutside(false);
            Window window = dialog.getWindow();
            window.setContentView(R.layout.tmp_love_dialog_loading);
        }
        repeatBindImage(urlString, imageView, isSaveCache);
    }
    
    
    
    /**
     * 
     * @param
     * urlString 图片网址
     * @param
     * imageView 要进行图片更新的ImageView
     * @param
     * progressBar  圆形水平进度条对象
     * @param
     * isCache
     *  是否进行缓存
     * 
     * 功能:加载网络图片，图片加载过程中，进行可视化进度条提示
     */
    public void ProgressLoadImage(String urlString,ImageView imageView,CircleTextProgressBar progressBar,boolean isCache)
    {
        // Does not set isCache, so saving to disk follows whatever an earlier call left in that
        // field.
        this.urlString=urlString;
        
        isRepeatBindImage=true;
        
        imageViewItem=imageView;
        this.progressBar=progressBar;
        
        // The cache result is not checked. A cached bitmap is posted first and the progress
        // download still runs, replacing it when done.
        readCacheImage();
        Thread thread=new Thread(httpGetProgressRunnable);
        thread.start();
    }
    
    /**
     * 
     * @param
     * context 上下文对象
     * @param
     * urlString 图片网址
     * @param
     * imageView 要进行图片更新的ImageView
     * @param
     * progressBar  圆形水平进度条对象
     * @param
     * isCache
     *  是否进行缓存
     * @param
     * isFull
     *  是否全屏显示
     * @param
     * widthSpaceDip
     * 在宽度方向上预留的距离屏幕边框的安全距离
     * @param
     * heightSpaceDip
     * 在高度方向上预留的距离屏幕边框的安全距离
     * 
     * 功能:加载网络图片，图片加载过程中，进行可视化进度条提示
     */
    public void ProgressLoadImage(Context context,String urlString,ImageView imageView,CircleTextProgressBar progressBar,boolean isCache,boolean isFull,int widthSpaceDip,int heightSpaceDip)
    {
        // Entry point that stores the full-screen settings. On a cache miss without full screen,
        // it delegates to the shorter overload, which reads the cache again and then downloads.
        this.context=context;
        this.urlString=urlString;
        
        isRepeatBindImage=true;
        
        imageViewItem=imageView;
        this.progressBar=progressBar;
        this.isFull=isFull;
        this.widthSpaceDip=widthSpaceDip;
        this.heightSpaceDip=heightSpaceDip;
        
        this.isCache=isCache;
        
        boolean isSucc=readCacheImage();  //读取缓存图片（若有图片缓存）
        if(!isSucc)
        {
            if(!isFull)
            {
                ProgressLoadImage( urlString, imageView, progressBar, isCache);
            }else{
            Thread thread=new Thread(httpGetProgressRunnable);
            thread.start();
            }
        }
    }
    
    
    /**
     * 判断当前网址是不是图片
     * @return
     */
    private boolean isImageUrl()
    {
        boolean isImage=false;
        String lowerUrl=urlString;
        if(urlString!=null&&urlString.length()>0)
        {
            // Only the test is on a lowercased copy: the request and the caches keep the URL as given.
            lowerUrl=urlString.toLowerCase();
        }
        // Any URL containing "/qqapp/" or "sina" counts as an image even without a file suffix.
        if(lowerUrl.contains("/qqapp/")||lowerUrl.contains("sina"))  //解决QQ和新浪微博图片无后缀问题
        {
            return true;
        }
        
        // Every suffix is checked. The result is true if any one of them matches the end of the
        // lowercased URL.
        String[] imgTypeArr={".jpeg",".jpg",".png",".bmp",".gif"};
        List<String> imgType=Arrays.asList(imgTypeArr);
        for(int i=0;i<imgType.size();i++)
        {
            if(lowerUrl.endsWith(imgType.get(i)))
            {
               isImage=true;
            }
        }
        return isImage;
    }
    
    /**
     * 
     * @return
     *  if return true 则代表缓存有图片，否则没有图片
     */
    private boolean readCacheImage()
    {
        // Looks in the in-memory cache, then the disk cache. A hit is posted to httpHandler
        // instead of set directly, so binding always happens on the handler's thread even when
        // this runs on a pool thread.
        boolean isSucc=false;
        
        //先去内存中查找一下是否有图片Bitmap对象
        Bitmap bitmap= AppManager.getInstance().getImageMemoryCache().getBitmapFromMemoryCache(this.urlString);
        
        //内存中图片Bitmap存在,则将其赋值给ImageView
        if(bitmap!=null)
        {
            isSucc=true;
            Message msg=new Message();
            msg.what=WHAT_FOR_BIND_MEMORY_IMG;  //只从缓存中进行图片的绑定(ImageView)
            msg.obj=bitmap;
            httpHandler.sendMessage(msg);
           
        }else //内存中不存在图片Bitmap对象
        {
            bitmap=CacheHelper.getImage(this.urlString);  //在缓存文件中从外部存储中读取图片
            if(bitmap!=null)
            {
                isSucc=true;
                // Disk copies are rounded on load, and the rounded result then goes into memory
                // under the same URL key.
                if(corner>0)   //是否进行图片圆角处理
                {
                    bitmap=ImageHelper.toRoundCorner(bitmap, corner);
                }
                //将图片Bitmap放进内存Cache中
                AppManager.getInstance().getImageMemoryCache().addBitmapToMemoryCache(this.urlString, bitmap);
                
                Message msg=new Message();
                msg.what=WHAT_FOR_BIND_MEMORY_IMG;  //只从缓存中进行图片的绑定(ImageView)
                msg.obj=bitmap;
                httpHandler.sendMessage(msg);
            }
        }
        return isSucc;
    }
    
    /**
     * Read and connect timeouts for the file upload only. The GET runnables set a 30-second
     * connect timeout instead.
     */
    private final int TIME_OUT=10*1000;
    private final String CHARSET="utf-8";
    
    private File file=null;
    private String fileKey="";
    /**
     * Upload entry point. The file is sent as one multipart part named fileKey. If file is null,
     * the connection is configured but nothing is sent and no message follows.
     */
    public void uploadFile(Context context,File file,String fileKey,String urlString,Handler uiHandler,int handlerMsg,boolean isShowDisconnectionMsg)
    {
        this.context=context;
        this.urlString=urlString;
        this.uiHandler=uiHandler;
        uiHandlerWhat=handlerMsg;
        this.fileKey=fileKey;
        this.isShowDisconnectionMsg=isShowDisconnectionMsg;
        this.file=file;
        Thread thread=new Thread(fileUploadRunnable);
        thread.start();
    }

    /**
     * Returns the raw body of the last completed request. For a POST, these are the response
     * string's bytes from String.getBytes().
     */
    public byte[] getData()
    {
        return http_request_data;
    }
    
    /**
     * Every message first dismisses the loading dialog, if one is showing, including progress
     * updates.
     */
    @SuppressLint("HandlerLeak")
    private Handler httpHandler=new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            if(dialog!=null)
            {
                dialog.dismiss();
                dialog=null;
            }
            
            // A cached-bitmap bind runs even after a cancel, because it is checked before any
            // isCancel test.
            if(msg.what==WHAT_FOR_BIND_MEMORY_IMG)
            {
                Bitmap bitmap=(Bitmap)msg.obj;
                imageViewItem.setImageBitmap(bitmap);
                imageViewItem.setTag(R.string.imageView_isBind, true);
                // In a progress load served from cache, the bar is hidden and the image is shown
                // in its place.
                if(progressBar!=null)  //有进度条的图片加载从缓存中得到图片
                {
                    progressBar.setVisibility(View.GONE);
                    imageViewItem.setVisibility(View.VISIBLE);
                }
            }else{
            
            if(msg.what==WHAT_FOR_HTTP_POST_SUCC&&!isCancel)
            {
                Message message=new Message();
                message.what=uiHandlerWhat;
                // The caller gets this instance as obj and reads the body through getData().
                message.obj=myHttpUtils;
                uiHandler.sendMessage(message);
            }
            if(msg.what==WHAT_FOR_HTTP_GET_SUCC&&!isCancel)
            {
                // A plain GET is forwarded just like a POST. Only image binds are decoded here.
                if(!isRepeatBindImage) //不是图片就进行常规（非绑定图片）处理
                {
                    Message message=new Message();
                    message.what=uiHandlerWhat;
                    message.obj=myHttpUtils;
                    uiHandler.sendMessage(message);
                }
                else 
                {
                    byte[] imgData=myHttpUtils.getData();
                    // decodeByteArray returns null for bytes that are not an image. The view is
                    // then left as it was, with its tag still false.
                    Bitmap bitmap=BitmapFactory.decodeByteArray(imgData, 0, imgData.length);
                    if(bitmap!=null)
                    {
                        // With rounding, the disk copy is saved unrounded and the memory copy
                        // rounded. readCacheImage rounds disk copies on load, so both paths end
                        // with the same rounded bitmap.
                        if(corner>0)
                        {
                            if(isCache)
                            {
                                Log.i(FSHConstant.LOG_TAG,"----------------保存缓存图片---------------");
                                CacheHelper.saveBitmap(bitmap, urlString);
                            }
                            bitmap=ImageHelper.toRoundCorner(bitmap, corner);
                            imageViewItem.setImageBitmap(bitmap);
                            imageViewItem.setTag(R.string.imageView_isBind, true);
                            //写入缓存中
                            AppManager.getInstance().getImageMemoryCache().addBitmapToMemoryCache(urlString, bitmap);
                        }else
                        {
                            imageViewItem.setImageBitmap(bitmap);
                            imageViewItem.setTag(R.string.imageView_isBind, true);
                            
                          //写入缓存中
                            AppManager.getInstance().getImageMemoryCache().addBitmapToMemoryCache(urlString, bitmap);
                            
                            if(isCache)
                            {
                                Log.i(FSHConstant.LOG_TAG,"----------------保存缓存图片---------------");
                                CacheHelper.saveBitmap(bitmap, urlString);
                            }
                        }
                    }
                }
                
            }
            if(msg.what==WHAT_FOR_UPDATE_PROGRESS&&!isCancel)
            {
                // The value is the percentage computed in httpGetProgressRunnable.
                progressBar.setProgress((Integer)msg.obj);
            }
            
            if(msg.what==WHAT_FOR_PROGRESS_LOAD_IMG_DONE&&!isCancel)  //有进度条的图片加载成功，并进行UI显示
            {
                byte[] imgData=myHttpUtils.getData();  
              
                Bitmap bitmap=BitmapFactory.decodeByteArray(imgData, 0, imgData.length);
               
                if(bitmap!=null)
                {
                   // Scaling happens before caching, so both the disk and memory copies hold the
                   // screen-fitted size.
                   if(isFull)  //全屏显示
                   {
                	 bitmap=drawFullScreenImage(context, bitmap, widthSpaceDip, heightSpaceDip);
                   }
                   
                    imageViewItem.setImageBitmap(bitmap);
                    progressBar.setVisibility(View.GONE);
                    imageViewItem.setVisibility(View.VISIBLE);
                    imageViewItem.setTag(R.string.imageView_isBind, true);
                    if(isCache)
                    {
                        CacheHelper.saveBitmap(bitmap, urlString);
                    }
                    //写入缓存
                    AppManager.getInstance().getImageMemoryCache().addBitmapToMemoryCache(urlString, bitmap);
                }
            }
            
            // The caller's handler receives 520 here and 500 below as msg.what, alongside its own
            // uiHandlerMsg. A caller's success code must therefore differ from 500 and 520, or the
            // outcomes cannot be told apart.
            if(msg.what==WHAT_FOR_DISABLE_CONNECTION&&!isCancel) //网络连接失败
            {
                if(isShowDisconnectionMsg)
                {
                    // The toast appears only if the caller asked for it. The 520 is forwarded to
                    // the caller either way.
                    Toast.makeText(context, "网络连接失败！！",Toast.LENGTH_SHORT).show();
                }
                if(uiHandler!=null){
                    uiHandler.sendEmptyMessage(WHAT_FOR_DISABLE_CONNECTION);
                }
            }
            if(msg.what==WHAT_FOR_SERVER_ERROR&&!isCancel)  //服务器连接失败
            {
               // Unlike the 520 case, this toast always shows, whatever isShowDisconnectionMsg
               // says.
               Toast.makeText(context, "HOHO~~~服务器端犯错了！", Toast.LENGTH_LONG).show();
               if(uiHandler!=null){
                   uiHandler.sendEmptyMessage(WHAT_FOR_SERVER_ERROR);
               }
              }
            }
        }
        
    };
    
    /**
     * 
     * 功能：缩放图片，以适应屏幕（全屏）
     */
    public Bitmap drawFullScreenImage(Context context,Bitmap bitmap,int widthSpaceDip,int heightSpaceDip)
    {
        // The context must be an Activity, since it is cast to one to read the display size.
        DisplayMetrics outMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay()
              .getMetrics(outMetrics);
    
      int sw = outMetrics.widthPixels;
      int sh = outMetrics.heightPixels;

      int ow = bitmap.getWidth();
      int oh = bitmap.getHeight();

      float scale;

      int dw, dh; //目标图片的宽高
      int nw, nh; //预期图片的宽高 

      // The target box is the screen size minus the dip margins converted to pixels.
      dw=sw-Dip2Px.dip2px(context, widthSpaceDip);
      dh=sh-Dip2Px.dip2px(context, heightSpaceDip);
      
      // The image and box aspect ratios are compared. If the box is relatively wider, height is
      // the limit. For example, a 1080x1920 box (0.5625) and a 500x1000 image (0.5) give scale
      // 1920/1000 = 1.92, so the result is 960x1920.
      boolean isBaseHeight=(float)dw/dh>(float)ow/oh;  //选择图片放大或缩小的基准（宽和高）
      
      Bitmap scaledBitmap=null;  
      
      if(isBaseHeight)    //基于高
      {
          nh=dh;
          scale = (float) nh / oh;
          
          Matrix matrix=new Matrix();
          matrix.postScale(scale,scale);
          // Scaling by the same factor on both axes keeps the aspect ratio. The other side fits
          // inside the box.
          scaledBitmap=Bitmap.createBitmap(bitmap, 0, 0,ow,oh,matrix,true);
      }else if(!isBaseHeight) //基于宽
      {
          nw=dw;
          // When the image is relatively wider than the box, width is the limit. For example, a
          // 1080 box width and a 2000x1000 image give scale 0.54, so the result is 1080x540.
          scale = (float) nw / ow;
          
          Matrix matrix=new Matrix();
          matrix.postScale(scale, scale);
          scaledBitmap=Bitmap.createBitmap(bitmap, 0, 0, ow, oh,matrix, true);
      }else
      {
          if(sw>sh)  //基于宽（横屏）
          {
              nw=dw;
              scale = (float) nw / ow;
              
              Matrix matrix=new Matrix();
              matrix.postScale(scale, scale);
              scaledBitmap=Bitmap.createBitmap(bitmap, 0, 0, ow, oh,matrix, true);
              
              
          }else    //基于高（竖屏）
          {
              nh=dh;
              scale = (float) nh / oh;
              
              Matrix matrix=new Matrix();
              matrix.postScale(scale,scale);
              scaledBitmap=Bitmap.createBitmap(bitmap, 0, 0,ow,oh,matrix,true);
          }
      }
       
       return scaledBitmap;
    }
    
    
    
    /************************************************Runnable*****************************************************/
    //get请求数据，返回相应数据
    Runnable httpGetRunnable=new Runnable() {
        @Override
        public void run() {
            try {
                URL url=new URL(urlString);
                HttpURLConnection connection=(HttpURLConnection)url.openConnection();
                connection.setDoInput(true);
                connection.setConnectTimeout(30*1000);
                connection.setRequestMethod("GET");
                connection.connect();
                InputStream iStream=connection.getInputStream();               
                ByteArrayOutputStream outStream=new ByteArrayOutputStream();
                byte[] buff=new byte[1024];
                int len=-1;
                while((len=iStream.read(buff))!=-1)
                {
                    outStream.write(buff,0,len);
                }
                iStream.close();
              
                http_request_data=outStream.toByteArray();
                
                
                // The data is stored before this message is sent, so httpHandler reads the new
                // body.
                httpHandler.sendEmptyMessage(WHAT_FOR_HTTP_GET_SUCC);
                 
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                httpHandler.sendEmptyMessage(WHAT_FOR_DISABLE_CONNECTION);
                e.printStackTrace();
            }
        }
    };
    //提交Post请求到服务器端，返回相应数据
    Runnable httpPostRunnable=new Runnable()
    {
        @Override
        public void run() {
            try {
                // The form is built from parms, and each value is turned into text with
                // toString().
                DefaultHttpClient httpClient=new DefaultHttpClient();
                HttpPost post=new HttpPost(urlString);
                
                //设置参数
                List<BasicNameValuePair> lis=new ArrayList<BasicNameValuePair>();
                Iterator<Map.Entry<String, Object>> iter=parms.entrySet().iterator();
                while(iter.hasNext())
                {
                    Map.Entry<String,Object> entry=iter.next();
                    lis.add(new BasicNameValuePair(entry.getKey(),entry.getValue().toString()));

                }
                UrlEncodedFormEntity entity= new UrlEncodedFormEntity(lis,HTTP.UTF_8);
                post.setEntity(entity);
                
                HttpResponse response=httpClient.execute(post);
                // Only status 200 counts as success. Any other status reaches the caller as 500
                // after the server-error toast.
                if(response.getStatusLine().getStatusCode()==200)
                {
                    // A response that names no charset is read as UTF-8, the charset the form is sent in.
                    String strResult=EntityUtils.toString(response.getEntity(),HTTP.UTF_8);
                    // getBytes() uses the platform default charset.
                    http_request_data=strResult.getBytes();
                    httpHandler.sendEmptyMessage(WHAT_FOR_HTTP_POST_SUCC);
                }else
                {
                    httpHandler.sendEmptyMessage(WHAT_FOR_SERVER_ERROR);
                }
                
                
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                httpHandler.sendEmptyMessage(WHAT_FOR_DISABLE_CONNECTION);
                e.printStackTrace();
            }
           
        }
    };
    
    //加载图片，并且有进度条提示（耗时操作要放入到一个异步线程中执行）
    Runnable httpGetProgressRunnable=new Runnable() {
        
        @Override
        public void run() {
            try {
                Log.i(FSHConstant.LOG_TAG,"进度加载图片："+urlString);
                URL url=new URL(urlString);
                HttpURLConnection connection=(HttpURLConnection)url.openConnection();
                connection.setDoInput(true);
                connection.setConnectTimeout(30*1000);
                connection.setRequestMethod("GET");
                connection.connect();
                InputStream iStream=connection.getInputStream();               
                ByteArrayOutputStream outStream=new ByteArrayOutputStream();
                byte[] buff=new byte[1024];
                int len=-1;
                int count=0;
                // Total size from the Content-Length header, or -1 if the server sends none.
                int length=connection.getContentLength();
                while((len=iStream.read(buff))!=-1)
                {
                    
                    outStream.write(buff,0,len);
                    
                    count+=len;
                    
                    
                    // Percent of the body read so far. For example, 10240 of 20480 bytes gives 50.
                    // With a length of -1, the value comes out negative.
                    int progress=(int)((float)count/length*100);
                    
                    Message msg=new Message();
                    msg.what=WHAT_FOR_UPDATE_PROGRESS;
                    msg.obj=progress;
                    // One progress message is sent for each chunk read, up to 1 KB each.
                    httpHandler.sendMessage(msg);
                }
                iStream.close();
              
                http_request_data=outStream.toByteArray();
                
                
                 httpHandler.sendEmptyMessage(WHAT_FOR_PROGRESS_LOAD_IMG_DONE);
                 
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                httpHandler.sendEmptyMessage(WHAT_FOR_DISABLE_CONNECTION);
                e.printStackTrace();
            }
        }
    };
    
    Runnable httpImgOrloadCacheImgRunnable=new Runnable() {
        
        @Override
        public void run() {
            try {
                
                // Runs on the worker or pool thread. If another bind has put this URL in a cache
                // in the meantime, the hit is posted and no download happens.
                boolean isSucc=readCacheImage();

                
                if(!isSucc)  //缓存中没有图片才进行下面的操作
                {
                Log.i(FSHConstant.LOG_TAG,"获取图片："+urlString);
                URL url=new URL(urlString);
                HttpURLConnection connection=(HttpURLConnection)url.openConnection();
                connection.setDoInput(true);
                connection.setConnectTimeout(30*1000);
                connection.setRequestMethod("GET");
                connection.connect();
                InputStream iStream=connection.getInputStream();               
                ByteArrayOutputStream outStream=new ByteArrayOutputStream();
                byte[] buff=new byte[1024];
                int len=-1;
                while((len=iStream.read(buff))!=-1)
                {
                    outStream.write(buff,0,len);
                }
                iStream.close();
              
                http_request_data=outStream.toByteArray();
                
                
                httpHandler.sendEmptyMessage(WHAT_FOR_HTTP_GET_SUCC);
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                httpHandler.sendEmptyMessage(WHAT_FOR_DISABLE_CONNECTION);
                e.printStackTrace();
            }
        }
    };
    
   
    //使用Http协议传输文件到服务器端
    Runnable fileUploadRunnable=new Runnable(){

        @Override
        public void run() {
             // A random UUID separates the multipart parts, so its text is unlikely to appear
             // inside the file data.
             String BOUNDARY = UUID.randomUUID().toString();//随机字符串
             try{    
                 final String PREFIX = "--";
                 final String LINE_END = "\r\n";
                 final String CONTENT_TYPE = "multipart/form-data";
                 
                 URL url=new URL(urlString);
                 
                 HttpURLConnection conn=(HttpURLConnection)url.openConnection();
                 conn.setReadTimeout(TIME_OUT);
                 conn.setConnectTimeout(TIME_OUT);
                 conn.setDoInput(true);
                 conn.setDoOutput(true);
                 conn.setUseCaches(false);
                 conn.setRequestMethod("POST");  //Post提交方式
                 conn.setRequestProperty("Charset", CHARSET);
                 conn.setRequestProperty("connection", "keep-alive");
                 // The server finds the part boundaries through the boundary parameter in this
                 // header.
                 conn.setRequestProperty("Content-Type", CONTENT_TYPE+";boundary="+BOUNDARY);
                 if(file!=null)
                 {
                     DataOutputStream dos=new DataOutputStream(conn.getOutputStream());
                     StringBuffer sb=new StringBuffer();
                     sb.append(PREFIX);
                     sb.append(BOUNDARY);
                     sb.append(LINE_END);
                     // Part headers: fileKey is the form field name, and the file's own name is
                     // sent as filename.
                     sb.append("Content-Disposition: form-data; name=\""+fileKey+"\"; filename=\""+file.getName()+"\""+LINE_END);
                     sb.append("Content-Type: application/octet-stream; charset="+CHARSET+LINE_END);
                     // A blank line ends the part headers. The raw file bytes follow.
                     sb.append(LINE_END); 
                     dos.write(sb.toString().getBytes()); 
                     InputStream is=new FileInputStream(file);
                     byte[] bytes = new byte[1024];   
                     int len = 0;   
                     while((len=is.read(bytes))!=-1){   
                         dos.write(bytes, 0, len);   
                     }   
                     is.close();   
                     dos.write(LINE_END.getBytes());   
                     // The closing delimiter is "--" + boundary + "--", which ends the multipart
                     // body.
                     byte[] end_data = (PREFIX+BOUNDARY+PREFIX+LINE_END).getBytes();   
                     dos.write(end_data);   
                     dos.flush();   
                     // Blocks until the server answers the request.
                     int res = conn.getResponseCode();   
                     
                     Log.i(FSHConstant.LOG_TAG, "response code:"+res);   
                     if(res==200)   
                     {   
                         Log.i(FSHConstant.LOG_TAG,"request success");  
                         //服务器相应返回内容
                         
                         InputStream iStream=conn.getInputStream();               
                         ByteArrayOutputStream outStream=new ByteArrayOutputStream();
                         byte[] buff=new byte[1024];
                         int len2=-1;
                         while((len2=iStream.read(buff))!=-1)
                         {
                             outStream.write(buff,0,len2);
                         }
                         iStream.close();
                       
                         // On success, the response body is stored like a POST result and
                         // forwarded to the caller as uiHandlerWhat.
                         http_request_data=outStream.toByteArray();
                         
                         
                         httpHandler.sendEmptyMessage(WHAT_FOR_HTTP_POST_SUCC);
                     }else{   
                         
                         // A status other than 200 goes straight to the caller's handler as 520
                         // and skips httpHandler, so neither the toast nor the dialog dismissal
                         // runs.
                         uiHandler.sendEmptyMessage(WHAT_FOR_DISABLE_CONNECTION);
                     }  
                     
                     
                     
                 }
            
             }catch (MalformedURLException e)
             {
                 e.printStackTrace();
             }
             catch (IOException e) {
                 // An I/O failure during upload reaches the caller as 520, as in the other requests.
                 httpHandler.sendEmptyMessage(WHAT_FOR_DISABLE_CONNECTION);
                 e.printStackTrace();
             }
        }
    };

}
