/*
 * Empty device-admin receiver; its class identifies the admin component whose active state is
 * checked before locking.
 */
package melvebex.speedcleaner.cleanbooster.widget;

import android.app.admin.DeviceAdminReceiver;

public class MyAdminReceiver extends DeviceAdminReceiver {

}
