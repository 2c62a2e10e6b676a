/*
 * Converts a JSON response text into a list of Form objects with fastjson by reading the array
 * stored under the key "obj".
 */
package com.drarorel.dossier.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 转换from-json成Form对象
 */
public class JsonForm
{

    public static List<Form> getFormList(String from_json)
    {
        List<Form> form = new ArrayList<Form>();
        try
        {
            // This is a substring test on the raw text: input with no "obj" anywhere returns the
            // empty list. Null input throws NullPointerException here, which the catch below turns
            // into the empty list.
            if (from_json.contains("obj"))
            {
                JSONObject forms = JSONObject.parseObject(from_json);
                String from = forms.getString("obj");
                JSONArray fromArray = JSONArray.parseArray(from);
                // The array is written back to text and parsed again so that fastjson maps each
                // element onto Form.class.
                String fromJSONString = fromArray.toJSONString();
                form = JSON.parseArray(fromJSONString, Form.class);
            }
        }
        catch (Exception e)
        {
            // Any failure is only printed, and the method returns the empty list because form is
            // assigned only after a successful parse.
            e.printStackTrace();
        }
        return form;
    }

}
