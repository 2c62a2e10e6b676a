/*
 * Wraps the BFF follow-up service as RxJava Observables. Both calls fix the user type to "DOCTOR",
 * lift the response through HttpResponseListOperator, and apply the computation schedulers from
 * RxUtils.
 */
package com.welveza.bff;

import android.content.Context;

import com.welveza.bff.module.BFFListResult;
import com.welveza.bff.module.followup.FollowupChatMsgBean;
import com.welveza.bff.module.project.ProjectUnreadCountBean;
import com.welveza.bff.network.BFFHttpClient;
import com.welveza.bff.network.HttpResponseListOperator;
import com.welveza.bff.utils.RxUtils;

import rx.Observable;

public class BFFFollowupTool {

    /**
     * 获取项目未读消息数量
     *
     * @param context
     * @param projectId
     * @return
     */
    public static Observable<ProjectUnreadCountBean> getFollowupUnreadCountByProjectId(Context context, String projectId) {
        // The second argument is always the literal "DOCTOR", so callers cannot query counts for
        // another user type.
        return BFFHttpClient.getBffFollowupService(context)
                .getFollowupUnreadTotal(projectId, "DOCTOR")
                .lift(new HttpResponseListOperator<ProjectUnreadCountBean>())
                .compose(RxUtils.<ProjectUnreadCountBean>applyComputationSchedulers());
    }

    public static Observable<BFFListResult<FollowupChatMsgBean>> getFollowupChatList(Context context, String projectId) {
        // Also hard-codes "DOCTOR"; the result is a BFFListResult holding FollowupChatMsgBean
        // items.
        return BFFHttpClient.getBffFollowupService(context)
                .getFollowupChatList(projectId,"DOCTOR")
                .lift(new HttpResponseListOperator<BFFListResult<FollowupChatMsgBean>>())
                .compose(RxUtils.<BFFListResult<FollowupChatMsgBean>>applyComputationSchedulers());
    }
}
