/*
 * Builds the sign value sent to the server: channelId, doctorId and, when present, serverTime are
 * joined as key=value pairs with "&", the UTF-8 bytes are Base64-encoded, and the result is signed
 * by HMACSHA1 with signKey.
 */
package com.talralin.rm.tools;

import android.util.Base64;

/**
 * 生成签名信息算法的工具类
 * 有关签名算法：采用HMAC/SHA1方式生成签名信息。
 * 
 * 算法简单描述：
 * 1、将签名参数(channelId、doctorId、serverTime)按Key排序，参数与参数之间用”&”进行拼接形成一个字符串:
 *   		channelId=...&doctorId=...&serverTime=...（serverTime为空时不拼接）
 * 2、将该字符串按UTF-8二进制化后进行BASE64编码生成dataStr，再以signKey为密钥调用HMACSHA1.getSignature(key,dataStr)生成签名。
 */
public class CreateSignInfoUtil {
	
	/**
	 * Shared static key read on every call, so it has to be set before any sign is built.
	 */
	public static String signKey = "";
	
	/**
	 * 生成签名信息
	 * @param channelId
	 * @param doctorId
	 * @param serverTime
	 * @return 返回签名信息,作为连接服务器时的加密参数sign
	 */
	public static String getSignInputInfo(String channelId , String doctorId ,String serverTime ){
		// Stays empty if any step throws, so callers get "" instead of an exception.
		String sign = "";
		try {
			StringBuilder reqParams = new StringBuilder();
			//channelId,doctorId,serverTime按key排序
			reqParams.append("channelId="+channelId);
			reqParams.append("&doctorId="+doctorId);
			// A null or blank time drops the pair; for example ("c1", "d1", " ") gives
			// channelId=c1&doctorId=d1.
			if(serverTime!=null&&serverTime.trim().length()>0){
				reqParams.append("&serverTime="+serverTime);
			}
			String encoding = "UTF-8";
			String data = reqParams.toString();
			byte[] pasByte = data.getBytes(encoding);
			//二进制转base64
			String dataStr = new String(Base64.encode(pasByte,Base64.NO_WRAP));
			LogPrinter.debugInfo("Base64结果为，"+"dataStr:"+dataStr);
			sign = HMACSHA1.getSignature(signKey,dataStr);
			LogPrinter.debugInfo("签名信息生成，"+"sign:"+sign);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sign;
	}

}
