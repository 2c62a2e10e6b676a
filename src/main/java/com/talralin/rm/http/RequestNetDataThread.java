/*
 * Runs one HTTP request on its own thread and reports the outcome through an Android Handler.
 * run() sends the body with sendPostRequest (or sendGetRequest for GET) and lets the Parse2Bean
 * parse any non-blank response. It then posts REQUEST_SUCCEED, or REQUEST_FAILURE for a blank
 * response. Connection errors are reported from inside sendPostRequest, which then clears the
 * handler so that run() posts nothing more. Callers build the thread with the URL, body, parser
 * and handler, then call start().
 */
package com.talralin.rm.http;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.talralin.rm.parse.Parse2Bean;
import com.talralin.rm.tools.LogPrinter;
import com.talralin.rm.tools.PhoneInfoUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * <b>http请求（单个提交）类</b>
 */
public class RequestNetDataThread extends Thread {
	/**
	 * http请求方式：get方式
	 */
	public static final int HTTPTYPE_GET = 0;

	/**
	 * http请求方式：post方式
	 */
	public static final int HTTPTYPE_POST = 1;

	/**
	 * 请求超时
	 */
	public static boolean timeOutFlag = false;
	/**
	 * 请求成功
	 */
	public static final int REQUEST_SUCCEED = 200;
	/**
	 * 请求失败
	 */
	public static final int REQUEST_FAILURE = 0;
	/**
	 * 请求超时
	 */
	public static final int REQUEST_TIME_OUT = -100;
	/**
	 * 无法连接服务器
	 */
	public static final int CONNECTION_TO_SERVER_REFUSED = -101;
	/**
	 * 网络不可用
	 */
	public static final int NETWORK_IS_NOT_AVAILABLE = -99;

	private String httpUrl = "";
	private int httpType = 1;
	private String reqInfoStr;
	private Handler myHandler;
	private Parse2Bean objParse2Bean;
	private Context context;
	private static final boolean IS_ENCRYPT_FLAG = true;// 是否加密标志：true-加密，false-不加密

	/**
	 * 
	 * @param httpUrl
	 *            请求URL
	 * @param reqInfoStr
	 *            请求参数字符串——请求报文的正文
	 * @param objParse2Bean
	 *            接收响应数据的解析实例对象
	 * @param handler
	 *            提供给用户（类）的消息处理器对象
	 */
	public RequestNetDataThread(Context context, String httpUrl,
			String reqInfoStr, Parse2Bean objParse2Bean, Handler handler) {
		// Defaults the method to POST; the body is sent as a form-encoded string.
		this(HTTPTYPE_POST, context, httpUrl, reqInfoStr, objParse2Bean,
				handler);
	}

	/**
	 * 
	 * @param httpType
	 *            http请求方法（方式）
	 * @param httpUrl
	 *            请求URL
	 * @param reqInfoStr
	 *            请求参数字符串——请求报文的正文
	 * @param objParse2Bean
	 *            接收响应数据的解析实例对象
	 * @param handler
	 *            提供给用户（类）的消息处理器对象
	 */
	public RequestNetDataThread(int httpType, Context context, String httpUrl,
			String reqInfoStr, Parse2Bean objParse2Bean, Handler handler) {
		this.httpType = httpType;
		this.context = context;
		this.httpUrl = httpUrl;
		this.reqInfoStr = reqInfoStr;
		this.objParse2Bean = objParse2Bean;
		this.myHandler = handler;
	}

