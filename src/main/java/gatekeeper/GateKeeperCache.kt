/*
 * Keeps GateKeeper flags per app id in concurrent maps and replaces each app's set as a whole.
 */
package gatekeeper

import java.util.concurrent.ConcurrentHashMap

class GateKeeperCache {
    private val gateKeepersByApp =  ConcurrentHashMap<String,ConcurrentHashMap<String,GateKeeper>>()

    fun getGateKeepers(appId: String): List<GateKeeper>? {
        return gateKeepersByApp[appId]?.entries?.map { it.value }
    }
    /**
     * Builds a fresh map and then swaps it in; when names repeat, the last entry wins.
     */
    fun setGateKeepers(appId: String, gateKeeperList:List<GateKeeper>){
        val concurrentHashMap = ConcurrentHashMap<String,GateKeeper>()
        gateKeeperList.forEach {
            concurrentHashMap[it.name] = it
        }
        gateKeepersByApp[appId] = concurrentHashMap
    }
}
