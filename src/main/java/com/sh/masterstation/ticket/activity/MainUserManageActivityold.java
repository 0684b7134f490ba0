/*
 * Declares an activity subclass with no members, adding no behavior to Activity.
 */
package com.sh.masterstation.ticket.activity;

import android.app.Activity;

public class MainUserManageActivityold extends Activity {
}
