/*
 * Runs HTTP GET, POST and multipart file uploads on background threads and delivers each outcome
 * through m_handlerPost, which Android binds to the looper of the thread that constructs this
 * object. The public postHttp and getHttp overloads call startPost or startGet, which keep one
 * HttpThread per URL in m_hashThreadsRunable, terminate any earlier thread for the same URL and
 * then start a new one. In run() the worker picks upload, POST or GET, reads the body only on
 * status 200 and otherwise uses the reason phrase, and sends a content or exception message
 * carrying the command, status and listener. Upload progress goes separately through
 * OnProgressHandler to one progress listener that every upload call replaces. stopConnect
 * terminates every tracked thread and empties the map.
 */
package lorreren.kalaok.lutongnet.comm;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;

public class HttpComm {
	// 定义超时
	public final int SQL_TIME_OUT = 10000;
	
	// 定义透传事件回调
	public interface OnProgressListener{
		/**
		 * cur_len is the number of bytes of the current file written so far and max_len is that
		 * file's length, so the count starts again from zero for each file in an upload.
		 */
		public void onProgressChange(int cur_len, int max_len);
	}
	
	/**
	 * Shared by every thread of this instance and set only by the upload overload of postHttp, so
	 * a later upload call redirects progress from an earlier one.
	 */
	private OnProgressListener m_lonProgressListener = null;
	/**
	 * Created on the thread that calls the upload postHttp; while it is null, handlePostFile sends
	 * no progress messages.
	 */
	OnProgressHandler m_handlerProgress = null;
	
	// 定义回调消息
	private static final int MSG_EXCEPTION = 1;
	/**
	 * The what codes tell m_handlerPost whether msg.obj carries an Exception or a String body.
	 */
	private static final int MSG_CONTENT = 2;
	
	// 定义传递数据
	protected class MessageData {
		/**
		 * The listener is copied in when the message is built, so a request terminated before that
		 * point yields a null listener and its message is dropped.
		 */
		public int command;
		public int code;
		public OnHttpPostListener l;
		public Object object;
	}
	
