/*
 * Static client that exchanges line-delimited JSON with SeaWaterService over a localhost TCP
 * socket. init or restartServiceIfClosed starts the service and a reader thread. That thread
 * connects, sends the service token, then dispatches each incoming Message to the listener
 * registered for its topic in topicCallBacks. Subscribe, unsubscribe, publish and reconnect
 * requests are queued on the shared pool and written only while the static socket is non-null;
 * otherwise they are dropped. The class monitor links the reader thread, which notifies once
 * connected, with isServiceExist, which waits up to 2 seconds.
 */
package com.welveza.seawater.local;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.drarorel.usercenter.UserSystem;
import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.welveza.seawater.Constants;
import com.welveza.seawater.Emitter;
import com.welveza.seawater.bean.Message;
import com.welveza.seawater.util.OceanThreadFactory;
import com.welveza.seawater.util.SeaWaterUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class SeaWaterClient {
    private static String TAG = "SeaWaterClient";
    /**
     * Core 5, max 10, unbounded queue: a ThreadPoolExecutor with an unbounded queue never grows
     * past its core size. So up to 5 writes run at once, and their order on the socket is not
     * fixed.
     */
    static ThreadPoolExecutor singleThreadPool = new ThreadPoolExecutor(5, 10, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(), new OceanThreadFactory("SeaWaterClientThread"));

    /**
     * Shared connection; null means not connected, which keeps the reader thread's connect loop
     * running and makes every writer skip its send.
     */
    static Socket socket = null;

    /**
     * If the service is already running, it is stopped, the socket is dropped and the thread
     * pauses 2 seconds before a fresh service and reader thread start. Failures from starting are
     * ignored.
     */
    public static void init(Context context) {
        // 1、检查服务是否开启，如开启则先关闭，wait2s后重新打开
        Intent intent = new Intent(context, SeaWaterService.class);
        if (isServiceExist(context)) {
            context.stopService(intent);
            if (socket != null) {
                try {
                    // 2、关闭socket，并且置空(判断socket==null重新连接)
                    socket.close();
                    socket = null;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        try {
            context.startService(intent);
            startSocket(context);
        } catch (Exception e) {
        }

    }


    /**
     * Runs on its own thread for the life of one connection; once readLine returns null or the
     * stream fails, the thread ends.
     */
    static void startSocket(Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Retries once per second until a connection is accepted. socket is assigned only
                // after the token line is sent, so no writer can write ahead of the token.
                while (socket == null) {
                    try {
                        Socket joined = new Socket("localhost", Constants.getSocketPort(context));
                        // the service serves only a caller whose first line is its token
                        new PrintWriter(new BufferedWriter(new OutputStreamWriter(joined.getOutputStream())), true).println(SeaWaterService.SOCKET_TOKEN);
                        socket = joined;
                    } catch (IOException e) {
                        SystemClock.sleep(1000);
                        e.printStackTrace();
                    }
                }
                try {
                    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                    // 新连接已建立，唤醒等待者
                    synchronized (SeaWaterClient.class) {
                        // Wakes at most one thread parked in isServiceExist, ending its 2-second
                        // wait early.
                        SeaWaterClient.class.notify();
                    }
                    String res = null;
                    while ((res = in.readLine()) != null) {
                        String message = res;
                        try {
                            // A line that is not valid Message JSON, or that fails during
                            // dispatch, throws inside this try and is skipped without ending the
                            // read loop.
                            Message m = new Gson().fromJson(message, Message.class);
                            if (null != m) {
                                // 根据topic 取出 map 的方法分配响应方法
                                String key = m.getData().getTopic();
                                Emitter.Listener l = topicCallBacks.get(key);
                                Log.e(TAG, "socket receive" + message);
                                // The listener gets the topic and the body's JSON text, e.g. topic
                                // "t" with body {"x":1} gives call("t", "{"x":1}").
                                l.call(m.getData().getTopic(), m.getData().getData().getBody().toString());
                            }
                        } catch (Exception e) {

                        }


                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }).start();
    }
    /**
     * subscribe SeawateService by Socket communication
     *
     * @param context
     * @param topic
     * @param topicCallBack
     */
    public static void subscribeTopic(Context context, final String topic, final Emitter.Listener topicCallBack) {
        // Runs on a new thread because restartServiceIfClosed can block for several seconds.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 1、检查服务是否开启，如未开启，则eject socket并重新开启
                restartServiceIfClosed(context);
                // 2、订阅此topic
                subscribeTopic(topic, topicCallBack);

            }
        }).start();
    }



    /**
     * Holds one listener per topic; registering a topic again replaces the earlier listener.
     * restartServiceIfClosed replaces the whole map.
     */
    private static ConcurrentHashMap<String, Emitter.Listener> topicCallBacks = new ConcurrentHashMap<>();

    /**
     * Ignores an empty topic or a null listener. Otherwise it records the listener before queueing
     * the subscribe request, so incoming messages for the topic can be routed.
     */
    public static void subscribeTopic(String topic, Emitter.Listener topicCallBack) {
        if (TextUtils.isEmpty(topic) || topicCallBack == null) {
            return;
        }
        if (topicCallBacks == null) {
            topicCallBacks = new ConcurrentHashMap<>();
        }

        topicCallBacks.put(topic, topicCallBack);
        subscribeTopic(topic);
    }

    /**
     * Returns true at once when the service is running. Otherwise it waits up to 2 seconds on the
     * class monitor, returning early if the reader thread notifies, and checks once more.
     */
    private static boolean isServiceExist(Context context) {
        if (SeaWaterUtil.isServiceRunning(context, "com.welveza.seawater.local.SeaWaterService")) {
            return true;
        }
        //TODO: 换成等待新链接
        synchronized (SeaWaterClient.class) {
            try {
                SeaWaterClient.class.wait(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // 第二次检测是否开启
        return SeaWaterUtil.isServiceRunning(context, "com.welveza.seawater.local.SeaWaterService");
    }

    /**
     * Synchronized on the class, so concurrent subscribers pass through one at a time. The wait
     * inside isServiceExist releases this same monitor so the reader thread can notify.
     */
    static synchronized void restartServiceIfClosed(Context context) {
        // 1、检查服务是否开启，如开启则return
        if (isServiceExist(context)) return;
        Log.e(TAG, "restartServiceIfClosed:Servic is not running");
        // 2、关闭socket，并且置空(判断socket==null重新连接)
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            socket = null;
        }
        // 3、重新reset map
        topicCallBacks = new ConcurrentHashMap<>();
        // 4、重新开启Service
        try {
            context.startService(new Intent(context, SeaWaterService.class));
            startSocket(context);
        } catch (Exception e) {
        }
        // 5、等待建立mqtt以及seawaterTCP链接
        try {
            // Fixed 3-second pause, so the caller's subscribe is queued only after the new
            // connection has had time to form.
            Thread.sleep(3000);
            //TODO: 响应服务起来方法
            Log.e(TAG, "restartServiceIfClosed already wait mqtt&seawaterTCP for 3 Seconds");
        } catch (InterruptedException e) {
            e.printStackTrace();
        }


    }
    /**
     * Sends a subscribe event without touching the listener map; reconnectByNetwork uses this to
     * resend topics already in the map.
     */
    public static void subscribeTopic(final String topic) {
        singleThreadPool.execute(() -> {
            if (socket != null) {
                try {
                    PrintWriter out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream())), true);

                    Message m = new Message(topic);
                    m.setEvent(Constants.EVENT_SUBSCRIBE);

                    String json = new Gson().toJson(m);
                    Log.e(TAG, "sw client print write:" + json);
                    out.println(json);

                } catch (IOException e) {
                    SystemClock.sleep(1000);
                    e.printStackTrace();
                }

            }
        });

    }

    public static void unSubscribeTopic(final String topic) {
        singleThreadPool.execute(() -> {
            // map 移除订阅
            topicCallBacks.remove(topic);

            if (socket != null) {
                try {
                    PrintWriter out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream())), true);

                    Message m = new Message(topic);
                    m.setEvent(Constants.EVENT_UNSUBSCRIBE);
                    out.println(new Gson().toJson(m));

                } catch (IOException e) {
                    SystemClock.sleep(1000);
                    e.printStackTrace();
                }

            }
        });

    }

    public static void sendMessage(final String topic, final Object message) {
        singleThreadPool.execute(() -> {
            if (socket != null) {
                try {
                    PrintWriter out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream())), true);
                    Message m = new Message(topic);
                    m.setEvent(Constants.EVENT_PUBLISH);
                    m.getData().setTopic(topic);
                    // message must be a String holding a JSON object, e.g. "{"a":1}"; the topic is
                    // also set on the inner data.
                    m.getData().getData().setBody(new JsonParser().parse((String) message).getAsJsonObject());

                    out.println(new Gson().toJson(m));

                } catch (IOException e) {
                    SystemClock.sleep(1000);
                    e.printStackTrace();
                }

            }
        });

    }

    public static void reconnect(final Context context) {
        singleThreadPool.execute(() -> {
            if (socket != null) {
                try {
                    PrintWriter out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream())), true);

                    // Carries no topic. With a context, the user id goes into meta messageId and
                    // the user token into bizType; reconnect(null) sends the bare event.
                    Message m = new Message();
                    if(context !=null){
                        Message.DataBeanX.DataBean.MetaBean meta = m.getData().getData().getMeta();
                        meta.setMessageId(UserSystem.getUserId(context));
                        meta.setBizType(UserSystem.getUserToken(context));
                    }


                    m.setEvent(Constants.EVENT_RECONNECT);
                    out.println(new Gson().toJson(m));

                } catch (IOException e) {
                    SystemClock.sleep(1000);
                    e.printStackTrace();
                }

            }
        });

    }

    /**
     * Sends reconnect without user data, waits 5 seconds, then resends a subscribe for every topic
     * still in the map; listeners stay registered throughout.
     */
    public static void reconnectByNetwork() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 1、重新绑定mqtt
                reconnect(null);
                try {
                    Thread.sleep(5000);
                    // 2、重新绑定seawateservice topic map
                    Iterator iterator = topicCallBacks.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry<String, Emitter.Listener> entry = (Map.Entry<String, Emitter.Listener>) iterator.next();
                        subscribeTopic(entry.getKey());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

}
