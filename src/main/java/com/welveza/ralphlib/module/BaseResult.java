package com.welveza.ralphlib.module;

import java.util.List;

/**
 * Answer of the task lookup: whether it succeeded and the events (tasks) to run.
 */
public class BaseResult {
    private boolean successed;
    private List<Event> data;

    public boolean isSuccessed() {
        return successed;
    }

    public void setSuccessed(boolean successed) {
        this.successed = successed;
    }

    public List<Event> getData() {
        return data;
    }

    public void setData(List<Event> data) {
        this.data = data;
    }

    /** One task: its uid, action type, the action's own JSON and the rule for after it. */
    public static class Event {
        private String uid;
        private int type;
        private String eventJson;
        private EventRuleBean eventRule;

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getEventJson() {
            return eventJson;
        }

        public void setEventJson(String eventJson) {
            this.eventJson = eventJson;
        }

        public EventRuleBean getEventRule() {
            return eventRule;
        }

        public void setEventRule(EventRuleBean eventRule) {
            this.eventRule = eventRule;
        }

        /** Whether the queue stops after this task, and whether (and how) the app restarts. */
        public static class EventRuleBean {
            private boolean interrupt;
            private boolean needReboot;
            private RebootBean reboot;

            public boolean isInterrupt() {
                return interrupt;
            }

            public void setInterrupt(boolean interrupt) {
                this.interrupt = interrupt;
            }

            public boolean isNeedReboot() {
                return needReboot;
            }

            public void setNeedReboot(boolean needReboot) {
                this.needReboot = needReboot;
            }

            public RebootBean getReboot() {
                return reboot;
            }

            public void setReboot(RebootBean reboot) {
                this.reboot = reboot;
            }

            public static class RebootBean {
                private boolean forceReboot;
                private String rebootMsg;

                public boolean isForceReboot() {
                    return forceReboot;
                }

                public void setForceReboot(boolean forceReboot) {
                    this.forceReboot = forceReboot;
                }

                public String getRebootMsg() {
                    return rebootMsg;
                }

                public void setRebootMsg(String rebootMsg) {
                    this.rebootMsg = rebootMsg;
                }
            }
        }
    }
}