	@Override
	public void run() {
		String respInfoStr = "";
		// Any httpType other than the two constants leaves respInfoStr empty, which ends in
		// REQUEST_FAILURE.
		if (this.httpType == RequestNetDataThread.HTTPTYPE_POST) {
			String inputJsonStr = this.reqInfoStr;
			String outputJsonStr = this.sendPostRequest(this.httpUrl,
					inputJsonStr);
			respInfoStr = outputJsonStr;
			// Logging happens only after the POST returns, so the URL and body are logged even
			// when the request failed.
			LogPrinter.debugError("示例用药SDK", ">>>>>请求URL为：" + this.httpUrl);
			LogPrinter.debugError("示例用药SDK", ">>>>>请求报文为（明文）：" + this.reqInfoStr);
			LogPrinter.debugError("示例用药SDK", "=====应答报文为（明文）：" + respInfoStr);

		} else if (this.httpType == RequestNetDataThread.HTTPTYPE_GET) {
			respInfoStr = this.sendGetRequest(this.httpUrl);
		}

		// A whitespace-only body counts as failure, the same as a non-200 status or a caught
		// exception.
		if (respInfoStr.trim().length() > 0) {
			if (this.objParse2Bean != null) {
				// Parsing runs on this worker thread before the success message is queued, so the
				// handler reads parser state that is already filled.
				this.objParse2Bean.parseJson(respInfoStr);
			}
			if (this.myHandler != null) {
				Message msg = myHandler.obtainMessage();
				msg.what = RequestNetDataThread.REQUEST_SUCCEED;
				myHandler.sendMessage(msg);
			}

		} else {
			if (this.myHandler != null) {
				// Not reached with a handler after a ConnectException or IOException, because
				// sendPostRequest cleared myHandler after posting its own code.
				this.myHandler.sendEmptyMessage(REQUEST_FAILURE);
			}
		}
	}

	/**
	 * 发送get请求
	 * 
	 * @param httpUrl
	 *            URL地址
	 * @return 请求方法返回数据
	 */
	private String sendGetRequest(String httpUrl) {
		String result = "";

		return result;
	}

