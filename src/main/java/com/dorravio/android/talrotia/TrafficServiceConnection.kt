/*
 * Once the traffic stats service binds, asks it to compute traffic data; disconnection does
 * nothing.
 */
package com.dorravio.android.talrotia

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder
import com.dorravio.android.talrotia.setting.level_two.TrafficStatsService

class TrafficServiceConnection : ServiceConnection {

    override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
        // Any other binder type returns early, so getService() only runs on the expected binder.
        if (service !is TrafficStatsService.MyTrafficBinder) {
            return
        }
        service.getService().calculateTrafficData()
    }

    override fun onServiceDisconnected(name: ComponentName?) {
        // No associated logic to trigger on event
    }
}