	// 透传消息回调
	protected class OnProgressHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			// Progress messages are dropped when no progress listener is set.
			if(m_lonProgressListener!= null){
				int length = msg.arg1;
				int sum_length = msg.arg2;
				m_lonProgressListener.onProgressChange(length, sum_length);
			}
		}
	}
	
	/**
	 * One request per instance. The upload constructor sets m_bUpload, which run() checks first.
	 * The other two constructors choose POST or GET through bPost.
	 */
	protected class HttpThread implements Runnable {
		private HttpURLConnection m_httpConnection;
		private int m_command = 0;
		private String m_strUrl = null;				// 定义URL
		private Cookie m_cookie = null;				// 定义Cookie
		private List<NameValuePair> m_lstContent = null;
		private OnHttpPostListener m_lonPostListener = null;
		private String m_strContent = null;			// 请求的内容，只用于Post字符串
		/**
		 * The upload constructor leaves this at true, which has no effect because run() tests
		 * m_bUpload first.
		 */
		private boolean m_bPost = true;
		
		private HttpGet m_httpGetRequest = null;
		private HttpPost m_httpPostRequest = null;
		private boolean m_bUpload = false;
		
		private Map<String,String> m_paramsUpload;  
		private Map<String,File> m_filesUpload;
		
		// 上传文件的构造
		public HttpThread(int command, 
				String url, 
				Cookie cookie,
				Map<String,String> paramsUpload,
				Map<String,File> filesUpload,
				OnHttpPostListener l) {
			// Only references to the two maps are kept, so changes the caller makes before the
			// thread reads them are sent.
			m_command = command;
			m_strUrl = url;
			m_cookie = cookie;
			m_lonPostListener = l;
			m_bUpload = true;
			m_paramsUpload = paramsUpload;
			m_filesUpload = filesUpload;
		}
		
		// POST字符串的构造
		public HttpThread(boolean bPost,
				int command, 
				String url, 
				Cookie cookie,
				String strContent,
				OnHttpPostListener l) {
			// handleGet builds its query only from m_lstContent, so a string body is sent only
			// when bPost is true.
			m_command = command;
			m_strUrl = url;
			m_cookie = cookie;
			m_strContent = strContent;
			m_lonPostListener = l;
			m_bPost = bPost;
		}
		
		// POST参数的构造
		public HttpThread(boolean bPost,
				int command, 
				String url,
				Cookie cookie,
				List<NameValuePair> lstContent,
				OnHttpPostListener l ) {
			m_command = command;
			m_strUrl = url;
			m_cookie = cookie;
			// The list is copied, so the caller may reuse or change its own list once the request
			// has been started.
			m_lstContent = lstContent != null ? new ArrayList<NameValuePair>(lstContent) : null;
			m_lonPostListener = l;
			m_bPost = bPost;
		} 
		
		// 定义撤消方法
		public void termiate()
		{
			// The listener is cleared first so later pushes carry null and m_handlerPost drops
			// them. Aborting and disconnecting unblock a thread waiting on I/O. The clear() calls
			// empty this thread's copy of the list and the maps the caller passed in, because only
			// references to the maps were stored.
			m_lonPostListener = null;
			
			// Aborting makes an execute call that is blocked on another thread fail with an
			// IOException, which is then reported through a message that carries the null
			// listener.
			if( m_httpGetRequest!= null )
				m_httpGetRequest.abort();
			m_httpGetRequest = null;
				
			if( m_httpPostRequest!=null )
				m_httpPostRequest.abort();
			m_httpPostRequest = null;
			
			if( m_httpConnection != null )
				m_httpConnection.disconnect();
			m_httpConnection = null;
			
			if( m_lstContent!=null )
				m_lstContent.clear();
			m_lstContent = null;
			
			if(m_paramsUpload!=null)
				m_paramsUpload.clear();
			m_paramsUpload = null;
			
			if(m_filesUpload!=null)
				m_filesUpload.clear();
			m_filesUpload = null;
			
			m_strUrl = null;
			m_cookie = null;
			m_strContent = null;
			
			System.gc();
		}
		
		// 通知异常
		protected void pushExecptionMessage(Exception e)
		{
			// m_handlerPost is the outer instance's field, set when HttpComm is constructed.
			if( m_handlerPost == null )
				return;
			
			Message msg = m_handlerPost.obtainMessage();
			
			MessageData msg_data = new MessageData();
			// Exceptions always carry code 0; m_handlerPost passes no code to onException.
			msg_data.code = 0;
			msg_data.command = m_command;
			// The listener is read at send time, so a message sent after termiate carries null and
			// is never delivered.
			msg_data.l = m_lonPostListener;
			msg_data.object = e;
			
			msg.what = MSG_EXCEPTION;
			msg.obj = msg_data;
			
			m_handlerPost.sendMessage(msg);
		}
		
		// 通知回显内容
		protected void pushContentMessage(int code,String content)
		{
			if( m_handlerPost == null )
				return;
			
			Message msg = m_handlerPost.obtainMessage();
			MessageData msg_data = new MessageData();
			
			msg_data.code = code;
			msg_data.command = m_command;
			msg_data.l =m_lonPostListener;
			msg_data.object =content;
			
			msg.what = MSG_CONTENT;
			msg.obj = msg_data;
			m_handlerPost.sendMessage(msg);
		}
		
		// 处理POST
		protected void handlePost()
		{
			// A null or empty URL returns without sending any message, so the listener is never
			// called for that request.
			if( m_strUrl==null || "".equals(m_strUrl) )
				return;
			
			m_httpPostRequest = new HttpPost(m_strUrl);
			
			//根据JSON设置请求头信息  
	        m_httpPostRequest.setHeader("Content-Type", "application/json;charset=UTF-8");
	        // Turning off expect-continue sends the body at once instead of waiting for a 100
	        // Continue reply. Connection: close stops the connection from being reused.
	        m_httpPostRequest.getParams().setBooleanParameter("http.protocol.expect-continue", false);
	        m_httpPostRequest.setHeader("Connection", "close");
			
	        // 设置参数
			try {
				// A parameter list takes precedence over a string. When both are null or empty,
				// the POST is sent with no body.
				if( m_lstContent!=null ){
					m_httpPostRequest.setEntity(new UrlEncodedFormEntity(m_lstContent,HTTP.UTF_8));
					// A form body is labelled as a form, not with the JSON type set above.
					m_httpPostRequest.setHeader(m_httpPostRequest.getEntity().getContentType());
				}else if( m_strContent!=null && m_strContent.length()>0 ){
					// A string body keeps the JSON content type set above.
					m_httpPostRequest.setEntity(new StringEntity(m_strContent,HTTP.UTF_8));
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				// An encoding failure is reported as an exception and nothing is sent.
				pushExecptionMessage(e);
				return;
			}

			// 设置一个超时,不然在网络不通的时候回一直等待
			DefaultHttpClient httpClient = new DefaultHttpClient();
			// Each request gets a new client, so the 10000 ms connect and read timeouts are set on
			// that client, and its cookie store holds only the cookie given here.
			HttpParams httpParameters = httpClient.getParams();
			HttpConnectionParams.setSoTimeout(httpParameters, SQL_TIME_OUT);
			HttpConnectionParams.setConnectionTimeout(httpParameters, SQL_TIME_OUT);
			httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, SQL_TIME_OUT);
			httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, SQL_TIME_OUT);
			
			//设置Cookie
			if( m_cookie!=null )
				httpClient.getCookieStore().addCookie(m_cookie);

			// 收发包
			try {
				
				// 设置请求内容
				HttpResponse httpResponse = httpClient.execute(m_httpPostRequest);
				
				// 接受应答内容
				int nStatusCode = httpResponse.getStatusLine().getStatusCode();
				String strContent;
				
				// 拿到返回的HttpResponse的StatusLine
				if( httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK ) {
					
					// 获得相应的编码
					HttpEntity httpEntity = httpResponse.getEntity();
					// Stays empty unless the entity declares a Content-Encoding. Only "gzip",
					// compared without regard to case, wraps the stream in a decompressor.
					String encoding_value = "";
					
					if (httpEntity !=null && httpEntity.getContentEncoding() != null )
						encoding_value = httpEntity.getContentEncoding().getValue();
					
					// 读取HTTP响应流修改成readBuffer
					char[] chBuf = new char[4096];
					StringBuffer sBuffer = new StringBuffer();
					InputStream in_stream = httpEntity.getContent();
					if("gzip".equalsIgnoreCase(encoding_value))
						in_stream = new GZIPInputStream(in_stream);
						
					// No charset is given, so the body is decoded with the platform default
					// charset and not with one named in the response.
					InputStreamReader reader = new InputStreamReader(in_stream);
					int nLen = reader.read(chBuf);
					
					// read returns -1 at end of stream, which ends the loop. For example, a
					// 9000-char body arrives as 4096, 4096 and 808 chars.
					while ( nLen>0 ) {
						sBuffer.append(chBuf,0,nLen);
						nLen = reader.read(chBuf);
					}
					strContent = sBuffer.toString();
					
					chBuf = null;
				    in_stream.close();
				    reader.close();
				    
				    System.gc();
				} else {
					// On any status other than 200, the reason phrase becomes the content and the
					// real status code is still passed on, so the listener must check the code.
					strContent = httpResponse.getStatusLine().getReasonPhrase();
				}
				
				// Both 200 and non-200 replies arrive as MSG_CONTENT; only thrown exceptions use
				// MSG_EXCEPTION.
				pushContentMessage( nStatusCode,strContent);
				
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				pushExecptionMessage(e);
			} catch (IOException e) {
				e.printStackTrace();
				pushExecptionMessage(e);
			}
			
			// Cleared so that a later termiate does not abort a request that has already finished.
			m_httpPostRequest = null;
		}
		
		// 处理上传文件的POST
		protected void handlePostFile()
		{
			// 定义数据分隔线 
			final String BOUNDARY = UUID.randomUUID().toString(); 
			
			// The body is every text field as its own part, then each file as a part named file0,
			// file1 and so on, then the closing "--" + BOUNDARY + "--\r\n". A new random UUID
			// boundary is used for every request.
			try {
				// 定义最后数据分隔线 
				final String PREFIX = "--";
				final String LINE = "\r\n"; 
				final String MULTIPART_FORM_DATA = "multipart/form-data"; 
				final String CHARSET = "UTF-8";
				
        		// A null or malformed URL throws MalformedURLException, an IOException, which the
        		// catch below reports as an exception message.
        		URL url = new URL(m_strUrl);
        		m_httpConnection = (HttpURLConnection) url.openConnection();
        		
        		//读取超时
        		m_httpConnection.setReadTimeout(SQL_TIME_OUT);
        		//允许输入流
        		m_httpConnection.setDoInput(true);
        		//允许输出流
        		m_httpConnection.setDoOutput(true);
        		//不允许使用缓存
        		m_httpConnection.setUseCaches(false);
        		//请求方式
        		m_httpConnection.setRequestMethod("POST");

        		m_httpConnection.setRequestProperty("m_httpConnectionection", "keep-alive");
        		m_httpConnection.setRequestProperty("Charsert", "UTF-8");
        		m_httpConnection.setRequestProperty("Content-Type", MULTIPART_FORM_DATA + ";boundary=" + BOUNDARY); 
        	
        		// 请求参数部分 
        		StringBuilder sb = new StringBuilder();
        		// m_paramsUpload must not be null: iterating it would throw NullPointerException,
        		// which run() catches and reports. For example, field uid=7 gives
        		// "--B\r\nContent-Disposition: form-data; name=\"uid\"\r\n…\r\n\r\n7\r\n".
        		for (Map.Entry<String, String> entry : m_paramsUpload.entrySet()) {//构建表单字段内容  
        			sb.append(PREFIX); 
        			sb.append(BOUNDARY); 
        			sb.append(LINE); 
        			sb.append("Content-Disposition: form-data; name=\""+ entry.getKey() + "\"" + LINE); 
        			sb.append("Content-Type: text/plain; charset=" + CHARSET + LINE); 
        			sb.append("Content-Transfer-Encoding: 8bit" + LINE); 
        			sb.append(LINE);  
        			sb.append(entry.getValue()); 
        			sb.append(LINE); 
        		} 
        		DataOutputStream outStream = new DataOutputStream(m_httpConnection.getOutputStream());
        		// getBytes() with no argument encodes in the platform default charset, whatever
        		// the part headers declare.
        		outStream.write(sb.toString().getBytes());
     
        		// 发送文件数据
        		if (m_filesUpload != null) {
        			// Field names come from i, which follows the map's iteration order; each map
        			// key is sent as the filename and each File value is sent as the content.
        			int i = 0;
        			for (Map.Entry<String, File> file : m_filesUpload.entrySet()) { 
        				StringBuilder sb1 = new StringBuilder();
        				sb1.append(PREFIX); 
        				sb1.append(BOUNDARY); 
        				sb1.append(LINE); 
        				sb1.append("Content-Disposition: form-data; name=\"file" + (i++) + "\"; filename=\"" + file.getKey() + "\"" + LINE); 
        				sb1.append("Content-Type: application/octet-stream; charset=" + CHARSET + LINE); 
        				sb1.append(LINE);
        				outStream.write(sb1.toString().getBytes());
        	
        				InputStream is = new FileInputStream(file.getValue());
        				try {
        				// The file length is cast to int only to fill arg2 of the progress
        				// messages.
        				int nFileSize = (int)file.getValue().length();
        				byte[] buffer = new byte[1024];
        				int len = 0; 
        				int nPos = 0;
        				while ((len = is.read(buffer)) != -1) { 
        					outStream.write(buffer, 0, len); 
        					
        					nPos += len;
        					// One progress message is sent per chunk of up to 1024 bytes; a
        					// 2500-byte file reports 1024, 2048 and 2500 against 2500.
        					if( m_handlerProgress != null ){
        						Message msg = m_handlerProgress.obtainMessage();
        						msg.arg1 = nPos;
        						msg.arg2 = nFileSize;
        						m_handlerProgress.sendMessage(msg);
        					}
        				}
        				outStream.write(LINE.getBytes()); 
        				} finally {
        				// The file is closed even when writing to the connection throws.
        				is.close(); 
        				}
        			}
        		}
        
        		// 请求结束标志 
        		byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINE).getBytes();  
        		// The closing delimiter is the only one with "--" after the boundary, which marks
        		// the end of the multipart body.
        		outStream.write(end_data); 
        		outStream.flush();
        		
        		// 取得Response内容 
				int nStatusCode = m_httpConnection.getResponseCode();
				String strContent;
        		if (nStatusCode == HttpURLConnection.HTTP_OK){
        			
        			String encoding_value = "";
        			if( m_httpConnection!=null && m_httpConnection.getContentEncoding()!=null )
        				encoding_value =  new String( m_httpConnection.getContentEncoding().getBytes() ); 
        			
        			InputStream in = m_httpConnection.getInputStream(); 
        			if("gzip".equalsIgnoreCase(encoding_value))
        				in = new GZIPInputStream(in);
        			
        			InputStreamReader reader = new InputStreamReader(in);
        			StringBuffer sBuffer = new StringBuffer();
        			
        			char[] chBuf = new char[1024];
        			int nLen = reader.read(chBuf);
        			
        			while ( nLen>0 ){
        				sBuffer.append(chBuf,0,nLen);
        				nLen = reader.read(chBuf);
        			}
        			
					strContent = sBuffer.toString();
        		} else {
        			strContent = m_httpConnection.getResponseMessage();
        		}
				
				System.gc();
				
	        	// 回调
	        	pushContentMessage(nStatusCode, strContent);
	        	
			} catch (IOException e) {
				e.printStackTrace();
				// A local copy is used because termiate on another thread may null the field
				// between the check and the disconnect call.
				HttpURLConnection conn = m_httpConnection;
				if( conn != null )
					conn.disconnect();
				pushExecptionMessage(e);
				return;
			}
		}
		
		// 处理GET
		protected void handleGet()
		{
			StringBuilder sbParams = new StringBuilder();
			
			// Names and values are URL encoded as UTF-8. For example, [a=1,
			// b=2] yields "url?a=1&b=2".
			if( m_lstContent!=null && m_lstContent.size()>0 ) {
				NameValuePair nvp = m_lstContent.get(0);
				sbParams.append(String.format("%s=%s", encodeParam(m_lstContent.get(0).getName()),encodeParam(m_lstContent.get(0).getValue())));
				
				for( int i=1;i< m_lstContent.size();++i) {
					nvp = m_lstContent.get(i);
					String buffer = String.format("%s=%s",encodeParam(nvp.getName()),encodeParam(nvp.getValue()));
					sbParams.append("&");
					sbParams.append(buffer);
				}
			}

			// With no parameters the URL is used as given; otherwise "?" and the encoded pairs are
			// appended.
			String application_full = "";
			if( sbParams.length() == 0 )
				application_full = m_strUrl;
			else
				application_full = String.format("%s?%s", m_strUrl,sbParams.toString());
			
			// 取得请求内容
			m_httpGetRequest = new HttpGet(application_full);
			
			//设置请求头信息  
			m_httpGetRequest.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
	        m_httpGetRequest.getParams().setBooleanParameter("http.protocol.expect-continue", false);
	        m_httpGetRequest.setHeader("Connection", "close");
			
			// 设置一个超时,不然在网络不通的时候回一直等待
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpParams httpParameters = httpClient.getParams();
			HttpConnectionParams.setSoTimeout(httpParameters, SQL_TIME_OUT);
			HttpConnectionParams.setConnectionTimeout(httpParameters, SQL_TIME_OUT);
			httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, SQL_TIME_OUT);
			httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, SQL_TIME_OUT);
			
			//设置Cookie
			if( m_cookie!=null )
				httpClient.getCookieStore().addCookie(m_cookie);

			// 收发包
			try {
				
				// 设置请求内容
				HttpResponse httpResponse = httpClient.execute(m_httpGetRequest);
				
				// 接受应答内容
				int nStatusCode = httpResponse.getStatusLine().getStatusCode();
				String strContent;
				
				// 拿到返回的HttpResponse的StatusLine
				if( httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK ) {
					// 读取HTTP响应流修改成readBuffer
					HttpEntity httpEntity = httpResponse.getEntity();
					// Unlike handlePost, this does not check the body for gzip encoding, and it
					// also decodes with the platform default charset.
					InputStreamReader reader = new InputStreamReader(httpEntity.getContent());
	
					StringBuffer sBuffer = new StringBuffer();
					char[] chBuf = new char[1024];
					
					int nLen = reader.read(chBuf);
					while ( nLen>0 ) {
						sBuffer.append(chBuf,0,nLen);
						nLen = reader.read(chBuf);
					}
					
					strContent = sBuffer.toString();
				} else {
					strContent = httpResponse.getStatusLine().getReasonPhrase();
				}
				
				pushContentMessage( nStatusCode,strContent);
				
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				pushExecptionMessage(e);
			} catch (IOException e) {
				e.printStackTrace();
				pushExecptionMessage(e);
			} 
			
			// Cleared so that a later termiate does not abort a finished request.
			m_httpGetRequest = null;
		}

		/**
		 * String.valueOf turns a null name or value into the text "null". If UTF-8 were
		 * unsupported, the value would be sent unencoded.
		 */
		private String encodeParam(String s) {
			try {
				return URLEncoder.encode(String.valueOf(s), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				return String.valueOf(s);
			}
		}

		@Override
		public void run() {
			// Each handler reports its own checked exceptions. This catch reports runtime
			// failures, such as a NullPointerException from a null upload map, so the listener
			// still hears of them.
			try {
				if( m_bUpload )
					handlePostFile();
				else if( this.m_bPost )
					handlePost();
				else
					handleGet();
			} catch (RuntimeException e) {
				e.printStackTrace();
				pushExecptionMessage(e);
			}
		}
	}
	
	// 定义大回调
	public Handler m_handlerPost = new Handler(){
        @Override
        public void handleMessage(Message msg) {
			// The class must be exactly MessageData, so other objects posted to this public
			// handler are ignored.
			if( msg.obj.getClass() == MessageData.class ) {
				MessageData msg_data = (MessageData)msg.obj;
				OnHttpPostListener l = msg_data.l;
				// A null listener means the request was terminated, so its result is dropped.
				if( l == null )
					return;
				
				if( msg.what == MSG_EXCEPTION && msg_data.object != null && msg_data.object instanceof Exception )
					l.onException(msg_data.command ,(Exception)msg_data.object);
				else if( msg.what == MSG_CONTENT && msg_data.object != null && msg_data.object.getClass() == String.class )
   					l.onHttpRespondContent(msg_data.command ,msg_data.code, (String)msg_data.object);
			}
        }
    };
    
	// POST 请求的头部
	public int postHttp(int command, 
			String url, 
			Cookie cookie,
			List<NameValuePair> lstContent,
			OnHttpPostListener l) {
		
		// Always returns 0 because the request runs on its own thread; the outcome arrives later
		// through the listener.
		startPost(command, url, cookie, lstContent, l);
		
		// 返回结果
		return 0;
	}
	
	// POST 请求的头部
	public int postHttp(int command, 
			String url, 
			Cookie cookie,
			String strContent,
			OnHttpPostListener l) {
		
		startPost(command, url, cookie, strContent, l);
		
		// 返回结果
		return 0;
	}

	// 上传文件的POST
	public int postHttp(int command, 
			String url, 
			Cookie cookie,
			Map<String,String> paramsUpload,
			Map<String,File> filesUpload,
			OnProgressListener lProgress,
			OnHttpPostListener l) {
		
		// The progress handler is created on the calling thread, which therefore needs a Looper.
		// Both fields are replaced on every upload call.
		m_lonProgressListener = lProgress;
		if( lProgress!=null )
			m_handlerProgress = new OnProgressHandler();
		else
			m_handlerProgress = null;
		
		startPost(command, url, cookie, paramsUpload, filesUpload, l);
		
		// 返回结果
		return 0;
	}
	
	// GET 的头部
	public int getHttp(int command, 
			String url, 
			Cookie cookie,
			List<NameValuePair> lstContent,
			OnHttpPostListener l) {
		
		startGet(command, url, cookie, lstContent, l);
		
		// 返回结果
		return 0;
	}

	// 定义Hash线程数组
	HashMap<String,HttpThread> m_hashThreadsRunable = new HashMap<String,HttpThread>();

	// 上传文件多型参数
	protected void startPost(int command, 
			String url, 
			Cookie cookie,
			Map<String,String> paramsUpload,
			Map<String,File> filesUpload,
			OnHttpPostListener l)
	{
		// Entries are keyed by URL, so a second request to the same URL terminates the first. Only
		// the newest request reaches its listener, while the old thread runs until its aborted I/O
		// fails.
		HttpThread runable = null;
		
		synchronized( m_hashThreadsRunable )
		{
			runable = m_hashThreadsRunable.get(url);
			if( runable != null ) {
				// 如果有就撤消之
				runable.termiate();
			}
			
			// put replaces the terminated thread's entry, so the map holds at most one thread per
			// URL.
			runable = new HttpThread( command,url,cookie,paramsUpload,filesUpload,l );
			m_hashThreadsRunable.put(url, runable);
		}
		
		if( runable != null )
			new Thread(runable).start();
	}
	
	
	// POST 参数
	protected void startPost(int command, 
			String url, 
			Cookie cookie,
			List<NameValuePair> lstContent,
			OnHttpPostListener l)
	{
		HttpThread runable = null;
		
		synchronized( m_hashThreadsRunable )
		{
			runable = m_hashThreadsRunable.get(url);
			if( runable != null ) {
				// 如果有就撤消之
				runable.termiate();
			}
			
			runable = new HttpThread(true, command,url,cookie,lstContent,l);
			m_hashThreadsRunable.put(url, runable);
		}
		
		if( runable != null )
			new Thread(runable).start();
	}
	
	// POST 字符串
	protected void startPost(int command, 
			String url, 
			Cookie cookie,
			String strContent,
			OnHttpPostListener l)
	{
		HttpThread runable = null;
		
		synchronized( m_hashThreadsRunable )
		{
			runable = m_hashThreadsRunable.get(url);
			if( runable != null ) {
				// 如果有就删除之
				m_hashThreadsRunable.remove(runable);
				runable.termiate();
			}
			
			runable = new HttpThread(true, command,url,cookie,strContent,l);
			m_hashThreadsRunable.put(url, runable);
		}
		
		if( runable != null )
			new Thread(runable).start();
	}
	
	// GET 参数
	protected void startGet(int command, 
			String url, 
			Cookie cookie,
			List<NameValuePair> lstContent,
			OnHttpPostListener l)
	{
		HttpThread runable = null;
		
		synchronized( m_hashThreadsRunable )
		{
			runable = m_hashThreadsRunable.get(url);
			if( runable != null ) {
				// 如果有就撤消之
				runable.termiate();
			}
			
			runable = new HttpThread(false,command,url,cookie,lstContent,l);
			m_hashThreadsRunable.put(url, runable);
		}
		
		if( runable != null )
			new Thread(runable).start();
	}
	
	// 断开连接
	public void stopConnect()
	{
		if( m_hashThreadsRunable == null )
			return;
		
		synchronized( m_hashThreadsRunable )
		{
			// Threads that are still running are not joined. Their listeners are now null, so
			// whatever they finish is dropped by m_handlerPost.
			if(m_hashThreadsRunable.size()>0){
				Collection<HttpThread> collections = m_hashThreadsRunable.values();
				for( HttpThread it:collections ){
					if( it== null ){
						continue;
					}
						
					it.termiate();
				}
			}
			
			m_hashThreadsRunable.clear();
		}
	}

   /**
    * Returns true as soon as any network reports CONNECTED, and prints each network's type,
    * subtype and extra info to standard output as it goes. It returns false when the service or
    * the list is null or when no network is connected.
    */
   public static boolean isNetworkAvailable(Activity mActivity) {  
	      Context context = mActivity.getApplicationContext();  
	      // 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）  
	      ConnectivityManager connectivity = (ConnectivityManager) context  
	              .getSystemService(Context.CONNECTIVITY_SERVICE);  
	      if (connectivity != null) {  
	          // 获取网络连接管理的对象  
	          NetworkInfo[] info = connectivity.getAllNetworkInfo();  
	          if (info != null) {  
	              for (int i = 0; i < info.length; i++) {  
	                  System.out.println("network:"+i+" typeName:"+info[i].getTypeName());
	                  System.out.println("network:"+i+" SubtypeName:"+info[i].getSubtypeName());
	                  System.out.println("network:"+i+" ExtraInfo:"+info[i].getExtraInfo());
	                  
	                  if (info[i].getState() == NetworkInfo.State.CONNECTED) {  
	                      // 判断当前网络状态是否为连接状态  
	                      return true;  
	                  }  
	              }  
	          }  
	      }  
	      return false;  
	  }  
   
    /**
     * This returns the first non-loopback address that answers within 100 ms. It returns null
     * when no address qualifies or on error.
     */
    public static String getLocalIpAddress() {  
        try {  
            // Interfaces and their addresses are tried in enumeration order. Each isReachable
            // check can block for up to 100 ms, so the call is slow on the main thread.
            for (Enumeration<NetworkInterface> en = NetworkInterface  
                    .getNetworkInterfaces(); en.hasMoreElements();) {  
                NetworkInterface intf = en.nextElement();  
                for (Enumeration<InetAddress> enumIpAddr = intf  
                        .getInetAddresses(); enumIpAddr.hasMoreElements();) {  
                    InetAddress inetAddress = enumIpAddr.nextElement();  
                    if (!inetAddress.isLoopbackAddress() && inetAddress.isReachable(100)) {  
                    	return inetAddress.getHostAddress();  
                    }  
                }  
            }  
        }  
        catch (SocketException ex) {  
            // Both exception types are logged and execution falls through to the null return.
            Log.e("Http Comm", ex.toString());  
        } catch (IOException e) {
			e.printStackTrace();
			Log.e("Http Comm", e.toString()); 
		}  
        return null;  
    }  
}