	/**
	 * 发送post请求并接收结果数据方法
	 * 
	 * @param httpUrl
	 *            url地址
	 * @param param
	 *            请求参数
	 * @return http请求的响应结果
	 */
	private String sendPostRequest(String httpUrl, String param) {
		HttpURLConnection httpUrlConnection = null;
		OutputStream outStream = null;// 向对端操作的是输出流
		InputStream inStream = null;// 接收对端发送数据信息为输入流
		BufferedReader bufferedReader = null;
		String result = "";

		try {
			// 1、使用URL和URLConnection对象
			URL url = new URL(httpUrl);// 建立一个URL地址，创建链接对象
			httpUrlConnection = (HttpURLConnection) url.openConnection();

			// 设置请求方式，默认情况下是get请求，在后面可以改，在服务器端取值getMethod属性

			// 2、设置HttpUrlConnection的输入和输出模式
			httpUrlConnection.setRequestMethod("POST");// 设置请求方式
			httpUrlConnection.setDoOutput(true);// 由于是post请求，设置doOutput参数为true
			httpUrlConnection.setDoInput(true);// 表示从服务器获取数据

			// 设置输入和输出流默认空是它的值为false

			// 3、请求方式
			String contentType = "application/x-www-form-urlencoded";
			// The Content-Length set below counts UTF-8 bytes, not characters: "a=中" is 3
			// characters but 5 bytes.
			httpUrlConnection.setRequestProperty("content-Type", contentType);// 以表单的形式提交数据
			// 其格式是:&name=dfvj&mima=3455
			byte[] strByte = param.getBytes("UTF-8");// 将要传递的数据转换成字节形式
			// 设置数据长度
			httpUrlConnection.setRequestProperty("Content-Length",
					String.valueOf(strByte.length));// 根据转化的字符串的长度设置传递的数据的长度
			// 4、设置超时
			httpUrlConnection.setConnectTimeout(30000);// 设置连接超时时间(单位：毫秒)
			httpUrlConnection.setReadTimeout(30000);// 设置读取超时时间(单位：毫秒)

			/**
			 * <b>增加提交的Header信息</b><br/>
			 * 注："_p"--客户端平台类型参数名称；"_v"--客户端版本号；"_m"--客户端设备序列号；
			 * "_c"--测试服务器返回数据时要用到的代码（JSON串）的回调方法；
			 * "_model"--手机型号。
			 */
			String cp = "1";
			String cv = "1.0.0";
			// The device serial and model come from PhoneInfoUtil and are sent as custom headers
			// with every POST; "_c" is always sent empty.
			String cm = PhoneInfoUtil.readTelephoneSerialNum(this.context);
			String cc = "";
			String model = PhoneInfoUtil.getModel();
			httpUrlConnection.addRequestProperty("_p", cp);
			httpUrlConnection.addRequestProperty("_v", cv);
			httpUrlConnection.addRequestProperty("_m", cm);
			httpUrlConnection.addRequestProperty("_c", cc);
			httpUrlConnection.addRequestProperty("_model", model);

			// 5、使用OutputStream，这个就是构建一个传出数据的管道流
			// 得到了流的对象之后，就可以调用write(,"".getBytes())，将数据写入到这个管道流
			outStream = httpUrlConnection.getOutputStream();

			// The body must be written before getResponseCode, which sends the request and waits
			// for the status.
			outStream.write(strByte);// 将要传递的数据写入数据输出流
			outStream.flush();// 刷新、关闭
			outStream.close();
			int code = httpUrlConnection.getResponseCode();
			// Only status 200 is read. Any other code, 201 or a 3xx included, returns "" without
			// reading the body, and the finally block still disconnects.
			if (code == 200) {
				// 请求成功
				System.out.println("请求成功！");
			} else {
				// 请求失败
				System.out.println("请求失败！");
				return result;
			}

			// 得到对象后为了保存服务器上返回来的数据，同样要为当前的对象分配一个输入流
			inStream = httpUrlConnection.getInputStream();

			// 读取返回的内容
			bufferedReader = new BufferedReader(new InputStreamReader(
					inStream));
			// readLine drops line terminators, so a multi-line body is joined without separators.
			// The reader uses the platform default charset, not UTF-8.
			StringBuffer resultBuffer = new StringBuffer("");
			String line;
			while ((line = bufferedReader.readLine()) != null) {
				resultBuffer.append(line);
			}
			result = resultBuffer.toString();
		} catch (UnsupportedEncodingException e) {
			// Printed only; myHandler stays set, so run() reports the empty result as
			// REQUEST_FAILURE.
			e.printStackTrace();
		} catch (ConnectException e) {
			e.printStackTrace();
			// 由于无法连接服务器而导致的请求失败
			if (this.myHandler != null) {
				// ConnectException is caught before IOException because it is a subclass. This
				// code is posted and myHandler is cleared so that run() does not also post
				// REQUEST_FAILURE.
				this.myHandler.sendEmptyMessage(CONNECTION_TO_SERVER_REFUSED);
			}
			myHandler = null;
		} catch (IOException e) {
			e.printStackTrace();
			// 由于连接超时而导致的请求失败
			if (this.myHandler != null) {
				// Every other IOException is reported as REQUEST_TIME_OUT: read timeouts, other
				// I/O errors, and a MalformedURLException from a bad URL alike.
				this.myHandler.sendEmptyMessage(REQUEST_TIME_OUT);
			}
			myHandler = null;
		} catch (Exception e) {
			// Runtime exceptions, such as the one from a null param, are printed only and also end
			// as REQUEST_FAILURE in run().
			e.printStackTrace();
		} finally {
			// 使用finally块来关闭输出流、输入流
			try {
				// The connection is disconnected before the streams are closed. Because all the
				// closes share one try, a failing close skips the ones after it.
				if (httpUrlConnection != null) {
					httpUrlConnection.disconnect();
				}
				if (bufferedReader != null) {
					bufferedReader.close();
				}
				if (inStream != null) {
					inStream.close();
				}
				if (outStream != null) {
					outStream.close();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		// The result is empty on every failure path, and also for a 200 response with an empty
		// body.
		return result;
	}
}
