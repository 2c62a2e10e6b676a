/*
 * A generic holder for one value of type T, reachable both through the public field and through
 * its getter and setter.
 */
package com.drarorel.dossier.followup.domain;

public class ResultObj<T>
{
    public T resultObj;

    public ResultObj()
    {

    }

    public T getResultObj()
    {
        return resultObj;
    }

    public void setResultObj(T resultObj)
    {
        this.resultObj = resultObj;
    }
}
