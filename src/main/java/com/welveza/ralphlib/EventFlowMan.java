/*
 * Sends event-flow records to the server. Each typed overload turns a map, FlowStart, FlowProcess
 * or FlowEnd into JSON through the converter held by TaskMan, so TaskMan.init must have run first.
 * Every overload ends in the String overload, which posts the JSON to EVENT_FLOW_URL with a UTF-8
 * JSON content type. The response body is only printed and errors only print a stack trace, so
 * callers get no result back.
 */
package com.welveza.ralphlib;

import com.solridex.httpclient.httpclient.HttpClient;
import com.solridex.httpclient.httpclient.HttpResponse;
import com.solridex.httpclient.httpclient.onSimpleCallbackListener;
import com.welveza.ralphlib.eventflow.FlowEnd;
import com.welveza.ralphlib.eventflow.FlowProcess;
import com.welveza.ralphlib.eventflow.FlowStart;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class EventFlowMan {
    public static void putEventFlow(Map<String, Object> flow) {
        putEventFlow(TaskMan.getOnPrepareInfoListener().onObject2JsonString(flow));
    }

    /**
     * 上传事件流处理过程
     */
    public static void putEventFlow(FlowProcess flow) {
        putEventFlow(TaskMan.getOnPrepareInfoListener().onObject2JsonString(flow));
    }

    public static void putEventFlow(FlowStart start) {
        putEventFlow(TaskMan.getOnPrepareInfoListener().onObject2JsonString(start));
    }

    public static void putEventFlow(FlowEnd end) {
        putEventFlow(TaskMan.getOnPrepareInfoListener().onObject2JsonString(end));
    }

    public static void putEventFlow(String body) {
        Map<String, String> header = new HashMap<>();
        header.put("Content-Type", "application/json;charset=utf-8");
        HttpClient.RequestPOST(BaseConfigs.EVENT_FLOW_URL, header, body, new onSimpleCallbackListener() {
            @Override
            public void onSuccess(HttpResponse response) throws Exception {
                System.out.println(response.getBodyStr());
            }

            @Override
            public void onError(HttpResponse error, Exception e) {
                e.printStackTrace();
            }
        });

    }

    /**
     * An example run in which one random UUID ties together a start record, four process steps and
     * a SUCCESS end record as a single flow.
     */
    public static void demo() {
        String eventId = UUID.randomUUID().toString();
        putEventFlow(new FlowStart(eventId, "创建测试事件流", "demo，测试事件流模型", 10086, "13800000000", "recordFileUpload", 1, "packagename", new Object()));
        putEventFlow(new FlowProcess(eventId, "事件处理中1"));
        putEventFlow(new FlowProcess(eventId, "事件处理中2"));
        putEventFlow(new FlowProcess(eventId, "事件处理中3"));
        putEventFlow(new FlowProcess(eventId, "事件处理中4"));
        putEventFlow(new FlowEnd(eventId, "结束事件流", FlowEnd.EventFlowStatus.SUCCESS));
    }
}
