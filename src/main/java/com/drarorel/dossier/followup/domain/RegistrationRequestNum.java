/*
 * Wraps a single num string whose getter returns "0" whenever StringUtils.isBlank reports it
 * blank.
 */
package com.drarorel.dossier.followup.domain;

import com.drarorel.dossier.util.StringUtils;

/**
 * 挂号请求的参数
 */
public class RegistrationRequestNum
{
    private String num;

    public String getNum()
    {
        return StringUtils.isBlank(num) ? "0" : num;
    }

    public void setNum(String num)
    {
        this.num = num;
    }

}
