/*
 * Holds a contact picker's data: refreshData copies the full list into both originalList and
 * contactsList, and the filtering methods then rebuild contactsList, the list currently shown,
 * from originalList while keeping checked entries. Separately, insertLetterItem builds items, a
 * flat list mixing letter header strings with Contacts for a sectioned view, and records each
 * header's index in letterPosition. Because insertLetterItem only appends, clearData should run
 * before rebuilding the headers.
 */
package com.drarorel.dossier.followup;

import com.drarorel.dossier.followup.domain.Contacts;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ContactHelper
{
    /**
     * Contacts currently shown; getFinalSelectedData reads the checked ones from here, not from
     * originalList.
     */
    private List<Contacts> contactsList = new ArrayList<>();
    
    /**
     * Full data set given to refreshData; searches start from it, and showListByFiltrate removes
     * entries from it.
     */
    private List<Contacts> originalList = new ArrayList<>();
    
    /**
     * Maps a first letter to the index of its header string in items.
     */
    private HashMap<String, Integer> letterPosition = new HashMap<>();
    
    private List items = new ArrayList<>();
    
    public void changeAllStatus(List<Contacts> list, boolean isChecked)
    {
        for (int i = 0, size = list.size(); i < size; i++)
        {
            list.get(i).setIsChecked(isChecked);
        }
    }
    
    /**
     * 插入字母
     * @param dataList List<Contacts>
     */
    public void insertLetterItem(List<Contacts> dataList)
    {
        // Starts with a sentinel so the first contact gets a header unless its letter equals it. A
        // header is added whenever the letter changes, so input must be grouped by first letter:
        // letters A, A, B give items [A, c1, c2, B, c3] with A at 0 and B at 3. An ungrouped
        // letter gets a second header, and letterPosition keeps the later index.
        String temp = "初始态";
        String temp2;
        
        for (int i = 0, size = dataList.size(); i < size; i++)
        {
            Contacts contacts = dataList.get(i);
            temp2 = contacts.getFirstLetter();
            
            if (!temp.equals(temp2))
            {
                items.add(temp2);
                letterPosition.put(temp2, items.size() - 1);
                temp = temp2;
            }
            items.add(contacts);
        }
    }
    
    /**
     * 获取到最终选择的结果
     * @return List<Contacts>
     */
    public List<Contacts> getFinalSelectedData()
    {
        List<Contacts> finalList = new ArrayList<>();
        for (int i = 0, size = contactsList.size(); i < size; i++)
        {
            Contacts contacts = contactsList.get(i);
            if (contacts.isChecked())
            {
                finalList.add(contacts);
            }
        }
        return finalList;
    }
    
    public void showListByFiltrate(List<Contacts> selectList)
    {
        if (selectList == null || selectList.isEmpty())
        {
            return;
        }
        // 刷新contactsList之前，先把原来的remove掉被选择的
        for (int i = 0, size = selectList.size(); i < size; i++)
        {
            Contacts contacts = selectList.get(i);
            // Removes from originalList itself, so these contacts stay out of later searches until
            // refreshData runs again; removal relies on Contacts equality.
            originalList.remove(contacts);
        }
        contactsList.clear();
        contactsList.addAll(originalList);
    }
    
    public void refreshData(List<Contacts> datas)
    {
        contactsList.clear();
        contactsList.addAll(datas);
        originalList.clear();
        originalList.addAll(datas);
    }
    
    public void showListMatchStr(String str)
    {
        if (originalList == null || originalList.size() == 0)
        {
            return;
        }
        // Checked contacts come first and are kept even if they do not match str; then unchecked
        // matches are appended in originalList order, with contains skipping any already added.
        List<Contacts> selectedList = new ArrayList<>();
        for (int i = 0, size = contactsList.size(); i < size; i++)
        {
            Contacts contacts = contactsList.get(i);
            if (contacts.isChecked())
            {
                selectedList.add(contacts);
            }
        }
        for (int i = 0, size = originalList.size(); i < size; i++)
        {
            Contacts contacts = originalList.get(i);
            if (selectedList.contains(contacts))
            {//已选择的不用插入
                continue;
            }
            if (contacts.matchString(str))
            {
                selectedList.add(contacts);
            }
        }
        contactsList.clear();
        contactsList.addAll(selectedList);
    }
    
    public List<Contacts> getContactsList()
    {
        return contactsList;
    }
    
    public List getItems()
    {
        return items;
    }
    
    public int getLetterPosition(String key)
    {
        // Returns -1 for a letter that has no header, such as after clearData.
        return letterPosition.get(key) == null ? -1 : letterPosition.get(key);
    }
    
    public void clearData()
    {
        items.clear();
        letterPosition.clear();
    }
}
