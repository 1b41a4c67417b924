/*
 * MQTT quality-of-service levels; level is passed to client.subscribe.
 */
package mqtt

enum class QoS(val level: Int) {
    QOS_ZERO(0),
    QOS_ONE(1),
    QOS_TWO(2)
}
