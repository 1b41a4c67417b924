/*
 * A named boolean flag; GateKeeperCache keys entries by its name.
 */
package gatekeeper

data class GateKeeper(val name: String,val value:Boolean)
