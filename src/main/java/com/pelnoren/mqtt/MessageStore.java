package com.pelnoren.mqtt;

import java.util.Iterator;

import org.eclipse.paho.client.mqttv3.MqttMessage;

/**
 * Defines the interface for browsing arrived messages
 */
interface MessageStore
{
	/**
	 * Discards an arrived message from the store
	 *
	 * @param clientHandle client identifier associated with the message
	 * @param id the message id
	 *
	 * @return true if the message existed and was discarded
	 */
	boolean discardArrived(String clientHandle, String id);

	/**
	 * Returns an iterator of messages that have arrived from the server
	 *
	 * @param clientHandle client identifier associated with the messages
	 *
	 * @return an iterator of {@link StoredMessage}s
	 */
	Iterator<StoredMessage> getAllArrivedMessages(String clientHandle);

	/**
	 * Stores an arrived message and returns an identifier that can be
	 * used to refer to it
	 *
	 * @param clientHandle client identifier associated with the message
	 * @param topic the topic on which the message arrived
	 * @param message the message itself
	 *
	 * @return a String identifier that can be used to refer to the message in the store
	 */
	String storeArrived(String clientHandle, String topic, MqttMessage message);

	/**
	 * Discards arrived messages for the given clientHandle, effectively clearing the
	 * messages that would otherwise be returned with getAllArrivedMessages()
	 *
	 * @param clientHandle client identifier associated with the messages
	 */
	void clearArrivedMessages(String clientHandle);

	/**
	 * Closes the message store
	 */
	void close();


	/**
	 * One arrived message as returned by getAllArrivedMessages. Its message id is the identifier
	 * produced by storeArrived, and passing it with the same client handle to discardArrived
	 * removes that message.
	 */
	interface StoredMessage {

		/**
		 * @return The message id
		 */
		public String getMessageId();

		/**
		 * @return The topic on which the message was sent
		 */
		public String getTopic();

		/**
		 * @return the message that was sent
		 */
		public MqttMessage getMessage();

		/**
		 * @return the clienthandle that was used to send the message
		 */
		public String getClientHandle();

	}

}
