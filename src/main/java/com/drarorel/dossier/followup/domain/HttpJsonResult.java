/*
 * Unwraps the server response envelope: the obj payload plus result, reason, rawReason, jsonType,
 * numRows, serverTime, requestUserID and errorCode. Callers create an anonymous subclass with a
 * concrete type argument, and the constructor reads that argument through getTtype to convert obj
 * with handleBaseType. The static helpers check raw JSON text for rawReason, the presence of obj
 * or the result flag without building an instance. The deprecated parse methods decode obj, or a
 * member of a nested resultObj, with fastjson.
 */
package com.drarorel.dossier.followup.domain;

import com.alibaba.fastjson.JSON;
import com.drarorel.dossier.util.StringUtils;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求结果的封装
 */

public abstract class HttpJsonResult<T> {


    public          T obj;
    public          String reason;
    public         String rawReason;
    public boolean result;
    public String  jsonType;
    public int   numRows;
    public String serverTime;
    public String requestUserID;
    public String errorCode;

    /**
     * Blank input and invalid JSON both leave result false, set a fixed reason and leave obj null.
     * Other envelope fields use the org.json opt defaults, so a missing key gives an empty string,
     * 0 or false.
     */
    public HttpJsonResult(String json){
        try{
            if(StringUtils.isBlank(json)){
                this.setReason("返回为空");
                this.setResult(false);
            }else{
                JSONObject jsonObject = new JSONObject(json);
                // isNull is checked first because optString would turn a JSON null into the text
                // "null", which is not blank and would be converted as a payload.
                String objStr = jsonObject.isNull("obj") ? null : jsonObject.optString("obj");
                if(StringUtils.isNotBlank(objStr)){
                    try{
                        this.obj = handleBaseType(getTtype(),objStr);
                    }catch (Exception e){
                        // Any conversion failure falls back to storing the raw text unchecked,
                        // such as "3.5" for an Integer type or a subclass with no concrete type
                        // argument.
                        this.obj = (T)objStr;
                    }
                }
                this.setJsonType(jsonObject.optString("jsonType"));
                this.setNumRows(jsonObject.optInt("numRows"));
                this.setReason(jsonObject.optString("reason"));
                this.setRawReason(jsonObject.optString("rawReason"));
                this.setResult(jsonObject.optBoolean("result"));
                this.setServerTime(jsonObject.optString("serverTime"));
                this.setRequestUserID(jsonObject.optString("requestUserID"));
                this.setErrorCode(jsonObject.optString("errorCode"));
            }
        }catch (JSONException e){
            e.printStackTrace();
            this.setReason("返回结果非法json");
            this.setResult(false);
        }
    }

    /**
     * Returns the rawReason member, not reason. It gives null for blank text, invalid JSON or a
     * missing key.
     */
    public static String getReason(String json){
        if(StringUtils.isBlank(json)){
            return null;
        }
        try{
            JSONObject jsonObject = new JSONObject(json);
            return jsonObject.getString("rawReason");
        }catch (JSONException e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Only checks that obj is present. A missing key or invalid JSON gives false, but {"obj":null}
     * gives true because org.json returns its NULL marker rather than Java null.
     */
    public static boolean isValid(String json){
        if(StringUtils.isBlank(json)){
            return false;
        }
        Object object;
        try{
            JSONObject jsonObject = new JSONObject(json);
            object = jsonObject.get("obj");
        }catch (JSONException e){
            e.printStackTrace();
            return false;
        }
        return object != null;
    }

    /**
     * getBoolean accepts a JSON boolean or the strings true and false. Any other value, a missing
     * key or invalid JSON gives false.
     */
    public static boolean isSuccessful(String json){
        if(StringUtils.isBlank(json)){
            return false;
        }
        try{
            JSONObject jsonObject = new JSONObject(json);
            return jsonObject.getBoolean("result");
        }catch (JSONException e){
            e.printStackTrace();
            return false;
        }
    }

    @Deprecated
    public static <T> T parse(final String json, final Type type) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            return JSON.parseObject(jsonObject.get("obj").toString(), type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }


    @Deprecated
    public static <T> T parse(final String json, final String objName, final Type type) {
        try {
            JSONObject allJsonObject = new JSONObject(json);
            JSONObject objJsonObject = new JSONObject(allJsonObject.get("resultObj").toString());
            boolean result = objJsonObject.getBoolean("result");
            if (result) {
                return JSON.parseObject(objJsonObject.get(objName).toString(), type);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Deprecated
    public static boolean isObjectResultSucess(String json) {
        try {
            JSONObject allJsonObject = new JSONObject(json);
            JSONObject objJsonObject = new JSONObject(allJsonObject.get("resultObj").toString());
            boolean result = objJsonObject.getBoolean("result");
            if (result) {
                return objJsonObject.getBoolean("result");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    public T getObj(){
        return this.obj;
    }

    public void setObj(T t){
        this.obj = t;
    }

    public String getReason() {
        return this.reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getRawReason() {
        return this.rawReason;
    }

    public void setRawReason(String rawReason) {
        this.rawReason = rawReason;
    }


    public boolean isResult() {
        return this.result;
    }

    public void setResult(boolean result) {
        this.result = result;
    }

    public String getJsonType() {
        return this.jsonType;
    }

    public void setJsonType(String jsonType) {
        this.jsonType = jsonType;
    }


    public int getNumRows() {
        return this.numRows;
    }

    public void setNumRows(int numRows) {
        this.numRows = numRows;
    }

    public String getServerTime() {
        return serverTime;
    }

    public void setServerTime(String serverTime) {
        this.serverTime = serverTime;
    }

    public String getRequestUserID() {
        return requestUserID;
    }

    public void setRequestUserID(String requestUserID) {
        this.requestUserID = requestUserID;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }


    /**
     * Takes the first type argument of the direct superclass, so it works only on a subclass that
     * fixes T, such as new HttpJsonResult<List<X>>(json){}. Otherwise the cast or the later
     * conversion fails and the constructor keeps the raw text.
     */
    private Type getTtype(){
        return ((ParameterizedType)this.getClass()
                .getGenericSuperclass()).getActualTypeArguments()[0];
    }


    /**
     * The ParameterizedType check comes first because a type such as List<String> prints with
     * java.lang.String inside and would otherwise be returned as raw text. Simple wrappers are
     * matched by type name and converted with valueOf: "12" gives the Integer 12, and Boolean
     * gives false for anything except true in any letter case. Every other class goes to fastjson.
     */
    public T handleBaseType(Type type,String objStr){
        String name = type.toString();
        if(type instanceof ParameterizedType){
            return JSON.parseObject(objStr, type);
        }else if(name.contains("java.lang.String")){
           return (T)objStr;
        }else if(name.contains("java.lang.Float")){
            return  (T)Float.valueOf(objStr);
        }else if(name.contains("java.lang.Integer")){
            return (T)Integer.valueOf(objStr);
        }else if(name.contains("java.lang.Double")){
            return (T)Double.valueOf(objStr);
        }else if(name.contains("java.lang.Boolean")){
            return (T)Boolean.valueOf(objStr);
        }else
            return JSON.parseObject(objStr, type);
    }
}
