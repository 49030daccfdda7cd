// Stand-in for OneSignal's OSNotificationAction: the stand-in posts no action buttons of its own,
// so every open is a tap on the notification.
package com.onesignal;

public class OSNotificationAction {
    public enum ActionType { Opened, ActionTaken }

    public ActionType type = ActionType.Opened;
    public String actionID;
}
