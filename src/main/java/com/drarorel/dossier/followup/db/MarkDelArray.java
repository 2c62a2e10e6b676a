/*
 * Wraps the caller's own list and hides deleted items rather than always removing them. When
 * isInited is false, every item present at construction is only flagged through the subclass hooks
 * markDel and isDel. Items added later are physically removed. The methods get, remove(int) and
 * getValidCount all skip flagged items, so positions count live items only.
 */
package com.drarorel.dossier.followup.db;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 对ArrayList进行标记删除。 
 */
public abstract class MarkDelArray<T> {
    private List<T> workingData;
    private List<T> originalData;
    
    /**
     * With isInited true, originalData stays empty, so every later remove deletes the item from
     * the list.
     */
    public <T> MarkDelArray(List list, boolean isInited) {
        workingData = list;
        originalData = new ArrayList<>();
        if (!isInited) {
            originalData.addAll(workingData);
        }
    }

    public abstract void markDel(T item);

    public abstract boolean isDel(T item);

    private void remove(T item) {
        if (item == null) {
            return;
        }
        // The check uses equals: for an item equal to an original, markDel receives the first
        // equal element stored in workingData, not the argument.
        if (originalData.contains(item)) {
            markDel(workingData.get(workingData.indexOf(item)));
        } else {
            workingData.remove(item);
        }
    }
    
    /**
     * The position counts only unflagged items. If it is past the last live item, pItem stays null
     * and nothing is removed.
     */
    public void remove(int position) {
        T pItem = null ;
        int i = 0 ;
        for(T item:workingData) {
            if(isDel(item)) {
                continue;
            }
            if( i != position ) {
                i ++ ;
                continue;
            }
            pItem = item;
            break ;
        }
        remove(pItem);
    }

    public void add(T item) {
        workingData.add(item);
    }

    /**
     * Returns null when index is at or beyond the live count, for example index 2 with two live
     * items.
     */
    public T get(int index) {
        int i = 0;
        for(T t:workingData) {
            if(isDel(t)) {
                continue;
            }
            if(index != i) {
                i ++ ;
                continue;
            }
            return t;
        }
        return null;
    }

    public int getValidCount() {
        int i = 0;
        for(T t:workingData) {
            if(isDel(t)) {
                continue;
            }
            i++;
        }
        return i;
    }
}
