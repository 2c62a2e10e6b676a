package com.drarorel.dossier.timeview;

/**
 * The adapter for wheel items.
 */
public interface WheelAdapter
{
    /**
     * Gets items count.
     * @return the count of wheel items
     */
    int getItemsCount();

    /**
     * Gets a wheel item by index.
     * @param index the item index
     * @return the wheel item text or null
     */
    String getItem(int index);
    
    /**
     * Gets maximum length of text items
     * @return the maximum length of text items
     */
    int getMaximumLength();
}
