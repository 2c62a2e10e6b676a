/*
 * Decides whether a server reply counts as success for the two response shapes used here, and
 * cancels calls. The NewBaseJsonResult checks are silent and require resultStatus 0. The
 * BaseResponseJsonObject check needs a Context because it also tells the user why a reply failed.
 */
package com.drarorel.usercenter.utils;

import android.content.Context;
import android.widget.Toast;

import com.drarorel.usercenter.R;
import com.drarorel.usercenter.models.BaseResponseJsonObject;
import com.drarorel.usercenter.models.NewBaseJsonResult;
import com.drarorel.usercenter.views.UserCenterDialog;

import retrofit.Call;
import retrofit.Response;

public class HttpUtil {

    /**
     * 判断请求是否成功且返回的数据完整
     *
     * @param response response
     * @param <T>      返回体泛型
     * @return 是否成功
     */
    public static <T> boolean isResponseValid(Response<NewBaseJsonResult<T>> response) {
        // False when the response is null, the HTTP status is not successful, the body is null, or
        // resultStatus is anything but 0.
        boolean isResponseValid = false;
        if (response != null && response.isSuccess()) {
            NewBaseJsonResult<T> result = response.body();
            if (result != null && result.getResultStatus() == 0) {
                isResponseValid = true;
            }
        }
        return isResponseValid;
    }

    public static <T> boolean isResponseValid(Context context, Response<BaseResponseJsonObject<T>> response) {
        boolean isResponseValid = false;
        // A null response, an empty body and a failed HTTP status all fall to the else branch and
        // its generic network-error toast.
        if (response != null && response.body() != null && response.isSuccess()) {
            BaseResponseJsonObject.ResultObject resultObj = response.body().getResultObj();
            if (resultObj == null) {
                Toast.makeText(context, context.getString(R.string.user_center_network_error_warning), Toast.LENGTH_SHORT).show();
            } else if (!resultObj.getResult()) {
                String reason = resultObj.getReason();
                if (StringUtil.isNotBlank(reason)) {
                    UserCenterDialog userCenterDialog = new UserCenterDialog();
                    userCenterDialog.showWarningDialog(context, reason);
                } else {
                    Toast.makeText(context, context.getString(R.string.user_center_network_error_warning), Toast.LENGTH_SHORT).show();
                }
            } else {
                // Only a non-null result object whose result flag is true passes; the payload from
                // getObj() is not checked, so callers must still handle a null obj.
                isResponseValid = true;
            }
        } else {
            Toast.makeText(context, context.getString(R.string.user_center_network_error_warning), Toast.LENGTH_SHORT).show();
        }
        return isResponseValid;
    }

    /**
     * 数据是否满足响应状态：数据不为null且resultStatus==0。
     *
     * @param data 响应返回的数据
     * @param <T>  数据泛型
     * @return 是否满足响应状态
     */
    public static <T> boolean isResponseValid(NewBaseJsonResult<T> data) {
        boolean isResponseValid = false;
        // Same rule as the Response overload but on an already unwrapped body, e.g. status 0 gives
        // true, while status 1 or a null body gives false.
        if (data != null && data.getResultStatus() == 0) {
            isResponseValid = true;
        }
        return isResponseValid;
    }

    public static void cancelRequests(Call call) {
        // Null-tolerant, so callers can cancel a call that was never created.
        if (call != null) {
            call.cancel();
        }
    }

}
