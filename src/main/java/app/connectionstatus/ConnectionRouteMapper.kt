/*
 * Maps each ConnectionRoute value to the string resource that names it. The when has no else
 * branch, so adding a route value fails to compile until that value gets a resource here.
 */
package app.connectionstatus

import com.dorravio.android.talrotia.R
import com.dorravio.android.request.server.ConnectionRoute

object ConnectionRouteMapper {
	fun getStringRes(route: ConnectionRoute): Int {
		return when (route) {
			ConnectionRoute.Main -> R.string.connection_route_main
			ConnectionRoute.Backup1 -> R.string.connection_route_backup_1
			ConnectionRoute.Backup2 -> R.string.connection_route_backup_2
			ConnectionRoute.Backup3 -> R.string.connection_route_backup_3
			ConnectionRoute.Backup4 -> R.string.connection_route_backup_4
			ConnectionRoute.Backup5 -> R.string.connection_route_backup_5
		}
	}
}
