package com.welveza.medchart.patientnote.customfields;

/**
 * 病程记录的一个自定义栏目：栏目 id、名称和填写的内容
 */
public class EditNoteCustomField {

  private final String fieldId;
  private final String fieldName;
  private final String fieldValue;

  public EditNoteCustomField(String fieldId, String fieldName, String fieldValue) {
    this.fieldId = fieldId;
    this.fieldName = fieldName;
    this.fieldValue = fieldValue;
  }

  public String getFieldId() {
    return fieldId;
  }

  public String getFieldName() {
    return fieldName;
  }

  public String getFieldValue() {
    return fieldValue;
  }
}
