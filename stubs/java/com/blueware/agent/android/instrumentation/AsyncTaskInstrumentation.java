/*
 * Stand-in for the APM agent's (OneAPM/blueware, not served) AsyncTask instrumentation: starts the
 * task as AsyncTask.execute does.
 */
package com.blueware.agent.android.instrumentation;

import android.os.AsyncTask;

public class AsyncTaskInstrumentation {
    @SafeVarargs
    public static <Params, Progress, Result> AsyncTask<Params, Progress, Result> execute(
            AsyncTask<Params, Progress, Result> task, Params... params) {
        return task.execute(params);
    }
}
