/*
 * Callback that receives a Context, the clicked result item and its list position; as a
 * Serializable subtype, its implementations must be serializable too.
 */
package com.obleren.userinfoconfig.views;

import android.content.Context;

import com.obleren.userinfoconfig.model.UserInfoResultViewModel;

import java.io.Serializable;

public interface UserInfoViewListener extends Serializable {
    void userInfoItemClick(Context context, UserInfoResultViewModel userInfoResultViewModel, int position);

}
