/*
 * Defines the messages posted on EventBus. A message carries either a string event name, or an int
 * type code with an optional value. The nested subclasses group type codes by screen or feature,
 * so a subscriber can pick the class it listens for and then switch on getType(). The
 * PersistentConnectionService in this document posts and receives these messages this way. The
 * subclasses add no state of their own, only constants and constructors that forward to the base
 * class.
 */
package com.drarorel.dossier.model.EventBusMessage;

public class EventMessage {
    public static final String EVENT_NAME_NET_STATE_CHANGE = "EVENT_NAME_NET_STATE_CHANGE";
    public static final String EVENT_NAME_EDIT_IMAGE_RESULT = "EVENT_NAME_EDIT_IMAGE_RESULT";



    /**
     * Set only by the String constructor, because its setter is private; a message built from a
     * type code leaves it null.
     */
    private String eventName;

    /**
     * A message built from an event name keeps 0 here, and none of the nested constants use 0.
     */
    private int type;

    /**
     * Optional payload that subscribers cast to the type they expect, so the sender must pass what
     * the handler for that code reads. For example, EVENT_MAIN_TAB_FOLLOWUP_MESSAGE_COUNT is cast
     * to Integer.
     */
    private Object value;

    /**
     * The parameter is spelled as it stands; type stays 0 and value stays null.
     */
    public EventMessage(String evnetName) {
        setEventName(evnetName);
    }
    public EventMessage(int type)
    {
        setType(type);
    }
    public EventMessage(int type, Object value)
    {
        setType(type);
        setValue(value);

    }

    public String getEventName() {
        return eventName;
    }

    private void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    /**
     * Like several groups below, this one has only a type constructor, so its messages carry no
     * value.
     */
    public static class ViewImageEventMessage extends EventMessage
    {
        public static final int EVENT_VIEW_IMAGE_HIDE_HINT = 11;
        public static final int EVENT_VIEW_IMAGE_LOAD_SUCCESS = 12;
        public static final int EVENT_VIEW_IMAGE_LOAD_FAILED = 13;

        public ViewImageEventMessage(int type)
        {
            super(type);
        }
    }

    public static class MainTabEventMessage extends EventMessage
    {
        public static final int EVENT_MAIN_TAB_SWITCH_FRAGMENT = 22;
        public static final int EVENT_MAIN_TAB_LOG_OUT = 23;
        public static final int EVENT_MAIN_TAB_FOLLOWUP_MESSAGE_COUNT = 24;
        public static final int EVENT_MAIN_TAB_FEEDBACK_ADD_MESSAGE = 25;
        public static final int EVENT_MAIN_TAB_NOTIFICATION_MESSAGE_COUNT = 26;


        public MainTabEventMessage(int type)
        {
            super(type);
        }

        public MainTabEventMessage(int type,Object value)
        {
            super(type,value);
        }
    }


    public static class IndexActivityEventMessage extends EventMessage
    {
        /**
         * These codes are not consecutive. Across all nested classes shown, no two codes share a
         * value, so keep new codes distinct.
         */
        public static final int EVENT_INDEX_DOWNLOAD_COMPLETE_REFRESH = 1;
        public static final int EVENT_INDEX_SHOW_MEDICAL_RECORD_LIST = 4;
        public static final int EVENT_INDEX_TAG_NAME_CHANGED = 5;
        public static final int EVENT_INDEX_SHOW_TOAST = 6;
        public static final int EVENT_INDEX_DATA_CHANGED = 9;

        public IndexActivityEventMessage(int type)
        {
            super(type);
        }
        public IndexActivityEventMessage(int type,Object value)
        {
            super(type,value);
        }
    }



    public static class MedicalRecordDetailEventMessage extends EventMessage {

        public static final int EDIT_HEAD = 60;
        public static final int EDIT_NOTE_LIST = 61;
        public static final int RECORD_UPLOADED = 62;
        public static final int RECORD_UPDATE_FORM = 63;

        public MedicalRecordDetailEventMessage(int type) {
            super(type);
        }

    }

    public static class EditPatientNoteEventMessage extends EventMessage {

        public static final int PATIENT_NOTE_DATA_CHANGED = 71;

        public EditPatientNoteEventMessage(int type) {
            super(type);
        }
    }

    /**
     * The codes 51 to 58 are declared out of order. The service posts NET_CHANGE (56) each time
     * its socket opens.
     */
    public static class FollowupPersistentConnectionEventMessage extends EventMessage{
        public static final int FOLLOWUP_PERSISTENT_CONNECTION_EVENT_ADD_PATIENT = 52;
        public static final int FOLLOWUP_PERSISTENT_CONNECTION_EVENT_ADD_MESSAGE = 51;
        public static final int FOLLOWUP_PERSISTENT_CONNECTION_EVENT_DELETE_PATIENT = 53;
        public static final int FOLLOWUP_PERSISTENT_CONNECTION_EVENT_ADD_GROUP_MESSAGE = 57;
        public static final int FOLLOWUP_PERSISTENT_CONNECTION_EVENT_UPDATE_PATIENT = 55;
        public static final int FOLLOWUP_PERSISTENT_CONNECTION_EVENT_ADD_SERVICE_MESSAGE = 54;

        public static final int FOLLOWUP_PERSISTENT_CONNECTION_EVENT_NET_CHANGE = 56;
        public static final int QUICK_REPLY_CHAT = 58;

        public FollowupPersistentConnectionEventMessage(int type)
        {
            super(type);
        }

        public FollowupPersistentConnectionEventMessage(int type,Object value)
        {
            super(type,value);
        }
    }
    public static class ManageTemplateFieldEventMessage extends EventMessage
    {
        public static final int EVENT_TEMPLATE_FIELD_UPLOAD_SUCCESS = 41;
        public static final int EVENT_TEMPLATE_FIELD_UPLOAD_FAILED = 42;

        public ManageTemplateFieldEventMessage(int type)
        {
            super(type);
        }
    }

    public static class FollowupAddContactListPatientEventMessage extends EventMessage {
        public static final int EVENT_REFRESH_LIST = 33;

        public FollowupAddContactListPatientEventMessage(int type) {
            super(type);
        }

    }
}
