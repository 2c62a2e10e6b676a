/*
 * Stores one account string in the private preferences file "Drarorel_account" behind a lazily
 * created shared instance; getAccount returns null until setAccount has written a value.
 */
package com.TeldeRex.Util;

import android.content.Context;
import android.content.SharedPreferences;

public class AccountShare {
    public static AccountShare ausss = null;
    private SharedPreferences sharedPreferences = null;
    public AccountShare(Context mcontext){
        sharedPreferences =  mcontext.getSharedPreferences("Drarorel_account", Context.MODE_PRIVATE);
    }
    /**
     * The first caller's Context builds the instance, and later calls reuse it and ignore the
     * Context they pass.
     */
    public static AccountShare getInstance(Context mcontext){
        if (ausss == null) {
            ausss = new AccountShare(mcontext);
        }
        return ausss;
    }
    public String getAccount(){
        return sharedPreferences.getString("account",null);
    }
    public void setAccount(String account){

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("account", account);
        // commit writes synchronously, so the value is on disk when setAccount returns.
        editor.commit();
    }


}
